// Stands in for the banner-slider library (package ss.com.bannerslider.viewholder:
// ImageSlideViewHolder). A plain local replacement written from this app's callers, not the
// library's code: holds the slide's ImageView and loads an image URL into it through the
// service given to Slider.init.
package ss.com.bannerslider.viewholder

import android.widget.ImageView
import ss.com.bannerslider.Slider

class ImageSlideViewHolder(val imageView: ImageView) {

    fun bindImageSlide(imageUrl: String) {
        val service = checkNotNull(Slider.imageLoadingService) { "Slider.init must be called before slides are bound" }
        service.loadImage(imageUrl, imageView)
    }
}

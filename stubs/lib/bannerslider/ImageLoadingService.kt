// Stands in for the banner-slider library (package ss.com.bannerslider: ImageLoadingService).
// A plain local replacement written from this app's callers, not the library's code: the image
// loader that Slider.init receives and the slides load through.
package ss.com.bannerslider

import android.widget.ImageView
import androidx.annotation.DrawableRes

interface ImageLoadingService {
    fun loadImage(url: String, imageView: ImageView)

    fun loadImage(@DrawableRes resource: Int, imageView: ImageView)

    fun loadImage(url: String, @DrawableRes placeHolder: Int, @DrawableRes errorDrawable: Int, imageView: ImageView)
}

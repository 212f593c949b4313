// Stands in for the banner-slider library (package ss.com.bannerslider.adapters: SliderAdapter).
// A plain local replacement written from this app's callers, not the library's code: tells
// Slider how many slides there are and binds one slide's image into the holder.
package ss.com.bannerslider.adapters

import ss.com.bannerslider.viewholder.ImageSlideViewHolder

abstract class SliderAdapter {
    abstract fun getItemCount(): Int

    abstract fun onBindImageSlide(position: Int, imageSlideViewHolder: ImageSlideViewHolder)
}

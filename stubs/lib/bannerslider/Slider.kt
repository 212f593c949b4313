// Stands in for the banner-slider library (package ss.com.bannerslider: Slider).
// A plain local replacement written from this app's callers, not the library's code: a
// FrameLayout that shows one slide image at a time, as the adapter binds it, and moves on to
// the next slide every interval (Handler on the main looper). When looping is off it stops on
// the last slide. Slider.init(service) must run before an adapter is set; the service loads the
// images. The click listener is nested in Slider, as the app declares it.
package ss.com.bannerslider

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import ss.com.bannerslider.adapters.SliderAdapter
import ss.com.bannerslider.viewholder.ImageSlideViewHolder

/**
 * Unlike the library's swipeable slider, this view takes no swipes and shows no indicator dots:
 * only the timer or setSelectedSlide changes the slide.
 */
class Slider @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface OnSlideClickListener {
        fun onSlideClick(position: Int)
    }

    private val imageView = ImageView(context)
    private val slideHolder = ImageSlideViewHolder(imageView)
    private val slideHandler = Handler(Looper.getMainLooper())
    private val nextSlide = Runnable { showNext() }
    private var adapter: SliderAdapter? = null
    private var selectedSlide = 0
    private var interval = 0
    private var loopSlides = true
    private var slideClickListener: OnSlideClickListener? = null

    init {
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        addView(imageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        imageView.setOnClickListener { slideClickListener?.onSlideClick(selectedSlide) }
    }

    fun setAdapter(adapter: SliderAdapter) {
        this.adapter = adapter
        if (adapter.getItemCount() > 0) {
            showSlide(0)
        }
        schedule()
    }

    fun setSelectedSlide(position: Int) {
        val count = adapter?.getItemCount() ?: 0
        if (position in 0 until count) {
            showSlide(position)
            schedule()
        }
    }

    fun setInterval(interval: Int) {
        this.interval = interval
        schedule()
    }

    fun setLoopSlides(loopSlides: Boolean) {
        this.loopSlides = loopSlides
    }

    fun setOnSlideClickListener(listener: OnSlideClickListener) {
        slideClickListener = listener
    }

    private fun showSlide(position: Int) {
        selectedSlide = position
        adapter?.onBindImageSlide(position, slideHolder)
    }

    private fun showNext() {
        val count = adapter?.getItemCount() ?: 0
        var next = selectedSlide + 1
        if (next >= count) {
            if (!loopSlides || count == 0) return
            next = 0
        }
        showSlide(next)
        schedule()
    }

    private fun schedule() {
        slideHandler.removeCallbacks(nextSlide)
        if (interval > 0 && (adapter?.getItemCount() ?: 0) > 1) {
            slideHandler.postDelayed(nextSlide, interval.toLong())
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        schedule()
    }

    override fun onDetachedFromWindow() {
        slideHandler.removeCallbacks(nextSlide)
        super.onDetachedFromWindow()
    }

    companion object {
        /** The loader given to init; ImageSlideViewHolder loads every slide through it. */
        var imageLoadingService: ImageLoadingService? = null
            private set

        @JvmStatic
        fun init(imageLoadingService: ImageLoadingService) {
            this.imageLoadingService = imageLoadingService
        }
    }
}

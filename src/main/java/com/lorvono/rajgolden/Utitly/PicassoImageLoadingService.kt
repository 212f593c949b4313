package com.lorvono.rajgolden.Utitly

import android.content.Context
import android.widget.ImageView

import com.squareup.picasso.Picasso

import ss.com.bannerslider.ImageLoadingService

/**
 * Loads the banner slider's images with Picasso. Picasso.get() takes its context from Picasso's
 * own content provider, which the manifest declares.
 */
class PicassoImageLoadingService(val context: Context) : ImageLoadingService {

    override fun loadImage(url: String, imageView: ImageView) {
        Picasso.get().load(url).into(imageView)
    }

    /**
     * A drawable resource id, loaded through the same Picasso request as a URL.
     */
    override fun loadImage(resource: Int, imageView: ImageView) {
        Picasso.get().load(resource).into(imageView)
    }

    override fun loadImage(url: String, placeHolder: Int, errorDrawable: Int, imageView: ImageView) {
        // The placeholder shows until the load ends. If the load fails, Picasso puts errorDrawable
        // in its place.
        Picasso.get().load(url).placeholder(placeHolder).error(errorDrawable).into(imageView)
    }
}

package com.lorvono.rajgolden.Adapter

import android.content.Context

import ss.com.bannerslider.adapters.SliderAdapter
import ss.com.bannerslider.viewholder.ImageSlideViewHolder

import java.util.ArrayList

/**
 * One slide per image URL of the main screen's banner. The list is read live, so slides added to
 * it later are shown too.
 */
class MainSliderAdapter(val context: Context, val imagelist: ArrayList<String>) : SliderAdapter() {

    override fun getItemCount(): Int {
        return imagelist.size
    }

    /**
     * get throws for a position at or past the list's size, so positions must stay below
     * getItemCount().
     */
    override fun onBindImageSlide(position: Int, imageSlideViewHolder: ImageSlideViewHolder) {
        imageSlideViewHolder.bindImageSlide(imagelist.get(position))
    }
}

// Stands in for the library com.github.aakira:expandable-layout (ExpandableLayout,
// ExpandableLayoutListener, ExpandableLayoutListenerAdapter, Utils).
// A plain local replacement written from this app's callers, not the library's code; it holds
// only the members the app uses.
package com.github.aakira.expandablelayout

import android.animation.TimeInterpolator
import android.view.animation.LinearInterpolator

interface ExpandableLayout {
    fun toggle()
}

interface ExpandableLayoutListener {
    fun onPreOpen()
    fun onPreClose()
}

/** Empty implementations, so a caller overrides only the events it wants. */
abstract class ExpandableLayoutListenerAdapter : ExpandableLayoutListener {
    override fun onPreOpen() {}
    override fun onPreClose() {}
}

object Utils {
    /** The one interpolator type the app asks for; it also passes it as the literal 8. */
    const val LINEAR_INTERPOLATOR = 8

    fun createInterpolator(interpolatorType: Int): TimeInterpolator {
        // Only linear is accepted here; the library also maps its other type constants to
        // interpolators.
        require(interpolatorType == LINEAR_INTERPOLATOR) { "Unknown interpolator type $interpolatorType" }
        return LinearInterpolator()
    }
}

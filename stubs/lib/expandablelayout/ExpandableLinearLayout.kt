// Stands in for the library com.github.aakira:expandable-layout (ExpandableLinearLayout).
// A plain local replacement written from this app's callers, not the library's code: a
// LinearLayout that starts collapsed (hidden), and that expand(), collapse(), toggle() or
// setExpanded() show or hide. The listener hears onPreOpen/onPreClose before a change made
// through toggle/expand/collapse; setExpanded only sets the state, as a rebinding adapter needs.
// Opening fades the content in with the given interpolator; there is no height animation.
package com.github.aakira.expandablelayout

import android.animation.TimeInterpolator
import android.content.Context
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.LinearLayout

class ExpandableLinearLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), ExpandableLayout {

    private var expanded = false
    private var listener: ExpandableLayoutListener? = null
    private var openInterpolator: TimeInterpolator = LinearInterpolator()

    init {
        visibility = GONE
    }

    override fun toggle() {
        if (expanded) collapse() else expand()
    }

    fun expand() {
        if (expanded) return
        listener?.onPreOpen()
        setExpanded(true)
        alpha = 0f
        animate().alpha(1f).setDuration(300).setInterpolator(openInterpolator).start()
    }

    fun collapse() {
        if (!expanded) return
        listener?.onPreClose()
        setExpanded(false)
    }

    fun isExpanded(): Boolean = expanded

    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        animate().cancel()
        alpha = 1f
        visibility = if (expanded) VISIBLE else GONE
    }

    fun setListener(listener: ExpandableLayoutListener) {
        this.listener = listener
    }

    fun setInterpolator(interpolator: TimeInterpolator) {
        openInterpolator = interpolator
    }

    /** Nothing to adjust: this stand-in keeps no measured size that a recycled row could reuse. */
    fun setInRecyclerView(inRecyclerView: Boolean) {
    }
}

// Stands in for the library com.scottyab:showhidepasswordedittext (ShowHidePasswordEditText).
// A plain local replacement written from this app's callers, not the library's code: an
// EditText whose text starts hidden as a password; a tap on the eye icon at its end
// shows the text, and a second tap hides it again.
package com.scottyab.showhidepasswordedittext

import android.content.Context
import android.text.method.PasswordTransformationMethod
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.EditText
import androidx.core.content.ContextCompat

class ShowHidePasswordEditText : EditText {

    private var passwordVisible = false

    constructor(context: Context) : super(context) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setup()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup()
    }

    private fun setup() {
        transformationMethod = PasswordTransformationMethod.getInstance()
        setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
            ContextCompat.getDrawable(context, android.R.drawable.ic_menu_view), null)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val handled = super.onTouchEvent(event)
        val eye = compoundDrawablesRelative[2]
        if (event.action == MotionEvent.ACTION_UP && eye != null
            && event.x >= width - paddingRight - eye.bounds.width()) {
            togglePasswordVisibility()
        }
        return handled
    }

    private fun togglePasswordVisibility() {
        val cursor = selectionEnd
        passwordVisible = !passwordVisible
        // The eye icon never changes here; the library swaps between its show and hide icons.
        transformationMethod = if (passwordVisible) null else PasswordTransformationMethod.getInstance()
        if (cursor >= 0) {
            setSelection(cursor)
        }
    }
}

// Stands in for the library com.goodiebag:pinview (Pinview).
// A plain local replacement written from this app's callers, not the library's code: a row of
// four one-digit boxes (the OTPs the app checks are 4 digits). Typing a digit moves on to the
// next box, backspace in an empty box goes back one, and when every box is full the listener is
// told, with fromUser = true. Setting `value` in code fills the boxes and tells the listener
// with fromUser = false.
package com.goodiebag.pinview

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.KeyEvent
import android.widget.EditText
import android.widget.LinearLayout

class Pinview @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    fun interface PinViewEventListener {
        fun onDataEntered(pinview: Pinview, fromUser: Boolean)
    }

    private val boxes = ArrayList<EditText>()
    private var listener: PinViewEventListener? = null
    private var settingValue = false

    var value: String
        get() = boxes.joinToString("") { it.text.toString() }
        set(value) {
            settingValue = true
            for (i in boxes.indices) {
                boxes[i].setText(if (i < value.length) value[i].toString() else "")
            }
            settingValue = false
            if (isFull()) {
                listener?.onDataEntered(this, false)
            }
        }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val size = (48 * resources.displayMetrics.density).toInt()
        val margin = (6 * resources.displayMetrics.density).toInt()
        for (i in 0 until PIN_LENGTH) {
            val box = EditText(context)
            box.inputType = InputType.TYPE_CLASS_NUMBER
            box.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(1))
            box.gravity = Gravity.CENTER
            val params = LayoutParams(size, size)
            params.setMargins(margin, margin, margin, margin)
            addView(box, params)
            boxes.add(box)
            box.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) {
                    if (settingValue || s.length != 1) return
                    if (i + 1 < boxes.size) {
                        boxes[i + 1].requestFocus()
                    }
                    if (isFull()) {
                        listener?.onDataEntered(this@Pinview, true)
                    }
                }
            })
            box.setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_DEL && event.action == KeyEvent.ACTION_DOWN
                    && box.text.isEmpty() && i > 0) {
                    boxes[i - 1].setText("")
                    boxes[i - 1].requestFocus()
                    true
                } else {
                    false
                }
            }
        }
    }

    private fun isFull(): Boolean = boxes.all { it.text.length == 1 }

    fun setTextColor(color: Int) {
        for (box in boxes) {
            box.setTextColor(color)
        }
    }

    fun setPinViewEventListener(listener: PinViewEventListener) {
        this.listener = listener
    }

    companion object {
        /**
         * Fixed at four here; the library takes the box count from its pinLength attribute.
         */
        private const val PIN_LENGTH = 4
    }
}

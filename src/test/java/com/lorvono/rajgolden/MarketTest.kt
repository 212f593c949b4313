package com.lorvono.rajgolden

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Helpers shared by the starline and gali tests: a funded user, row taps, screen texts, bid forms. */
abstract class MarketTest : AppTest() {

    /** A logged-in user with [points] in the wallet; returns the user's mobile. */
    fun fundedUser(points: Int = 1000): String {
        val mobile = newMobile()
        val id = loggedIn(mobile)
        // Points go into the user's wallet before any screen opens.
        fund(id, points)
        return mobile
    }

    /** Taps the row at [pos] as a finger would: down and up over it, delivered to the RecyclerView. */
    fun tapRow(rv: RecyclerView, pos: Int) {
        // Laid out again: an answer that came in since may have re-laid the list at the window's size.
        val row = layOut(rv).layoutManager!!.findViewByPosition(pos)!!
        // The centre of the row, in RecyclerView coordinates.
        val x = row.left + row.width / 2f
        val y = row.top + row.height / 2f
        val t = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // Down and up share one down time, with the event time 10 ms later.
            val e = MotionEvent.obtain(t, t + 10, action, x, y, 0)
            rv.dispatchTouchEvent(e)
            // Recycled right after dispatch, so the event is not reused.
            e.recycle()
        }
        // Runs the click work posted to the main looper before the test checks what started.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The texts of the shown TextViews under [v]. */
    fun texts(v: View): List<String> = when {
        // Hidden views give no text, so the tests see only what is shown.
        !v.isShown -> emptyList()
        v is TextView -> listOf(v.text.toString())
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Enters one bid in an open form, submits it, confirms the dialog and returns the Snackbar shown. */
    fun bid(form: DashboradMain, digits: String, points: String): String? {
        // The bid date comes from the server. Submitting before it arrives would send an empty
        // date.
        waitFor("bid date") { form.biddate != "" }
        form.edtdigits.setText(digits)
        form.edtpoints.setText(points)
        // Add puts the bid in the form's list. Submit then asks for confirmation in a dialog.
        click(form.btnadd)
        click(form.btnsubmit)
        click(ShadowDialog.getLatestDialog().findViewById<AppCompatButton>(R.id.btnconfirm))
        waitFor("bid answer") { snackbar(form) != null }
        return snackbar(form)
    }
}

package com.lorvono.rajgolden

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.EditText
import com.goodiebag.pinview.Pinview
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.time.Duration

// Helpers of the account tests (sign-up, log-in, PIN, passwords, profile, log-out).

private fun View.activity(): Activity {
    var c = context
    while (c !is Activity) c = (c as ContextWrapper).baseContext
    return c
}

/**
 * What a finger on [v] does before the click: the window enters touch mode (Android's input stage
 * does so on every touch), a field under the finger takes the focus, and Robolectric's
 * Activity.getCurrentFocus(), which reports only what a test has set, is told the focused view.
 */
fun touch(v: View) {
    val a = v.activity()
    val root = a.window.decorView.parent
    root.javaClass.getDeclaredMethod("ensureTouchModeLocally", Boolean::class.javaPrimitiveType)
        .apply { isAccessible = true }.invoke(root, true)
    if (v.isFocusableInTouchMode) v.requestFocus()
    shadowOf(a).setCurrentFocus(a.window.decorView.findFocus())
}

fun AppTest.tap(v: View) { touch(v); click(v) }

/** Taps into the field and types [s] in place of what it held. */
fun EditText.type(s: String) { touch(this); setText(s) }

/** Types [code] into the Pinview, one digit per box, as a user fills the boxes. */
fun Pinview.type(code: String) {
    value = ""
    code.forEachIndexed { i, c -> (getChildAt(i) as EditText).type(c.toString()) }
}

fun <T : View> Activity.v(id: Int): T = findViewById(id)

/** A view of MainActivity's drawer header. */
fun <T : View> MainActivity.header(id: Int): T =
    findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById(id)

/** Lets the clock run until any Snackbar on screen has timed out and gone. */
fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

/** Taps [button] on a cleared screen and checks the Snackbar it brings up. */
fun AppTest.expect(a: Activity, button: View, msg: String) {
    settle()
    tap(button)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
    assertEquals(msg, snackbar(a))
}

/** How long the activity last asked the vibrator to vibrate. */
fun vibratedMs(a: Activity): Long = shadowOf(a.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds

/** Registers [m] on the server (password "secret1", PIN "1234") without logging in on the phone. */
fun AppTest.registered(m: String = newMobile()): String {
    server("api-check-mobile", "mobile" to m)
    server("api-user-registration", "mobile" to m, "password" to "secret1", "name" to "Test User",
        "email" to "test@example.com", "security_pin" to "1234")
    return m
}

fun AppTest.logsIn(m: String, password: String) =
    server("api-user-login", "mobile" to m, "password" to password)["status"].asString == "true"

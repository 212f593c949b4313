package com.lorvono.rajgolden

import android.app.Activity
import android.content.Context
import android.os.Vibrator
import org.robolectric.Shadows.shadowOf

// Helpers of the account tests (sign-up, log-in, PIN, passwords, profile, log-out).

/** How long the activity last asked the vibrator to vibrate. */
fun vibratedMs(a: Activity): Long = shadowOf(a.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).milliseconds

/** Registers [m] on the server (password "secret1", PIN "1234") without logging in on the phone. */
fun AppTest.registered(m: String = newMobile()): String = m.also { register(it) }

/**
 * Asks the server directly, so it tests the stored password, not what the phone remembers.
 */
fun AppTest.logsIn(m: String, password: String) =
    server("api-user-login", "mobile" to m, "password" to password)["status"].asString == "true"

package com.lorvono.rajgolden

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command of the README, not a test (its name keeps it out of the test run): with the
 * stand-in server up, Robolectric plays the host and launches the app from the activity the
 * manifest marks as launcher, follows every screen the app starts until it settles, then reports
 * the screen and writes a screenshot of it to target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStart : AppTest() {

    @Test
    fun start() {
        var activity: Activity = launch(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
        while (true) {
            var started: Intent? = null
            // Five seconds without a newly started activity counts as settled.
            val end = System.currentTimeMillis() + 5000
            while (started == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                // Each screen may start the next one, for example the splash starting the PIN gate
                // or Home. The next screen is launched with that same intent.
                started = shadowOf(app).nextStartedActivity
                // The sleep lets OkHttp's threads answer between looper idles.
                Thread.sleep(50)
            }
            if (started == null) break
            // The started class is known only by name, so the cast cannot be checked.
            @Suppress("UNCHECKED_CAST")
            activity = launch(Class.forName(started.component!!.className) as Class<Activity>, started)
        }
        val view = activity.window.decorView
        // NATIVE graphics mode makes draw() render real pixels into this bitmap.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Relative to the working directory of the test run.
        val png = File("target/screen.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("The app is on ${activity.javaClass.simpleName}; screenshot: ${png.absolutePath}")
    }
}

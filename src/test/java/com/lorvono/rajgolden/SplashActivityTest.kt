/*
 * Checks that the launcher entry is SplashActivity and that it hands over to Home's login form
 * when nobody is logged in. A second test checks that backing out of the splash starts nothing,
 * even after its wait.
 */
package com.lorvono.rajgolden

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SplashActivityTest : AppTest() {

    @Test
    fun launcherWithNobodyLoggedInEndsOnHomeShowingTheLoginForm() {
        val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(SplashActivity::class.java.name, launcher.component!!.className)
        launch(SplashActivity::class.java, launcher)
        val home = next(Home::class.java)
        assertNotNull(home.findViewById<EditText>(R.id.edtphone))
        assertNotNull(home.findViewById<EditText>(R.id.edtpassword))
    }

    @Test
    fun backDuringTheSplashOpensNothing() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        splash.get().onBackPressed()
        splash.pause().stop().destroy()
        // The sleep lets any delayed start that outlived the destroyed splash reach the queue
        // before it is read.
        Thread.sleep(3500)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}

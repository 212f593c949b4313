package com.lorvono.rajgolden

import android.widget.EditText
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test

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
}

/*
 * Drives the logged-in account through its real screens against the test server: the PIN gate at
 * launch, the drawer's password change and profile edit, log-out, a blocked account and the
 * double-back exit. Each test first calls loggedIn, so the Keystore holds the keys log-in stores
 * and the server knows the user. It then opens a screen with launch and follows each screen the
 * app asks to start with next. Results are checked on screen and by calling the server directly
 * through server or logsIn. Because next fails when the app starts another activity than the one
 * named, the order of the next calls is itself part of each check.
 */
package com.lorvono.rajgolden

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.goodiebag.pinview.Pinview
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The logged-in account: PIN at start, drawer password change and profile, log-out, block, exit. */
class AccountMenuTest : AppTest() {

    @Test
    fun startWhileLoggedInAsksForThePinRefusesAWrongOneThenOpensMain() {
        // loggedIn stores 2468 both on the server and as the Keystore's security_pin, so 1357 must
        // be refused and 2468 accepted.
        loggedIn(pin = "2468")
        // The package's launch intent starts SplashActivity as the launcher would; with a user_id
        // stored, the app must go on to SecurityPin and not to Home.
        launch(SplashActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))
        val gate = next(SecurityPin::class.java)
        assertEquals("Security PIN", gate.text(R.id.tvtitle))
        val pinview = gate.v<Pinview>(R.id.pinview)
        // A wrong code gives a toast, a 500 ms vibration and an animation on the Pinview, and
        // starts no activity.
        pinview.type("1357")
        assertEquals("Invalid PIN", lastToast())
        assertEquals(500L, vibratedMs(gate))
        assertNotNull(pinview.animation)
        assertNull(shadowOf(app).nextStartedActivity)
        pinview.type("2468")
        // SecurityPin sets the pinenter mark before MainActivity is launched by next below.
        assertNotNull(keystore["pinenter", null])
        next(MainActivity::class.java)
        assertTrue(gate.isFinishing)
        // MainActivity drops the mark again, so the next start asks for the PIN once more.
        assertNull(keystore["pinenter", null])
    }

    @Test
    fun changePasswordFromTheDrawer() {
        // register always sets the password secret1, which is why secret1 is typed as the old
        // password below.
        val m = newMobile()
        loggedIn(m)
        val main = launch(MainActivity::class.java)
        tap(main.header(R.id.tvchangepssword))
        val change = next(Changenewpassword::class.java)
        change.v<EditText>(R.id.edtoldpassword).type("secret1")
        change.v<EditText>(R.id.edtpassword).type("secret2")
        change.v<EditText>(R.id.edtconfirmpassword).type("secret2")
        tap(change.v(R.id.btnsubmit))
        next(MainActivity::class.java)
        // logsIn asks the server directly, so it proves that the server now takes secret2 for this
        // mobile, not just that the app moved on.
        assertTrue(logsIn(m, "secret2"))
    }

    @Test
    fun changePasswordChecksTheFormAndShowsTheServersRefusal() {
        loggedIn()
        val change = launch(Changenewpassword::class.java)
        val submit = change.v<View>(R.id.btnsubmit)
        val old = change.v<EditText>(R.id.edtoldpassword)
        val new = change.v<EditText>(R.id.edtpassword)
        val confirm = change.v<EditText>(R.id.edtconfirmpassword)
        // Each expect settles earlier Snackbars, taps submit and reads the newest Snackbar, so a
        // field is corrected only after its own message has been seen; the trailing space is part
        // of this message.
        expect(change, submit, "Please enter your old password ")
        old.type("abcd")
        expect(change, submit, "Old password must be of atleast 5 characters length")
        // wrong1 passes the five-character minimum but is not this user's password, so only the
        // server can refuse it.
        old.type("wrong1")
        expect(change, submit, "Please enter your new password ")
        new.type("abcd")
        expect(change, submit, "New password must be of atleast 5 characters length")
        new.type("secret2")
        expect(change, submit, "Please enter your confirm password")
        confirm.type("secret3")
        expect(change, submit, "Password Not matching")
        confirm.type("secret2")
        // Clears the last form message so that waitForSnackbar can match only the server's reply.
        settle()
        tap(submit)
        waitForSnackbar(change, "Old password does not matched.")
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun profileFromTheDrawerLoadsAndSavesTheNewName() {
        val m = newMobile()
        val id = loggedIn(m)
        val main = launch(MainActivity::class.java)
        tap(main.header(R.id.tvmyprofile))
        val profile = next(Profile::class.java)
        val name = profile.v<EditText>(R.id.edtname)
        // The fields fill only once the server's profile reply is applied; the expected values are
        // the ones register sent.
        waitFor("profile") { name.text.toString() == "Test User" }
        assertEquals("test@example.com", profile.v<EditText>(R.id.edtemail).text.toString())
        assertEquals(m, profile.v<EditText>(R.id.edtphone1).text.toString())
        assertEquals("0 Points", profile.v<TextView>(R.id.tvwallet).text.toString())
        // The fields stay disabled until edit is tapped, and are disabled again after a save.
        assertFalse(name.isEnabled)
        tap(profile.v(R.id.edit))
        name.type("Renamed User")
        tap(profile.v(R.id.btnnext))
        waitForSnackbar(profile, "Profile updated successfully")
        // A save updates the Keystore's user_name as well as the server, which is read back
        // through api-get-profile below.
        assertEquals("Renamed User", keystore["user_name", null])
        assertFalse(name.isEnabled)
        assertEquals("Renamed User",
            server("api-get-profile", "user_id" to id)["profile"].asJsonArray[0].asJsonObject["user_name"].asString)
    }

    @Test
    fun profileSavesUntouchedDetailsAndChecksTheNameAndTheEmail() {
        loggedIn()
        val profile = launch(Profile::class.java)
        val name = profile.v<EditText>(R.id.edtname)
        val email = profile.v<EditText>(R.id.edtemail)
        val save = profile.v<View>(R.id.btnnext)
        waitFor("profile") { name.text.isNotEmpty() }
        // Save right after edit, no field tapped: the loaded details go back as they are.
        tap(profile.v(R.id.edit))
        tap(save)
        waitForSnackbar(profile, "Profile updated successfully")
        tap(profile.v(R.id.edit))
        name.type("")
        expect(profile, save, "Please enter your name")
        // Two letters fall under the three-character minimum.
        name.type("Al")
        expect(profile, save, "Name must be of atleast 3 characters length")
        name.type("Alan")
        email.type("")
        expect(profile, save, "Please enter your email")
        // alan@example is refused as an invalid address.
        email.type("alan@example")
        expect(profile, save, "Please enter a valid email address")
    }

    @Test
    fun logOutFromTheDrawerGoesHomeAndTheNextStartShowsHome() {
        loggedIn()
        val main = launch(MainActivity::class.java)
        tap(main.header(R.id.tvlogout))
        val keep = ShadowDialog.getLatestDialog()
        // No only closes the dialog; the stored user_id is kept.
        click(keep.findViewById(R.id.no))
        assertFalse(keep.isShowing)
        assertNotNull(keystore["user_id", null])
        tap(main.header(R.id.tvlogout))
        // Yes clears user_id, sends the app to Home and finishes MainActivity.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.yes))
        next(Home::class.java)
        assertTrue(main.isFinishing)
        assertNull(keystore["user_id", null])
        // With no user_id stored, a fresh SplashActivity goes straight to Home and not to the PIN
        // gate.
        launch(SplashActivity::class.java)
        next(Home::class.java)
    }

    @Test
    fun blockedAccountIsSentHome() {
        val m = newMobile()
        loggedIn(m)
        // This call is made by the test, not the app; it sets account_block_status 0 for the
        // mobile, after which MainActivity must send the user Home and clear user_id.
        server("standin-set-user", "mobile" to m, "account_block_status" to "0")
        launch(MainActivity::class.java)
        next(Home::class.java)
        assertNull(keystore["user_id", null])
    }

    @Test
    fun backTwiceWithinTwoSecondsClosesTheApp() {
        loggedIn()
        val main = launch(MainActivity::class.java)
        main.onBackPressed()
        assertEquals("Please click BACK again to exit", lastToast())
        assertFalse(main.isFinishing)
        // 2100 ms is past the two-second window, so the next press counts as a first press again
        // and only shows the toast; the press after it falls within the window and finishes
        // MainActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        main.onBackPressed()
        assertFalse(main.isFinishing)
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}

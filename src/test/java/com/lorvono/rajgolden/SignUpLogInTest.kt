/*
 * Drives the sign-up, log-in and password-reset screens through their real views against the app's
 * server. The tests check the paths that succeed and every validation message, in the order each
 * form checks its fields. Each screen comes from next(), so steps follow the app's own navigation.
 * Each account comes from newMobile or registered, so tests never share one. Registered accounts
 * log in with "secret1", and logsIn reads the server to check which password an account takes
 * afterwards.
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
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Sign-up with OTP, log-in and the forgotten-password reset, from Home. */
class SignUpLogInTest : AppTest() {

    /** Home → LoginFragment → SignupFragment, filled in for [m] and sent; the OTP screen it opens. */
    private fun signUp(m: String): Otpscreen {
        // The form is filled with values that pass every check, so the only outcome of btnnext is
        // the OTP screen.
        val home = launch(Home::class.java)
        tap(home.v(R.id.tpassregist))
        home.v<EditText>(R.id.edtname).type("New Player")
        home.v<EditText>(R.id.edtphone1).type(m)
        home.v<EditText>(R.id.edtpassword).type("secret1")
        home.v<EditText>(R.id.edtemail).type("new@example.com")
        home.v<EditText>(R.id.edtsecurity).type("4321")
        tap(home.v(R.id.btnnext))
        // The OTP screen is started with the sent code in its "otp" extra, which the callers read
        // to answer it.
        return next(Otpscreen::class.java)
    }

    @Test
    fun signUpWithTheOtpRegistersAndOpensMain() {
        val m = newMobile()
        val otp = signUp(m)
        // Filling the Pinview with the code the screen was started with is the only input needed;
        // registration then opens MainActivity.
        otp.v<Pinview>(R.id.pinview).type(otp.intent.getStringExtra("otp")!!)
        val main = next(MainActivity::class.java)
        assertEquals("New Player", main.header<TextView>(R.id.tvusername).text.toString())
        // The PIN typed at sign-up, "4321", is kept in the keystore under security_pin as well as
        // on the server.
        assertEquals("4321", keystore["security_pin", null])
        // The account now exists on the server with the password typed in the form.
        assertTrue(logsIn(m, "secret1"))
    }

    @Test
    fun signUpChecksEachFieldInOrderAndShowsTheServersRefusal() {
        // taken is already registered and is typed last, once every local check passes, so the
        // only refusal left is the server's.
        val taken = registered()
        val home = launch(Home::class.java)
        tap(home.v(R.id.tpassregist))
        val next = home.v<View>(R.id.btnnext)
        // Email is filled up front. The messages below then come one field at a time, each
        // appearing only once the fields before it pass.
        home.v<EditText>(R.id.edtemail).type("alan@example.com")
        val pin = home.v<EditText>(R.id.edtsecurity)
        expect(home, next, "Please enter your name")
        home.v<EditText>(R.id.edtname).type("Al")
        // "Al" has two letters and fails the three-character minimum; "Alan" passes.
        expect(home, next, "Name must be of atleast 3 characters length")
        home.v<EditText>(R.id.edtname).type("Alan")
        expect(home, next, home.getString(R.string.errorPhone))
        home.v<EditText>(R.id.edtphone1).type("98765")
        // "98765" has five digits, so the phone is present but too short.
        expect(home, next, home.getString(R.string.errorPhoneLength))
        home.v<EditText>(R.id.edtphone1).type(taken)
        expect(home, next, home.getString(R.string.errorPass))
        home.v<EditText>(R.id.edtpassword).type("abcd")
        // "abcd" has four characters against the five-character minimum; "abcde" has exactly five
        // and passes.
        expect(home, next, "New password must be of atleast 5 characters length")
        home.v<EditText>(R.id.edtpassword).type("abcde")
        expect(home, next, "Please enter your security")
        pin.type("123")
        expect(home, next, "Security pin must be of atleast 4 characters length")
        // The PIN is checked later in SecurityPin's 4-box Pinview, so the field takes 4 digits.
        pin.type("123456")
        assertEquals("1234", pin.text.toString())
        settle()
        // Every field now passes, so this tap reaches the server, which refuses the taken number.
        tap(next)
        waitForSnackbar(home, "Mobile number is already registered")
        // Nothing was queued, so the refusal keeps the user on the form instead of opening the OTP
        // screen.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun signUpFormRecreatedBeforeTheAnswerStaysOnTheForm() {
        // The controller is kept so the activity can be recreated while its request is still out.
        val home = Robolectric.buildActivity(Home::class.java).setup()
        val form = home.get()
        tap(form.v(R.id.tpassregist))
        form.v<EditText>(R.id.edtname).type("New Player")
        form.v<EditText>(R.id.edtphone1).type(newMobile())
        form.v<EditText>(R.id.edtemail).type("new@example.com")
        form.v<EditText>(R.id.edtpassword).type("secret1")
        form.v<EditText>(R.id.edtsecurity).type("4321")
        form.v<View>(R.id.btnnext).performClick() // the answer comes after the re-creation
        home.recreate()
        // The sleep gives the request time to answer. Idling the main looper then runs whatever
        // that answer posted.
        Thread.sleep(1000)
        shadowOf(Looper.getMainLooper()).idle()
        // The answer reaches a form that no longer exists and starts nothing, so no OTP screen
        // opens.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun wrongOtpShakesAndSaysSoAndAResentOtpRegisters() {
        val otp = signUp(newMobile())
        val sent = otp.intent.getStringExtra("otp")!!
        val pinview = otp.v<Pinview>(R.id.pinview)
        // Typing "1111" when the sent code is "0000", and "0000" otherwise, always gives a wrong
        // code.
        pinview.type(if (sent == "0000") "1111" else "0000")
        assertEquals("Invalid OTP", lastToast())
        // Besides the toast, a wrong code vibrates for 500 ms and starts an animation on the
        // Pinview.
        assertEquals(500L, vibratedMs(otp))
        assertNotNull(pinview.animation)
        assertNull(shadowOf(app).nextStartedActivity)

        val resend = otp.v<TextView>(R.id.resend)
        // Resend starts disabled. After 31 seconds of main-looper time it reads "Resend" and can
        // be tapped.
        assertFalse(resend.isEnabled)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        assertEquals("Resend", resend.text.toString())
        tap(resend)
        // Resend turning disabled again shows the tap was taken and the countdown restarted.
        waitFor("the timer to restart") { !resend.isEnabled }
        // otps holds every code the screen was given. Removing the first leaves the resent one; if
        // the two are equal, singleOrNull gives null and the first code is typed.
        pinview.type((otp.otps - sent).singleOrNull() ?: sent)
        next(MainActivity::class.java)
    }

    @Test
    fun logInOpensMainWithNameAndMobileInTheDrawerHeader() {
        val m = registered()
        val home = launch(Home::class.java)
        home.v<EditText>(R.id.edtphone).type(m)
        home.v<EditText>(R.id.edtpassword).type("secret1")
        tap(home.v(R.id.login))
        val main = next(MainActivity::class.java)
        // The drawer header is read only after tvwhatappmobile has text, which marks the dashboard
        // answer as applied.
        waitFor("dashboard") { main.tvwhatappmobile.text.isNotEmpty() }
        assertEquals("Test User", main.header<TextView>(R.id.tvusername).text.toString())
        assertEquals(m, main.header<TextView>(R.id.tvmobile).text.toString())
        // Log-in also puts the account's security PIN into the keystore, as sign-up does.
        assertEquals("1234", keystore["security_pin", null])
    }

    @Test
    fun logInChecksTheFormAndRefusesWrongDetails() {
        val m = registered()
        val home = launch(Home::class.java)
        val login = home.v<View>(R.id.login)
        val phone = home.v<EditText>(R.id.edtphone)
        val password = home.v<EditText>(R.id.edtpassword)
        // The checks run from an empty phone, to a five-digit phone, to a missing password, to a
        // four-character one.
        expect(home, login, home.getString(R.string.errorPhone))
        phone.type("98765")
        expect(home, login, home.getString(R.string.errorPhoneLength))
        phone.type(m)
        expect(home, login, home.getString(R.string.errorPass))
        password.type("abcd")
        expect(home, login, "New password must be of atleast 5 characters length")
        // "wrong1" passes the length check, so only the server can refuse it.
        password.type("wrong1")
        settle()
        tap(login)
        waitForSnackbar(home, "Invalid login details")
        // A refused log-in leaves the user on Home with nothing started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun forgottenPasswordResetsTheNumberGivenAndTheNewPasswordLogsIn() {
        // Two accounts are used. other sits in the keystore so the test can show the reset follows
        // the typed number.
        val other = registered()
        val m = registered()
        keystore.put("mobile", other) // left on the phone by an earlier account
        val home = launch(Home::class.java)
        tap(home.v(R.id.tipassrecovery))
        val forgot = next(Forgotpassword::class.java)
        forgot.v<EditText>(R.id.edtphone).type(m)
        tap(forgot.v(R.id.login))
        val otp = next(Otpforgotscreen::class.java)
        otp.v<Pinview>(R.id.pinview).type(otp.intent.getStringExtra("otp")!!)
        val change = next(Changepassword::class.java)
        change.v<EditText>(R.id.edtpassword).type("newpass1")
        change.v<EditText>(R.id.edtconfirmpassword).type("newpass1")
        tap(change.v(R.id.btnsubmit))
        val home2 = next(Home::class.java)
        // Changepassword finishes itself when it opens Home, so back does not return to the reset
        // form.
        assertTrue(change.isFinishing)
        assertEquals("Password changed successfully", lastToast())
        home2.v<EditText>(R.id.edtphone).type(m)
        home2.v<EditText>(R.id.edtpassword).type("newpass1")
        tap(home2.v(R.id.login))
        next(MainActivity::class.java)
        // other still logs in with its old password, so only the typed number was reset.
        assertTrue(logsIn(other, "secret1"))
    }

    @Test
    fun forgottenPasswordChecksTheNumberTheOtpAndTheNewPassword() {
        val m = registered()
        val forgot = launch(Forgotpassword::class.java)
        val send = forgot.v<View>(R.id.login)
        val phone = forgot.v<EditText>(R.id.edtphone)
        expect(forgot, send, forgot.getString(R.string.errorPhone))
        phone.type("98765")
        expect(forgot, send, forgot.getString(R.string.errorPhoneLength))
        // A new number passes the format checks, so the refusal below comes from the server.
        phone.type(newMobile())
        settle()
        tap(send)
        waitForSnackbar(forgot, "Mobile number is not registered")
        phone.type(m)
        tap(send)
        val otp = next(Otpforgotscreen::class.java)
        val sent = otp.intent.getStringExtra("otp")!!
        val pinview = otp.v<Pinview>(R.id.pinview)
        // A wrong code keeps the user on Otpforgotscreen, and the right one then opens
        // Changepassword.
        pinview.type(if (sent == "0000") "1111" else "0000")
        assertEquals("Invalid OTP", lastToast())
        assertNotNull(pinview.animation)
        assertNull(shadowOf(app).nextStartedActivity)
        pinview.type(sent)
        val change = next(Changepassword::class.java)
        val submit = change.v<View>(R.id.btnsubmit)
        val password = change.v<EditText>(R.id.edtpassword)
        // The message ends in a space, and the comparison is exact.
        expect(change, submit, "Please enter your new password ")
        password.type("abcd")
        expect(change, submit, "New password must be of atleast 5 characters length")
        password.type("abcde")
        expect(change, submit, "Please enter your confirm password")
        change.v<EditText>(R.id.edtconfirmpassword).type("abcdx")
        // "abcdx" and "abcde" differ only in the last letter, which is enough to be refused.
        expect(change, submit, "Password Not matching")
        // No change was submitted, so the old password still logs in.
        assertTrue(logsIn(m, "secret1"))
    }
}

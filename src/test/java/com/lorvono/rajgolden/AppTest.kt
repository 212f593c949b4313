package com.lorvono.rajgolden

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Keystore
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.fail
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.net.HttpURLConnection
import java.net.URL

/**
 * Base of the app's tests: the stand-in server runs in this JVM on a free port and APIUtility
 * points at it; the helpers drive the app as a user would and wait for its server calls.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: android.app.Application get() = RuntimeEnvironment.getApplication()
    val keystore: Keystore get() = Keystore.getInstance(app)

    @Before
    fun startServer() {
        if (System.getProperty("api.base.url") == null) {
            System.setProperty("api.base.url", "http://127.0.0.1:${StandInServer.start(0)}/")
        }
        // A device creates the manifest's providers when the app starts, Robolectric does not:
        // MainActivity's slider (Picasso.get()) needs Picasso's.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // MainActivity's companion values outlive an activity; each test starts as a new process.
        MainActivity.rvstatus = ""
        MainActivity.wallet_amt = ""
    }

    /** Funds the user's wallet through the stand-in's UPI top-up. */
    fun fund(id: String, amount: Any = "1000") =
        server("api-add-money-via-upi", "user_id" to id, "amount" to amount, "txn_id" to "T${System.nanoTime()}", "txn_ref" to "R${System.nanoTime()}")

    /** Posts to the stand-in server directly, as the test's own client, not through the app. */
    fun server(call: String, vararg fields: Pair<String, Any>): JsonObject {
        val body = JsonObject().apply {
            addProperty("app_key", APIUtility.apiKey)
            fields.forEach { (k, v) -> addProperty(k, v.toString()) }
        }
        val c = URL(System.getProperty("api.base.url") + call).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toString().toByteArray()) }
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    /** Registers a new user on the server and stores the Keystore keys that log-in stores. */
    fun loggedIn(mobile: String = newMobile(), pin: String = "1234"): String {
        server("api-check-mobile", "mobile" to mobile)
        val user = server("api-user-registration", "mobile" to mobile, "password" to "secret1",
            "name" to "Test User", "email" to "test@example.com", "security_pin" to pin)
        val id = user["user_id"].asString
        keystore.put("user_id", id)
        keystore.put("user_name", "Test User")
        keystore.put("mobile", mobile)
        keystore.put("email", "test@example.com")
        keystore.put("security_pin", pin)
        return id
    }

    fun newMobile() = "9" + (100000000 + counter++ + (System.nanoTime() % 1000000) * 100).toString().takeLast(9)

    /** Runs the main looper until [done] holds, while the server answers on OkHttp's threads. */
    fun waitFor(what: String = "condition", seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get()

    /** The activity the app asked to start next, launched as Android would. */
    fun <T : Activity> next(cls: Class<T>): T {
        var started: Intent? = null
        waitFor("${cls.simpleName} to start") { shadowOf(app).nextStartedActivity.also { if (it != null) started = it } != null }
        if (started!!.component?.className != cls.name) fail("Expected ${cls.name}, started ${started!!.component}")
        return launch(cls, started)
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The text of the Snackbar on screen, if any. */
    fun snackbar(a: Activity): String? =
        a.window.decorView.findViewById<TextView?>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    fun click(v: View) { v.performClick(); shadowOf(Looper.getMainLooper()).idle() }

    companion object { private var counter = 0 }
}

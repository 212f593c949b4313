package com.lorvono.rajgolden

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.goodiebag.pinview.Pinview
import com.google.android.material.navigation.NavigationView
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Keystore
import com.squareup.picasso.PicassoProvider
import org.junit.Assert.assertEquals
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
import java.time.Duration

/**
 * Base of the app's tests: the stand-in server runs in this JVM on a free port and APIUtility
 * points at it; the helpers drive the app as a user would and wait for its server calls.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {

    val app: android.app.Application get() = RuntimeEnvironment.getApplication()
    val keystore: Keystore get() = Keystore.getInstance(app)

    @Before
    fun asANewProcess() {
        // Started once per JVM. Later tests find the property set and reuse the same port; port 0
        // picks any free one.
        if (System.getProperty("api.base.url") == null) {
            System.setProperty("api.base.url", "http://127.0.0.1:${StandInServer.start(0)}/")
        }
        // A device creates the manifest's providers when the app starts, Robolectric does not:
        // MainActivity's slider (Picasso.get()) needs Picasso's.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        // MainActivity's companion values outlive an activity; each test starts as a new process.
        MainActivity.betting_status = ""
        MainActivity.share_msg = ""
        MainActivity.wallet_amt = ""
        // So does Material's SnackbarManager: left holding the last test's Snackbar (whose timeout
        // went with that test's looper), it would queue every new Snackbar behind it.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    /** Funds the user's wallet through the stand-in's UPI top-up. */
    fun fund(id: String, amount: Any = "1000") =
        server("api-add-money-via-upi", "user_id" to id, "amount" to amount, "txn_id" to "T${System.nanoTime()}", "txn_ref" to "R${System.nanoTime()}")

    /** The wallet balance the server holds for user [id] (by default the logged-in user). */
    fun wallet(id: String = keystore["user_id", null]!!): String =
        server("api-get-dashboard-data", "user_id" to id)["wallet_amt"].asString

    /** Posts to the stand-in server directly, as the test's own client, not through the app. */
    fun server(call: String, vararg fields: Pair<String, Any>): JsonObject {
        val body = JsonObject().apply {
            // Every call carries APIUtility's key.
            addProperty("app_key", APIUtility.apiKey)
            // Every value goes as a string; an amount of 700 is sent as "700".
            fields.forEach { (k, v) -> addProperty(k, v.toString()) }
        }
        val c = URL(System.getProperty("api.base.url") + call).openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write(body.toString().toByteArray()) }
        // HttpURLConnection throws from inputStream on an error status, so a refused call fails
        // the test.
        return JsonParser.parseString(c.inputStream.reader().readText()).asJsonObject
    }

    /** Registers [mobile] on the server (password "secret1") without logging in on the phone; returns the user id. */
    fun register(mobile: String, name: String = "Test User", pin: String = "1234"): String {
        // The mobile is checked before the registration is posted.
        server("api-check-mobile", "mobile" to mobile)
        return server("api-user-registration", "mobile" to mobile, "password" to "secret1",
            "name" to name, "email" to "test@example.com", "security_pin" to pin)["user_id"].asString
    }

    /** Registers a new user on the server and stores the Keystore keys that log-in stores. */
    fun loggedIn(mobile: String = newMobile(), pin: String = "1234"): String {
        val id = register(mobile, pin = pin)
        keystore.put("user_id", id)
        keystore.put("user_name", "Test User")
        keystore.put("mobile", mobile)
        keystore.put("email", "test@example.com")
        keystore.put("security_pin", pin)
        return id
    }

    /**
     * "9" plus nine digits that vary by counter and clock. For example, counter 3 and nanoTime %
     * 1000000 = 421337 give 100000000 + 3 + 42133700 = 142133703, so the mobile is "9142133703".
     */
    fun newMobile() = "9" + (100000000 + counter++ + (System.nanoTime() % 1000000) * 100).toString().takeLast(9)

    /** Runs the main looper until [done] holds, while the server answers on OkHttp's threads. */
    fun waitFor(what: String = "condition", seconds: Int = 10, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (true) {
            // Idles first, so posted callbacks have run before each check.
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            // Checked after done(), so a condition met at the deadline still passes.
            if (System.currentTimeMillis() > end) fail("Timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /**
     * Launches [cls] once the Snackbars of earlier screens have gone: the SnackbarManager holds a
     * Snackbar that waits behind another one only weakly, so a collection in between loses it.
     */
    fun <T : Activity> launch(cls: Class<T>, intent: Intent? = null): T {
        settle()
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(cls, intent ?: Intent(app, cls)).setup().get()
    }

    /** Waits for the next activity the app asks to start and returns its intent (Android is not asked to launch it). */
    fun started(what: String = "an intent"): Intent {
        var started: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is kept as soon as it
        // is found.
        waitFor(what) { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    /** The activity the app asked to start next, launched as Android would. */
    fun <T : Activity> next(cls: Class<T>): T {
        val started = started("${cls.simpleName} to start")
        // A different screen fails the test instead of being launched.
        if (started.component?.className != cls.name) fail("Expected ${cls.name}, started ${started.component}")
        return launch(cls, started)
    }

    /** MainActivity once its dashboard answer has been applied: the five main-market games are listed. */
    fun mainScreen(): MainActivity = launch(MainActivity::class.java).also { main ->
        waitFor("game list") { main.rvfundhistory.adapter?.itemCount == 5 }
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** The newest Snackbar text on screen; older ones may still be on their way out. */
    fun snackbar(a: Activity): String? {
        val found = ArrayList<String>()
        fun walk(v: View) {
            if (v.id == com.google.android.material.R.id.snackbar_text) found += (v as TextView).text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(a.window.decorView)
        return found.lastOrNull()
    }

    /**
     * Waits for the Snackbar [text] on [a], letting the clock run so that an earlier Snackbar can
     * leave first; on a timeout, shows the text that is there instead.
     */
    fun waitForSnackbar(a: Activity, text: String) = try {
        // frames() advances the clock 100 ms per round so an older Snackbar can time out. On
        // timeout the assertEquals reports the text actually shown.
        waitFor("snackbar \"$text\"") { frames(); snackbar(a) == text }
    } catch (e: AssertionError) { assertEquals(text, snackbar(a)); throw e }

    /** Lets the clock run until any Snackbar on screen has timed out and gone. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    /** Lets the screen draw its next frames (layout passes, e.g. a Spinner's selection). */
    fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    fun click(v: View) { v.performClick(); shadowOf(Looper.getMainLooper()).idle() }

    /**
     * What a finger on [v] does before the click: the window enters touch mode (Android's input stage
     * does so on every touch), a field under the finger takes the focus, and Robolectric's
     * Activity.getCurrentFocus(), which reports only what a test has set, is told the focused view.
     */
    fun touch(v: View) {
        val a = v.activity()
        val root = a.window.decorView.parent
        // ensureTouchModeLocally is not public, so it is reached by reflection on the view root.
        root.javaClass.getDeclaredMethod("ensureTouchModeLocally", Boolean::class.javaPrimitiveType)
            .apply { isAccessible = true }.invoke(root, true)
        if (v.isFocusableInTouchMode) v.requestFocus()
        shadowOf(a).setCurrentFocus(a.window.decorView.findFocus())
    }

    fun tap(v: View) { touch(v); click(v) }

    /** Taps [button] on a screen cleared of earlier Snackbars and checks the Snackbar it brings up. */
    fun expect(a: Activity, button: View, msg: String) {
        settle()
        tap(button)
        assertEquals(msg, snackbar(a))
    }

    /** Taps into the field and types [s] in place of what it held. */
    fun EditText.type(s: String) { touch(this); setText(s) }

    /** Types [code] into the Pinview, one digit per box, as a user fills the boxes. */
    fun Pinview.type(code: String) {
        // Cleared first so that an earlier code does not stay in front of the new digits.
        value = ""
        // Box i is child i of the Pinview, so the code can be no longer than the number of boxes.
        code.forEachIndexed { i, c -> (getChildAt(i) as EditText).type(c.toString()) }
    }

    /** The phone loses its network. */
    fun offline() = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)

    /** A user's pull on the list. */
    fun pull(s: SwipeRefreshLayout) {
        // The refresh listener is private, so it is reached by reflection and called in place of
        // the drag.
        val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // Set before the listener runs, as a pull shows the spinner. The reload clears it when it
        // ends.
        s.isRefreshing = true
        (f.get(s) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    fun <T : View> Activity.v(id: Int): T = findViewById(id)

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    /** A view of MainActivity's drawer header. */
    fun <T : View> MainActivity.header(id: Int): T =
        findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById(id)

    /** Lays the list out as a screen [height] px high would draw it. */
    fun layOut(rv: RecyclerView, height: Int = 8000): RecyclerView {
        val spec = { px: Int -> View.MeasureSpec.makeMeasureSpec(px, View.MeasureSpec.EXACTLY) }
        // Exactly 1080 px wide. 8000 px tall fits every row, so each row gets a view holder.
        rv.measure(spec(1080), spec(height))
        rv.layout(0, 0, 1080, height)
        shadowOf(Looper.getMainLooper()).idle()
        return rv
    }

    /** Row [i] of the list as the laid-out list shows it. */
    fun row(rv: RecyclerView, i: Int): View = layOut(rv).findViewHolderForAdapterPosition(i)!!.itemView

    /** Waits for [rv] to hold [n] rows, then lays them all out. */
    fun rows(rv: RecyclerView, n: Int): RecyclerView {
        waitFor("$n rows") { count(rv) == n }
        return layOut(rv)
    }

    /**
     * -1 while no adapter is set, which never equals a wanted row count.
     */
    fun count(rv: RecyclerView) = rv.adapter?.itemCount ?: -1

    private fun View.activity(): Activity {
        var c = context
        // Unwraps ContextWrapper layers, such as a theme wrapper, down to the activity.
        while (c !is Activity) c = (c as ContextWrapper).baseContext
        return c
    }

    /**
     * Shared by all tests in the JVM, so every newMobile call differs.
     */
    companion object { private var counter = 0 }
}

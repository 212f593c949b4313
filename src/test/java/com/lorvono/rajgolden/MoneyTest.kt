package com.lorvono.rajgolden

import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.goodiebag.pinview.Pinview
import org.junit.Assert.assertEquals
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Helpers of the wallet and money tests (issue 7); members only, so they clash with no one's. */
abstract class MoneyTest : AppTest() {

    fun <T : View> Activity.v(id: Int): T = findViewById(id)

    fun View.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun Activity.text(id: Int): String = findViewById<TextView>(id).text.toString()

    fun type(e: EditText, s: String) { e.requestFocus(); e.setText(s); shadowOf(Looper.getMainLooper()).idle() }

    /** Taps [v] as a user does. Robolectric keeps the activity's current focus apart from its views, so it is synced first. */
    fun tap(v: View) {
        var c = v.context
        while (c !is Activity && c is ContextWrapper) c = c.baseContext
        (c as? Activity)?.let { shadowOf(it).setCurrentFocus(it.window.decorView.findFocus()) }
        click(v)
    }

    /** Lets the screen draw its next frames (layout passes, e.g. a Spinner's selection). */
    fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    /** Row [i] of the list, made and bound by its own adapter, as the list shows it. */
    @Suppress("UNCHECKED_CAST")
    fun row(rv: RecyclerView, i: Int): View {
        val a = rv.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        val h = a.createViewHolder(rv, a.getItemViewType(i))
        a.bindViewHolder(h, i)
        return h.itemView
    }

    fun count(rv: RecyclerView) = rv.adapter?.itemCount ?: -1

    /** The newest Snackbar text on screen; older ones may still be leaving. */
    fun snack(a: Activity): String? {
        val found = ArrayList<String>()
        fun walk(v: View) {
            if (v.id == com.google.android.material.R.id.snackbar_text) found += (v as TextView).text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(a.window.decorView)
        return found.lastOrNull()
    }

    fun waitSnack(a: Activity, text: String) = waitFor("snackbar \"$text\" (now \"${snack(a)}\")") { snack(a) == text }

    /** Lets shown Snackbars time out and leave, so the next check sees only new ones. */
    fun settle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))

    /** Taps [button] and expects [text] as the Snackbar it shows at once; then lets it go. */
    fun refused(a: Activity, button: View, text: String) {
        tap(button)
        assertEquals(text, snack(a))
        settle()
    }

    /** The class of the activity the app asked to start (Android is not asked to launch it). */
    fun started(): String? = shadowOf(app).nextStartedActivity?.component?.className

    fun drainStarted() { while (shadowOf(app).nextStartedActivity != null) Unit }

    /** A user's pull on the list. */
    fun pull(s: SwipeRefreshLayout) {
        val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        s.isRefreshing = true
        (f.get(s) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    fun pin(a: SecurityPin, code: String) { a.v<Pinview>(R.id.pinview).value = code; shadowOf(Looper.getMainLooper()).idle() }

    fun fund(id: String, amount: Int) =
        server("api-add-money-via-upi", "user_id" to id, "amount" to amount, "txn_id" to "T" + System.nanoTime())

    fun walletOf(id: String): String = server("api-get-dashboard-data", "user_id" to id)["wallet_amt"].asString

    fun manageAccount(): ManageAccount =
        launch(ManageAccount::class.java, Intent(app, ManageAccount::class.java).putExtra("screen", "W"))
}

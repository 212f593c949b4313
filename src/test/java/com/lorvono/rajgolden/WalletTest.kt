/*
 * Covers the wallet of a user who has points. It checks the drawer's two expandable groups and the
 * screen each entry opens. It checks the Wallet balance, its All, In and Out tabs, and each
 * transaction's detail. It also checks how the tabs behave when a reload fails, runs offline, or
 * outlives the screen. The private helpers give each test a known start: a user with one credit
 * and one bid, the drawer list with betting off, and tabs that have already listed their rows.
 */
package com.lorvono.rajgolden

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.tabs.TabLayout
import com.lorvono.rajgolden.Fragment.AllFragment
import com.lorvono.rajgolden.Fragment.InFragment
import com.lorvono.rajgolden.Fragment.OutFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import java.time.LocalDate

class WalletTest : MoneyTest() {

    /** MainActivity of a user whose betting is off, once the dashboard has answered; the drawer list. */
    private fun drawerList(m: String): RecyclerView {
        // Betting off is set before MainActivity starts, so the dashboard answer hides lvwallet
        // and leaves the drawer list with two groups.
        server("standin-set-user", "mobile" to m, "betting_status" to "0")
        val main = launch(MainActivity::class.java)
        val rv = main.header<RecyclerView>(R.id.recyclerviewcourse)
        // Both conditions must hold, the hidden lvwallet and the closed progress dialog, before
        // the dashboard answer counts as applied.
        waitFor("dashboard") { main.header<View>(R.id.lvwallet).visibility == View.GONE && !main.pDialog.isShowing }
        assertEquals(2, count(rv))
        assertEquals(View.VISIBLE, rv.visibility)
        // Starts queued while opening are cleared, so the next started intent belongs to the
        // caller's own click.
        drainStarted()
        return rv
    }

    /** The All, In and Out tabs of [w], once each has listed the user's transactions. */
    private fun tabs(w: Wallet): List<View> {
        // Tab 2 is selected before the fragments are looked up by class. The wait below then needs
        // the All, In and Out views each to show rows.
        w.v<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        // views is re-run on every check, since the fragments' views can appear or change while
        // waiting.
        val views = { listOf(AllFragment::class.java, InFragment::class.java, OutFragment::class.java)
            .map { cls -> w.supportFragmentManager.fragments.firstOrNull { cls.isInstance(it) }?.view } }
        waitFor("tabs") { views().all { it != null && count(it.findViewById(R.id.rvtransaction)) > 0 } }
        frames()
        return views().map { it!! }
    }

    private fun userWithInAndOut() {
        val id = loggedIn()
        // 1000 points in and a 10-point bid out give each of the three tabs at least one row.
        fund(id, 1000)
        server("api-submit-bid", "user_id" to id, "game_id" to "2", "pana" to "Single Digit", "bid_date" to LocalDate.now(),
            "bids" to """[{"session":"Close","digits":"5","closedigits":"","points":"10"}]""")
    }

    @Test
    fun aFailedOrOfflineReloadLeavesNoStaleRowsNorSpinnerInTheTabs() {
        userWithInAndOut()
        val tabs = tabs(launch(Wallet::class.java))
        System.setProperty("standin.appkey", "another-key")
        try {
            // With a wrong app key every reload fails, and the lists must end empty rather than
            // keep their earlier rows.
            tabs.forEach { pull(it.findViewById(R.id.swipeToRefresh)) }
            waitFor("reloads") { tabs.none { it.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing } }
            frames()
            assertEquals(listOf(0, 0, 0), tabs.map { it.findViewById<RecyclerView>(R.id.rvtransaction).childCount })
        } finally {
            System.clearProperty("standin.appkey")
        }
        // Offline, a pull must not leave a spinner running. The check comes straight after the
        // pulls, with no wait.
        offline()
        tabs.forEach { pull(it.findViewById(R.id.swipeToRefresh)) }
        assertEquals(listOf(false, false, false), tabs.map { it.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh).isRefreshing })
    }

    @Test
    fun leavingTheWalletWhileItsTabsReloadIsNoCrash() {
        userWithInAndOut()
        // The controller is kept so the activity can be destroyed while the three reloads are
        // still out.
        val c = Robolectric.buildActivity(Wallet::class.java).setup()
        tabs(c.get()).forEach { pull(it.findViewById(R.id.swipeToRefresh)) }
        c.pause().stop().destroy()
        // The answers arrive after the screen has gone.
        val end = System.currentTimeMillis() + 1000
        // The test passes if handling the late answers over this second throws nothing.
        waitFor("answers") { System.currentTimeMillis() > end }
    }

    @Test
    fun drawerListGroupsOpenAndCloseAndEachEntryOpensItsScreen() {
        val m = newMobile()
        loggedIn(m)
        val rv = drawerList(m)
        // Each group lists, in label order, the class its entries open. The second group's last
        // three entries all open UpiPayment.
        val expected = listOf(
            listOf(Wallet::class, AddFunds::class, WithdrawPoint::class, Fundrequesthistory::class, WinnHistory::class, TransferPoints::class),
            listOf(ManageAddress::class, BankDetail::class, UpiPayment::class, UpiPayment::class, UpiPayment::class))
        // Both groups use the same label ids; the second group uses only the first five.
        val labels = listOf(R.id.tvdayS1, R.id.tvdaym1, R.id.tvdayt1, R.id.tvdayw1, R.id.tvdayth1, R.id.tvdayf1)
        for (g in 0..1) {
            val group = row(rv, g)
            val body = group.findViewById<View>(R.id.expandableLayout)
            assertEquals(View.GONE, body.visibility)
            click(group.findViewById(R.id.question))
            assertEquals(View.VISIBLE, body.visibility)
            expected[g].forEachIndexed { i, cls ->
                click(group.findViewById(labels[i]))
                val intent = started()
                // The label's text is the assertion message, so a failure names the entry.
                assertEquals(group.text(labels[i]), cls.java.name, intent.component?.className)
                // The UpiPayment entries sit at indexes 2, 3 and 4, so their upi_type extras must
                // be "1", "2" and "3".
                if (cls == UpiPayment::class) assertEquals("${i - 1}", intent.getStringExtra("upi_type"))
            }
            click(group.findViewById(R.id.button))
            assertEquals(View.GONE, body.visibility)
        }
    }

    @Test
    fun walletShowsBalanceTabsAndEachRowsDetails() {
        val m = newMobile()
        val id = loggedIn(m)
        fund(id, 1000)
        // The saved UPI number is what the withdrawal's detail screen shows below.
        server("api-add-user-upi-details", "user_id" to id, "upi_type" to "1", "paytm_no" to "9876543210")
        server("api-user-withdraw-fund-request", "user_id" to id, "request_amount" to "200", "payment_method" to "2")
        server("api-submit-bid", "user_id" to id, "game_id" to "2", "pana" to "Single Digit", "bid_date" to LocalDate.now(),
            "bids" to """[{"session":"Close","digits":"5","closedigits":"","points":"10"}]""")
        val group = row(drawerList(m), 0)
        click(group.findViewById(R.id.question))
        click(group.findViewById(R.id.tvdayS1))
        val w = next(Wallet::class.java)
        // 790 is the 1000 funded minus the 200 withdrawal and the 10-point bid.
        assertEquals("790 Points", w.text(R.id.tvbalance))
        click(w.v(R.id.tvfund))
        // started() reads the intent each click queued; the screen itself is not brought up.
        assertEquals(Fundrequesthistory::class.java.name, started().component?.className)
        click(w.v(R.id.rladd))
        assertEquals(AddFunds::class.java.name, started().component?.className)

        w.v<TabLayout>(R.id.tabs).getTabAt(2)!!.select()
        fun list(cls: Class<*>) = w.supportFragmentManager.fragments.firstOrNull { cls.isInstance(it) }
            ?.view?.findViewById<RecyclerView>(R.id.rvtransaction)
        waitFor("tabs") { listOf(AllFragment::class.java, InFragment::class.java, OutFragment::class.java).all { list(it)?.adapter != null } }
        // All holds the credit, the withdrawal and the bid. In holds only the credit, and Out
        // holds the bid then the withdrawal, newest first.
        assertEquals(3, count(list(AllFragment::class.java)!!))
        assertEquals(listOf("+ 1000"), (0 until count(list(InFragment::class.java)!!)).map { row(list(InFragment::class.java)!!, it).text(R.id.tvamount) })
        assertEquals(listOf("- 10", "- 200"), (0 until 2).map { row(list(OutFragment::class.java)!!, it).text(R.id.tvamount) })
        assertEquals(2, count(list(OutFragment::class.java)!!))

        val all = list(AllFragment::class.java)!!
        // detail opens row i's TransactionHistory and waits until its amount ends in "Points",
        // which marks it as loaded.
        fun detail(i: Int): TransactionHistory {
            click(row(all, i).findViewById(R.id.rl))
            val t = next(TransactionHistory::class.java)
            waitFor("detail") { t.text(R.id.tvamount).endsWith("Points") }
            return t
        }
        // Row 0 is the bid, placed last, with its game, pana, session and digit.
        detail(0).run {
            assertEquals("DAY LINE", text(R.id.tvgamename))
            assertEquals("Single Digit", text(R.id.tvpana))
            assertEquals("Close", text(R.id.tvsession))
            assertEquals("5", text(R.id.tvdigit))
            // A Single Digit bid has no close digit, so that row is hidden.
            assertEquals(View.GONE, v<View>(R.id.rlclosedigit).visibility)
        }
        detail(1).run {
            assertEquals("200 Points", text(R.id.tvamount))
            // The withdrawal shows the saved PayTM number under a mobile-number title.
            assertEquals("PayTM", text(R.id.tvpayment))
            assertEquals("Mobile Number :", text(R.id.tvtitle))
            assertEquals("9876543210", text(R.id.tvacholdername))
        }
        detail(2).run {
            assertEquals("1000 Points", text(R.id.tvamount))
            assertEquals("Points Added Via UPI", text(R.id.tvremarks))
            assertEquals(View.VISIBLE, v<View>(R.id.rl7).visibility)
        }
    }
}

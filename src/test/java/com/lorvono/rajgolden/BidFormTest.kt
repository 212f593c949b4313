/*
 * Exercises the bid form DashboradMain: reaching it from the game list and from a game's
 * Dashboard, the digit rules of each bid type, the open and close sessions, and a refusal from the
 * server. form launches the screen directly with the extras id (the bid type), title, gameid and
 * game_status, then waits for biddate. add fills the digit, close-digit and points fields and taps
 * add. submit taps submit and then the confirm button of the dialog that follows. Results are
 * checked on the form's list and total, and on the server through bids.
 */
package com.lorvono.rajgolden

import android.content.Intent
import androidx.appcompat.widget.AppCompatButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class BidFormTest : AppTest() {

    /**
     * One row of the digit-rule table: a bad entry with the refusal it must draw, then a good
     * entry that must be accepted.
     */
    private data class Case(val type: String, val bad: String, val badClose: String, val msg: String, val good: String, val goodClose: String)

    private fun form(type: String, game: String = "3", title: String = "EVENING GOLD", status: String = "1"): DashboradMain {
        val f = launch(DashboradMain::class.java, Intent(app, DashboradMain::class.java).putExtra("id", type)
            .putExtra("title", title).putExtra("gameid", game).putExtra("game_status", status))
        /**
         * biddate is empty until the form has set it, so every test waits for it before adding
         * bids.
         */
        waitFor("bid date") { f.biddate != "" }
        return f
    }

    private fun add(f: DashboradMain, digits: String, points: String = "10", close: String = "") {
        f.edtdigits.setText(digits)
        f.edtclosedigits.setText(close)
        f.edtpoints.setText(points)
        click(f.btnadd)
    }

    private fun submit(f: DashboradMain) {
        click(f.btnsubmit)
        // The confirm dialog is taken as the latest dialog shown after the submit tap.
        click(ShadowDialog.getLatestDialog().findViewById<AppCompatButton>(R.id.btnconfirm))
    }

    /**
     * Sends both date bounds empty and returns each bid_data entry as a JSON object.
     */
    private fun bids(id: String) =
        server("api-bid-history-data", "user_id" to id, "bid_from" to "", "bid_to" to "")["bid_data"].asJsonArray.map { it.asJsonObject }

    @Test
    fun bidFromTheGameListDebitsTheWalletAndLandsInBidHistory() {
        val id = loggedIn()
        // fund adds 1000 by default, so the single bid of 100 left after the delete below leaves
        // 900.
        fund(id)
        // Row 2 of the five listed games is expected to be EVENING GOLD, as the Dashboard title
        // shows.
        click(row(mainScreen().rvfundhistory, 2).findViewById(R.id.imgbtn))
        val dash = next(Dashboard::class.java)
        assertEquals("EVENING GOLD DASHBOARD", dash.tvtitle.text.toString())
        click(dash.tvsinglepana)
        val f = next(DashboradMain::class.java)
        waitFor("bid date") { f.biddate != "" }
        assertTrue(f.rbopen.isChecked)
        add(f, "123", "100")
        add(f, "789", "50")
        assertEquals("Total Points: 150", f.tvtotal.text.toString())
        // Deleting row 1 (789 for 50 points) brings the total back to 100 and leaves one row, so
        // only 123 for 100 is submitted.
        click(row(f.rvbids, 1).findViewById(R.id.img))
        assertEquals("Total Points: 100", f.tvtotal.text.toString())
        assertEquals(1, f.rvbids.adapter!!.itemCount)
        submit(f)
        waitForSnackbar(f, "Bid placed successfully")
        // A successful submit empties the form's list.
        assertEquals(0, f.rvbids.adapter!!.itemCount)
        assertEquals("900", wallet(id))
        val bid = bids(id).single()
        assertEquals(listOf("EVENING GOLD", "Single Pana", "Open", "123", "100"),
            listOf("game_name", "pana", "session", "digits", "points").map { bid[it].asString })
    }

    @Test
    fun eachBidTypeChecksItsDigits() {
        // type, digits, close pana, the refusal; then digits and close pana that pass
        val cases = listOf(
            Case("1", "", "", "Please enter digit", "7", ""),
            Case("2", "7", "", "Please enter a valid Jodi Digit", "45", ""),
            Case("3", "112", "", "Please enter a valid Single Pana", "123", ""),
            Case("4", "123", "", "Please enter a valid Double Pana", "112", ""),
            Case("5", "112", "", "Please enter a valid Triple Pana", "555", ""),
            Case("6", "5", "", "Please enter close pana", "5", "123"),
            Case("6", "5", "12", "Please enter a valid close pana", "5", "123"),
            Case("7", "12", "456", "Please enter a valid Full Sangam", "123", "456"))
        for ((type, bad, badClose, msg, good, goodClose) in cases) {
            val f = form(type)
            add(f, bad, close = badClose)
            waitForSnackbar(f, msg)
            assertEquals(0, f.bitformModel.size)
            add(f, good, close = goodClose)
            val b = f.bitformModel.single()
            // type in "1345" is a substring test on the type string: types 1, 3, 4 and 5 record
            // the Open session, while types 2, 6 and 7 record none.
            assertEquals(listOf(good, goodClose, if (type in "1345") "Open" else ""), listOf(b.digits, b.digitsclose, b.session))
            // The types are compared as strings, so only "6" and "7" are above "5"; for these two,
            // the row shows the close pana.
            if (type > "5") assertEquals(goodClose, row(f.rvbids, 0).text(R.id.tvclosedigits1))
        }
        // The points are checked after valid digits: empty points and 5, under the minimum of 10,
        // are both refused.
        for ((points, msg) in listOf("" to "Please enter points", "5" to "Minimum points 10")) {
            val f = form("1")
            add(f, "7", points)
            waitForSnackbar(f, msg)
            assertEquals(0, f.bitformModel.size)
        }
    }

    @Test
    fun afterTheOpenSessionJodiAndSangamsAreRefusedAndOtherTypesTakeOnlyClose() {
        val id = loggedIn()
        fund(id)
        val game = Intent(app, Dashboard::class.java).putExtra("title", "DAY LINE").putExtra("id", "2")
        // The Jodi and both Sangam tiles are refused with a Snackbar and start no activity,
        // because this game's open session is over.
        for ((tile, name) in listOf(R.id.tvjodidigit to "Jodi Digit", R.id.tvhalfsangam to "Half Sangam", R.id.tvfullsangam to "Full Sangam")) {
            val dash = launch(Dashboard::class.java, game)
            click(dash.findViewById(tile))
            waitForSnackbar(dash, "Open session is completed. You can't place bid on $name")
            assertNull(shadowOf(app).nextStartedActivity)
        }
        click(launch(Dashboard::class.java, game).tvsingle)
        val f = next(DashboradMain::class.java)
        // For this game the form receives game_status 2, which locks the session to Close.
        assertEquals("2", f.game_status)
        assertFalse(f.rbopen.isEnabled)
        assertTrue(f.rbclose.isChecked)
        waitFor("bid date") { f.biddate != "" }
        // MainActivity never runs in this test, so its companion wallet_amt, reset to empty by
        // AppTest, is set here by hand before the submit.
        MainActivity.wallet_amt = "1000"
        add(f, "4", "20")
        submit(f)
        waitForSnackbar(f, "Bid placed successfully")
        assertEquals("Close", bids(id).single()["session"].asString)
    }

    @Test
    fun submitRefusedByTheServerShowsItsMsgAndKeepsTheList() {
        loggedIn()
        // Game 1 with status 2: the server answers with its own message, and the form keeps its
        // bid list and total unchanged.
        val f = form("1", game = "1", title = "MORNING STAR", status = "2")
        MainActivity.wallet_amt = "1000"
        add(f, "5", "10")
        submit(f)
        waitForSnackbar(f, "Betting is closed for MORNING STAR")
        assertEquals(1, f.bitformModel.size)
        assertEquals("Total Points: 10", f.tvtotal.text.toString())
    }
}

/*
 * Tests for the bid history and winning history screens. Bids are placed through server calls for
 * a funded user, the screens are opened from the main screen, and their rows, empty states and
 * date filtering are checked. bid posts one 100-point bid dated today, and pick sets a date field
 * through its date dialog. Two tests reload while the list is scrolling and expect the same rows
 * afterwards. Another rebinds a row to a different bid to check that the earlier bid's fields do
 * not carry over.
 */
package com.lorvono.rajgolden

import android.view.View
import android.widget.Button
import android.widget.DatePicker
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog
import java.time.LocalDate

class HistoryTest : AppTest() {

    /**
     * closedigits stays empty unless a bid, such as a Full Sangam, needs a second number.
     */
    private fun bid(id: String, game: String, pana: String, session: String, digits: String, closedigits: String = "") =
        server("api-submit-bid", "user_id" to id, "game_id" to game, "pana" to pana, "bid_date" to LocalDate.now().toString(),
            "bids" to """[{"session":"$session","digits":"$digits","closedigits":"$closedigits","points":"100"}]""")

    private fun pick(field: TextView, d: LocalDate) {
        click(field)
        val dialog = ShadowDialog.getLatestDialog()
        // DatePicker months count from 0, so monthValue is lowered by one; for example, March (3)
        // is set as 2.
        dialog.findViewById<DatePicker>(R.id.datePicker1).updateDate(d.year, d.monthValue - 1, d.dayOfMonth)
        click(dialog.findViewById<Button>(R.id.btndatepicker))
    }

    @Test
    fun bidHistoryShowsTheBidsBetweenTheTwoDates() {
        val id = loggedIn()
        fund(id)
        bid(id, "3", "Single Pana", "Open", "123")
        click(mainScreen().tvbidhistory)
        val h = next(Bidhistory::class.java)
        waitFor("bids") { h.rvfundhistory.adapter?.itemCount == 1 }
        val r = row(h.rvfundhistory, 0)
        assertEquals(listOf("EVENING GOLD (Single Pana)", "100 Points", "Paana: 123", "Session: Open"),
            listOf(R.id.tvnumber, R.id.tvamount, R.id.tvdigit, R.id.tvsession).map { r.text(it) })

        val yesterday = LocalDate.now().minusDays(1)
        // With both ends of the range set to yesterday, today's bid falls outside it and the list
        // empties.
        pick(h.edtdob, yesterday)
        pick(h.edtdob1, yesterday)
        click(h.btnnext)
        waitForSnackbar(h, "No bid history found")
        assertEquals(View.VISIBLE, h.tvdata.visibility)
        // No rows remain laid out after the empty answer.
        assertEquals(0, layOut(h.rvfundhistory).childCount)
    }

    @Test
    fun aRowBoundAgainAfterAFullSangamBidAndAReloadWhileScrollingShowOnlyTheirOwnBids() {
        val id = loggedIn()
        fund(id)
        bid(id, "3", "Full Sangam", "", "123", "456")
        bid(id, "3", "Jodi Digit", "", "12")
        bid(id, "3", "Single Pana", "Open", "123")
        click(mainScreen().tvbidhistory)
        val h = next(Bidhistory::class.java)
        val rv = rows(h.rvfundhistory, 3)
        // Positions are looked up by pana, since the order in which the three bids are listed is
        // not assumed.
        val full = h.bidHistoryModel.indexOfFirst { it.pana == "Full Sangam" }
        val jodi = h.bidHistoryModel.indexOfFirst { it.pana == "Jodi Digit" }
        val holder = rv.findViewHolderForAdapterPosition(full)!!
        rv.adapter!!.bindViewHolder(holder, jodi) // as the list reuses a row
        // The transaction view shown for the Full Sangam bid must be hidden again once the same
        // row shows the Jodi bid.
        assertEquals(View.GONE, holder.itemView.findViewById<View>(R.id.tvtxid).visibility)

        // The list is laid out 200 high so that a 400 scroll really moves it while the reload is
        // pending; afterwards the same three rows must be listed.
        layOut(rv, 200)
        h.btnnext.performClick()
        rv.scrollBy(0, 400) // before the answer
        rows(rv, 3)
    }

    @Test
    fun winningHistoryShowsTheCreditAfterTheResultIsDeclared() {
        val id = loggedIn()
        fund(id)
        // Three bids of 100 points each on digit 6 for game 5.
        repeat(3) { bid(id, "5", "Single Digit", "Open", "6") }
        click(mainScreen().tvwinhist)
        val w = next(WinnHistory::class.java)
        waitForSnackbar(w, "No winning history found")
        assertEquals(View.VISIBLE, w.tvdata.visibility)

        // Open result 123-6 ends in 6, so all three bids win. At the 10 - 95 rate, 100 points pays
        // 950 each.
        server("standin-declare-result", "market" to "main", "game_id" to "5", "open_result" to "123-6", "close_result" to "")
        click(w.btnnext)
        waitFor("winnings") { w.rvfundhistory.adapter?.itemCount == 3 }
        val r = row(w.rvfundhistory, 0)
        assertEquals("950 Points", r.text(R.id.tvamount))
        assertEquals("Winning Amount For MIDNIGHT(Single Digit)", r.text(R.id.tvtitle))
        // The empty-state text is hidden again once winnings arrive.
        assertEquals(View.GONE, w.tvdata.visibility)

        layOut(w.rvfundhistory, 200)
        w.btnnext.performClick()
        w.rvfundhistory.scrollBy(0, 400) // before the answer
        rows(w.rvfundhistory, 3)
    }
}

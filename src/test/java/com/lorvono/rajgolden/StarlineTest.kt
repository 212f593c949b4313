/*
 * Exercises the starline flow from MainActivity's tile through to its results. It covers the game
 * list and rate card, the chart page, and a bid placed through DashboardStarline and its form. It
 * also covers the bid and win histories, the refusals for a closed game and a bad app key, and the
 * hidden tiles when betting is off. Bids and results are seeded with server(...), and the outcomes
 * are checked on both the screens and the server's data.
 */
package com.lorvono.rajgolden

import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Seeded starline games 101-106 as rows 0-5: 101 has result 460-0, 101 and 102 are closed, 103-106 open. */
class StarlineTest : MarketTest() {

    @Test
    fun starlineTileListsTheGamesAndRatesAndTheChartIconOpensTheChart() {
        fundedUser()
        click(mainScreen().rlstarline)
        val star = next(StarlineGame::class.java)
        rows(star.rvfundhistory, 6)
        waitFor("rates") { star.tvtriplepaana.text.isNotEmpty() }
        // Runs of spaces are collapsed before comparing, so the spacing in the rate texts does not
        // matter.
        assertEquals(listOf("* Single Digit :- 10 - 100", "* Single Panna :- 10 - 1600", "* Double Panna :- 10 - 3200", "* Triple Panna :- 10 - 10000"),
            listOf(star.tvsingledigit, star.tvsinglepaana, star.tvdoublepaana, star.tvtriplepaana).map { it.text.replace(Regex(" +"), " ") })
        assertTrue(texts(row(star.rvfundhistory, 0)).contains("460-0"))
        // Row 2 is game 103: open, with no result yet, so it shows the masked result.
        assertTrue(texts(row(star.rvfundhistory, 2)).contains("***-*"))
        click(star.imgdocument)
        val chart = next(WebViewActivity::class.java)
        // The chart address is the api.base.url system property followed by the starline chart
        // path.
        assertEquals(System.getProperty("api.base.url") + "chart/starline/all", shadowOf(chart.webView).lastLoadedUrl)
    }

    @Test
    fun anOpenRowLeadsThroughATileToTheFormThatPlacesTheStarlineBid() {
        fundedUser(1000)
        val star = launch(StarlineGame::class.java)
        // Row 2 is open, so the tap opens the dashboard rather than showing a refusal.
        tapRow(rows(star.rvfundhistory, 6), 2)
        val dash = next(DashboardStarline::class.java)
        val name = star.homeModel[2].game_name
        assertEquals(name, dash.tvtitle.text.toString())
        // the starline market takes no jodi or sangam bids, so those tiles are not offered
        assertFalse(dash.tvjodidigit.isShown || dash.tvhalfsangam.isShown || dash.tvfullsangam.isShown)
        click(dash.tvsingle)
        val form = next(DashboradFormStarline::class.java)
        // The session choice is hidden, and the stored bid row below shows an empty session.
        assertEquals(View.GONE, form.rgsession.visibility)
        assertEquals("Bid placed successfully", bid(form, "6", "50"))
        // The wallet drops from 1000 to 950 by the 50 points bid.
        assertEquals("950", wallet())
        val row = server("api-starline-bid-history-data", "user_id" to keystore["user_id", null]!!)["bid_data"].asJsonArray[0].asJsonObject
        assertEquals(listOf(name, "Single Digit", "", "6", "50"), listOf("game_name", "pana", "session", "digits", "points").map { row[it].asString })
    }

    @Test
    fun bidAndWinHistoryFromStarlineListTheStarlineBidsAndWinsOnly() {
        fundedUser()
        val uid = keystore["user_id", null]!!
        // Game 104 is row 3. A starline bid and a regular bid on game 2 are both placed, so the
        // histories can be shown to hold only the starline one.
        server("api-starline-submit-bid", "user_id" to uid, "game_id" to "104", "pana" to "Single Digit", "bid_date" to "",
            "bids" to """[{"session":"","digits":"6","closedigits":"","points":"50"}]""")
        server("api-submit-bid", "user_id" to uid, "game_id" to "2", "pana" to "Single Digit", "bid_date" to "",
            "bids" to """[{"session":"Close","digits":"3","closedigits":"","points":"20"}]""")
        // Declaring 123-6 makes the digit 6 bid win. At the single-digit rate of 10 to 100, its 50
        // points pay 500.
        server("standin-declare-result", "market" to "starline", "game_id" to "104", "open_result" to "123-6")
        val star = launch(StarlineGame::class.java)
        rows(star.rvfundhistory, 6)
        val name = star.homeModel[3].game_name
        click(star.tvstarline)
        val bids = next(Bidhistory::class.java)
        val shown = texts(rows(bids.rvfundhistory, 1))
        assertTrue(shown.containsAll(listOf("$name (Single Digit)", "50 Points", "Digit: 6")))
        // A bid without a session shows its date once.
        val date = row(bids.rvfundhistory, 0).text(R.id.tvdate1)
        assertEquals(1, shown.count { it == date })
        click(star.tvwin)
        val wins = next(WinnHistory::class.java)
        assertTrue(texts(rows(wins.rvfundhistory, 1)).containsAll(listOf("500 Points", "Winning Amount For $name(Single Digit)")))
    }

    @Test
    fun aClosedGameAndAFailedRatesCallShowTheServersMsg() {
        fundedUser()
        val star = launch(StarlineGame::class.java)
        // Row 1 is game 102, which is closed, so the server's message is shown and nothing starts.
        tapRow(rows(star.rvfundhistory, 6), 1)
        waitFor("refusal") { snackbar(star) != null }
        assertEquals("Sorry Betting Is Closed", snackbar(star))
        assertEquals(null, shadowOf(app).nextStartedActivity)

        // With a different app key the rates call is refused. The property is cleared in finally
        // so later tests use the usual key.
        System.setProperty("standin.appkey", "another-key")
        try {
            val refused = launch(StarlineGame::class.java)
            waitFor("rates msg") { snackbar(refused) != null }
            assertEquals("Invalid app key", snackbar(refused))
        } finally {
            System.clearProperty("standin.appkey")
        }
    }

    @Test
    fun withBettingOffTheStarlineAndGaliTilesAreGoneAndStarlineSaysComingSoon() {
        // Betting is turned off on the server before MainActivity loads, so its dashboard answer
        // hides both tiles.
        server("standin-set-user", "mobile" to fundedUser(), "betting_status" to "0")
        val main = mainScreen()
        assertEquals(View.GONE, main.rlstarline.visibility)
        assertEquals(View.GONE, main.lvroulatte.visibility)
        click(main.rlstarline)
        assertEquals("Coming Soon", snackbar(main))
        // The whole start queue is read, not just its head, so no StarlineGame start can hide
        // behind another intent.
        assertFalse(generateSequence { shadowOf(app).nextStartedActivity }.any { it.component?.className == StarlineGame::class.java.name })
    }
}

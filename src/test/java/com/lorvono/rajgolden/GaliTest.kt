/*
 * Tests for the gali screen reached from the main screen's lvroulatte tile: its list of four
 * seeded games and their rates, the chart link, and the per-game dashboard whose three tiles open
 * bid forms. They also cover the bid and win histories limited to gali, a closed row, and a
 * refused rates call. Each test funds a user through MarketTest, drives the screens with tapRow,
 * next and bid, and then checks the Snackbar or wallet that results.
 */
package com.lorvono.rajgolden

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Seeded gali games 201-204 as rows 0-3: 201 is closed with result 72, 202-204 are open. */
class GaliTest : MarketTest() {

    @Test
    fun galiTileListsTheGamesAndRatesAndTheChartIconOpensTheChart() {
        fundedUser()
        click(mainScreen().lvroulatte)
        val gali = next(GaliDiswarGame::class.java)
        rows(gali.rvfundhistory, 4)
        waitFor("rates") { gali.tvdoublepaana.text.isNotEmpty() }
        // Runs of spaces are squeezed to one before comparing, so the spacing in the layout text
        // does not matter.
        assertEquals(listOf("* Left Digit :- 10 - 95", "* Right Digit :- 10 - 95", "* Jodi Panna :- 10 - 950"),
            listOf(gali.tvsingledigit, gali.tvsinglepaana, gali.tvdoublepaana).map { it.text.replace(Regex(" +"), " ") })
        // Row 0 is the closed game 201, and its result 72 must be among the row's shown texts.
        assertTrue(texts(row(gali.rvfundhistory, 0)).contains("72"))
        click(gali.imgdocument)
        val chart = next(WebViewActivity::class.java)
        // The expected chart URL is the api.base.url system property followed by chart/gali/all.
        assertEquals(System.getProperty("api.base.url") + "chart/gali/all", shadowOf(chart.webView).lastLoadedUrl)
    }

    @Test
    fun eachTileOfAnOpenGameOpensAFormThatPlacesItsGaliBid() {
        fundedUser(1000)
        val gali = launch(GaliDiswarGame::class.java)
        tapRow(rows(gali.rvfundhistory, 4), 1)
        val dash = next(DashboardGali::class.java)
        // The title is checked against the name of the game at list index 1, which is game 202.
        val name = gali.homeModel[1].game_name
        assertEquals(name, dash.tvtitle.text.toString())
        // Each tile bids 20 points with its own digits, so three bids from 1000 leave 940 in the
        // wallet.
        for ((tile, type, digits) in listOf(Triple(dash.tvsingle, "Left Digit", "4"), Triple(dash.tvsinglepana, "Right Digit", "5"),
                Triple(dash.tvdoublepana, "Jodi Digit", "45"))) {
            click(tile)
            val form = next(DashboradFormGali::class.java)
            assertEquals("$name - $type", form.tvtitle.text.toString())
            assertEquals("Bid placed successfully", bid(form, digits, "20"))
        }
        assertEquals("940", wallet())
    }

    @Test
    fun whenTheGameClosesUnderTheMenuRightDigitStaysShutAndALeftDigitBidIsRefused() {
        fundedUser(1000)
        val gali = launch(GaliDiswarGame::class.java)
        tapRow(rows(gali.rvfundhistory, 4), 3)
        val dash = next(DashboardGali::class.java)
        // Game 204 gets its open result after its dashboard is already shown, so the screen still
        // looks open when the tiles are tapped.
        server("standin-declare-result", "market" to "gali", "game_id" to "204", "open_result" to "12")
        click(dash.tvsinglepana)
        waitFor("status answer") { !dash.pDialog.isShowing }
        // The right digit tile asks for the game's status and, with the game now closed, starts no
        // form.
        assertEquals(null, shadowOf(app).nextStartedActivity)
        click(dash.tvsingle)
        val form = next(DashboradFormGali::class.java)
        // The left digit form still opens, but the bid is refused with the game's name in the
        // message, and the wallet stays at 1000.
        assertEquals("Open session is closed for ${gali.homeModel[3].game_name}", bid(form, "1", "20"))
        assertEquals("1000", wallet())
    }

    @Test
    fun bidAndWinHistoryFromGaliListTheGaliBidsAndWinsOnly() {
        fundedUser()
        val uid = keystore["user_id", null]!!
        // Two gali bids go on game 203 and one starline bid goes on game 105; the starline bid
        // must not appear in the gali histories.
        for ((pana, digits) in listOf("Left Digit" to "4", "Jodi Digit" to "45")) {
            server("api-galidisswar-submit-bid", "user_id" to uid, "game_id" to "203", "pana" to pana, "bid_date" to "",
                "bids" to """[{"session":"","digits":"$digits","closedigits":"","points":"10"}]""")
        }
        server("api-starline-submit-bid", "user_id" to uid, "game_id" to "105", "pana" to "Single Digit", "bid_date" to "",
            "bids" to """[{"session":"","digits":"4","closedigits":"","points":"10"}]""")
        // Result 45 makes both gali bids win: left digit 4 and jodi 45. At the 10 - 95 and 10 -
        // 950 rates, the 10-point bids pay 95 and 950.
        server("standin-declare-result", "market" to "gali", "game_id" to "203", "open_result" to "45")
        val gali = launch(GaliDiswarGame::class.java)
        rows(gali.rvfundhistory, 4)
        val name = gali.homeModel[2].game_name
        click(gali.tvstarline)
        val bids = next(Bidhistory::class.java)
        // Two rows are expected, both for game 203, so the starline bid is left out.
        assertTrue(texts(rows(bids.rvfundhistory, 2)).containsAll(listOf("$name (Left Digit)", "$name (Jodi Digit)")))
        click(gali.tvwin)
        val wins = next(WinnHistory::class.java)
        assertTrue(texts(rows(wins.rvfundhistory, 2)).containsAll(listOf("95 Points", "950 Points", "Winning Amount For $name(Jodi Digit)")))
    }

    @Test
    fun aClosedRowIsNotOpenedAndAFailedRatesCallShowsTheServersMsg() {
        fundedUser()
        val gali = launch(GaliDiswarGame::class.java)
        // Row 0 is game 201, which is closed.
        tapRow(rows(gali.rvfundhistory, 4), 0)
        // a closed row (msg_status "0") sends no status request
        assertFalse(gali.pDialog.isShowing)

        // A different app key makes the rates call fail. The property is cleared in finally so
        // that later tests run with the usual key even if an assertion throws.
        System.setProperty("standin.appkey", "another-key")
        try {
            val refused = launch(GaliDiswarGame::class.java)
            waitFor("rates msg") { snackbar(refused) != null }
            assertEquals("Invalid app key", snackbar(refused))
        } finally {
            System.clearProperty("standin.appkey")
        }
    }
}

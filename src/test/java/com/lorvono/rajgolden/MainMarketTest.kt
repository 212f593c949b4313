/*
 * Tests for the main screen's game list and the drawer's rates item. Rows must show each game's
 * times, result stars and open or closed state, and the wallet and banner slider must load. Pull
 * to refresh must reload them, betting off must hide the betting views, a row's chart icon must
 * open that game's chart, and the rates screen must show the rate table. Where the test seeds
 * nothing itself, expected values are read back from the dashboard answer.
 */
package com.lorvono.rajgolden

import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import ss.com.bannerslider.Slider
import java.time.Duration

class MainMarketTest : AppTest() {

    @Test
    fun gameListShowsGamesWalletAndSliderAndPullToRefreshReloads() {
        val id = loggedIn()
        fund(id)
        val main = mainScreen()
        val rv = main.rvfundhistory
        // The dashboard answer is fetched directly, so times and chart URLs are compared with what
        // the server sends rather than with fixed strings.
        val games = server("api-get-dashboard-data", "user_id" to id)["result"].asJsonArray
        val first = row(rv, 0)
        assertEquals("MORNING STAR", first.text(R.id.tvtitle))
        assertEquals("Open: " + games[0].asJsonObject["open_time"].asString, first.text(R.id.tvopentime))
        assertEquals("Close: " + games[0].asJsonObject["close_time"].asString, first.text(R.id.tvclosetime))
        // Ten single-character views spell out a game's result, for example 138-25-230 for the
        // first game, with stars shown where no result is in yet.
        val stars = listOf(R.id.tvstar, R.id.tvstar1, R.id.tvstar2, R.id.tvstar3, R.id.tvstar4, R.id.tvstar5,
            R.id.tvstar6, R.id.tvstar7, R.id.tvstar8, R.id.tvstar9)
        assertEquals("138-25-230", stars.joinToString("") { first.text(it) })
        assertEquals(main.getString(R.string.bettingclose), first.text(R.id.tvmsg))
        // A closed game's play button is disabled, while the open third game's button is enabled.
        assertFalse(first.findViewById<View>(R.id.imgbtn).isEnabled)
        val third = row(rv, 2)
        assertEquals("EVENING GOLD", third.text(R.id.tvtitle))
        assertEquals("***-**-***", stars.joinToString("") { third.text(it) })
        assertEquals(main.getString(R.string.bettingopen), third.text(R.id.tvmsg))
        assertTrue(third.findViewById<View>(R.id.imgbtn).isEnabled)
        assertEquals("1000", main.findViewById<TextView>(R.id.tvwallet).text.toString())
        assertFalse(main.pDialog.isShowing)
        val slide = main.findViewById<Slider>(R.id.banner_slider).getChildAt(0) as ImageView
        // Picasso batches its results for 200 ms of the (paused) clock
        waitFor("slider image") { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250)); slide.drawable != null }

        // Another 500 points goes in so the reload can be seen, with the wallet moving from 1000
        // to 1500.
        fund(id, "500")
        val swipe = main.findViewById<SwipeRefreshLayout>(R.id.swipeToRefresh)
        // The list is laid out 200 high so that the scroll below has room to move while the
        // refresh is pending.
        layOut(rv, 200)
        pull(swipe)
        rv.scrollBy(0, 400) // before the answer
        waitFor("reloaded wallet") { main.findViewById<TextView>(R.id.tvwallet).text.toString() == "1500" }
        // After the reload the list still holds five games.
        assertEquals(5, rv.adapter!!.itemCount)
        assertFalse(swipe.isRefreshing)
        assertFalse(main.pDialog.isShowing)
    }

    @Test
    fun bettingOffHidesBettingViewsAndStillClosesTheDialog() {
        val mobile = newMobile()
        loggedIn(mobile)
        // Betting is switched off for this mobile before the main screen loads its dashboard.
        server("standin-set-user", "mobile" to mobile, "betting_status" to "0")
        val main = mainScreen()
        assertFalse(main.pDialog.isShowing)
        // With betting off, the wallet row is made invisible, bid history is removed and each
        // game's open or closed message is hidden, yet the dialog must still close.
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.rlwallet).visibility)
        assertEquals(View.GONE, main.tvbidhistory.visibility)
        assertEquals(View.GONE, row(main.rvfundhistory, 2).findViewById<View>(R.id.tvmsg).visibility)
    }

    @Test
    fun chartIconOpensThatGamesChart() {
        val id = loggedIn()
        click(row(mainScreen().rvfundhistory, 2).findViewById(R.id.tvcalender))
        val chart = next(WebViewActivity::class.java)
        // The WebView must load the third game's web_chart_url from the dashboard answer.
        val url = server("api-get-dashboard-data", "user_id" to id)["result"].asJsonArray[2].asJsonObject["web_chart_url"].asString
        assertEquals(url, shadowOf(chart.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }

    @Test
    fun drawerGameRatesShowsTheRatesTable() {
        loggedIn()
        click(mainScreen().tvrates)
        val rates = next(Gamerates::class.java)
        // The test waits for the first rate to arrive before reading the rest.
        waitFor("rates") { rates.tvsinglevalue.text.toString() == "10 - 95" }
        assertEquals("10 - 950", rates.tvjodivalue.text.toString())
        assertEquals("10 - 1500", rates.tvsinglepana.text.toString())
        assertEquals("10 - 3000", rates.tvdoublevalue.text.toString())
        assertEquals("10 - 10000", rates.tvtriplepana.text.toString())
        assertEquals("10 - 10000", rates.tvhalfsangam.text.toString())
        assertEquals("10 - 100000", rates.tvfullsangam.text.toString())
    }
}

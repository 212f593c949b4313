/*
 * Tests for the main screen's info items: notices, notifications, how to play, contact us,
 * enquiry, share, and the call and WhatsApp shortcuts. Each test opens a screen through
 * ScreensTest.main and open, waits for its content, and checks both what is shown and the intent
 * each tap starts. support is the number expected in the call, chat and share intents, and
 * assertWhatsApp checks a chat intent aimed at a given number. Call taps depend on the CALL_PHONE
 * permission, which main grants or denies up front, and two tests go through the request path.
 */
package com.lorvono.rajgolden

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class InfoScreensTest : ScreensTest() {

    /**
     * The number includes its country code and is used as is in tel: URIs, the jid and, after a
     * plus sign, the share text.
     */
    private val support = "919000000000"

    private fun assertWhatsApp(i: Intent, number: String) {
        // A chat is started by naming WhatsApp's conversation activity directly and passing the
        // number as a jid in the whatsapp domain.
        assertEquals("com.whatsapp/com.whatsapp.Conversation", i.component!!.flattenToString())
        assertEquals("$number@s.whatsapp.net", i.getStringExtra("jid"))
    }

    @Test
    fun noticesListAndWhatsAppButtonChatsWithTheNoticesNumber() {
        val notice = open(main().tvnotices, Notice::class.java)
        // The notices list counts as ready once it holds two entries.
        waitFor("notices") { notice.noticeModel.size == 2 }
        val first = row(notice.rvfundhistory, 0)
        assertEquals("Market timings", first.text(R.id.tvtitle))
        assertTrue(first.text(R.id.tvmsg).startsWith("Each market takes bids"))
        click(notice.fabwhatapp)
        assertWhatsApp(started(), support)
    }

    @Test
    fun notificationsListTheUsersOwn() {
        val list = open(main().tvnotification, Notification::class.java)
        rows(list.rvfundhistory, 1)
        assertEquals("Welcome Test User! Your account has been created.", row(list.rvfundhistory, 0).text(R.id.tvnumber))
        assertEquals(View.GONE, list.tvdata.visibility)
        // With the network off, a pull to refresh must show the no-internet message and stop the
        // spinner rather than leave it turning.
        offline()
        pull(list.mSwipeRefreshLayout)
        waitForSnackbar(list, app.getString(R.string.nointernet))
        assertFalse(list.mSwipeRefreshLayout.isRefreshing)
    }

    @Test
    fun notificationsRefusedShowTheEmptyStateWithTheServerMsg() {
        loggedIn()
        // An id the server does not know makes the list call fail. The screen must then show the
        // server's msg and leave the list with no adapter.
        keystore.put("user_id", "no-such-user")
        val list = launch(Notification::class.java)
        waitForSnackbar(list, "User not found")
        assertEquals(View.VISIBLE, list.tvdata.visibility)
        assertNull(list.rvfundhistory.adapter)
    }

    @Test
    fun howToPlayShowsTheHtmlAndOpensTheVideoLink() {
        val play = open(main().tvplay, Howtoplay::class.java)
        waitFor("content") { play.tvlink.text.isNotEmpty() }
        // The HTML content is loaded into a WebView with a base URL, and its data and mime type
        // are checked.
        val page = shadowOf(play.tvjobcontent1).lastLoadDataWithBaseURL
        assertTrue(page.data.startsWith("<h3>How to play</h3>"))
        assertEquals("text/html", page.mimeType)
        click(play.tvlink)
        val view = started()
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The link's shown text is the very URL that gets opened.
        assertEquals(play.tvlink.text.toString(), view.dataString)
        assertTrue(view.dataString!!.endsWith("/how-to-play/video"))
    }

    @Test
    fun contactUsShowsDetailsHidesEmptyOnesAndStartsItsIntents() {
        val c = open(main(callPermission = true).lvcontactus, Contactus::class.java)
        waitFor("details") { c.tvmobile.text.isNotEmpty() }
        assertEquals(listOf("9000000000", support, "support@example.com"), listOf(c.tvmobile, c.tvwhatappnuber, c.tvemail).map { it.text.toString() })
        // The second mobile, the second email and every social link except YouTube have nothing to
        // show, so they are hidden.
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE),
            listOf(c.rlmobile2, c.rlemail2, c.imgyoutube, c.imgfacebook, c.imgtwitter, c.imggoogleplus, c.imginstagram).map { it.visibility })
        click(c.rlmobile1)
        started().let { assertEquals(Intent.ACTION_CALL, it.action); assertEquals("tel:9000000000", it.dataString) }
        click(c.rlwhatapp)
        assertWhatsApp(started(), support)
        click(c.rlemail1)
        // Email goes through a chooser, so the send intent is read from the chooser's
        // EXTRA_INTENT.
        val mail = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertArrayEquals(arrayOf("support@example.com"), mail.getStringArrayExtra(Intent.EXTRA_EMAIL))
        click(c.imgyoutube)
        started().let { assertEquals(Intent.ACTION_VIEW, it.action); assertEquals(c.youtube, it.dataString) }
    }

    @Test
    fun contactUsCallWithoutPermissionAsksForIt() {
        val c = open(main().lvcontactus, Contactus::class.java)
        waitFor("details") { c.tvmobile.text.isNotEmpty() }
        click(c.rlmobile1)
        assertArrayEquals(arrayOf(Manifest.permission.CALL_PHONE), shadowOf(c).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun enquiryIsPrefilledAndASentOneShowsTheServerMsgAndClearsTheField() {
        val e = open(main().lvequiery, Enquiry::class.java)
        assertEquals(listOf("Test User", keystore.get("mobile", null), "test@example.com"),
            listOf(e.edtname, e.edtmobile, e.edtemail).map { it.text.toString() })
        // Name, mobile and email are prefilled with the user's details and locked, leaving only
        // the enquiry text to type.
        assertFalse(e.edtname.isEnabled || e.edtmobile.isEnabled || e.edtemail.isEnabled)
        e.edtenquiry.type("When are results declared?")
        click(e.btnnext)
        waitForSnackbar(e, "Your enquiry has been submitted")
        // The enquiry field is cleared after a successful send.
        assertEquals("", e.edtenquiry.text.toString())
    }

    @Test
    fun emptyEnquiryIsRefused() {
        loggedIn()
        val e = launch(Enquiry::class.java)
        expect(e, e.btnnext, "Please enter your enquiry message")
        // An empty enquiry is refused before any request is made, so no progress dialog shows.
        assertFalse(e.pDialog.isShowing)
    }

    @Test
    fun shareSendsTheDashboardsShareMsg() {
        val main = main()
        click(main.tvshare)
        val share = started()
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("text/plain", share.type)
        // The share text gives the support number with a plus sign in front.
        assertEquals("Play the daily markets with me. Help line: +$support", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun callAndWhatsAppReachTheDashboardsSupportNumber() {
        val main = main(callPermission = true)
        click(main.lvcall)
        started().let { assertEquals(Intent.ACTION_CALL, it.action); assertEquals("tel:$support", it.dataString) }
        click(main.lvwhatapp)
        assertWhatsApp(started(), support)
    }

    @Test
    fun callWithoutPermissionAsksForItAndCallsOnceGranted() {
        val main = main()
        click(main.lvcall)
        val asked = shadowOf(main).lastRequestedPermission
        // The request uses code 42, and the results below are passed back under that same code.
        assertEquals(42, asked.requestCode)
        // Robolectric records the permission request as a started activity with the
        // request-permissions action.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().action)
        main.onRequestPermissionsResult(42, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // A denial starts no call.
        assertNull(shadowOf(app).nextStartedActivity)
        // Once refused, Android asks the app to explain first; the next tap asks again.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true)
        click(main.lvcall)
        // The second tap makes a new request even though the rationale flag is set.
        assertNotSame(asked, shadowOf(main).lastRequestedPermission)
        main.onRequestPermissionsResult(42, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // A grant under code 42 goes on to call the support number.
        assertEquals("tel:$support", started().dataString)
    }
}

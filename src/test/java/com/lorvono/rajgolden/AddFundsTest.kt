/*
 * Covers money coming into the wallet: paying by UPI from AddFunds, the amount and method checks,
 * the bank-details dialog, the payment-slip upload and the fund-request history list. Each test
 * sets EasyUpiPayment.testResult to the status the payment should end in. Left null, the payment
 * ends as cancelled by the user, as the second test shows. chooser registers a system chooser
 * before every test, and unpaid clears testResult after every test. Balances and requests are
 * checked on the server through wallet, fund and direct server calls.
 */
package com.lorvono.rajgolden

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.shreyaspatil.easyupipayment.EasyUpiPayment
import com.shreyaspatil.easyupipayment.model.TransactionStatus
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class AddFundsTest : MoneyTest() {

    /** A phone has the system's app chooser, which AddFunds checks for before it pays. */
    @Before
    fun chooser() {
        shadowOf(app.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_CHOOSER), ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "android"; name = "com.android.internal.app.ChooserActivity" }
        })
    }

    /**
     * testResult is set on the class, not on a test instance, so it would otherwise carry over
     * into the next test.
     */
    @After
    fun unpaid() { EasyUpiPayment.testResult = null }

    /** AddFunds once both of its loads have answered. */
    private fun loaded(a: AddFunds): AddFunds {
        // Waits until upi_payment_id is non-empty, max_amt is above zero and the progress dialog
        // has closed, and fails after waitFor's default ten seconds.
        waitFor("bank details and limits") { a.upi_payment_id != "" && a.max_amt > 0 && !a.pDialog.isShowing }
        return a
    }

    @Test
    fun paidUpiPaymentAddsThePointsToTheWallet() {
        val id = loggedIn()
        tap(manageAccount().v(R.id.addfund))
        val a = loaded(next(AddFunds::class.java))
        a.v<EditText>(R.id.edtamount).type("500")
        tap(a.v(R.id.rbgoogle))
        // Set just before the tap, so the payment started by btnnext succeeds; the wallet is empty
        // after loggedIn and must then hold exactly 500.
        EasyUpiPayment.testResult = TransactionStatus.SUCCESS
        tap(a.v(R.id.btnnext))
        waitForSnackbar(a, "Points added successfully")
        assertEquals("500", wallet(id))
    }

    @Test
    fun amountMustBeWithinTheLimitsAndAnUnpaidPaymentAddsNothing() {
        val id = loggedIn()
        val a = loaded(launch(AddFunds::class.java))
        val amount = a.v<EditText>(R.id.edtamount)
        val next = a.v<View>(R.id.btnnext)
        expect(a, next, "Please enter your point")
        // 99 and 10001 lie one step outside 100 and 10000, the bounds the message names; further
        // down, both bounds pass.
        for (wrong in listOf("99", "10001")) {
            amount.type(wrong)
            expect(a, next, "minimum point 100 and Maximum point 10000")
        }
        // An eleven-digit amount draws the empty-field message, not the limits message.
        amount.type("99999999999")
        expect(a, next, "Please enter your point")
        amount.type("100")
        expect(a, next, "Please choose payment method")

        // 10000 passes, so the upper bound is inclusive.
        amount.type("10000")
        tap(a.v(R.id.rbphonepe))
        settle()
        // testResult is still null here, which the app reports with the toast Cancelled by user.
        tap(next)
        waitFor("cancelled") { lastToast() == "Cancelled by user" }
        EasyUpiPayment.testResult = TransactionStatus.FAILURE
        tap(next)
        waitFor("failed") { lastToast() == "Failed" }
        // A valid amount goes straight to the payment, with no message of its own.
        assertNull(snackbar(a))
        // Neither the cancelled nor the failed payment changes the wallet.
        assertEquals("0", wallet(id))
    }

    @Test
    fun bankDetailsShowAndTheUploadedSlipReachesTheLastRequest() {
        val id = loggedIn()
        // The 700 top-up becomes the last request, which AddFunds shows with the status Approved.
        fund(id, 700)
        val w = launch(Wallet::class.java)
        tap(w.v(R.id.rladd))
        val a = loaded(next(AddFunds::class.java))
        waitFor("last request") { a.v<View>(R.id.rldetails).visibility == View.VISIBLE }
        assertEquals("700 Points", a.text(R.id.tvrequestamount))
        assertEquals("Approved", a.text(R.id.tvrequeststatus))

        tap(a.v(R.id.tvrequestview))
        val bank = ShadowDialog.getLatestDialog()
        assertEquals(listOf("Stand-in Admin", "000123456789", "TEST0000001"),
            listOf(R.id.tvacholdername, R.id.tvaccountnumber, R.id.tvifscode).map { bank.findViewById<android.widget.TextView>(it).text.toString() })
        bank.dismiss()

        tap(a.v(R.id.btnupload))
        val upload: Dialog = ShadowDialog.getLatestDialog()
        // The upload dialog refuses a submit with no image picked, but the message appears as a
        // Snackbar on the activity.
        expect(a, upload.findViewById(R.id.btnsubmit), "Please select image")
        tap(upload.findViewById<ImageView>(R.id.imgquestion))
        // Robolectric only records the picker intent; the test answers it with a real 8x8 PNG
        // written to the cache dir, as a gallery would.
        val pick = shadowOf(a).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.action)
        val slip = File(a.cacheDir, "slip.png")
        slip.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(slip)))
        tap(upload.findViewById(R.id.btnsubmit))
        waitForSnackbar(a, "Payment slip uploaded successfully.")
        assertFalse(upload.isShowing)
        // The only history entry is the 700 top-up; a receipt path containing /slips/ in its
        // detail shows that the slip reached that request.
        val tx = server("api-wallet-transaction-history", "user_id" to id)["transaction_history"].asJsonArray[0].asJsonObject
        val detail = server("api-view-wallet-transaction-history", "user_id" to id, "transaction_id" to tx["transaction_id"].asString)
        assertTrue(detail["transaction_Data"].asJsonArray[0].asJsonObject["fund_payment_receipt"].asString.contains("/slips/"))
    }

    @Test
    fun fundRequestHistoryListsTheRequestsAndPullReloadsThem() {
        val id = loggedIn()
        tap(manageAccount().v(R.id.deposit))
        val h = next(Fundrequesthistory::class.java)
        val list = h.v<RecyclerView>(R.id.rvfundhistory)
        val swipe = h.v<SwipeRefreshLayout>(R.id.swipeToRefresh)
        // A new user has no requests, so the empty-state text shows.
        waitForSnackbar(h, "No fund request found")
        assertEquals(View.VISIBLE, h.v<View>(R.id.tvdata).visibility)
        // count gives -1 when no adapter is set, so 0 means the adapter is there with no rows.
        assertEquals(0, count(list))

        fund(id, 300)
        fund(id, 200)
        // The request_number and insert_date read here are what row 0 must show, next to 300
        // Points.
        val request = server("api-last-fund-request-detail", "user_id" to id)["last_req_detail"].asJsonArray[0].asJsonObject
        // pull sets the refreshing state and calls the listener as a finger would; the reload is
        // done once two rows are in and the spinner has stopped.
        pull(swipe)
        waitFor("reload") { count(list) == 2 && !swipe.isRefreshing }
        assertEquals(View.GONE, h.v<View>(R.id.tvdata).visibility)
        val r = row(list, 0)
        assertEquals(listOf(request["request_number"].asString, "300 Points", "Approved", request["insert_date"].asString),
            listOf(R.id.tvtitle, R.id.tvamount, R.id.tvstatus, R.id.tvdate).map { r.text(it) })
    }
}

package com.lorvono.rajgolden

import android.Manifest
import android.app.Activity
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Shared steps of issue 8's tests: the main screen as a logged-in user sees it, snackbars, started intents. */
abstract class ScreensTest : AppTest() {

    /** MainActivity of a freshly registered user, after its first dashboard answer. */
    fun main(betting: String = "1", callPermission: Boolean = false): MainActivity {
        val mobile = newMobile()
        loggedIn(mobile)
        if (betting != "1") server("standin-set-user", "mobile" to mobile, "betting_status" to betting)
        if (callPermission) shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        else shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE)
        MainActivity.share_msg = ""
        return launch(MainActivity::class.java).also { waitFor("dashboard") { MainActivity.share_msg != "" } }
    }

    /** Taps [v] and returns the screen it started, checking its class. */
    fun <T : Activity> open(v: View, cls: Class<T>): T { click(v); return next(cls) }

    /** The intent the app started last (not launched). */
    fun started(): Intent {
        var i: Intent? = null
        waitFor("an intent") { shadowOf(app).nextStartedActivity?.also { i = it } != null }
        return i!!
    }

    /** The newest snackbar's text (older ones may still be on their way out). */
    fun snack(a: Activity): String? {
        val found = ArrayList<String>()
        fun walk(v: View) {
            if (v.id == com.google.android.material.R.id.snackbar_text) found.add((v as TextView).text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(a.window.decorView)
        return found.lastOrNull()
    }

    fun waitSnack(a: Activity, text: String) = waitFor("snackbar \"$text\" (now \"${snack(a)}\")") { snack(a) == text }

    fun tap(a: Activity, button: View, text: String) { click(button); assertEquals(text, snack(a)) }

    /** The user taps into [e] (Robolectric keeps the activity's current focus apart) and types [s]. */
    fun type(e: EditText, s: String) {
        e.setText(s)
        e.requestFocus()
        var c = e.context
        while (c !is Activity) c = (c as ContextWrapper).baseContext
        shadowOf(c).setCurrentFocus(e)
    }

    /** Lays out a list as on screen and returns its rows. */
    fun rows(rv: RecyclerView): List<View> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST))
        rv.layout(0, 0, 1080, rv.measuredHeight)
        shadowOf(Looper.getMainLooper()).idle()
        return (0 until rv.childCount).map { rv.getChildAt(it) }
    }

    fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
}

class DetailsTest : ScreensTest() {

    private fun payment(): Map<String, String> = server("api-get-user-payment-details", "user_id" to keystore.get("user_id", null))
        .getAsJsonArray("payment_details")[0].asJsonObject.entrySet().associate { it.key to it.value.asString }

    @Test
    fun bankTileShowsSavedDetailsAndSavesTheEditedOnes() {
        val main = main()
        server("api-add-user-bank-details", "user_id" to keystore.get("user_id", null), "bank_name" to "State Bank",
            "branch_address" to "Pune", "ac_holder_name" to "Test User", "ac_number" to "11112222", "ifsc_code" to "SBIN0000001")
        server("api-add-user-upi-details", "user_id" to keystore.get("user_id", null), "upi_type" to "1", "paytm_no" to "9876543210")
        val hub = open(main.lvbankmethod, ManageAccount::class.java)
        assertEquals("b", hub.intent.getStringExtra("screen"))
        assertEquals(View.VISIBLE, hub.lvbankmethod.visibility)
        assertEquals(View.GONE, hub.lvwalletmethod.visibility)
        val bank = open(hub.lvbank, BankDetail::class.java)
        waitFor("prefill") { bank.edtcode.text.toString() == "SBIN0000001" }
        assertEquals(listOf("Test User", "State Bank", "Pune", "11112222", "11112222"),
            listOf(bank.edtacholdername, bank.edtbankname, bank.edtaddress1, bank.edtnumber, bank.edtnumberconfirm).map { it.text.toString() })
        type(bank.edtnumber, "333344445555")
        type(bank.edtnumberconfirm, "333344445555")
        type(bank.edtaddress1, "Mumbai")
        click(bank.rlbtn)
        waitSnack(bank, "Bank details updated successfully")
        val saved = payment()
        assertEquals(listOf("333344445555", "Mumbai", "SBIN0000001", "9876543210"),
            listOf(saved["ac_number"], saved["branch_address"], saved["ifsc_code"], saved["paytm_number"]))
    }

    @Test
    fun upiTilesSaveEachAppsNumberAndPrefillItKeepingTheOthers() {
        val hub = open(main().lvbankmethod, ManageAccount::class.java)
        val tiles = listOf(Triple(hub.lvpaytm, "1", "PayTM"), Triple(hub.lvgooglepay, "2", "Google Pay"), Triple(hub.lvphonepe, "3", "PhonePe"))
        tiles.forEachIndexed { i, (tile, type, name) ->
            val upi = open(tile, UpiPayment::class.java)
            assertEquals(type, upi.intent.getStringExtra("upi_type"))
            assertEquals("$name Upi", upi.tvtitle.text.toString())
            if (i == 0) waitSnack(upi, "Payment details not added yet") else waitFor("prefill") { !upi.pDialog.isShowing }
            type(upi.edtphone1, "900000000$i")
            click(upi.btnnext)
            waitSnack(upi, "$name number updated successfully")
        }
        val saved = payment()
        assertEquals(listOf("9000000000", "9000000001", "9000000002"),
            listOf(saved["paytm_number"], saved["google_pay_number"], saved["phone_pay_number"]))
        val paytm = open(hub.lvpaytm, UpiPayment::class.java)
        waitFor("prefill") { paytm.edtphone1.text.toString() == "9000000000" }
    }

    @Test
    fun manageAddressFromTheDrawerListChecksItsFields() {
        val main = main(betting = "0")
        assertEquals(View.VISIBLE, main.recyclerviewcourse.visibility)
        val bankGroup = rows(main.recyclerviewcourse)[1]
        assertEquals("Manage Address", text(bankGroup, R.id.tvdayS1))
        val address = open(bankGroup.findViewById(R.id.tvdayS1), ManageAddress::class.java)
        type(address.edtflat, "")
        tap(address, address.rlbtn, "Please enter your flat number")
        type(address.edtflat, "12")
        tap(address, address.rlbtn, "Please enter your address line 1")
        type(address.edtaddress1, "Main Road")
        tap(address, address.rlbtn, "Please select your address line 2")
        type(address.edtaddress2, "Near Park")
        tap(address, address.rlbtn, "Please select your pin code")
    }

    @Test
    fun bankDetailsChecksGiveTheirMessagesInOrder() {
        loggedIn()
        val bank = launch(BankDetail::class.java)
        waitSnack(bank, "Payment details not added yet")
        type(bank.edtacholdername, "")
        tap(bank, bank.rlbtn, "Please Enter your Bank account holder name")
        type(bank.edtacholdername, "Test User")
        tap(bank, bank.rlbtn, "Please Enter your Bank account number")
        type(bank.edtnumber, "1234")
        tap(bank, bank.rlbtn, "Please Enter a vaild Bank account number")
        type(bank.edtnumber, "12345")
        tap(bank, bank.rlbtn, "Please Enter your confirm Bank account number")
        type(bank.edtnumberconfirm, "12346")
        tap(bank, bank.rlbtn, "Account number Not matching")
        type(bank.edtnumberconfirm, "12345")
        tap(bank, bank.rlbtn, "Please Enter your Bank IFSC Code")
        type(bank.edtcode, "SBIN000001")
        tap(bank, bank.rlbtn, "Please Enter a valid IFSC Code of your bank")
    }

    @Test
    fun upiNumberChecksGiveTheirMessages() {
        loggedIn()
        val upi = launch(UpiPayment::class.java, Intent(app, UpiPayment::class.java).putExtra("upi_type", "2"))
        waitSnack(upi, "Payment details not added yet")
        type(upi.edtphone1, "")
        tap(upi, upi.btnnext, app.getString(R.string.errorPhone))
        type(upi.edtphone1, "987654321")
        tap(upi, upi.btnnext, app.getString(R.string.errorPhoneLength))
    }
}

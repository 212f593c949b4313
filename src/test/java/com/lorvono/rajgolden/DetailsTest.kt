/*
 * Tests for the drawer screens that save a user's payment details: the bank tile on the main
 * screen, the bank form, the three UPI tiles, and the address form reached from the drawer list.
 * It also covers the checks each form runs before it sends. ScreensTest builds the main screen for
 * a freshly registered user, optionally with betting switched off or the call permission granted.
 * Its open taps a view and returns the screen that tap started. Each test seeds details through
 * server calls, drives a form by typing and tapping, and then reads the saved record back with
 * payment to see what reached the server.
 */
package com.lorvono.rajgolden

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** Shared steps of the drawer-screen tests: the main screen as a logged-in user sees it, started screens. */
abstract class ScreensTest : AppTest() {

    /** MainActivity of a freshly registered user, after its first dashboard answer. */
    fun main(betting: String = "1", callPermission: Boolean = false): MainActivity {
        // The user is logged in under a mobile from newMobile, and that same mobile is what the
        // betting override below names.
        val mobile = newMobile()
        loggedIn(mobile)
        // Betting is only overridden when a value other than the default "1" is asked for. For
        // example, "0" makes this mobile's record say betting is off before the main screen asks
        // for its dashboard.
        if (betting != "1") server("standin-set-user", "mobile" to mobile, "betting_status" to betting)
        // The permission is set one way or the other before the screen starts, so a test that taps
        // call meets a definite grant or denial.
        if (callPermission) shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        else shadowOf(app).denyPermissions(Manifest.permission.CALL_PHONE)
        return mainScreen()
    }

    /** Taps [v] and returns the screen it started, checking its class. */
    fun <T : Activity> open(v: View, cls: Class<T>): T { click(v); return next(cls) }
}

class DetailsTest : ScreensTest() {

    /**
     * Reads the first entry of the user's payment details back from the server and flattens it to
     * a map of strings, so saved fields can be compared by key. Index 0 is taken without a check,
     * so at least one entry must exist.
     */
    private fun payment(): Map<String, String> = server("api-get-user-payment-details", "user_id" to keystore.get("user_id", null))
        .getAsJsonArray("payment_details")[0].asJsonObject.entrySet().associate { it.key to it.value.asString }

    @Test
    fun bankTileShowsSavedDetailsAndSavesTheEditedOnes() {
        val main = main()
        // Bank and PayTM details are added only after the main screen is up, so the bank form has
        // to fetch them itself when it opens.
        server("api-add-user-bank-details", "user_id" to keystore.get("user_id", null), "bank_name" to "State Bank",
            "branch_address" to "Pune", "ac_holder_name" to "Test User", "ac_number" to "11112222", "ifsc_code" to "SBIN0000001")
        server("api-add-user-upi-details", "user_id" to keystore.get("user_id", null), "upi_type" to "1", "paytm_no" to "9876543210")
        val hub = open(main.lvbankmethod, ManageAccount::class.java)
        // The hub's "screen" extra picks which group it shows; "b" shows the bank group and hides
        // the wallet group, as the next two checks confirm.
        assertEquals("b", hub.intent.getStringExtra("screen"))
        assertEquals(View.VISIBLE, hub.lvbankmethod.visibility)
        assertEquals(View.GONE, hub.lvwalletmethod.visibility)
        val bank = open(hub.lvbank, BankDetail::class.java)
        // The form fills its fields only once its fetch answers, so the IFSC field reaching the
        // seeded code is taken as the sign that the prefill is done.
        waitFor("prefill") { bank.edtcode.text.toString() == "SBIN0000001" }
        // The one saved account number fills both the number field and its confirmation field.
        assertEquals(listOf("Test User", "State Bank", "Pune", "11112222", "11112222"),
            listOf(bank.edtacholdername, bank.edtbankname, bank.edtaddress1, bank.edtnumber, bank.edtnumberconfirm).map { it.text.toString() })
        // Both number fields get the same new value, because the form refuses mismatched ones, as
        // bankDetailsChecksGiveTheirMessagesInOrder shows.
        bank.edtnumber.type("333344445555")
        bank.edtnumberconfirm.type("333344445555")
        bank.edtaddress1.type("Mumbai")
        click(bank.rlbtn)
        waitForSnackbar(bank, "Bank details updated successfully")
        val saved = payment()
        // The saved record has the new number and branch and keeps the untouched IFSC. It also
        // still holds the PayTM number added earlier, so saving bank details leaves the UPI ones
        // in place.
        assertEquals(listOf("333344445555", "Mumbai", "SBIN0000001", "9876543210"),
            listOf(saved["ac_number"], saved["branch_address"], saved["ifsc_code"], saved["paytm_number"]))
    }

    @Test
    fun upiTilesSaveEachAppsNumberAndPrefillItKeepingTheOthers() {
        val hub = open(main().lvbankmethod, ManageAccount::class.java)
        // Each tile carries its own upi_type (PayTM 1, Google Pay 2, PhonePe 3), and its name is
        // expected in both the title and the success message.
        val tiles = listOf(Triple(hub.lvpaytm, "1", "PayTM"), Triple(hub.lvgooglepay, "2", "Google Pay"), Triple(hub.lvphonepe, "3", "PhonePe"))
        tiles.forEachIndexed { i, (tile, type, name) ->
            val upi = open(tile, UpiPayment::class.java)
            assertEquals(type, upi.intent.getStringExtra("upi_type"))
            assertEquals("$name Upi", upi.tvtitle.text.toString())
            // The first tile opens with nothing saved and shows a snackbar. By the later tiles a
            // record already exists from the earlier pass, so the test only waits for the loading
            // dialog to close.
            if (i == 0) waitForSnackbar(upi, "Payment details not added yet") else waitFor("prefill") { !upi.pDialog.isShowing }
            // Numbers differ by the loop index, so each app's saved field can be told apart; for
            // example, i = 2 types 9000000002.
            upi.edtphone1.type("900000000$i")
            click(upi.btnnext)
            waitForSnackbar(upi, "$name number updated successfully")
        }
        val saved = payment()
        // All three numbers are present after three separate saves, so saving one app's number
        // keeps the other two.
        assertEquals(listOf("9000000000", "9000000001", "9000000002"),
            listOf(saved["paytm_number"], saved["google_pay_number"], saved["phone_pay_number"]))
        val paytm = open(hub.lvpaytm, UpiPayment::class.java)
        // Reopening the PayTM tile must prefill the number saved in the first pass.
        waitFor("prefill") { paytm.edtphone1.text.toString() == "9000000000" }
    }

    @Test
    fun manageAddressFromTheDrawerListChecksItsFields() {
        // With betting set to "0", the drawer list is expected to be shown, as the next check
        // asserts.
        val main = main(betting = "0")
        assertEquals(View.VISIBLE, main.recyclerviewcourse.visibility)
        // Row 1 of that list is the one labelled Manage Address, and its label view is the one
        // that gets tapped.
        val bankGroup = row(main.recyclerviewcourse, 1)
        assertEquals("Manage Address", bankGroup.text(R.id.tvdayS1))
        val address = open(bankGroup.findViewById(R.id.tvdayS1), ManageAddress::class.java)
        // Each field is filled in turn before the button is tapped again. A message therefore
        // appears only once every earlier field is filled, which shows the checks run in field
        // order.
        address.edtflat.type("")
        expect(address, address.rlbtn, "Please enter your flat number")
        address.edtflat.type("12")
        expect(address, address.rlbtn, "Please enter your address line 1")
        address.edtaddress1.type("Main Road")
        expect(address, address.rlbtn, "Please select your address line 2")
        address.edtaddress2.type("Near Park")
        expect(address, address.rlbtn, "Please select your pin code")
    }

    @Test
    fun bankDetailsChecksGiveTheirMessagesInOrder() {
        // The form is launched directly for a user with no saved details, which is why it opens
        // with the not-added snackbar.
        loggedIn()
        val bank = launch(BankDetail::class.java)
        waitForSnackbar(bank, "Payment details not added yet")
        bank.edtacholdername.type("")
        expect(bank, bank.rlbtn, "Please Enter your Bank account holder name")
        bank.edtacholdername.type("Test User")
        expect(bank, bank.rlbtn, "Please Enter your Bank account number")
        // Four digits is refused as not valid, while five moves on to the next check.
        bank.edtnumber.type("1234")
        expect(bank, bank.rlbtn, "Please Enter a vaild Bank account number")
        bank.edtnumber.type("12345")
        expect(bank, bank.rlbtn, "Please Enter your confirm Bank account number")
        // 12346 against 12345 shows the match check runs only after both number fields are filled.
        bank.edtnumberconfirm.type("12346")
        expect(bank, bank.rlbtn, "Account number Not matching")
        bank.edtnumberconfirm.type("12345")
        expect(bank, bank.rlbtn, "Please Enter your Bank IFSC Code")
        // A ten-character code is refused as invalid; the code seeded in the first test has eleven
        // characters.
        bank.edtcode.type("SBIN000001")
        expect(bank, bank.rlbtn, "Please Enter a valid IFSC Code of your bank")
    }

    @Test
    fun upiNumberChecksGiveTheirMessages() {
        loggedIn()
        // The intent carries upi_type "2", as the Google Pay tile would send.
        val upi = launch(UpiPayment::class.java, Intent(app, UpiPayment::class.java).putExtra("upi_type", "2"))
        waitForSnackbar(upi, "Payment details not added yet")
        upi.edtphone1.type("")
        expect(upi, upi.btnnext, app.getString(R.string.errorPhone))
        // Nine digits passes the empty check but fails the length check.
        upi.edtphone1.type("987654321")
        expect(upi, upi.btnnext, app.getString(R.string.errorPhoneLength))
    }
}

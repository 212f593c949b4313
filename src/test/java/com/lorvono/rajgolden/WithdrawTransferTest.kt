/*
 * Checks withdrawing and transferring points from ManageAccount's wallet screen. For withdrawals
 * it covers the methods built from saved bank and UPI details, the checks on points, method and
 * balance, and the pending request that blocks a second one. For transfers it covers the recipient
 * lookup, the confirm dialog and completion after the security PIN. Balances and transaction
 * history are read back from the server to confirm where the points went.
 */
package com.lorvono.rajgolden

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class WithdrawTransferTest : MoneyTest() {

    /** WithdrawPoint opened from ManageAccount's wallet group, once its method list has loaded. */
    private fun withdrawScreen(): WithdrawPoint {
        tap(manageAccount().v(R.id.withdraw))
        val w = next(WithdrawPoint::class.java)
        // The screen is returned only once the spinner has an adapter, and frames lets layout run
        // after it.
        waitFor("payment methods") { w.v<Spinner>(R.id.paymentspin).adapter != null }
        frames()
        return w
    }

    /** Picks a method as the user does; Robolectric's own Spinner selection would report no row view. */
    private fun choose(w: WithdrawPoint, position: Int) {
        // The property is set only around this call and cleared in finally, so other tests keep
        // Robolectric's default selection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true")
        try {
            w.v<Spinner>(R.id.paymentspin).setSelection(position)
            frames()
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection")
        }
    }

    /**
     * Each transaction is reduced to its type, amount and note, so it can be compared as a plain
     * list.
     */
    private fun history(id: String) = server("api-wallet-transaction-history", "user_id" to id)["transaction_history"].asJsonArray
        .map { it.asJsonObject.let { t -> listOf(t["transaction_type"].asString, t["amount"].asString, t["transfer_note"].asString) } }

    @Test
    fun withdrawRequestGoesThroughThePinShowsPendingAndASecondIsRefused() {
        val id = loggedIn()
        fund(id, 1000)
        server("api-add-user-bank-details", "user_id" to id, "bank_name" to "SBI", "branch_address" to "Pune",
            "ac_holder_name" to "Test User", "ac_number" to "12345678", "ifsc_code" to "SBIN0000001")
        server("api-add-user-upi-details", "user_id" to id, "upi_type" to "3", "phon_pay_no" to "9876500000")
        val w = withdrawScreen()
        val spin = w.v<Spinner>(R.id.paymentspin)
        // Position 0 is a prompt. Each saved detail adds one entry, with its account or number in
        // brackets.
        assertEquals(listOf("Select Payment Method", "Bank Transfer ( 12345678 )", "PhonePe ( 9876500000 )"),
            (0 until spin.adapter.count).map { spin.adapter.getItem(it) })
        choose(w, 2)
        w.v<EditText>(R.id.edtpoints).type("300")
        tap(w.v(R.id.btnnext))
        // "1234" is the logged-in account's security PIN, so the request goes through.
        pin(next(SecurityPin::class.java), "1234")
        waitFor("request sent") { lastToast() == "Withdraw request submitted successfully" }
        // The 300 points leave the wallet at once, giving 700, even though the request is still
        // pending.
        assertEquals("700", wallet(id))

        val again = withdrawScreen()
        val list = again.v<RecyclerView>(R.id.rvtransaction)
        waitFor("withdraw history") { count(list) == 1 }
        val r = row(list, 0)
        assertEquals(listOf("+ 300", "Pending", "PhonePe", "9876500000"),
            listOf(R.id.tvamount, R.id.tvstatus, R.id.tvpayment, R.id.tvnumber).map { r.text(it) })
        choose(again, 1)
        again.v<EditText>(R.id.edtpoints).type("100")
        // A method and 100 points pass the other checks, so the only refusal left is the pending
        // request.
        expect(again, again.v(R.id.btnnext), "your request is already pending.")
    }

    @Test
    fun withdrawNeedsTheMinimumPointsAMethodAndTheBalance() {
        val id = loggedIn()
        server("api-add-user-upi-details", "user_id" to id, "upi_type" to "1", "paytm_no" to "9876511111")
        val w = withdrawScreen()
        // With no earlier request, the history list shows this message instead of rows.
        waitForSnackbar(w, "No withdraw request found")
        val next = w.v<View>(R.id.btnnext)
        expect(w, next, "Enter points")
        w.v<EditText>(R.id.edtpoints).type("99999999999")
        // 99999999999 is refused with the same message as an empty field.
        expect(w, next, "Enter points")
        w.v<EditText>(R.id.edtpoints).type("99")
        // 99 is below the minimum and 100 passes, so 100 itself is allowed.
        expect(w, next, "Minimum Points must be greater then 100")
        w.v<EditText>(R.id.edtpoints).type("100")
        expect(w, next, "Please select your payment method")
        choose(w, 1)
        tap(next)
        val p = next(SecurityPin::class.java)
        pin(p, "1234")
        // The account was never funded, so the refusal comes only after the PIN and is shown on
        // SecurityPin.
        waitForSnackbar(p, "Insufficient balance")
    }

    @Test
    fun transferFindsTheRecipientAndMovesThePointsAfterThePin() {
        val to = newMobile()
        val toId = register(to, "Ravi Kumar")
        val id = loggedIn()
        fund(id, 1000)
        tap(manageAccount().v(R.id.transfer))
        val t = next(TransferPoints::class.java)
        t.v<EditText>(R.id.edtphone1).type(to)
        // The recipient's name appears once the lookup on the typed number answers.
        waitFor("recipient") { t.text(R.id.tvname) == "Ravi Kumar" }
        t.v<EditText>(R.id.edtpoints).type("250")
        tap(t.v(R.id.btnnext))
        // Next opens a confirm dialog rather than a screen, read through ShadowDialog.
        val d = ShadowDialog.getLatestDialog()
        assertEquals(listOf("You are sending to Ravi Kumar", to, "250 Points"),
            listOf(R.id.tvname, R.id.tvmobile, R.id.tvamount).map { d.findViewById<TextView>(it).text.toString() })
        d.findViewById<EditText>(R.id.edtnote).setText("gift")
        tap(d.findViewById(R.id.btnconfirm))
        pin(next(SecurityPin::class.java), "1234")
        waitFor("transfer") { lastToast() == "Points transferred successfully" }
        // The sender has 1000 − 250 = 750 left, and the recipient, never funded, holds exactly
        // 250.
        assertEquals("750", wallet(id))
        assertEquals("250", wallet(toId))
        // The sender's newest entry has type 2 and the recipient's only entry type 1. Both carry
        // the note typed in the dialog.
        assertEquals(listOf("2", "250", "gift"), history(id)[0])
        assertEquals(listOf(listOf("1", "250", "gift")), history(toId))
    }

    @Test
    fun transferRefusesOwnNumberFewPointsAndAnUnknownNumber() {
        val m = newMobile()
        loggedIn(m)
        val t = launch(TransferPoints::class.java)
        val phone = t.v<EditText>(R.id.edtphone1)
        val points = t.v<EditText>(R.id.edtpoints)
        val next = t.v<View>(R.id.btnnext)
        expect(t, next, t.getString(R.string.errorPhone))
        phone.type("98765")
        expect(t, next, t.getString(R.string.errorPhoneLength))
        phone.type(m)
        // The account's own number still looks up its name; it is refused only at next.
        waitFor("own lookup") { t.text(R.id.tvname) == "Test User" }
        points.type("500")
        expect(t, next, "You can't send point to your own account")
        val friend = newMobile()
        register(friend, "Asha Rao")
        phone.type(friend)
        waitFor("friend lookup") { t.text(R.id.tvname) == "Asha Rao" }
        points.type("99")
        expect(t, next, "Minimum Points must be greater then 100")
        points.type("99999999999")
        expect(t, next, "Enter points")
        // Another number counts only once its own lookup has answered.
        points.type("500")
        settle()
        // Next is tapped before the new number's lookup answers, so Asha's earlier lookup does not
        // count for it.
        phone.type(newMobile())
        tap(next)
        assertEquals("User Not Register", snackbar(t))
        phone.type(newMobile())
        // Even after the lookup answers "Account not found", next still refuses the number.
        waitFor("unknown lookup") { t.text(R.id.tvname) == "Account not found" }
        points.type("500")
        expect(t, next, "User Not Register")
    }
}

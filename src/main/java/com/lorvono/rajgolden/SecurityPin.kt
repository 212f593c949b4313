/*
 * Asks for the security PIN. On a match with the stored value, it either opens MainActivity or
 * sends one pending withdraw or transfer. onCreate relabels the OTP layout, reads the extras and
 * the stored user id and PIN, and listens to the Pinview. Each entry is compared locally, and a
 * wrong one vibrates, shakes and clears the view. Both request builders hand their call to
 * submitrequest, which owns the submitting flag. The flag is set before sending and cleared on
 * every outcome except success, which finishes this screen. Back either returns to the previous
 * screen or leaves the app, depending on the screen extra.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.View
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.goodiebag.pinview.Pinview
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Security PIN gate, checked against the Keystore's "security_pin" (stored at log-in and
 * registration). The extra "screen" picks what a right PIN does: "1" app start (SplashActivity),
 * "2" send a withdraw request (WithdrawPoint), "3" send a transfer (TransferPoints).
 */
class SecurityPin : AppCompatActivity() {
    lateinit var pDialog: ProgressDialog
    lateinit var tvtitle: TextView
    lateinit var textView26: TextView
    lateinit var resend: TextView
    lateinit var mainrelay: RelativeLayout
    lateinit var pinview: Pinview
    /**
     * Any value other than "2" or "3", including a missing extra, takes the app-start path both on
     * a right PIN and on back.
     */
    var screen: String? = ""
    /**
     * Sent as payment_method for a withdraw and as mobile_no for a transfer.
     */
    var paymentmethod: String? = ""
    /**
     * The amount, passed on as received: request_amount for a withdraw, amount for a transfer.
     */
    var point: String? = ""
    // Absent on the withdraw path.
    var note: String? = ""
    var userid: String? = ""
    /**
     * Null when no PIN was ever stored; then no entry can match.
     */
    var securitypin: String? = ""
    // Withdraw and transfer are not retried by anyone, so a second PIN entry must not send twice.
    var submitting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otpscreen)

        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()
        mainrelay = findViewById(R.id.mainrelay)
        tvtitle = findViewById(R.id.tvtitle)
        textView26 = findViewById(R.id.textView26)
        resend = findViewById(R.id.resend)
        tvtitle.text = "Security PIN"
        textView26.text = "Enter your security PIN"
        // The PIN is checked against the stored value and nothing is sent, so there is nothing to
        // resend.
        resend.visibility = View.GONE

        screen = intent.getStringExtra("screen")
        paymentmethod = intent.getStringExtra("paymentmethod")
        point = intent.getStringExtra("point")
        note = intent.getStringExtra("note")
        Keystore.getInstance(this)?.run {
            userid = this["user_id", null]
            securitypin = this["security_pin", null]
        }

        pinview = findViewById(R.id.pinview)
        pinview.setTextColor(resources.getColor(R.color.loader_selected))
        pinview.setPinViewEventListener { pinview, fromUser ->
            if (submitting) return@setPinViewEventListener
            // Compared as plain strings: a stored "1234" matches only the entry "1234".
            val value = pinview.value
            if (securitypin != null && value == securitypin) {
                hideKeyboard()
                when (screen) {
                    "2" -> apiuserwithdrawfundrequest()
                    "3" -> apiusertransferwalletbalance()
                    else -> {
                        // SplashActivity goes straight to MainActivity while "pinenter" is set;
                        // MainActivity removes it again on create, so the next start asks again.
                        Keystore.getInstance(this)?.put("pinenter", "1")
                        startActivity(Intent(this, MainActivity::class.java))
                        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                        finish()
                    }
                }
            } else {
                // A wrong entry vibrates for 500 ms, using VibrationEffect from API 26 and the
                // older call below that.
                val v = (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    v.vibrate(500)
                }
                pinview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
                Toast.makeText(this, "Invalid PIN", Toast.LENGTH_SHORT).show()
                // Clearing the view lets the user type the PIN again at once.
                pinview.value = ""
            }
        }
    }

    fun apiuserwithdrawfundrequest() {
        val params = JsonObject()
        params.addProperty("app_key", APIUtility.getApiKey())
        params.addProperty("user_id", userid)
        params.addProperty("request_amount", point)
        params.addProperty("payment_method", paymentmethod)
        submitrequest(APIUtility.getService().apiuserwithdrawfundrequest(params))
    }

    fun apiusertransferwalletbalance() {
        val params = JsonObject()
        params.addProperty("app_key", APIUtility.getApiKey())
        params.addProperty("user_id", userid)
        // For a transfer the "paymentmethod" extra carries the recipient's mobile number.
        params.addProperty("mobile_no", paymentmethod)
        params.addProperty("amount", point)
        // A missing note is sent as an empty string rather than a JSON null.
        params.addProperty("transfer_note", note ?: "")
        submitrequest(APIUtility.getService().apiusertransferwalletbalance(params))
    }

    /**
     * Sends a withdraw or transfer call. On "true" the server's msg goes out as a Toast, so it
     * survives the switch back to MainActivity; otherwise the msg shows here and the PIN can be
     * typed again
     * (the Pinview is cleared first).
     */
    private fun submitrequest(call: Call<JsonObject>) {
        // The view is cleared before the network check too, so when offline the user retries by
        // entering the PIN again.
        pinview.value = ""
        if (APIUtility.isNetworkAvalilable(this)) {
            // The flag is set only when a call is actually sent; the offline branch leaves it
            // false.
            submitting = true
            pDialog.show()
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    pDialog.dismiss()
                    if (response.isSuccessful) {
                        val jsonObject = JSONObject(response.body()!!.toString())
                        if (jsonObject.getString("status") == "true") {
                            Toast.makeText(this@SecurityPin, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show()
                            val intent = Intent(this@SecurityPin, MainActivity::class.java)
                            // CLEAR_TOP with SINGLE_TOP brings back an existing MainActivity lower
                            // in the stack and finishes the screens above it, such as the withdraw
                            // or transfer form.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            startActivity(intent)
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                            // submitting stays true here, so no PIN entry can send again before
                            // the screen closes.
                            finish()
                        } else {
                            // Clearing the flag lets the next correct PIN send the same request
                            // again.
                            submitting = false
                            Snackbar.make(mainrelay, jsonObject.getString("msg"), Snackbar.LENGTH_SHORT).show()
                        }
                    } else {
                        submitting = false
                        if (response.code() == 500) {
                            Toast.makeText(this@SecurityPin, "Internal server error", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(
                                this@SecurityPin,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    // A network failure also re-enables sending, after the error is shown.
                    submitting = false
                    Toast.makeText(this@SecurityPin, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }

    // At app start there is nothing behind this screen to go back to, so back leaves the app.
    override fun onBackPressed() {
        // From a withdraw or transfer, back returns to the form that opened this screen.
        if (screen == "2" || screen == "3") {
            super.onBackPressed()
        } else {
            finishAffinity()
        }
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        currentFocus?.let { imm.hideSoftInputFromWindow(it.windowToken, 0) }
    }
}

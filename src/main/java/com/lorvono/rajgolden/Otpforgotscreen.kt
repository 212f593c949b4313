/*
 * Verifies a one-time code typed into a pin view for the mobile number passed in by the launching
 * intent, and on a match opens Changepassword with that number. Accepted codes are kept in a set
 * that starts with the intent's "otp" extra and grows with each code the resend call returns, so
 * an earlier code still matches after a resend. A 30-second countdown keeps the resend link
 * disabled and shows the seconds left; it starts in onCreate and again after each successful
 * resend. The resend request runs asynchronously, and the progress dialog shown before it is
 * dismissed on each response, failure and no-network path.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.goodiebag.pinview.Pinview
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Progressbar
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Response

class Otpforgotscreen : AppCompatActivity() {
    lateinit var pDialog: ProgressDialog
    lateinit var mainrelay: RelativeLayout
    lateinit var textView26: TextView
    lateinit var resend: TextView
    /**
     * Holds every OTP accepted on this screen; entries are only added, never removed.
     */
    internal var otps: MutableSet<String> = HashSet()
    internal var mobilenumber: String? = ""
    internal var password: String = ""
    internal var name: String? = ""
    internal var email: String = ""
    internal var gender: String? = ""
    internal var stateid: String = ""
    internal var distictid: String? = ""
    internal var dob: String = ""
    internal var cTimer: CountDownTimer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otpscreen)
        pDialog = Progressbar.progressDialog(this)
        // The dialog is created here but stays hidden until a resend request starts.
        pDialog.dismiss()
        mainrelay = findViewById(R.id.mainrelay)
        textView26 = findViewById(R.id.textView26)
        resend = findViewById(R.id.resend)

        // Both extras are required; the !! throws if the launching intent did not supply "mobile"
        // or "otp".
        mobilenumber = intent.getStringExtra("mobile")!!
        otps.add(intent.getStringExtra("otp")!!)
        // Shows the last two digits. The end index is fixed at 10, so this expects a ten-digit
        // number: for "9876543210" the start is 10 - 2 = 8, giving "10".
        textView26.text =
            "Please type the verification code sent to\n+9XXXXXXX" + mobilenumber!!.substring(
                mobilenumber!!.length - 2,
                10
            )
        // Counts down 30000 ms in 1000 ms ticks. onTick shows whole seconds left, e.g. 29999 /
        // 1000 = 29, and onFinish re-enables the link.
        cTimer = object : CountDownTimer(30000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                resend.isEnabled = false
                resend.text = "Resend OTP in " + millisUntilFinished / 1000 + " seconds"
            }

            override fun onFinish() {
                resend.isEnabled = true

                resend.text = "Resend"
            }
        }.start()

        val pinview = findViewById<Pinview>(R.id.pinview)
        pinview.setTextColor(resources.getColor(R.color.loader_selected))
        // Checks the pin view's current value against the accepted set; any value not in the set
        // takes the else branch.
        pinview.setPinViewEventListener(Pinview.PinViewEventListener { pinview, fromUser ->
            val data: String = pinview.value
            if (otps.contains(data)) {
                val intent = Intent(this@Otpforgotscreen, Changepassword::class.java)
                // Forwards the number so the next screen knows which account's password to change.
                intent.putExtra("mobile", mobilenumber.toString())
                startActivity(intent)
                overridePendingTransition(R.anim.fadein, R.anim.fadeout);
            } else {
                val v =
                    getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
                // Vibrate for 500 milliseconds
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    v.vibrate(500)
                }
                val shake: Animation =
                    AnimationUtils.loadAnimation(this@Otpforgotscreen, R.anim.shake)
                pinview.startAnimation(shake)
                Toast.makeText(this@Otpforgotscreen, "Invalid OTP", Toast.LENGTH_SHORT).show()
            }
        })
        // The link can only be clicked after the countdown finishes, because onTick keeps it
        // disabled.
        resend.setOnClickListener {
            apiresendotp(mobilenumber)
        }
    }

    /**
     * Sends app_key and mobile as a JSON body. On status "true" the returned otp joins the
     * accepted set and a new countdown starts; otherwise the server's msg is shown in a Snackbar.
     */
    fun apiresendotp(mobilenumber: String?) {
        if (APIUtility.isNetworkAvalilable(this)) {
            pDialog.show()
            val jsonObject = JsonObject()
            jsonObject.addProperty("app_key", APIUtility.apiKey)
            jsonObject.addProperty("mobile", mobilenumber)
            val call: Call<JsonObject> = APIUtility.service.resendOtp(jsonObject)
            call.enqueue(object : retrofit2.Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        // The body is re-parsed with org.json, and status is compared as the
                        // string "true", not as a boolean.
                        val jsonObject1 = JSONObject(response.body()!!.toString())
                        if (jsonObject1.getString("status") == "true") {
                            pDialog.dismiss()
                            otps.add(jsonObject1.getString("otp"))
                            // Reassigns cTimer to a new countdown, which disables resend for
                            // another 30 seconds.
                            cTimer = object : CountDownTimer(30000, 1000) {
                                override fun onTick(millisUntilFinished: Long) {
                                    resend.isEnabled = false
                                    resend.text = "Resend OTP in " + millisUntilFinished / 1000 + " seconds"
                                }

                                override fun onFinish() {
                                    resend.isEnabled = true

                                    resend.text = "Resend"
                                }
                            }.start()

                        } else {
                            pDialog.dismiss()
                            Snackbar.make(
                                mainrelay,
                                jsonObject1.getString("msg"),
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }

                    } else {
                        pDialog.dismiss()
                        // HTTP 500 gets its own message; every other unsuccessful code gets the
                        // generic one.
                        when (response.code()) {
                            500 -> {
                                Toast.makeText(
                                    this@Otpforgotscreen,
                                    "Internal server error",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                            else -> {
                                Toast.makeText(
                                    this@Otpforgotscreen,
                                    "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                }

                // Covers network or conversion failures; shows the throwable's message, or its
                // toString when the message is null.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@Otpforgotscreen, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })

        } else {
            // No request is made without a connection, so the dialog is only dismissed and the
            // no-internet Snackbar shown.
            pDialog.dismiss()
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }

    // Back navigation is disabled on this screen
    override fun onBackPressed() {

    }
}

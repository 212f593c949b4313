/*
 * Verifies a one-time code and then completes sign-up by sending the stored registration details
 * to the server. onCreate loads the details from Keystore, seeds the set of accepted codes from
 * the launching intent, and starts a 30-second countdown that keeps the resend link disabled while
 * it runs. A complete pin entry is checked against that set: a match calls apiregistration, and a
 * mismatch gives vibration, a shake animation and a toast. Each successful resend adds its code to
 * the set and restarts the countdown. The shared progress dialog is shown only while a request
 * runs and is dismissed on every outcome.
 */
package com.lorvono.rajgolden

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.VibrationEffect
import android.os.Vibrator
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

class Otpscreen : AppCompatActivity() {
    /**
     * Holds the latest countdown so onDestroy can cancel it; a successful resend replaces it.
     */
    internal var cTimer: CountDownTimer? = null
    lateinit var pDialog: ProgressDialog
    lateinit var textView26: TextView
    lateinit var resend: TextView
    lateinit var mainrelay: RelativeLayout
    /**
     * Every code accepted on this screen; older codes stay valid after a resend, e.g. "1234" from
     * the intent and "5678" from a resend both match.
     */
    internal var otps: MutableSet<String> = HashSet()
    /**
     * These fields are filled from Keystore in onCreate and sent by apiregistration; they keep
     * their empty defaults when getInstance returns null.
     */
    internal var mobilenumber: String? = ""
    internal var password = ""
    internal var name: String? = ""
    internal var email = ""
    internal var gender: String? = ""
    internal var stateid = ""
    internal var distictid: String? = ""
    internal var security = ""
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_otpscreen)

        // The dialog is dismissed right after it is created, so the screen opens without it
        // whatever state the helper returns it in.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()
        mainrelay = findViewById(R.id.mainrelay)
        textView26 = findViewById(R.id.textView26)
        resend = findViewById(R.id.resend)
        //initialize keystore with context
        val instance:Keystore? = Keystore.getInstance(this)

        if (instance != null) {
            // name may stay null, but the next four lookups use !!, so a missing stored email,
            // mobile, password or security value throws when the screen opens.
            name=instance["name",null]
            email=instance["email",null]!!
            mobilenumber=instance["mobile",null]!!
            password=instance["password",null]!!
            security=instance["security",null]!!
        }
        // Without this extra the set starts empty, and no entry can match until a resend succeeds.
        val stringExtra = intent.getStringExtra("otp")
        if (stringExtra != null) {
            otps.add(stringExtra)
        }
        // Takes the characters from length minus 2 up to index 10; for "9876543210" this gives
        // "10".
        val lastTwo: String = mobilenumber!!.substring(mobilenumber!!.length - 2,10 );
        textView26.text = "Please type the verification code sent to\n"+"+9XXXXXXX"+lastTwo
        // Runs for 30000 ms and ticks every 1000 ms; integer division floors the seconds shown, so
        // 29400 ms left displays 29.
        cTimer = object : CountDownTimer(30000, 1000) {

            override fun onTick(millisUntilFinished: Long) {
                resend.isEnabled=false
                resend.text = "Resend OTP in " + millisUntilFinished / 1000 + " seconds"
            }

            override fun onFinish() {
                resend.isEnabled=true
                resend.text = "Resend"
            }
        }.start()

        val pinview = findViewById<Pinview>(R.id.pinview)
        pinview.setTextColor(resources.getColor(R.color.loader_selected))
        // Pinview reports a finished entry here; the fromUser flag is not used, and only the
        // entered value decides the outcome.
        pinview.setPinViewEventListener { pinview, fromUser ->
            val value = pinview.value
            if (otps.contains(value)) {
                apiregistration();
            } else {
                val v = (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
                // VibrationEffect exists from API 26; older devices use the plain vibrate(long)
                // call with the same 500 ms.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE))
                } else {
                    v.vibrate(500)
                }
                pinview.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake))
                Toast.makeText(this, "Invalid OTP", Toast.LENGTH_SHORT).show()
            }
        }

        // The link is disabled on each tick and enabled again by onFinish, so clicks take effect
        // between countdowns.
        resend.setOnClickListener {
            apiresendotp(mobilenumber)
        }


    }
    /**
     * Posts app_key and mobile to resendOtp. A "true" status stores the returned code and restarts
     * the cooldown, another status shows the server's msg, an HTTP error shows a toast chosen by
     * code 500 versus any other code, and no network shows a snackbar.
     */
    fun apiresendotp(mobile: String?) {
        if (APIUtility.isNetworkAvalilable(this)) {
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", APIUtility.getApiKey())
            params.addProperty("mobile", mobile)

            APIUtility.getService().resendOtp(params)
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        if (response.isSuccessful) {
                            val string = response.body()!!.toString()
                            val jsonObject: JSONObject
                            jsonObject = JSONObject(string)
                            // org.json getString turns a JSON boolean true into "true", so a
                            // string or a boolean status both pass.
                            if (jsonObject.getString("status") == "true") {
                                pDialog.dismiss()
                                otps.add(jsonObject.getString("otp"))

                                // Restarts the 30-second cooldown and stores the new timer in
                                // cTimer, the one onDestroy cancels.
                                cTimer = object : CountDownTimer(30000, 1000) {

                                    override fun onTick(millisUntilFinished: Long) {
                                        resend.text = "Resend OTP in " + millisUntilFinished / 1000 + " seconds"
                                        resend.isEnabled=false
                                    }

                                    override fun onFinish() {
                                        resend.text = "Resend"
                                        resend.isEnabled=true
                                    }
                                }.start()

                            } else {
                                pDialog.dismiss()
                                Snackbar.make(mainrelay, jsonObject.getString("msg"), Snackbar.LENGTH_SHORT).show()
                            }


                        } else {
                            pDialog.dismiss()
                            if (response.code() == 500) {
                                Toast.makeText(this@Otpscreen, "Internal server error", Toast.LENGTH_SHORT)
                                    .show()
                            } else {
                                Toast.makeText(
                                    this@Otpscreen,
                                    "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }

                    // Called for transport errors such as timeouts; it shows the exception
                    // message, or its toString when the message is null.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        pDialog.dismiss()
                        Toast.makeText(this@Otpscreen, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                    }
                })

        } else {
            pDialog.dismiss()
            val snackbar = Snackbar
                .make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT)
            snackbar.show()
        }


    }
    /**
     * Hides the keyboard first, then sends the stored mobile, password, name, email and security
     * value as security_pin to signIn.
     */
    fun apiregistration() {
        hideKeyboard()
        if (APIUtility.isNetworkAvalilable(this)) {
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", APIUtility.getApiKey())
            params.addProperty("mobile", mobilenumber)
            params.addProperty("password", password)
            params.addProperty("name", name)
            params.addProperty("email", email)
            params.addProperty("security_pin", security)

            APIUtility.getService().signIn(params)
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {

                        if (response.isSuccessful) {
                            val string = response.body()!!.toString()
                            val jsonObject: JSONObject
                            jsonObject = JSONObject(string)
                            if (jsonObject.getString("status") == "true") {
                                pDialog.dismiss()
                                // On success the returned user fields are saved under their own
                                // keys (user_id, user_name and so on), separate from the
                                // registration keys read in onCreate, and notification_status
                                // starts at "0".
                                val instance: Keystore? = Keystore.getInstance(this@Otpscreen)

                                if (instance != null) {
                                    instance.put("user_id",jsonObject.getString("user_id"))
                                    instance.put("user_name",jsonObject.getString("user_name"))
                                    instance.put("mobile",jsonObject.getString("mobile"))
                                    instance.put("email",jsonObject.getString("email"))
                                    instance.put("security_pin",jsonObject.getString("security_pin"))
                                    instance.put("notification_status","0")
                                }
                                // The fade transition is applied, then finish removes this screen
                                // so going back from MainActivity cannot return to code entry.
                                val intent = Intent(this@Otpscreen, MainActivity::class.java)
                                startActivity(intent)
                                overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                                finish()


                            } else {
                                // A rejected sign-in leaves the user on this screen with the
                                // server's msg, so they can enter another code.
                                pDialog.dismiss()
                                Snackbar.make(mainrelay, jsonObject.getString("msg"), Snackbar.LENGTH_SHORT).show()
                            }


                        } else {
                            pDialog.dismiss()
                            if (response.code() == 500) {
                                Toast.makeText(this@Otpscreen, "Internal server error", Toast.LENGTH_SHORT)
                                    .show()
                            } else {
                                Toast.makeText(
                                    this@Otpscreen,
                                    "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        pDialog.dismiss()
                        Toast.makeText(this@Otpscreen, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                    }
                })

        } else {
            pDialog.dismiss()
            val snackbar = Snackbar
                .make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT)
            snackbar.show()
        }


    }
    // Back navigation is disabled on this screen
    override fun onBackPressed() {
    }
    /**
     * Cancelling first stops the current countdown from updating the resend view after the
     * activity is gone.
     */
    override fun onDestroy() {
        cTimer?.cancel()
        super.onDestroy()
    }
    /**
     * Uses the focused view's window token; currentFocus!! throws if no view holds focus when this
     * runs.
     */
    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flag 0 asks for the keyboard to hide with no special conditions.
        imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    }

}

/*
 * Shows a screen for saving a mobile number against one of three UPI apps, with the app chosen by
 * the "upi_type" intent extra. On creation it reads the stored user id, sets the title and logo
 * for the selected app, and opens the keyboard on the number field. It then starts
 * apigetuserpaymentdetails to prefill that field from the server. The button checks the input and
 * passes it to apiadduserupidetails. Both requests share pDialog, which is shown when a request
 * starts and dismissed on every outcome.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UpiPayment : AppCompatActivity() {

    lateinit var pDialog: ProgressDialog
    lateinit var mainrelay: RelativeLayout
    lateinit var edtphone1: EditText
    lateinit var btnnext: AppCompatButton
    lateinit var tvtext: TextView
    lateinit var tvtitle: TextView
    lateinit var imgback: ImageView
    lateinit var img : ImageView
    /**
     * Holds the intent extra "upi_type": "1" and "2" pick the first two apps, and any other value,
     * including null when the extra is missing, falls through to the third app.
     */
    var upi_type: String? = ""

    /**
     * These fields are overwritten from the payment_details response; in this screen only the
     * three app numbers are read back, for prefilling edtphone1.
     */
    var bank_detail_id: String? = ""
    var bank_name: String? = ""
    var branch_address: String? = ""
    var ac_holder_name: String? = ""
    var ac_number: String? = ""
    var ifsc_code: String? = ""
    var paytm_number: String? = ""
    var google_pay_number: String? = ""
    var phone_pay_number: String? = ""

    /**
     * Sent as user_id in both requests; it keeps its initial empty string when
     * Keystore.getInstance returns null.
     */
    var userid: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upi_payment)

        mainrelay = findViewById(R.id.mainrelay)
        edtphone1 = findViewById(R.id.edtphone1)
        btnnext = findViewById(R.id.btnnext)
        tvtext = findViewById(R.id.tvtext)
        tvtitle = findViewById(R.id.tvtitle)
        imgback = findViewById(R.id.imgback)
        img = findViewById(R.id.img)
        imgback.setOnClickListener { onBackPressed() }

        val keystore = Keystore.getInstance(this)
        if (keystore != null) {
            userid = keystore.get("user_id", null)
        }

        // The dialog is dismissed straight after creation so it stays hidden until a request calls
        // show().
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()

        upi_type = intent.getStringExtra("upi_type")

        // Each branch sets both the title and the logo, so the header always matches the app whose
        // number is being saved.
        if (upi_type == "1") {
            tvtitle.text = "PayTM Upi"
            img.setImageResource(R.drawable.paytm)
        } else if (upi_type == "2") {
            tvtitle.text = "Google Pay Upi"
            img.setImageResource(R.drawable.googlepay)
        } else {
            tvtitle.text = "PhonePe Upi"
            img.setImageResource(R.drawable.phonepay)
        }

        // The focus request comes before showSoftInput because the keyboard is shown for the view
        // that holds focus.
        edtphone1.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edtphone1, InputMethodManager.SHOW_IMPLICIT)

        btnnext.setOnClickListener {
            hideKeyboard()
            // The empty check runs on the raw text and the length check on the trimmed text, so "
            // " passes the first check but fails the second with length 0. Eleven digits pass
            // because there is no upper bound.
            if (edtphone1.text.isEmpty()) {
                Snackbar.make(mainrelay, R.string.errorPhone, Snackbar.LENGTH_SHORT).show()
            } else if (edtphone1.text.trim().length < 10) {
                Snackbar.make(mainrelay, R.string.errorPhoneLength, Snackbar.LENGTH_SHORT).show()
            } else {
                val phone = edtphone1.text.toString().trim()
                apiadduserupidetails(phone)
            }
        }

        // The fetch runs on every onCreate, so the field can be overwritten by the saved number
        // after the user has started typing.
        apigetuserpaymentdetails()
    }

    /**
     * Closes the keyboard using the window token of whichever view currently has focus.
     */
    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val view = currentFocus
        imm.hideSoftInputFromWindow(view!!.windowToken, 0)
    }

    /**
     * Posts the number for the selected app. Only the matching field carries the number, and the
     * other two are sent as empty strings. For example, upi_type "2" gives paytm_no "",
     * google_pay_no set to the number, and phon_pay_no "".
     */
    fun apiadduserupidetails(mobile: String) {

        if (APIUtility.isNetworkAvalilable(this)) {
            pDialog.show()
            val body = JsonObject()
            if (upi_type == "1") {
                body.addProperty("app_key", APIUtility.getApiKey())
                body.addProperty("user_id", userid)
                body.addProperty("upi_type", upi_type)
                body.addProperty("paytm_no", mobile)
                body.addProperty("google_pay_no", "")
                body.addProperty("phon_pay_no", "")
            } else if (upi_type == "2") {
                body.addProperty("app_key", APIUtility.getApiKey())
                body.addProperty("user_id", userid)
                body.addProperty("upi_type", upi_type)
                body.addProperty("paytm_no", "")
                body.addProperty("google_pay_no", mobile)
                body.addProperty("phon_pay_no", "")
            } else {
                body.addProperty("app_key", APIUtility.getApiKey())
                body.addProperty("user_id", userid)
                body.addProperty("upi_type", upi_type)
                body.addProperty("paytm_no", "")
                body.addProperty("google_pay_no", "")
                body.addProperty("phon_pay_no", mobile)
            }

            // enqueue runs the request in the background, and Retrofit on Android delivers the
            // callbacks on the main thread, so they can touch the views directly.
            var call: Call<JsonObject> = APIUtility.getService().apiadduserupidetails(body)
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    // A successful response body is converted to org.json so that getString can
                    // read status and msg.
                    if (response.isSuccessful) {
                        val jsonObject = JSONObject(response.body()!!.toString())
                        pDialog.dismiss()
                        // status is compared as the string "true". Both branches show the server's
                        // msg, so success and rejection differ only in the text the server sends.
                        if (jsonObject.getString("status").equals("true")) {
                            Snackbar.make(
                                mainrelay,
                                jsonObject.getString("msg"),
                                Snackbar.LENGTH_SHORT
                            ).show()
                        } else {
                            Snackbar.make(
                                mainrelay,
                                jsonObject.getString("msg"),
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        pDialog.dismiss()
                        // Non-2xx responses never read the body. Code 500 gets its own toast, and
                        // every other code gets the generic message.
                        if (response.code() == 500)
                            Toast.makeText(this@UpiPayment, "Internal server error", Toast.LENGTH_SHORT).show()
                        else
                            Toast.makeText(
                                this@UpiPayment,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()

                    }
                }

                // Called for transport errors such as a timeout. It falls back to the throwable's
                // toString when it has no message.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@UpiPayment, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // The dialog was never shown on this path; dismissing it keeps the shared dialog
            // hidden before the snackbar appears.
            pDialog.dismiss()
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Loads the user's saved payment details and prefills edtphone1 with the number for the
     * current upi_type. Other failures are reported in the same way as in apiadduserupidetails.
     */
    fun apigetuserpaymentdetails() {

        if (APIUtility.isNetworkAvalilable(this)) {
            pDialog.show()
            var body: JsonObject = JsonObject()
            body.addProperty("app_key", APIUtility.getApiKey())
            body.addProperty("user_id", userid)

            var call: Call<JsonObject> = APIUtility.getService().apigetuserpaymentdetails(body)
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        val jsonObject = JSONObject(response.body()!!.toString())
                        pDialog.dismiss()
                        if (jsonObject.getString("status").equals("true")) {
                            // Each element overwrites the same fields and sets the text again, so
                            // with several entries the last one's values remain. An empty array
                            // leaves the fields and the input unchanged.
                            val jsarray = jsonObject.getJSONArray("payment_details")

                            for (i in 0 until jsarray.length()) {
                                val obj = jsarray.getJSONObject(i)
                                bank_detail_id = obj.getString("bank_detail_id")
                                bank_name = obj.getString("bank_name")
                                branch_address = obj.getString("branch_address")
                                ac_holder_name = obj.getString("ac_holder_name")
                                ac_number = obj.getString("ac_number")
                                ifsc_code = obj.getString("ifsc_code")
                                paytm_number = obj.getString("paytm_number")
                                google_pay_number = obj.getString("google_pay_number")
                                phone_pay_number = obj.getString("phone_pay_number")

                                // Prefill the number saved for the selected UPI app
                                if (upi_type == "1") {
                                    edtphone1.setText(paytm_number)
                                } else if (upi_type == "2") {
                                    edtphone1.setText(google_pay_number)
                                } else {
                                    edtphone1.setText(phone_pay_number)
                                }
                            }
                        } else {
                            // A status other than "true" shows the server's msg and leaves the
                            // fields as they were.
                            Snackbar.make(
                                mainrelay,
                                jsonObject.getString("msg"),
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        pDialog.dismiss()
                        if (response.code() == 500)
                            Toast.makeText(this@UpiPayment, "Internal server error", Toast.LENGTH_SHORT).show()
                        else
                            Toast.makeText(
                                this@UpiPayment,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()

                    }
                }

                // Mirrors the add request's failure handling, so a failed prefill leaves the field
                // empty or as the user typed it.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@UpiPayment, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            pDialog.dismiss()
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }
}

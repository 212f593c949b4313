/*
 * Starts a password reset from a mobile number. onCreate focuses the phone box and asks for the
 * soft keyboard. The button first hides the keyboard, then runs length checks, and only then calls
 * apiforgetcheckmobile, which posts the app key and number to getOtp. A "true" status opens
 * Otpforgotscreen carrying the returned OTP and the number; otherwise the server's message or an
 * HTTP error is shown. The progress dialog covers the time from sending the request until a
 * callback arrives.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Progressbar

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Forgotpassword : AppCompatActivity() {
    lateinit var mainrelay:RelativeLayout
    lateinit var edtphone:EditText
    lateinit var login:AppCompatButton
    lateinit var pDialog: ProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // It is dismissed at once so the dialog is hidden until a request is sent.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()
        edtphone=findViewById(R.id.edtphone)
        mainrelay=findViewById(R.id.mainrelay)
        login=findViewById(R.id.login)

        // Focusing the box before showSoftInput lets the keyboard open against that field;
        // SHOW_IMPLICIT marks the request as not made directly by the user.
        edtphone.requestFocus()
        val imgr = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imgr.showSoftInput(edtphone, InputMethodManager.SHOW_IMPLICIT)


        login.setOnClickListener(View.OnClickListener {
            hideKeyboard()
            // Length is counted on the raw text, so 0 characters gives errorPhone, 1 to 9 gives
            // errorPhoneLength, and 10 or more goes on; no upper limit is checked here.
            if (edtphone.text.length == 0) {
                Snackbar.make(mainrelay, R.string.errorPhone, Snackbar.LENGTH_SHORT).show()

            } else if (edtphone.text.length < 10) {
                Snackbar.make(mainrelay, R.string.errorPhoneLength, Snackbar.LENGTH_SHORT).show()

            }
            else{
                // The trimmed number is the value sent to the server and later handed to the next
                // screen.
                apiforgetcheckmobile(edtphone.text.toString().trim())
            }
        })


    }

    fun apiforgetcheckmobile(mobilenumber:String)
    {
        if (APIUtility.isNetworkAvalilable(this@Forgotpassword)) {
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", APIUtility.apiKey)
            params.addProperty("mobile", mobilenumber)
            APIUtility.service.getOtp(params).enqueue(object : Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    if (response.isSuccessful) {
                        val canonicalResponse = response.body()!!
                        val jsonString = canonicalResponse.toString()
                        val responseobj = JSONObject(jsonString)
                        // Only the string "true" counts as success; anything else shows the
                        // server's "msg".
                        if (responseobj.getString("status") == "true") {
                            pDialog.dismiss()
                            val intent = Intent(this@Forgotpassword, Otpforgotscreen::class.java)
                            // The OTP from the response and the number typed here go to the next
                            // screen under the keys "otp" and "mobile".
                            intent.putExtra("otp",responseobj.getString("otp"))
                            intent.putExtra("mobile",mobilenumber)
                            startActivity(intent)
                            // Called right after startActivity so the fade animations apply to
                            // this transition.
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                        } else {
                            pDialog.dismiss()
                            Snackbar.make(mainrelay,responseobj.getString("msg"),Snackbar.LENGTH_SHORT).show()
                        }
                    } else {
                        pDialog.dismiss()
                        // HTTP 500 gets its own Toast, and every other non-success code gets the
                        // generic message.
                        if (response.code() == 500) {
                            Toast.makeText(this@Forgotpassword, "Internal server error", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@Forgotpassword, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    pDialog.dismiss()
                    // If the exception has no message, its toString is shown instead.
                    Toast.makeText(this@Forgotpassword, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            pDialog.dismiss()
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }
    /**
     * Hides the keyboard by passing the focused view's window token to InputMethodManager, with 0
     * meaning no extra flags.
     */
    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        val view = currentFocus!!
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

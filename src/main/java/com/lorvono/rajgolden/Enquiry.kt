/*
 * Sends the signed-in user's enquiry message to the server. onCreate reads the stored user id,
 * mobile, name and email from Keystore into the four string fields and shows three of them in
 * locked input boxes. When the button is tapped, a blank message shows a Snackbar; otherwise
 * apisubmitcontactus posts the app key, the stored fields and the trimmed message through
 * APIUtility.service. The progress dialog stays up from the send until a callback arrives, and a
 * "true" status clears the message box so it can be sent again.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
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

class Enquiry : AppCompatActivity() {
    lateinit var imgback: ImageView
    lateinit var edtname: EditText
    lateinit var edtmobile: EditText
    lateinit var edtemail: EditText
    lateinit var edtenquiry: EditText
    lateinit var btnnext: AppCompatButton
    lateinit var mainrelay: LinearLayout
    /**
     * These keep the empty string only if Keystore.getInstance returns null; otherwise each holds
     * what the store returns for its key, with null passed as the default.
     */
    var userid:String? = ""
    var mobile:String? = ""
    var email:String? = ""
    var username:String? = ""
  lateinit var pDialog: ProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_enquiry)
        mainrelay=findViewById(R.id.mainrelay)
        edtemail=findViewById(R.id.edtemail)
        edtname=findViewById(R.id.edtname)
        edtmobile=findViewById(R.id.edtmobile)
        edtenquiry=findViewById(R.id.edtenquiry)
        btnnext=findViewById(R.id.btnnext)
        imgback=findViewById(R.id.imgback)
        imgback.setOnClickListener(View.OnClickListener {
            onBackPressed()
        })
        // It is dismissed straight away so the dialog stays hidden until apisubmitcontactus starts
        // a request.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()
        var keyStore: Keystore? = null
        keyStore = Keystore.getInstance(this)
        if (keyStore != null) {
            userid = keyStore["user_id", null]
            mobile = keyStore["mobile", null]
            username = keyStore["user_name", null]
            email = keyStore["email", null]
        }

        edtname.setText(username)
        edtmobile.setText(mobile)
        edtemail.setText(email)

        // The boxes only display the stored values; the request sends the fields, not the box
        // text, so locking them keeps what is shown equal to what is sent.
        edtname.isEnabled=false
        edtmobile.isEnabled=false
        edtemail.isEnabled=false

        btnnext.setOnClickListener(View.OnClickListener {
         // The message is trimmed before the check, so input such as "   " has length 0 and only
         // triggers the Snackbar.
         if(edtenquiry.text.trim().length==0)
         {
             Snackbar.make(mainrelay,"Please enter your enquiry message",Snackbar.LENGTH_SHORT).show()
         }


            else{
             apisubmitcontactus()
         }
        })

    }

    fun apisubmitcontactus() {
        // With no network the request is skipped and the else branch shows the no-internet
        // Snackbar.
        if (APIUtility.isNetworkAvalilable(this@Enquiry)) {
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", APIUtility.apiKey)
            params.addProperty("user_id", userid)
            params.addProperty("user_name", username)
            params.addProperty("mobile", mobile)
            params.addProperty("email", email)
            params.addProperty("enquiry", edtenquiry.text.toString().trim())
            APIUtility.service.apisubmitcontactus(params).enqueue(object : Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    if (response.isSuccessful) {
                        // The body is turned into a string and parsed again with org.json so the
                        // "status" and "msg" keys can be read.
                        val canonicalResponse = response.body()!!
                        val jsonString = canonicalResponse.toString()
                        val responseobj = JSONObject(jsonString)
                        // Status is compared as the text "true"; any other value shows the
                        // server's message and leaves the typed enquiry in place.
                        if (responseobj.getString("status") == "true") {
                            pDialog.dismiss()
                            Snackbar.make(mainrelay,responseobj.getString("msg"),Snackbar.LENGTH_SHORT).show()
                            edtenquiry.text.clear()
                        } else {
                            pDialog.dismiss()
                            Snackbar.make(mainrelay,responseobj.getString("msg"),Snackbar.LENGTH_SHORT).show()
                        }
                    } else {
                        pDialog.dismiss()
                        // HTTP 500 gets its own message, and every other non-success code gets the
                        // generic one.
                        if (response.code() == 500) {
                            Toast.makeText(this@Enquiry, "Internal server error", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@Enquiry, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    pDialog.dismiss()
                    // A null exception message falls back to the Throwable's toString so the Toast
                    // is never empty.
                    Toast.makeText(this@Enquiry, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            pDialog.dismiss()
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }
}

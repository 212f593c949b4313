/*
 * Shows a form for a user's bank account details, fills it from the server and sends edits back.
 * onCreate reads user_id from Keystore, builds the progress dialog and starts the fetch right
 * away. When the reply arrives, apigetuserpaymentdetails copies each payment_details entry into
 * the fields. The save button runs a fixed chain of checks and only calls apiadduserbankdetails
 * when every check passes. Both requests share userid, pDialog and mainrelay, which must be set
 * before either call runs. Each request shows pDialog and dismisses it on its response, failure
 * and no-network paths.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback

class BankDetail : AppCompatActivity() {

    lateinit var rlbtn: Button
    lateinit var imgback: ImageView
    lateinit var mainrelay: RelativeLayout
    lateinit var pDialog: ProgressDialog
    lateinit var edtbankname: EditText
    lateinit var edtaddress1: EditText
    lateinit var edtacholdername: EditText
    lateinit var edtnumber: EditText
    lateinit var edtcode: EditText
    lateinit var edtnumberconfirm: EditText
    /**
     * Stays "" when Keystore.getInstance returns null; whatever it holds is sent as user_id in
     * both requests.
     */
    var userid: String?=""
    /**
     * These fields hold the values of the last payment_details entry read. Only the bank, branch,
     * holder, account and IFSC values are copied into the form.
     */
    var  bank_detail_id:String?=""
    var  bank_name:String?=""
    var  branch_address:String?=""
    var  ac_holder_name:String?=""
    var  ac_number:String?=""
    var  ifsc_code:String?=""
    var  paytm_number:String?=""
    var  google_pay_number:String?=""
    var  phone_pay_number:String?=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_detail)
        mainrelay = findViewById(R.id.mainrelay)
        edtbankname = findViewById(R.id.edtbankname)
        edtaddress1 = findViewById(R.id.edtaddress1)
        edtacholdername = findViewById(R.id.edtacholdername)
        edtnumber = findViewById(R.id.edtnumber)
        edtcode = findViewById(R.id.edtcode)
        edtnumberconfirm = findViewById(R.id.edtnumberconfirm)
        imgback = findViewById(R.id.imgback)
        imgback.setOnClickListener {
            onBackPressed()
        }
        rlbtn = findViewById(R.id.text3)
        Keystore.getInstance(this)?.let {
            userid=it.get("user_id",null)
        }
        // Dismissing here makes the dialog start hidden whatever progressDialog returns, so it is
        // only visible while a request is in flight.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()
        // The fetch is asynchronous, so its setText calls can land after the user has started
        // typing and replace that text.
        apigetuserpaymentdetails()
        // Puts the cursor in the holder name field and asks for the soft keyboard there.
        edtacholdername.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edtacholdername, InputMethodManager.SHOW_IMPLICIT)

        // Checks run top to bottom and only the first failure is shown. For example, account
        // number "1234" stops at the length check before the confirm field is looked at. Bank name
        // and branch address are never checked and may be sent empty.
        rlbtn.setOnClickListener {
            hideKeyboard()
            if (edtacholdername.text.isEmpty()) {
                Snackbar.make(mainrelay, "Please Enter your Bank account holder name", Snackbar.LENGTH_SHORT).show()
            }
            else  if (edtnumber.text.isEmpty()) {
                Snackbar.make(mainrelay, "Please Enter your Bank account number", Snackbar.LENGTH_SHORT).show()
            }
            else  if (edtnumber.length()<5) {
                Snackbar.make(mainrelay, "Please Enter a vaild Bank account number", Snackbar.LENGTH_SHORT).show()
            }
            else  if (edtnumberconfirm.text.isEmpty()) {
                Snackbar.make(mainrelay, "Please Enter your confirm Bank account number", Snackbar.LENGTH_SHORT).show()
            }
            else if(!edtnumber.text.toString().equals(edtnumberconfirm.text.toString())){
                Snackbar.make(mainrelay, "Account number Not matching", Snackbar.LENGTH_SHORT).show()
            }
            else  if (edtcode.text.isEmpty()) {
                Snackbar.make(mainrelay, "Please Enter your Bank IFSC Code", Snackbar.LENGTH_SHORT).show()
            }
            else  if (edtcode.length()<11) {
                Snackbar.make(mainrelay, "Please Enter a valid IFSC Code of your bank", Snackbar.LENGTH_SHORT).show()
            }
            else {
                apiadduserbankdetails()
            }

        }
    }


    /**
     * Uses the window token of the view that currently has focus, and is called first in the click
     * handler before any snackbar appears.
     */
    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    }

    /**
     * Sends app_key, user_id and the five form fields as one JSON body. Validation happens only in
     * the click handler, so a direct call posts whatever the fields hold.
     */
    fun apiadduserbankdetails() {
        if (APIUtility.isNetworkAvalilable(this)) {
            pDialog.show()
            val jsonObject = JsonObject()
            jsonObject.addProperty("app_key", APIUtility.getApiKey())
            jsonObject.addProperty("user_id", userid)
            jsonObject.addProperty("bank_name", edtbankname.text.toString())
            jsonObject.addProperty("branch_address", edtaddress1.text.toString())
            jsonObject.addProperty("ac_holder_name", edtacholdername.text.toString())
            jsonObject.addProperty("ac_number", edtnumber.text.toString())
            jsonObject.addProperty("ifsc_code", edtcode.text.toString())

            APIUtility.getService().apiadduserbankdetails(jsonObject).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: retrofit2.Response<JsonObject>) {
                    if (response.isSuccessful) {
                        // The Gson body is turned back into text and parsed with org.json, so
                        // getString throws JSONException if "status" or "msg" is missing.
                        val json = response.body()!!.toString()
                        val jsonObject = JSONObject(json)
                        pDialog.dismiss()
                        // org.json getString coerces values to text, so both a JSON boolean true
                        // and the string "true" match here.
                        if (jsonObject.getString("status").equals("true")) {
                            // Both branches show the server's msg, so success and rejection look
                            // the same apart from the text.
                            Snackbar.make(mainrelay, jsonObject.getString("msg"), Snackbar.LENGTH_SHORT).show()
                        } else {
                            Snackbar.make(mainrelay, jsonObject.getString("msg"), Snackbar.LENGTH_SHORT).show()
                        }
                    } else {
                        pDialog.dismiss()
                        // A non-2xx HTTP status lands here: 500 gets its own toast and every other
                        // code gets the generic one.
                        if (response.code() == 500) {
                            Toast.makeText(this@BankDetail, "Internal server error", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@BankDetail, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                // Transport errors such as timeouts or no route arrive here. The toast uses the
                // exception message, or its toString when the message is null.
                override fun onFailure(call: Call<JsonObject>, throwable: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@BankDetail, throwable.message ?: throwable.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // No request is sent, and the dismiss here does nothing if the dialog is already
            // hidden.
            pDialog.dismiss()
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }


    /**
     * The request body carries only app_key and user_id. The reply's status and msg are read the
     * same way as in apiadduserbankdetails.
     */
    fun apigetuserpaymentdetails() {
        if (APIUtility.isNetworkAvalilable(this)) {
            pDialog.show()
            val jsonObject = JsonObject()
            jsonObject.addProperty("app_key", APIUtility.getApiKey())
            jsonObject.addProperty("user_id", userid)


            APIUtility.getService().apigetuserpaymentdetails(jsonObject).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: retrofit2.Response<JsonObject>) {
                    if (response.isSuccessful) {
                        val json = response.body()!!.toString()
                        val jsonObject = JSONObject(json)
                        pDialog.dismiss()
                        if (jsonObject.getString("status").equals("true")) {
                            // Pre-fill the form with the saved bank details
                            val jsonArray = jsonObject.getJSONArray("payment_details")
                            // Each entry overwrites the fields and form, so with two entries the
                            // second one's values are what remain. An empty array leaves the form
                            // blank and shows no message.
                            for (i in 0 until jsonArray.length()) {
                                val jsonObject = jsonArray.getJSONObject(i)
                                bank_detail_id=jsonObject.getString("bank_detail_id")
                                bank_name=jsonObject.getString("bank_name")
                                branch_address=jsonObject.getString("branch_address")
                                ac_holder_name=jsonObject.getString("ac_holder_name")
                                ac_number=jsonObject.getString("ac_number")
                                ifsc_code=jsonObject.getString("ifsc_code")
                                paytm_number=jsonObject.getString("paytm_number")
                                google_pay_number=jsonObject.getString("google_pay_number")
                                phone_pay_number=jsonObject.getString("phone_pay_number")
                                // The confirm field gets the same account number, so saved details
                                // pass the match check without retyping.
                                edtnumberconfirm.setText(ac_number)
                                edtbankname.setText(bank_name)
                                edtaddress1.setText(branch_address)
                                edtacholdername.setText(ac_holder_name)
                                edtnumber.setText(ac_number)
                                edtcode.setText(ifsc_code)

                            }
                        } else {
                            // A status other than "true" leaves the form untouched and only shows
                            // the server's msg.
                            Snackbar.make(mainrelay, jsonObject.getString("msg"), Snackbar.LENGTH_SHORT).show()
                        }
                    } else {
                        pDialog.dismiss()
                        if (response.code() == 500) {
                            Toast.makeText(this@BankDetail, "Internal server error", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@BankDetail, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                // As in apiadduserbankdetails, a failed fetch shows a toast and leaves the form
                // empty for manual entry.
                override fun onFailure(call: Call<JsonObject>, throwable: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@BankDetail, throwable.message ?: throwable.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            pDialog.dismiss()
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }



}

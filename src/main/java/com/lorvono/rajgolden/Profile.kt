/*
 * Shows the signed-in user's profile (name, email, mobile, wallet points) loaded from the server
 * and lets the user change the name and email. onCreate binds the views, locks every field, reads
 * user_id from Keystore and wires the edit and save buttons. It then starts apigetprofile, which
 * fills the fields and header. Edit unlocks name and email. Save runs local checks in a fixed
 * order and calls apiprofileupdate only when all pass. Both requests share pDialog, which is shown
 * before the call is enqueued and dismissed in the callback's response branches.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.View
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
import java.util.regex.Pattern
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Profile : AppCompatActivity() {
    lateinit var imgback: ImageView
    lateinit var edtemail:EditText
    lateinit var edtname:EditText
    lateinit var edtphone1:EditText
    lateinit var tvwallet:TextView
    lateinit var tvname:TextView
    lateinit var mainrelay:RelativeLayout
    lateinit var pDialog: ProgressDialog
    /**
     * Set from the trimmed email field on each save tap before validation runs, and read only by
     * the pattern check.
     */
    lateinit var emailv:String
    /**
     * Sent as user_id by both requests; stays "" when Keystore.getInstance returns null and takes
     * whatever get returns, null included, otherwise.
     */
    var userid: String? = ""
    /**
     * These four hold the values from the last successful profile load; only apigetprofile writes
     * them.
     */
    var wallet_balance: String? = ""
    var user_name: String? = ""
    var email: String? = ""
    var mobile: String? = ""
    private val EMAIL_ADDRESS_PATTERN = Pattern
        .compile("[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}")
    fun isValidEmail(email: String): Boolean {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches()
    }
    lateinit var btnnext: AppCompatButton
    lateinit var edit:TextView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)

        imgback=findViewById(R.id.imgback)
        edtphone1=findViewById(R.id.edtphone1)
        edtemail=findViewById(R.id.edtemail)
        edtname=findViewById(R.id.edtname)
        tvwallet=findViewById(R.id.tvwallet)
        tvname=findViewById(R.id.tvname)
        btnnext=findViewById(R.id.btnnext)
        edit=findViewById(R.id.edit)


        // Fields start read-only. Edit unlocks name and email, but phone is disabled in every
        // state, so the phone checks on save only ever see the value loaded from the server.
        edtname.setEnabled(false)
        edtemail.setEnabled(false)
        edtphone1.setEnabled(false)
        imgback.setOnClickListener {
            onBackPressed()
        }
        mainrelay=findViewById(R.id.mainrelay)
        // Created and dismissed at once, so it stays hidden until a request calls show. It must
        // exist before apigetprofile runs at the end of onCreate.
        pDialog = Progressbar.progressDialog(this@Profile)
        pDialog.dismiss()

        val keystore = Keystore.getInstance(this)
        if (keystore != null) {
            userid = keystore.get("user_id", null)
        }

        // The name field is disabled until edit is tapped, so it does not take the focus here and
        // no field has it (see hideKeyboard).
        edtname.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edtname, InputMethodManager.SHOW_IMPLICIT)
        btnnext.setOnClickListener {


            // The keyboard closes first, so it is down whether validation ends in a snackbar or a
            // request.
            hideKeyboard()


            // The trim predicate strips leading and trailing characters whose code is at or below
            // a space, control characters included.
            emailv = edtemail.getText().toString().trim { it <= ' ' }


                // The checks run top to bottom and only the first failure is reported. For
                // example, a name of "  Al " trims to "Al", length 2, and stops at the
                // three-character rule.
                if (edtname.text.trim().isEmpty()) {
                    Snackbar.make(
                        mainrelay,
                        "Please enter your name",
                        Snackbar.LENGTH_SHORT
                    ).show()
                } else if (edtname.getText().trim().length < 3) {
                    Snackbar.make(
                        mainrelay,
                        "Name must be of atleast 3 characters length",
                        Snackbar.LENGTH_SHORT
                    ).show()
                } else if (edtemail.getText().isEmpty()) {
                    Snackbar.make(
                        mainrelay,
                        "Please enter your email",
                        Snackbar.LENGTH_SHORT
                    ).show()
                } else if (isValidEmail(emailv) == false) {
                    Snackbar.make(
                        mainrelay, "Please enter a valid email address",
                        Snackbar.LENGTH_SHORT
                    ).show()

                }else if (edtphone1.getText().isEmpty()) {
                    Snackbar.make(mainrelay, R.string.errorPhone, Snackbar.LENGTH_SHORT)
                        .show()
                } else if (edtphone1.getText().length < 10) {
                    Snackbar.make(mainrelay, R.string.errorPhoneLength, Snackbar.LENGTH_SHORT)
                        .show()
                }


                else {

                    // Reached only when all six checks pass.
                    apiprofileupdate()
                }

        }


        // Shows save and unlocks name and email. apiprofileupdate's success branch hides save and
        // locks them again.
        edit.setOnClickListener {
            btnnext.setVisibility(View.VISIBLE)
            edtname.setEnabled(true)
            edtemail.setEnabled(true)
            edtphone1.setEnabled(false)
        }

        // Runs last, after pDialog and the listeners are in place, because its callbacks use
        // pDialog, mainrelay and the fields.
        apigetprofile()


    }
    /**
     * Uses the focused view's window token to hide the soft keyboard.
     */
    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Nothing has the focus when save follows edit with no field tapped (the fields start disabled).
        currentFocus?.let { imm.hideSoftInputFromWindow(it.windowToken, 0) }
    }
    /**
     * Posts app_key and user_id and fills the screen from the "profile" array. Each element
     * overwrites the same fields, so with several elements the last one is shown, and an empty
     * array changes nothing.
     */
    fun apigetprofile(){
        // With no network, no request is made and only the no-internet snackbar appears.
        if (APIUtility.isNetworkAvalilable(this))
        {
            pDialog.show()
            val `object` = JsonObject()
            `object`.addProperty("app_key", APIUtility.apiKey)
            `object`.addProperty("user_id",userid)
            APIUtility.getService().apigetprofile(`object`).enqueue(object :
                Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    if (response.isSuccessful) {
                        // The Gson body is serialized to text and parsed again with org.json, so
                        // the reads below use JSONObject's getString and getJSONArray.
                        val myresponse = response.body()!!.toString()
                        var jsonObject = JSONObject(myresponse)
                        // Success is the status value equal to the string "true"; any other value
                        // takes the msg branch.
                        if (jsonObject.getString("status")
                                .equals("true")
                        ) {
                            pDialog.dismiss()
                            val jsonArray = jsonObject.getJSONArray("profile")
                            for (i in 0 until jsonArray.length()){
                                val jsonObject1 = jsonArray.getJSONObject(i)
                                user_name = jsonObject1.getString("user_name")
                                email = jsonObject1.getString("email")
                                mobile = jsonObject1.getString("mobile")
                                wallet_balance = jsonObject1.getString("wallet_balance")
                                edtname.setText(user_name)
                                edtemail.setText(email)
                                edtphone1.setText(mobile)
                                tvname.setText(user_name)
                                // The balance is shown as returned plus a suffix, so "120" becomes
                                // "120 Points".
                                tvwallet.setText(
                                    wallet_balance
                                                + " Points"
                                )
                            }
                        } else {
                            pDialog.dismiss()
                            Snackbar.make(
                                mainrelay,
                                jsonObject.getString("msg"),
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        pDialog.dismiss()
                        // HTTP error responses: 500 gets its own toast, and any other non-2xx
                        // code, such as 404, gets the generic one.
                        if (response.code() == 500) {
                            Toast.makeText(
                                this@Profile,
                                "Internal server error",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@Profile,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                // Called when no HTTP response arrives. It shows the throwable's message, or its
                // toString when the message is null.
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@Profile, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        }
        else
        {
            pDialog.dismiss()
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }
    /**
     * Sends app_key, user_id and the trimmed name and email; the mobile is not included. On status
     * "true" it stores the new name and returns the screen to its read-only state. Otherwise the
     * fields stay editable and save stays visible, so the user can try again.
     */
    fun apiprofileupdate(){
        if (APIUtility.isNetworkAvalilable(this))
        {
            pDialog.show()
            val `object` = JsonObject()
            `object`.addProperty("app_key", APIUtility.apiKey)
            `object`.addProperty("user_id",userid)
            `object`.addProperty("user_name",edtname.text.toString().trim())
            `object`.addProperty("email",edtemail.text.toString().trim())
            APIUtility.getService().apiprofileupdate(`object`).enqueue(object :
                Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    if (response.isSuccessful) {
                        val myresponse = response.body()!!.toString()
                        var jsonObject = JSONObject(myresponse)
                        if (jsonObject.getString("status")
                                .equals("true")
                        ) {
                            pDialog.dismiss()
                            // Saves the same trimmed name that was sent under user_name. The ?.
                            // skips the write when getInstance returns null.
                            Keystore.getInstance(this@Profile)?.put("user_name",edtname.text.toString().trim())
                            Snackbar.make(
                                mainrelay,
                                jsonObject.getString("msg"),
                                Snackbar.LENGTH_SHORT
                            ).show()
                            // Restores the locked state set up in onCreate until edit is tapped
                            // again.
                            btnnext.setVisibility(View.GONE)
                                edtname.setEnabled(false)
                            edtemail.setEnabled(false)
                            edtphone1.setEnabled(false)

                        } else {
                            // The server rejected the update, so its msg is shown and the edit
                            // state is left as it is.
                            pDialog.dismiss()
                            Snackbar.make(
                                mainrelay,
                                jsonObject.getString("msg"),
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        pDialog.dismiss()
                        // Same status handling as apigetprofile: 500 gets its own toast and every
                        // other error code gets the generic one.
                        if (response.code() == 500) {
                            Toast.makeText(
                                this@Profile,
                                "Internal server error",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@Profile,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                // No HTTP response arrived, so the fields keep the user's edits and save stays
                // visible.
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@Profile, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        }
        else
        {
            pDialog.dismiss()
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }
}

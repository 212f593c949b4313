/*
 * Lets a user whose id is kept in Keystore change their password by giving the old one and then
 * the new one twice. onCreate reads the stored user id, puts focus on the old-password field and
 * wires the submit button. The button's listener checks the three fields in a fixed order and
 * shows only the first failing message. When every check passes, apichangepassword posts the app
 * key, user id, old and new password through APIUtility's service. Its callback closes the
 * progress dialog in each response and failure branch, and on a success status opens MainActivity
 * and finishes this screen.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar
import com.scottyab.showhidepasswordedittext.ShowHidePasswordEditText

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Changenewpassword : AppCompatActivity() {
    lateinit var imgback: ImageView
    lateinit var btnsubmit: AppCompatButton

    lateinit var edtconfirmpassword: ShowHidePasswordEditText
    lateinit var edtpassword: ShowHidePasswordEditText
    lateinit var edtoldpassword: ShowHidePasswordEditText

    lateinit var mainrelay: RelativeLayout
    lateinit var pDialog: ProgressDialog

    /**
     * Starts as an empty string and is replaced by the Keystore value for user_id, read with null
     * as the fallback; apichangepassword sends it as user_id.
     */
    var userid: String? = ""
    var mobilenumber: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_changenewpassword)


        imgback = findViewById(R.id.imgback)
        imgback.setOnClickListener {

            onBackPressed()
        }
        mainrelay = findViewById(R.id.mainrelay)
        edtconfirmpassword = findViewById(R.id.edtconfirmpassword)
        edtpassword = findViewById(R.id.edtpassword)
        edtoldpassword = findViewById(R.id.edtoldpassword)
        btnsubmit = findViewById(R.id.btnsubmit)


        // Progressbar.progressDialog builds the dialog and the dismiss leaves it hidden until
        // apichangepassword shows it. pDialog must be set here before any submit, because the
        // field is lateinit.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()
        // If getInstance returns null the block is skipped, and both ids keep their empty-string
        // starting values.
        Keystore.getInstance(this)?.run {
            userid = this["user_id", null]
            mobilenumber = this["mobile", null]
        }

        edtoldpassword.requestFocus()

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT only asks for the keyboard, so the system may leave it hidden.
        imm.showSoftInput(edtoldpassword, InputMethodManager.SHOW_IMPLICIT)

        // Checks run top to bottom and stop at the first failure. For example, an old password of
        // "1234" stops at the length check and the new-password fields are never looked at.
        btnsubmit.setOnClickListener {
            hideKeyboard()
            if (edtoldpassword.text.isEmpty()) {
                Snackbar.make(mainrelay, "Please enter your old password ", Snackbar.LENGTH_SHORT)
                    .show()
            } else if (edtoldpassword.length() < 5) {
                Snackbar.make(
                    mainrelay,
                    "Old password must be of atleast 5 characters length",
                    Snackbar.LENGTH_SHORT
                ).show()
            } else if (edtpassword.text.isEmpty()) {
                Snackbar.make(mainrelay, "Please enter your new password ", Snackbar.LENGTH_SHORT)
                    .show()
            } else if (edtpassword.length() < 5) {
                Snackbar.make(
                    mainrelay,
                    "New password must be of atleast 5 characters length",
                    Snackbar.LENGTH_SHORT
                ).show()
            } else if (edtconfirmpassword.text.isEmpty()) {
                Snackbar.make(
                    mainrelay,
                    "Please enter your confirm password",
                    Snackbar.LENGTH_SHORT
                ).show()
            } else if (!edtpassword.text.toString().equals(edtconfirmpassword.text.toString())) {
                Snackbar.make(
                    mainrelay,
                    "Password Not matching",
                    Snackbar.LENGTH_SHORT
                ).show()
            } else {
                // Both values are trimmed before sending, so spaces at either end never reach the
                // server.
                apichangepassword(
                    edtoldpassword.text.toString().trim(),
                    edtpassword.text.toString().trim()
                )
            }
        }

    }

    /**
     * Hides the soft keyboard using the window token of whichever view currently has focus. It
     * runs first in the submit listener so the keyboard is gone before any snackbar appears.
     */
    private fun hideKeyboard() {
        val inputMethodManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    }

    /**
     * Sends the request only when APIUtility reports a network. Otherwise it shows the nointernet
     * snackbar and makes no call.
     */
    fun apichangepassword(oldpassword: String, password: String) {
        if (APIUtility.isNetworkAvalilable(this@Changenewpassword)) {
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", APIUtility.getApiKey())
            params.addProperty("old_pass", oldpassword)
            params.addProperty("user_id", userid)
            params.addProperty("new_pass", password)


            APIUtility.getService().apichangepassword(
                params
            ).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        // The Gson body is parsed again as org.json through its string form.
                        // getString throws JSONException when status or msg is absent.
                        val `object` = JSONObject(response.body()!!.toString())
                        // Only a status that reads as the text "true" counts as success. Any other
                        // value shows the server's msg in a snackbar and keeps the user on this
                        // screen.
                        if (`object`.getString("status").equals("true")) {
                            pDialog.dismiss()
                            // finish() afterwards removes this screen, so pressing back from
                            // MainActivity does not return here.
                            startActivity(Intent(this@Changenewpassword, MainActivity::class.java))
                            overridePendingTransition(
                                R.anim.fadein, R.anim.fadeout
                            )
                            Toast.makeText(
                                this@Changenewpassword,
                                `object`.getString("msg"),
                                Toast.LENGTH_SHORT
                            ).show()
                            finish()
                        } else {
                            pDialog.dismiss()
                            Snackbar.make(
                                mainrelay,
                                `object`.getString("msg"),
                                Snackbar.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        pDialog.dismiss()
                        // Non-2xx responses land here. A 500 gets its own message, and any other
                        // code, such as 404, gets the generic one.
                        if (response.code() == 500) {
                            Toast.makeText(
                                this@Changenewpassword,
                                "Internal server error",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@Changenewpassword, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                // Called when no HTTP response is obtained. It shows the throwable's message, or
                // its toString() when the message is null.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@Changenewpassword, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })

        } else {
            // The dialog was never shown on this path, so this dismiss only makes sure it stays
            // hidden.
            pDialog.dismiss()
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }
}

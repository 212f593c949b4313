/*
 * Lets the user send points to another account found by its 10-digit mobile number. Each edit of
 * the phone field resets checkuser to 0, and a 10-character entry starts a server lookup. That
 * lookup's answer sets checkuser to 1 (found, with user_name) or 2 (refused, with the server's
 * message). The Next button validates the number and points in turn and opens the confirmation
 * dialog only while checkuser is 1. Confirming passes recipient, points and note to SecurityPin
 * with screen "3" and closes this screen.
 */
package com.lorvono.rajgolden

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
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
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TransferPoints : AppCompatActivity() {

    lateinit var imgback:ImageView
    lateinit var tvname:TextView
    lateinit var edtphone1:EditText
    lateinit var edtpoints:EditText
    lateinit var btnnext:AppCompatButton
    var userid: String? = ""
    /**
     * The user's own stored mobile number, compared with the entered one to block sending to
     * oneself; the confirmdailog parameter of the same name hides it inside that method.
     */
    var mobile: String? = ""
    var user_name: String? = ""
    /**
     * 0 means no answer yet for the current text, 1 means the recipient was found, and 2 means the
     * server refused the number; only 1 lets Next proceed.
     */
    var checkuser=0
    lateinit var mainrelay:RelativeLayout
    lateinit var pDialog:ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transfer_points)

        imgback=findViewById(R.id.imgback)
        tvname=findViewById(R.id.tvname)
        edtphone1=findViewById(R.id.edtphone1)
        edtpoints=findViewById(R.id.edtpoints)
        btnnext=findViewById(R.id.btnnext)

        imgback.setOnClickListener {
            onBackPressed()
        }

        mainrelay=findViewById(R.id.mainrelay)
        val keystore = Keystore.getInstance(this)
        if (keystore != null) {
            userid = keystore.get("user_id", null)
            mobile = keystore.get("mobile", null)
        }
        // Created once and dismissed straight away, so the dialog exists hidden and each lookup
        // only has to show and dismiss it.
        pDialog=Progressbar.progressDialog(this)
        pDialog.dismiss()

        edtphone1.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // An edited number is not looked up until its own lookup answers.
                checkuser=0
                // Look up the recipient once a full 10-digit number has been entered
                if(s.length==10) {
                    // The trimmed text sent here is the value the response handler later compares
                    // with the field, so that out-of-date answers are dropped.
                    apicheckuserfortransferamt(edtphone1.text.toString().trim())
                }else{
                    // Any other length hides the name while checkuser stays 0; for example, an
                    // 11-digit entry passes the length check at Next but ends on "User Not
                    // Register".
                    tvname.visibility=View.GONE
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        edtphone1.requestFocus()
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edtphone1, InputMethodManager.SHOW_IMPLICIT)

        // The checks run in a fixed order and only the first failing one is shown: empty number,
        // fewer than 10 characters, own number, unreadable points, points under 100, then the
        // lookup result. For example, 100 points passes, since only values below 100 are refused.
        btnnext.setOnClickListener{
            hideKeyboard()
            if (edtphone1.text.length == 0) {
                Snackbar.make(
                    mainrelay,
                    R.string.errorPhone,
                    Snackbar.LENGTH_SHORT
                ).show()
            } else if (edtphone1.text.length < 10) {
                Snackbar.make(
                    mainrelay,
                    R.string.errorPhoneLength,
                    Snackbar.LENGTH_SHORT
                ).show()
            } else if (edtphone1.text.toString().trim() == mobile) {
                Snackbar.make(
                    mainrelay, "You can't send point to your own account",
                    Snackbar.LENGTH_SHORT
                ).show()
            } else if (edtpoints.text.toString().toIntOrNull() == null) {
                Snackbar.make(
                    mainrelay, "Enter points",
                    Snackbar.LENGTH_SHORT
                ).show()
            } else if (Integer.parseInt(edtpoints.text.toString()) < 100) {
                Snackbar.make(
                    mainrelay, "Minimum Points must be greater then 100",
                    Snackbar.LENGTH_SHORT
                ).show()
            } else if (checkuser==1) {
                // The phone text here is the one the latest lookup confirmed, since any edit after
                // that lookup would have reset checkuser to 0.
                confirmdailog(edtphone1.text.toString().trim(),edtpoints.text.toString().trim())
            } else {
                Snackbar.make(
                    mainrelay, "User Not Register",
                    Snackbar.LENGTH_SHORT
                ).show()
            }
        }

    }

    /**
     * Shows a transparent-window dialog that summarises the transfer with the name from the last
     * lookup; here mobile is the recipient's number. Cancel only closes the dialog, and nothing is
     * sent from this screen.
     */
    fun confirmdailog(mobile: String,amount: String) {
        val dialog = Dialog(this)

        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialogconfirm, null, false)
        val window = dialog.window
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        view.background=resources.getDrawable(R.drawable.roundalert)


        dialog.setContentView(view)
        var tvname=dialog.findViewById<TextView>(R.id.tvname)
        var btnno=dialog.findViewById<TextView>(R.id.btncancel)
        var btnconfirm=dialog.findViewById<AppCompatButton>(R.id.btnconfirm)
        var tvamount=dialog.findViewById<TextView>(R.id.tvamount)
        var tvmobile=dialog.findViewById<TextView>(R.id.tvmobile)
        var edtnote=dialog.findViewById<EditText>(R.id.edtnote)

        tvname.text = "You are sending to $user_name"
        tvmobile.text=mobile
        tvamount.text = "$amount Points"

        btnno.setOnClickListener {
            dialog.dismiss()
        }
        btnconfirm.setOnClickListener {
            // The recipient number travels in the paymentmethod extra and screen is "3", whereas
            // the splash screen sends "1" with all three extras empty.
            dialog.dismiss()
            val i=Intent(this,SecurityPin::class.java)
            i.putExtra("paymentmethod", mobile)
            i.putExtra("point", amount)
            i.putExtra("note", edtnote.text.toString().trim())
            i.putExtra("screen", "3")
            startActivity(i)
            finish()
            overridePendingTransition(R.anim.fadein, R.anim.fadeout)

        }

        dialog.show()
    }

    private fun hideKeyboard() {
        (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    }

    /**
     * Looks up a recipient. With a connection it shows the progress dialog and posts app_key and
     * mobile_no; without one it only shows the no-internet snackbar, leaving checkuser at 0.
     * Retrofit delivers the callbacks on the main thread, so they update views directly.
     */
    fun apicheckuserfortransferamt(mobile:String) {
        if (APIUtility.isNetworkAvalilable(this@TransferPoints)) {
            pDialog.show()
            val `object` = JsonObject()
            `object`.addProperty("app_key", APIUtility.getApiKey())
            `object`.addProperty("mobile_no", mobile)
            APIUtility.getService().apicheckuserfortransferamt(`object`)
                .enqueue(object : Callback<JsonObject?> {
                    override fun onResponse(
                        call: Call<JsonObject?>,
                        response: Response<JsonObject?>
                    ) {
                        if (response.isSuccessful()) {
                            // The Gson body is reparsed through its string form so that it can be
                            // read with org.json.
                            val jsonobject =
                                JSONObject(response.body()!!.toString())
                            // Dismissed before the staleness check, so a dropped answer still
                            // hides the progress dialog.
                            pDialog!!.dismiss()
                            // The answer for a number the field no longer holds is dropped.
                            if (mobile != edtphone1.text.toString().trim()) return
                            // Only the exact status text "true" counts as found; anything else is
                            // treated as a refusal and shows the server's msg in place of a name.
                            if (jsonobject.getString("status") == "true") {
                                user_name=jsonobject.getString("user_name")
                                tvname.text=user_name
                                checkuser=1
                                tvname.visibility=View.VISIBLE
                            }else{
                                checkuser=2
                                tvname.visibility=View.VISIBLE
                                tvname.text= jsonobject.getString("msg")
                            }
                        } else {
                            pDialog!!.dismiss()
                            // HTTP errors leave checkuser at 0; a 500 gets its own message and
                            // every other code gets the generic one.
                            if (response.code() == 500) {
                                Toast.makeText(
                                    this@TransferPoints,
                                    "Internal server error",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(
                                    this@TransferPoints,
                                    "Server has encountered a problem and needs to close." +
                                            " We are sorry for the inconvenience.", Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                        }
                    }

                    override fun onFailure(
                        call: Call<JsonObject?>,
                        t: Throwable
                    ) {
                        // A network failure shows the throwable's message, or its string form when
                        // the message is null.
                        pDialog!!.dismiss()
                        Toast.makeText(this@TransferPoints, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                    }
                })
        } else {
            pDialog!!.dismiss()
            Snackbar.make(
                mainrelay,
                R.string.nointernet,
                Snackbar.LENGTH_SHORT
            ).show()
        }
    }
}

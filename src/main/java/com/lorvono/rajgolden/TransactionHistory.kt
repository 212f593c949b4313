/*
 * Shows the details of one wallet transaction. onCreate binds the detail views, reads the user id
 * from Keystore and reads the transaction id and amountstatus from the launching intent. It then
 * calls apiviewwallettransactionhistory, which posts the app key, user id and transaction id
 * through Retrofit. In the asynchronous callback, that method fills the shared view fields from
 * the transaction_Data array. The amountstatus extra decides which keys are read and which
 * optional rows are made visible: receipt for "1", payment method for "2", game rows for "5", and
 * only the common fields otherwise.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TransactionHistory : AppCompatActivity() {
    lateinit var tvgamename: TextView
    lateinit var tvpana: TextView
    lateinit var tvsession: TextView
    lateinit var tvdigit: TextView
    lateinit var tvclosedigit: TextView
    lateinit var tvtransactionid: TextView
    lateinit var tvdate: TextView
    lateinit var tvremarks: TextView
    lateinit var tvamount: TextView
    lateinit var tvreason: TextView
    lateinit var tvacholdername: TextView
    lateinit var tvpayment: TextView
    lateinit var tvacnumber: TextView
    lateinit var tvtitle: TextView
    /**
     * The callback sets the visibility of these containers. rlsession and rlclosedigit are set to
     * GONE whenever their value is empty text.
     */
    lateinit var rldigit: LinearLayout
    lateinit var rlclosedigit: LinearLayout
    lateinit var rlsession: LinearLayout
    lateinit var rlgamename: LinearLayout
    lateinit var rlpana: LinearLayout
    lateinit var mainrelay: RelativeLayout

    /**
     * These are bound to layout ids rl4 to rl7 in onCreate. lvacnumber is shown only for payment
     * method "1" and hidden for every other method.
     */
    lateinit var lvacholder: LinearLayout
    lateinit var lvpayment: LinearLayout
    lateinit var lvacnumber: LinearLayout
    lateinit var lvreciept: LinearLayout
    /**
     * This is assigned in onCreate before any request runs. Every callback branch that handles a
     * result dismisses it, so it must exist before apiviewwallettransactionhistory is called.
     */
    lateinit var pDialog: ProgressDialog
    lateinit var img: ImageView
    lateinit var imgreciept: ImageView
    /**
     * These come from the launching intent. getStringExtra yields null when an extra is absent, so
     * a missing amountstatus matches no branch and falls through to the generic one.
     */
    var amountstatus: String? = ""
    var transactionid1: String? = ""

    /**
     * These hold the last parsed transaction row. Each loop pass overwrites them and the views, so
     * after the loop both show the final element of transaction_Data.
     */
    var userid: String? = ""
    var amount: String? = ""
    var transaction_type: String? = ""
    var transaction_note: String? = ""
    var transfer_note: String? = ""
    var tx_request_number: String? = ""
    var amount_status: String? = ""
    var payment_receipt: String? = ""
    var insert_date: String? = ""
    var payment_method: String? = ""
    var bank_name: String? = ""
    var branch_address: String? = ""
    var ac_holder_name: String? = ""
    var ac_number: String? = ""
    var ifsc_code: String? = ""
    var paytm_number: String? = ""
    var google_pay_number: String? = ""
    var phone_pay_number: String? = ""
    var remark: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_transaction_history)
        rlgamename = findViewById(R.id.rlgamename)
        tvgamename = findViewById(R.id.tvgamename)
        rlpana = findViewById(R.id.rlpana)
        tvpana = findViewById(R.id.tvpana)
        rlsession = findViewById(R.id.rlsession)
        tvsession = findViewById(R.id.tvsession)
        rldigit = findViewById(R.id.rldigit)
        tvdigit = findViewById(R.id.tvdigit)
        rlclosedigit = findViewById(R.id.rlclosedigit)
        tvclosedigit = findViewById(R.id.tvclosedigit)

        tvtransactionid = findViewById(R.id.tvtransactionid)
        tvdate = findViewById(R.id.tvdate)
        tvremarks = findViewById(R.id.tvremarks)
        tvreason = findViewById(R.id.tvreason)
        tvamount = findViewById(R.id.tvamount)
        tvpayment = findViewById(R.id.tvpayment)
        tvacnumber = findViewById(R.id.tvacnumber)
        tvacholdername = findViewById(R.id.tvacholdername)

        lvpayment = findViewById(R.id.rl4)
        lvacnumber = findViewById(R.id.rl5)
        lvacholder = findViewById(R.id.rl6)
        lvreciept = findViewById(R.id.rl7)
        tvtitle = findViewById(R.id.tvtitle)

        img = findViewById(R.id.img)
        imgreciept = findViewById(R.id.imgreciept)
        mainrelay = findViewById(R.id.mainrelay)

        // If Keystore.getInstance returns null, userid keeps its initial empty string, and that
        // empty string is what the request sends.
        val keystore = Keystore.getInstance(this@TransactionHistory)
        if (keystore != null) {
            userid = keystore["user_id", null]
        }
        // The dialog is created here and dismissed at once, so it stays hidden until the request
        // calls show().
        pDialog = Progressbar.progressDialog(this@TransactionHistory)
        pDialog.dismiss()

        // Both extras must be read before the request call below, because the request body and the
        // callback branch choice depend on these fields.
        amountstatus = intent.getStringExtra("amountstatus")
        transactionid1 = intent.getStringExtra("transactionid")

        apiviewwallettransactionhistory()

    }

    /**
     * With no network, this only shows the nointernet snackbar and sends nothing. Otherwise it
     * builds a Gson body, enqueues the call and returns at once. All view updates happen later in
     * onResponse or onFailure, which Retrofit on Android delivers on the main thread.
     */
    fun apiviewwallettransactionhistory() {
        if (APIUtility.isNetworkAvalilable(this@TransactionHistory)) {
            pDialog.show()
            val jsonObject = JsonObject()
            jsonObject.addProperty("app_key", APIUtility.getApiKey())
            // Gson's addProperty stores a null String as JSON null, so an absent transactionid
            // extra is sent as null rather than left out.
            jsonObject.addProperty("user_id", userid)
            jsonObject.addProperty("transaction_id", transactionid1)
            val call = APIUtility.getService().apiviewwallettransactionhistory(jsonObject)
            call.enqueue(object : Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    if (response.isSuccessful) {
                        // The Gson body is serialised again and parsed with org.json, so getString
                        // and getJSONArray can be used. getString throws JSONException for any key
                        // that is missing.
                        val responseObject = JSONObject(response.body()!!.toString())
                        val status = responseObject.getString("status")
                        // org.json's getString renders a boolean true as "true", so this test
                        // matches both a boolean status and a string status.
                        if (status == "true") {
                            pDialog.dismiss()
                            // Each branch loops with 0..length()-1. For an empty array the range
                            // 0..-1 is empty, so no view changes and only the dismissed dialog
                            // shows any effect.
                            val responsearray = responseObject.getJSONArray("transaction_Data")
                            // For amountstatus "1", the receipt comes from the
                            // fund_payment_receipt key, not from payment_receipt as in branch "2",
                            // and the receipt row is shown.
                            if(amountstatus=="1"){
                                for (i in 0..responsearray.length() - 1) {
                                    val jsonObject1 = responsearray.getJSONObject(i)
                                    amount = jsonObject1.getString("amount")
                                    transaction_type = jsonObject1.getString("transaction_type")
                                    transaction_note = jsonObject1.getString("transaction_note")
                                    transfer_note = jsonObject1.getString("transfer_note")
                                    tx_request_number = jsonObject1.getString("tx_request_number")
                                    amount_status = jsonObject1.getString("amount_status")
                                    payment_receipt = jsonObject1.getString("fund_payment_receipt")
                                    insert_date = jsonObject1.getString("insert_date")
                                    // Any transaction_type other than "1", including empty text,
                                    // gets the upward arrow. The arrow icon is set only in this
                                    // branch.
                                    if(transaction_type=="1"){
                                        img.setImageResource(R.drawable.ic_arrow_downward_black_24dp)
                                    }else{
                                        img.setImageResource(R.drawable.ic_arrow_upward_black_24dp)
                                    }
                                    lvreciept.visibility=View.VISIBLE
                                    // Glide loads the receipt URL asynchronously into imgreciept
                                    // and caches both the source data and the decoded image on
                                    // disk.
                                    Glide.with(imgreciept).load(payment_receipt).diskCacheStrategy(
                                        DiskCacheStrategy.ALL
                                    ).into(imgreciept)

                                    tvtransactionid.text=tx_request_number
                                    tvdate.text=insert_date
                                    tvremarks.text=transaction_note
                                    // An empty transfer_note is shown as "NA". A JSON null comes
                                    // back from getString as the text "null" and is shown
                                    // unchanged.
                                    if(transfer_note==""){
                                        tvreason.text = "NA"
                                    }else{
                                        tvreason.text = transfer_note
                                    }
                                    // Example: an amount of "250" is displayed as "250 Points".
                                    // The value is never parsed as a number.
                                    tvamount.text = "$amount Points"

                                }
                            }else if(amountstatus=="2"){
                                // For amountstatus "2", every payment key below is read for each
                                // row whatever the method, so all of them must be present or
                                // getString throws.
                                for (i in 0..responsearray.length() - 1) {
                                    val jsonObject1 = responsearray.getJSONObject(i)
                                    amount = jsonObject1.getString("amount")
                                    transaction_type = jsonObject1.getString("transaction_type")
                                    transaction_note = jsonObject1.getString("transaction_note")
                                    transfer_note = jsonObject1.getString("transfer_note")
                                    tx_request_number = jsonObject1.getString("tx_request_number")
                                    amount_status = jsonObject1.getString("amount_status")
                                    payment_receipt = jsonObject1.getString("payment_receipt")
                                    insert_date = jsonObject1.getString("insert_date")

                                    // The chain below maps payment_method "1" to Bank Transfer,
                                    // "2" to PayTM and "3" to Google Pay. Any other value,
                                    // including empty text, is shown as PhonePe.
                                    payment_method = jsonObject1.getString("payment_method")


                                    bank_name = jsonObject1.getString("bank_name")
                                    branch_address = jsonObject1.getString("branch_address")
                                    ac_holder_name = jsonObject1.getString("ac_holder_name")
                                    ac_number = jsonObject1.getString("ac_number")
                                    ifsc_code = jsonObject1.getString("ifsc_code")
                                    paytm_number = jsonObject1.getString("paytm_number")
                                    google_pay_number = jsonObject1.getString("google_pay_number")
                                    phone_pay_number = jsonObject1.getString("phone_pay_number")

                                    remark = jsonObject1.getString("remark")
                                    lvpayment.visibility=View.VISIBLE
                                    lvacholder.visibility=View.VISIBLE
                                    tvtransactionid.text=tx_request_number
                                    tvacholdername.text=ac_holder_name
                                    tvdate.text=insert_date
                                    tvremarks.text=transaction_note
                                    // Unlike the other branches, remark is shown as it is, with no
                                    // "NA" substitution for empty text.
                                    tvreason.text = remark
                                    tvamount.text = "$amount Points"
                                    // Only bank transfer shows the account-number row; the wallet
                                    // methods put their number into the holder row, relabelled.
                                    if(payment_method=="1"){
                                        // Bank transfer keeps the holder name already placed in
                                        // tvacholdername and sets the holder title explicitly,
                                        // because the wallet cases replace both the text and the
                                        // title.
                                        lvacnumber.visibility=View.VISIBLE
                                        tvpayment.text="Bank Transfer"
                                        tvacnumber.text=ac_number
                                        tvtitle.text="Ac Holder Name :"
                                    }else if(payment_method=="2"){
                                        lvacnumber.visibility=View.GONE
                                        tvacholdername.text=paytm_number
                                        tvpayment.text="PayTM"
                                        tvtitle.text="Mobile Number :"
                                    }else if(payment_method=="3"){
                                        lvacnumber.visibility=View.GONE
                                        tvacholdername.text=google_pay_number
                                        tvpayment.text="Google Pay"
                                        tvtitle.text="Mobile Number :"
                                    }else{
                                        // Example: a payment_method of "4" or "" lands here and
                                        // shows phone_pay_number under the PhonePe label.
                                        lvacnumber.visibility=View.GONE
                                        tvacholdername.text=phone_pay_number
                                        tvpayment.text="PhonePe"
                                        tvtitle.text="Mobile Number :"
                                    }
                                    // This is the same receipt display as branch "1", but it reads
                                    // the image URL from the payment_receipt key.
                                    lvreciept.visibility=View.VISIBLE
                                    Glide.with(imgreciept).load(payment_receipt).diskCacheStrategy(
                                        DiskCacheStrategy.ALL
                                    ).into(imgreciept)


                                }
                            }else if(amountstatus=="5"){
                                // For amountstatus "5", the game rows are filled. game_name, pana,
                                // session, digits and closedigits must all be present, or
                                // getString throws.
                                for (i in 0..responsearray.length() - 1) {
                                    val jsonObject1 = responsearray.getJSONObject(i)
                                    amount = jsonObject1.getString("amount")
                                    transaction_type = jsonObject1.getString("transaction_type")
                                    transaction_note = jsonObject1.getString("transaction_note")
                                    transfer_note = jsonObject1.getString("transfer_note")
                                    amount_status = jsonObject1.getString("amount_status")
                                    insert_date = jsonObject1.getString("insert_date")

                                    tx_request_number = jsonObject1.getString("tx_request_number")

                                    tvtransactionid.text=tx_request_number
                                    tvdate.text=insert_date
                                    tvremarks.text=transaction_note

                                    rlgamename.visibility=View.VISIBLE
                                    tvgamename.text=jsonObject1.getString("game_name")
                                    rlpana.visibility=View.VISIBLE
                                    tvpana.text=jsonObject1.getString("pana")
                                   // An empty session hides its row. Any other text, including
                                   // "null" from a JSON null, shows the row with that text.
                                   if (jsonObject1.getString("session")==""){
                                       rlsession.visibility=View.GONE
                                   }else{
                                       rlsession.visibility=View.VISIBLE
                                       tvsession.text=jsonObject1.getString("session")
                                   }

                                    // The digits and pana rows are shown unconditionally, even
                                    // when their values are empty.
                                    rldigit.visibility=View.VISIBLE
                                    tvdigit.text=jsonObject1.getString("digits")
                                    if (jsonObject1.getString("closedigits")==""){
                                        rlclosedigit.visibility=View.GONE
                                    }else{
                                        rlclosedigit.visibility=View.VISIBLE
                                        tvclosedigit.text=jsonObject1.getString("closedigits")
                                    }

                                    if(transfer_note==""){
                                        tvreason.text = "NA"
                                    }else{
                                        tvreason.text = transfer_note
                                    }
                                    tvamount.text = "$amount Points"

                                }
                            }else{
                                // Any other amountstatus, including null from a missing extra,
                                // fills only the common fields and leaves every optional row
                                // untouched.
                                for (i in 0..responsearray.length() - 1) {
                                    val jsonObject1 = responsearray.getJSONObject(i)
                                    amount = jsonObject1.getString("amount")
                                    transaction_type = jsonObject1.getString("transaction_type")
                                    transaction_note = jsonObject1.getString("transaction_note")
                                    transfer_note = jsonObject1.getString("transfer_note")
                                    amount_status = jsonObject1.getString("amount_status")
                                    insert_date = jsonObject1.getString("insert_date")

                                    tx_request_number = jsonObject1.getString("tx_request_number")

                                    tvtransactionid.text=tx_request_number
                                    tvdate.text=insert_date
                                    tvremarks.text=transaction_note
                                    if(transfer_note==""){
                                        tvreason.text = "NA"
                                    }else{
                                        tvreason.text = transfer_note
                                    }
                                    tvamount.text = "$amount Points"

                                }
                            }


                        } else {
                            // A status other than "true" shows the server's msg. getString throws
                            // JSONException if msg is absent, after the dialog has already been
                            // dismissed.
                            pDialog.dismiss()
                            Snackbar.make(mainrelay, responseObject.getString("msg"), Snackbar.LENGTH_SHORT).show()
                        }
                    } else {
                        pDialog.dismiss()
                        // HTTP 500 gets a specific toast, and every other code outside the 2xx
                        // range gets the generic message.
                        if (response.code() == 500) {
                            Toast.makeText(this@TransactionHistory, "Internal server error", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@TransactionHistory, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                // Retrofit calls this for network or conversion failures. HTTP error codes reach
                // onResponse instead.
                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    pDialog.dismiss()
                    // t.message can be null; the throwable itself is shown then.
                    Toast.makeText(this@TransactionHistory, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // Nothing was sent on this path. dismiss only makes sure the dialog is hidden before
            // the snackbar appears.
            pDialog.dismiss()
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }
}

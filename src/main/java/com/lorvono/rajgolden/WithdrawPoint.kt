/*
 * Runs the screen where a user asks to withdraw points: it loads the payment methods and minimum
 * amount, and the user's past withdrawal requests, through two Retrofit calls that both post the
 * app key and the stored user id. The callbacks fill shared state (min_amt, the parallel payment
 * lists and request_status), and the Next button reads that state to check the entry before it
 * opens SecurityPin. Both loads run once at creation and again on each swipe refresh, and they run
 * at the same time. They share one progress dialog and one refresh indicator, so whichever call
 * finishes first hides both.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.lorvono.rajgolden.Adapter.WithdrawTransactionAdapter
import com.lorvono.rajgolden.Model.WithdrawTransactionModel
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WithdrawPoint : AppCompatActivity() {

    lateinit var imgback: ImageView
    lateinit var mainrelay: RelativeLayout
    lateinit var paymentspin: Spinner
    lateinit var edtpoints: EditText
    lateinit var btnnext: AppCompatButton
    lateinit var tvdata: ImageView
    lateinit var pDialog: ProgressDialog
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    lateinit var rvtransaction: RecyclerView
    /**
     * Stays 0 until the payment-method answer arrives, so before then any non-negative whole
     * number passes the minimum check.
     */
    var min_amt = 0
    var userid: String? = ""
    /**
     * "0" means the placeholder is selected, and the Next button refuses to continue while it
     * holds that value.
     */
    var paymentmethod: String? = "0"
    /**
     * paymenttype, paymentname and paymentvalue are kept parallel: the same index describes the
     * same method, and after a load index 0 is the placeholder.
     */
    internal var paymenttype: MutableList<String> = ArrayList()
    internal var paymentname: MutableList<String> = ArrayList()
    internal var paymentvalue: MutableList<String> = ArrayList()
    /**
     * Empty until the history loads; the Next button treats "0" as a request that is still
     * pending.
     */
    var request_status: String? = ""
    /**
     * One list object is kept for the whole activity and handed to each new adapter, so clearing
     * it also empties the rows on screen.
     */
    val withdrawTransactionModel = ArrayList<WithdrawTransactionModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdrawfund)

        imgback = findViewById(R.id.imgback) as ImageView
        imgback.setOnClickListener { onBackPressed() }

        mainrelay = findViewById(R.id.mainrelay) as RelativeLayout
        paymentspin = findViewById(R.id.paymentspin) as Spinner
        edtpoints = findViewById(R.id.edtpoints) as EditText
        btnnext = findViewById(R.id.btnnext) as AppCompatButton
        tvdata = findViewById(R.id.tvdata) as ImageView

        rvtransaction = findViewById(R.id.rvtransaction) as RecyclerView
        rvtransaction.setHasFixedSize(true)
        rvtransaction.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // With no Keystore instance, userid keeps "" and is still sent in both request bodies.
        val key = Keystore.getInstance(this)
        if (key != null) {
            userid = key.get("user_id", null)
        }
        // The dialog is dismissed at once so that it is only seen while a call is running; each
        // call shows it and each outcome dismisses it.
        pDialog = Progressbar.progressDialog(this)
        pDialog!!.dismiss()

        paymentspin.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View, i: Int, id: Long) {
                // The spinner position indexes paymenttype directly, which holds because the
                // adapter is built from paymentname in the same order; position 0 gives "0".
                paymentmethod = paymenttype.get(i)
                if (paymentmethod.equals("0")) {
                } else {
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {

            }

        }

        // Focuses the points field and asks for the soft keyboard, so the user can type as soon as
        // the screen opens.
        edtpoints.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edtpoints, InputMethodManager.SHOW_IMPLICIT)

        btnnext.setOnClickListener(View.OnClickListener {
            hideKeyboard()
            // The checks run in this order and the first one to fail shows its message. For
            // example, with min_amt 500 the entry "abc" gives "Enter points", "300" gives the
            // minimum message, and "600" with the placeholder selected asks for a method. Digits
            // too large for an Int also count as not a number.
            if (edtpoints.text.toString().toIntOrNull() == null) {
                Snackbar.make(mainrelay, "Enter points", Snackbar.LENGTH_SHORT).show()
            } else if (edtpoints.text.toString().toInt() < min_amt) {
                Snackbar.make(mainrelay, "Minimum Points must be greater then " + min_amt, Snackbar.LENGTH_SHORT).show()
            } else if (paymentmethod.equals("0")) {
                Snackbar.make(mainrelay, "Please select your payment method", Snackbar.LENGTH_SHORT).show()
            } else if (request_status.equals("0")) {
                Snackbar.make(mainrelay, "your request is already pending.", Snackbar.LENGTH_SHORT).show()
            } else {
                // Sends the method type, the trimmed points and screen "2" to SecurityPin, then
                // finishes this activity, so Back does not return here.
                val intmain = Intent(this@WithdrawPoint, SecurityPin::class.java)
                intmain.putExtra("paymentmethod", paymentmethod)
                intmain.putExtra("point", edtpoints.text.toString().trim())
                intmain.putExtra("screen", "2")
                startActivity(intmain)
                finish()
                overridePendingTransition(R.anim.fadein, R.anim.fadeout)
            }

        })

        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh) as SwipeRefreshLayout
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        // Starts with the indicator off; every outcome of both calls turns it off again.
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.setOnRefreshListener {
            // This is set before both calls, so that every answer, or no network, clears it again.
            mSwipeRefreshLayout.isRefreshing = true
            apiuserpaymentmethodlist()
            apiuserwithdrawtransactionhistory()
        }

        apiuserpaymentmethodlist()
        apiuserwithdrawtransactionhistory()
    }

    /**
     * Expects some view to hold focus, because currentFocus is asserted non-null to get the window
     * token.
     */
    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    }

    /**
     * On success it reads min_amt and the "result" array, rebuilds the three parallel lists and
     * installs a new spinner adapter. For example, an entry with name "UPI" and value "x" is shown
     * as "UPI ( x )".
     */
    fun apiuserpaymentmethodlist() {
        if (APIUtility.isNetworkAvalilable(this)) {
            pDialog.show()
            val obj = JsonObject()
            obj.addProperty("app_key", APIUtility.getApiKey())
            obj.addProperty("user_id", userid)
            val call = APIUtility.getService().apiuserpaymentmethodlist(obj)
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        mSwipeRefreshLayout.isRefreshing = false
                        val resObject = response.body()!!

                        val obj = JSONObject(resObject.toString())
                        pDialog!!.dismiss()

                        // min_amt arrives as a string; if it is missing or not numeric, getString
                        // or toInt throws inside the callback.
                        min_amt = obj.getString("min_amt").toInt()

                        // The lists are cleared before they are refilled, so a refresh does not
                        // add the same methods twice.
                        paymentname.clear()
                        paymenttype.clear()
                        paymentvalue.clear()
                        val jsonArray = obj.getJSONArray("result")
                        for (i in 0 until jsonArray.length()) {
                            val obj1 = jsonArray.getJSONObject(i)
                            paymentname.add(obj1.getString("name") + " ( " + obj1.getString("value") + " )")
                            paymenttype.add(obj1.getString("type"))
                            paymentvalue.add(obj1.getString("value"))
                        }
                        // Position 0 is a non-selectable placeholder entry
                        paymenttype.add(0, "0")
                        paymentname.add(0, "Select Payment Method")
                        paymentvalue.add(0, "nothing")

                        // The adapter disables position 0, so the placeholder cannot be picked
                        // from the dropdown, and it shows that row in grey while the real methods
                        // are black.
                        val spinnerArrayAdapter = object : ArrayAdapter<String>(this@WithdrawPoint, R.layout.spiner_row1, paymentname) {
                            override fun isEnabled(position: Int): Boolean {

                                return position != 0
                            }

                            override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
                                val mView = super.getDropDownView(position, convertView, parent)
                                val mTextView = mView as TextView

                                if (position == 0) {
                                    mTextView.setTextColor(Color.GRAY)
                                } else {
                                    mTextView.setTextColor(Color.BLACK)
                                }
                                return mView
                            }

                        }
                        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        // A refresh swaps in a new adapter whose first row is the placeholder.
                        paymentspin.adapter = spinnerArrayAdapter


                    } else {
                        pDialog!!.dismiss()
                        mSwipeRefreshLayout.isRefreshing = false
                        // Any response outside 2xx lands here; a 500 gets its own toast and every
                        // other code gets the generic message.
                        if (response.code() == 500) {
                            Toast.makeText(this@WithdrawPoint, "Internal server error", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@WithdrawPoint, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                // Retrofit calls this when the request fails to run or its body cannot be
                // converted; the throwable's message is shown, or its text if it has none.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog!!.dismiss()
                    mSwipeRefreshLayout.isRefreshing = false
                    Toast.makeText(this@WithdrawPoint, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // With no connection no request is made, so the dialog and the refresh indicator are
            // cleared here instead.
            pDialog!!.dismiss()
            mSwipeRefreshLayout.isRefreshing = false
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * Posts the same body as the payment-method call. On success it records last_request_status,
     * and then either rebuilds the transaction list or shows the empty-state image with the
     * server's message, depending on "status".
     */
    fun apiuserwithdrawtransactionhistory() {
        // The list is cleared before the network check, so with no connection the old rows are
        // dropped from the data and the adapter that holds the same list is told.
        withdrawTransactionModel.clear()
        rvtransaction.adapter?.notifyDataSetChanged()
        if (APIUtility.isNetworkAvalilable(this)) {
            pDialog.show()
            val obj = JsonObject()
            obj.addProperty("app_key", APIUtility.getApiKey())
            obj.addProperty("user_id", userid)
            val call = APIUtility.getService().apiuserwithdrawtransactionhistory(obj)
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        val resObject = response.body()!!
                        val obj = JSONObject(resObject.toString())
                        pDialog!!.dismiss()
                        // Read before "status" is checked, so the pending-request rule on the Next
                        // button is updated even when the server returns no rows.
                        request_status = obj.getString("last_request_status")

                        mSwipeRefreshLayout.isRefreshing = false
                        // Only the exact string "true" counts as having data; any other value
                        // takes the empty-state branch.
                        if (obj.getString("status").equals("true")) {
                            tvdata.visibility = View.GONE
                            val jsonArray = obj.getJSONArray("withdrawdata")
                            for (i in 0 until jsonArray.length()) {
                                val obj1 = jsonArray.getJSONObject(i)

                                // Every field is read with getString, so one row that lacks any of
                                // these keys throws and stops the loop, leaving the rows before it
                                // in the list.
                                withdrawTransactionModel.add(WithdrawTransactionModel(obj1.getString("request_amount"), obj1.getString("request_number"), obj1.getString("request_status"), obj1.getString("payment_method"), obj1.getString("bank_name"), obj1.getString("branch_address"), obj1.getString("ac_holder_name"), obj1.getString("ac_number"), obj1.getString("ifsc_code"), obj1.getString("paytm_number"), obj1.getString("google_pay_number"), obj1.getString("phone_pay_number"), obj1.getString("remark"), obj1.getString("payment_receipt"), obj1.getString("insert_date")))
                            }

                            // A new adapter is built on each success and given the shared list,
                            // which now holds only this answer's rows because the list was cleared
                            // before the call.
                            val drawTransactionAdapter = WithdrawTransactionAdapter(this@WithdrawPoint, withdrawTransactionModel)
                            rvtransaction.adapter = drawTransactionAdapter
                            drawTransactionAdapter.setItemClickListener(object : WithdrawTransactionAdapter.ItemClickListener {
                                override fun onItemClick(view: View?, request_amount: String?, request_number: String?) {

                                }
                            })
                        } else {
                            // tvdata serves as the empty-state image; it is hidden again the next
                            // time a load succeeds with data.
                            tvdata.visibility = View.VISIBLE
                            Snackbar.make(mainrelay, obj.getString("msg"), Snackbar.LENGTH_SHORT).show()

                        }
                    } else {
                        pDialog!!.dismiss()
                        mSwipeRefreshLayout.isRefreshing = false
                        if (response.code() == 500) {
                            Toast.makeText(this@WithdrawPoint, "Internal server error", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@WithdrawPoint, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog!!.dismiss()
                    mSwipeRefreshLayout.isRefreshing = false
                    Toast.makeText(this@WithdrawPoint, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                    // Also logs the failure message under the tag "cc" for debugging.
                    Log.e("cc", "      " + t.message)
                }
            })
        } else {
            pDialog!!.dismiss()
            mSwipeRefreshLayout.isRefreshing = false
            // The shared list was already cleared above, so the screen is left with no rows and
            // only this message.
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }
}

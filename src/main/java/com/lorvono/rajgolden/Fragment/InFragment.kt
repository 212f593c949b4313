/*
 * Fetches the stored user's transaction history from the server and shows it in a vertical list
 * with pull-to-refresh. onCreateView binds the views, reads the user id from Keystore and starts
 * the first load, and each swipe runs the same load again. apiwallettransactionhistory empties the
 * shared list, posts the app key and user id, and on a "true" status fills the list from the
 * "in_history" array and attaches a new adapter whose item taps open TransactionHistory. The
 * progress dialog and refresh spinner are turned off on every outcome, and an image is shown when
 * the status is not "true".
 */
package com.lorvono.rajgolden.Fragment

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.lorvono.rajgolden.Adapter.TransactionAdapter
import com.lorvono.rajgolden.Model.TransactionModel
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.R
import com.lorvono.rajgolden.TransactionHistory
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InFragment : Fragment()
{
    /**
     * Anchor view for the offline Snackbar.
     */
    lateinit var mainrelay:RelativeLayout
    /**
     * Read once in onCreateView and stays the empty string if Keystore returns null; if the key is
     * absent the default null is stored and sent as the request's user_id.
     */
    var userid: String? = ""
    lateinit var pDialog: ProgressDialog
    lateinit var mSwipeRefreshLayout:SwipeRefreshLayout
    lateinit var rvtransaction:RecyclerView
    /**
     * Empty-state image: shown when the status is not "true", hidden on a successful load.
     */
    lateinit var tvdata:ImageView
    /**
     * The same list instance is handed to each new adapter, so clearing it here empties whatever
     * adapter is attached.
     */
    val transactionModel = ArrayList<TransactionModel>()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view=inflater.inflate(R.layout.fragment_all, container, false)
        mainrelay=view.findViewById(R.id.mainrelay)
        tvdata=view.findViewById(R.id.tvdata)
        rvtransaction=view.findViewById(R.id.rvtransaction)
        rvtransaction!!.setHasFixedSize(true)
        rvtransaction.setLayoutManager(androidx.recyclerview.widget.LinearLayoutManager(requireActivity(), androidx.recyclerview.widget
            .LinearLayoutManager.VERTICAL,false))

        mSwipeRefreshLayout = view.findViewById(R.id.swipeToRefresh)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        mSwipeRefreshLayout.setRefreshing(false)
        val keystore = Keystore.getInstance(requireActivity())
        if (keystore != null) {
            userid = keystore["user_id", null]
        }
        // The dialog is created once and hidden at once; it is shown only while a request is in
        // flight.
        pDialog = Progressbar.progressDialog(requireActivity())
        pDialog!!.dismiss()
        apiwallettransactionhistory()
        mSwipeRefreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            // The spinner is turned on before the request is queued. Every answer, and the
            // offline branch, turns it off.
            mSwipeRefreshLayout.setRefreshing(true)
            apiwallettransactionhistory()
        })

        return view
    }

    @SuppressLint("WrongConstant")
    fun apiwallettransactionhistory() {
        // Clearing and notifying first drops the old rows before any answer arrives, so a failed
        // or offline load leaves an empty list rather than stale rows.
        transactionModel.clear()
        rvtransaction.adapter?.notifyDataSetChanged()
        if (APIUtility.isNetworkAvalilable(requireActivity())) {
            pDialog!!.show()
            // Backticks are needed because object is a Kotlin keyword.
            val `object` = JsonObject()
            `object`.addProperty("app_key", APIUtility.apiKey)
            `object`.addProperty("user_id", userid)
            val call = APIUtility.service.apiwallettransactionhistory(`object`)
            call!!.enqueue(object : Callback<JsonObject?> {
                @SuppressLint("WrongConstant")
                override fun onResponse(
                    call: Call<JsonObject?>,
                    response: Response<JsonObject?>
                ) {
                    // A screen left before the answer takes no answer.
                    if (!isAdded) return
                    if (response.isSuccessful) {
                        val strjason = response.body()!!.toString()
                        val jsonObject = JSONObject(strjason)
                        // Dialog and spinner are turned off before parsing, so both the data and
                        // no-data branches below leave them off.
                        pDialog!!.dismiss()
                        mSwipeRefreshLayout!!.setRefreshing(false)
                        val status = jsonObject.getString("status")
                        // Status is compared as the string "true"; any other value, such as
                        // "false", shows the empty image and leaves the list empty.
                        if (status == "true") {
                            tvdata!!.visibility = View.GONE
                            val historyArray = jsonObject.getJSONArray("in_history")
                            // Each array element becomes one TransactionModel in array order, so
                            // three entries give three rows; getString throws if any of the eight
                            // keys is missing.
                            for (i in 0 until historyArray.length()) {
                                val entry = historyArray.getJSONObject(i)
                                transactionModel.add(
                                    TransactionModel(
                                        entry.getString("transaction_id"),
                                        entry.getString("amount"),
                                        entry.getString("transaction_type"),
                                        entry.getString("transaction_note"),
                                        entry.getString("transfer_note"),
                                        entry.getString("amount_status"),
                                        entry.getString("insert_date"),
                                        entry.getString("tx_request_number")
                                    )
                                )
                            }
                            // A new adapter is built on every successful load, and the click
                            // listener must be set again on it each time.
                            val adapter_nortification =
                                TransactionAdapter(activity!!, transactionModel)
                            rvtransaction!!.setAdapter(adapter_nortification)
                            adapter_nortification.setItemClickListener(object :TransactionAdapter.ItemClickListener{
                                // The tapped row's transaction id and amount status reach
                                // TransactionHistory as the "transactionid" and "amountstatus"
                                // extras.
                                override fun onItemClick(view: View, transaction_id: String, amountstatus: String) {
                                    val intent = Intent(activity!!, TransactionHistory::class.java)
                                    intent.putExtra("transactionid", transaction_id)
                                    intent.putExtra("amountstatus", amountstatus)
                                    startActivity(intent)
                                }
                            })

                        } else {
                            tvdata!!.visibility = View.VISIBLE
                        }
                    } else {
                        pDialog!!.dismiss()
                        mSwipeRefreshLayout.setRefreshing(false)
                        // Only HTTP 500 gets its own message; every other unsuccessful code shows
                        // the generic one.
                        if (response.code() == 500) {
                            Toast.makeText(
                                activity!!,
                                "Internal server error",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                activity!!,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    // Same guard as in onResponse, because the dialog, spinner and activity are
                    // touched below.
                    if (!isAdded) return
                    pDialog!!.dismiss()
                    mSwipeRefreshLayout.setRefreshing(false)
                    // Falls back to toString when the throwable carries no message.
                    Toast.makeText(activity!!, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // No request is made offline, so the cleared list stays empty and only the Snackbar
            // reports why.
            pDialog!!.dismiss()
            mSwipeRefreshLayout.setRefreshing(false)
            Snackbar.make(mainrelay!!, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }
}

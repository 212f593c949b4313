/*
 * Shows the signed-in user's wallet transactions in a pull-to-refresh list. onCreateView reads
 * user_id from Keystore, builds a hidden progress dialog and calls apiwallettransactionhistory
 * once; each pull on the list calls it again. That method clears the shared list, posts app_key
 * and user_id through the Retrofit service and, when status is "true", fills the list from
 * transaction_history. It then attaches a new TransactionAdapter, whose taps open
 * TransactionHistory with the chosen id and amount status. Failed responses, network failures and
 * the offline case show a toast or snackbar and stop both the dialog and the spinner.
 */
package com.lorvono.rajgolden.Fragment

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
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

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AllFragment : Fragment() {
    lateinit var mainrelay : RelativeLayout
    lateinit var tvdata : ImageView
    lateinit var pDialog: ProgressDialog
    lateinit var rvtransaction : RecyclerView
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    /**
     * A single list that lasts as long as the fragment: each load clears it and refills it, and it
     * is handed to each new adapter.
     */
    val transactionModel: ArrayList<TransactionModel> = ArrayList()
    /**
     * Set from Keystore only when getInstance returns non-null; otherwise the request sends an
     * empty user_id.
     */
    var userid: String? = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.fragment_all, container, false)

        mainrelay = view.findViewById(R.id.mainrelay)
        tvdata = view.findViewById(R.id.tvdata)
        rvtransaction = view.findViewById(R.id.rvtransaction)
        // Row changes do not resize the RecyclerView itself, so it can skip relayout when its
        // contents change.
        rvtransaction.setHasFixedSize(true)
        rvtransaction.setLayoutManager(LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false))
        mSwipeRefreshLayout = view.findViewById(R.id.swipeToRefresh)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        mSwipeRefreshLayout.isRefreshing = false

        val keystore = Keystore.getInstance(requireActivity())
        if (keystore != null) {
            userid = keystore["user_id", null]
        }

        // The dialog is created and then dismissed at once so that it starts hidden;
        // apiwallettransactionhistory shows it only while a request is in flight.
        pDialog = Progressbar.progressDialog(requireActivity())
        pDialog.dismiss()
        // The first load runs each time the view is created, so a rebuilt view fetches the history
        // again.
        apiwallettransactionhistory()

        // The spinner is turned on before the request is queued. Every answer, and the offline
        // branch, turns it off.
        mSwipeRefreshLayout.setOnRefreshListener {
            mSwipeRefreshLayout.isRefreshing = true
            apiwallettransactionhistory()
        }

        return view
    }

    fun apiwallettransactionhistory(){
        // Cleared first so refreshes never append duplicates. This also happens when offline,
        // leaving the list empty until the next successful load; the adapter is told.
        transactionModel.clear()
        rvtransaction.adapter?.notifyDataSetChanged()
        if (APIUtility.isNetworkAvalilable(requireActivity())){
            pDialog.show()
            // The request body is a JSON object with exactly two properties, app_key and user_id.
            val jsonObject = JsonObject()
            jsonObject.addProperty("app_key", APIUtility.getApiKey())
            jsonObject.addProperty("user_id", userid)
            val call = APIUtility.getService().apiwallettransactionhistory(jsonObject)
            call.enqueue(object : Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    // A screen left before the answer takes no answer.
                    if (!isAdded) return
                    if (response.isSuccessful) {
                        mSwipeRefreshLayout.setRefreshing(false)
                        // The body is turned back into text and parsed with org.json, so the
                        // fields below are read through JSONObject rather than Gson.
                        val jsonObject = response.body()
                        val result = jsonObject!!.toString()
                        val j = JSONObject(result)
                        // The dialog is closed before status is checked, so both the "true" and
                        // the not-true branch start with it hidden.
                        pDialog.dismiss()
                        // getString turns a JSON boolean true into "true", so a boolean status and
                        // a string status both pass.
                        if (j.getString("status") == "true") {
                            tvdata.visibility = View.GONE
                            val jsonArray: JSONArray = j.getJSONArray("transaction_history")

                            // Each element needs all eight keys, because getString throws on any
                            // missing key. An array of three objects adds three models and makes
                            // three rows.
                            for (i in 0 until jsonArray.length()) {
                                val jsonObject = jsonArray.getJSONObject(i)
                                transactionModel.add(
                                    TransactionModel(
                                        jsonObject.getString("transaction_id"),
                                        jsonObject.getString("amount"),
                                        jsonObject.getString("transaction_type"),
                                        jsonObject.getString("transaction_note"),
                                        jsonObject.getString("transfer_note"),
                                        jsonObject.getString("amount_status"),
                                        jsonObject.getString("insert_date"),
                                        jsonObject.getString("tx_request_number")
                                    )
                                )
                            }

                            // A new adapter is built on each successful load, wrapping the same
                            // list that was just cleared and refilled.
                            val deviceListAdapter =
                                TransactionAdapter(activity!!, transactionModel)
                            rvtransaction.adapter = deviceListAdapter
                            deviceListAdapter.setItemClickListener(object : TransactionAdapter.ItemClickListener {
                                override fun onItemClick(view: View, transaction_id: String, amountstatus: String) {
                                    Log.e("categoryId  ", "screen  1     $transaction_id")
                                    // The tapped row's id and amount status go to
                                    // TransactionHistory under the extras transactionid and
                                    // amountstatus.
                                    val i = Intent(activity!!, TransactionHistory::class.java)
                                    i.putExtra("transactionid", transaction_id)
                                    i.putExtra("amountstatus", amountstatus)
                                    startActivity(i)
                                }
                            })
                        } else {
                            // When status is not "true", the list stays empty because it was
                            // cleared before the request, the tvdata image is shown, and the
                            // server's msg appears in a snackbar.
                            tvdata.visibility = View.VISIBLE
                            Snackbar.make(mainrelay, j.getString("msg"), Snackbar.LENGTH_SHORT)
                                .show()
                        }
                    } else {
                        pDialog.dismiss()
                        mSwipeRefreshLayout.isRefreshing = false
                        // Status 500 gets its own message; any other non-2xx code, for example
                        // 404, gets the general server-problem message.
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

                override fun onFailure(
                    call: Call<JsonObject?>,
                    t: Throwable
                ) {
                    // Returns early like onResponse, so activity!! and the views are used only
                    // while the fragment is attached.
                    if (!isAdded) return
                    pDialog.dismiss()
                    mSwipeRefreshLayout.isRefreshing = false
                    // Uses t.toString() when the throwable has no message, so the toast always has
                    // text.
                    Toast.makeText(activity!!, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        }
        else {
            // Offline: no request is sent, the dialog and the pull spinner are stopped, and the
            // list stays empty after the clear above.
            pDialog.dismiss()
            mSwipeRefreshLayout.isRefreshing = false
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }
}

/*
 * Loads the signed-in user's outgoing wallet transactions from the server and shows them in a list
 * with pull-to-refresh. onCreateView binds the views, reads the user id from Keystore, prepares
 * the progress dialog and starts the first load. apiwallettransactionhistory empties the shared
 * list and posts the app key and user id. When the reply's status is "true", it refills the list
 * from "out_history" and installs a fresh adapter whose row clicks open TransactionHistory. Every
 * other outcome dismisses the dialog, stops the spinner and shows a message.
 */
package com.lorvono.rajgolden.Fragment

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
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OutFragment : Fragment() {
    lateinit var pDialog: ProgressDialog
    lateinit var mainrelay: RelativeLayout
    /**
     * Stays "" unless Keystore returns an instance; if the stored value comes back null, Gson's
     * addProperty sends it as JSON null.
     */
    var userid: String? = ""
    lateinit var tvdata: ImageView
    lateinit var rvtransaction: RecyclerView
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    /**
     * This one list is owned by the fragment and filled in place; each adapter is handed this same
     * reference, so clearing it empties whatever adapter is attached.
     */
    val transactionModel = ArrayList<TransactionModel>()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? { // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_all, container, false)
        mainrelay = view.findViewById(R.id.mainrelay)
        tvdata = view.findViewById(R.id.tvdata)
        rvtransaction = view.findViewById(R.id.rvtransaction)
        // Loads change only the rows, not the RecyclerView's own size.
        rvtransaction.setHasFixedSize(true)
        rvtransaction.setLayoutManager(LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false))

        mSwipeRefreshLayout = view.findViewById(R.id.swipeToRefresh)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        // The spinner starts off; the first load shows the progress dialog instead, and the
        // spinner turns on only on a pull.
        mSwipeRefreshLayout.setRefreshing(false)

        val keystore=Keystore.getInstance(requireActivity())
        if( keystore!=null)
        {
            userid=keystore.get("user_id",null)
        }
        pDialog = Progressbar.progressDialog(requireActivity())
        // Dismissing here means no dialog is up until a request calls show.
        pDialog.dismiss()

        // The refresh listener starts a new request each pull; every answer, and the offline
        // branch, stops the spinner.
        mSwipeRefreshLayout.setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
            mSwipeRefreshLayout.setRefreshing(true)
            apiwallettransactionhistory()
        })

        // Runs after every lateinit view above is assigned, because the callbacks and the offline
        // branch use them.
        apiwallettransactionhistory()
        return view
    }

    fun apiwallettransactionhistory() {
        // The list is emptied before the network check, so with no connection the adapter still
        // holds a now-empty list it was given earlier, and is told that the old rows are gone.
        transactionModel.clear()
        rvtransaction.adapter?.notifyDataSetChanged()
        if (APIUtility.isNetworkAvalilable(requireActivity())) {
            // The dialog stays up until one of the branches in the callbacks below dismisses it.
            pDialog.show()
            val jsonObject = JsonObject()
            jsonObject.addProperty("app_key", APIUtility.apiKey)
            jsonObject.addProperty("user_id", userid)

            // enqueue returns at once; Retrofit on Android delivers onResponse or onFailure on the
            // main thread, so the callbacks can touch views directly.
            val call: Call<JsonObject> = APIUtility.getService().apiwallettransactionhistory(jsonObject)
            call.enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    // A screen left before the answer takes no answer.
                    if (!isAdded) return
                    if(response.isSuccessful){
                        // Gson's tree is turned back into text and reparsed with org.json, so the
                        // code below reads it through JSONObject getters.
                        val data = response.body()!!.toString()
                        val jsonObject = JSONObject(data)
                        pDialog.dismiss()
                        mSwipeRefreshLayout.setRefreshing(false)
                        // The status is compared as text: "true" fills the list, while any other
                        // value, such as "false", takes the else branch with the server's "msg".
                        if (jsonObject.getString("status") == "true") {
                            tvdata.setVisibility(View.GONE)
                            // Each entry is read with getString for all eight keys, so every
                            // element of "out_history" needs each key present.
                            val jsonArray = jsonObject.getJSONArray("out_history")
                            // Rows keep the array's order; an empty array leaves the list empty
                            // but still hides the empty-state image.
                            for (i in 0 until jsonArray.length()) {
                                val jsonObject1 = jsonArray.getJSONObject(i)
                                transactionModel.add(
                                    TransactionModel(
                                        jsonObject1.getString("transaction_id"),
                                        jsonObject1.getString("amount"),
                                        jsonObject1.getString("transaction_type"),
                                        jsonObject1.getString("transaction_note"),
                                        jsonObject1.getString("transfer_note"),
                                        jsonObject1.getString("amount_status"),
                                        jsonObject1.getString("insert_date"),
                                        jsonObject1.getString("tx_request_number")
                                    )
                                )
                            }
                            // A new adapter is built on every successful load, and it shares the
                            // same transactionModel list that the next refresh clears.
                            val transactionAdapter = TransactionAdapter(
                                activity!!, transactionModel
                            )
                            rvtransaction.setAdapter(transactionAdapter)
                            // The click sends the row's id and amount status to TransactionHistory
                            // under the extras "transactionid" and "amountstatus".
                            transactionAdapter.setItemClickListener(object : TransactionAdapter.ItemClickListener {
                                override fun onItemClick(
                                    view: View,
                                    transaction_id: String,
                                    amountstatus: String
                                ) {
                                    val intent = Intent(activity!!, TransactionHistory::class.java)
                                    intent.putExtra("transactionid", transaction_id)
                                    intent.putExtra("amountstatus", amountstatus)
                                    startActivity(intent)
                                }
                            })
                        } else {
                            // The list was cleared before the request, so the empty-state image
                            // shows over an empty list.
                            tvdata.setVisibility(View.VISIBLE)
                            Snackbar.make(mainrelay, jsonObject.getString("msg"), Snackbar.LENGTH_SHORT).show()
                        }

                    }else{
                        pDialog.dismiss()
                        mSwipeRefreshLayout.setRefreshing(false)
                        // A 500 gets its own message; every other non-2xx code shares the generic
                        // one.
                        if(response.code() == 500) {
                            Toast.makeText(activity!!, "Internal server error", Toast.LENGTH_SHORT).show()
                        }else {
                            Toast.makeText(activity!!, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    if (!isAdded) return
                    pDialog.dismiss()
                    mSwipeRefreshLayout.setRefreshing(false)
                    // Falls back to the throwable's toString when it has no message.
                    Toast.makeText(activity!!, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // With no connection nothing is sent; the old rows are already gone, and only the
            // no-internet snackbar is shown.
            pDialog.dismiss()
            mSwipeRefreshLayout.setRefreshing(false)
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }
}

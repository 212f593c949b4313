/*
 * Shows the user's fund request history as a vertical list, loaded from the server when the screen
 * opens and again on each pull-to-refresh. onCreate binds the views, reads the stored user_id, and
 * prepares the progress dialog and refresh spinner before it calls apilastfundrequestdetail().
 * That method clears the shared list and posts app_key and user_id. On a "true" status it fills
 * the list and hands it to a new FundHistoryAdapter. Every reply path, failure included, turns off
 * both the dialog and the spinner.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.lorvono.rajgolden.Adapter.FundHistoryAdapter
import com.lorvono.rajgolden.Model.FundHistoryModel
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Fundrequesthistory : AppCompatActivity() {

    lateinit var rvfundhistory: RecyclerView
    /**
     * Image shown only when the server answers with a status other than "true"; the next "true"
     * reply hides it again.
     */
    lateinit var tvdata: ImageView
    lateinit var mainrelay: RelativeLayout
    lateinit var imgback: ImageView
    lateinit var pDialog : ProgressDialog
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    /**
     * Filled from last_req_detail by apilastfundrequestdetail() and shown through
     * FundHistoryAdapter.
     */
    val fundHistoryModel: ArrayList<FundHistoryModel> = ArrayList()

    /**
     * Read once in onCreate from Keystore and sent as user_id in every request; it stays "" only
     * when Keystore.getInstance returns null.
     */
    var userid: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fundrequesthistory)
        imgback =findViewById(R.id.imgback)
        imgback.setOnClickListener { onBackPressed() }
        tvdata =findViewById(R.id.tvdata)
        mainrelay =findViewById(R.id.mainrelay)
        rvfundhistory =findViewById(R.id.rvfundhistory)
        rvfundhistory.setHasFixedSize(true)
        rvfundhistory.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val instance = Keystore.getInstance(this)
        if (instance != null) {
            userid = instance.get("user_id", null)
        }
        // Dismissed at once so that it appears only while apilastfundrequestdetail() has a request
        // in flight.
        pDialog  = Progressbar.progressDialog(this)
        pDialog.dismiss()

        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.setOnRefreshListener {
            // A pull reloads the list; every answer turns the spinner off again.
            mSwipeRefreshLayout.isRefreshing = true
            apilastfundrequestdetail()
        }
        // This call comes after pDialog and mSwipeRefreshLayout are assigned. Both are lateinit
        // and the request reads them, so calling it earlier would throw.
        apilastfundrequestdetail()
    }

    fun apilastfundrequestdetail() {
        // The list is cleared before the network check, so each call starts from an empty list,
        // offline calls included, and rows come only from this call's reply.
        fundHistoryModel.clear()
        if (APIUtility.isNetworkAvalilable(this)) {
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", APIUtility.apiKey)
            params.addProperty("user_id", userid)
            APIUtility.getService().apilastfundrequestdetail(params).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    pDialog.dismiss()
                    // The dialog and spinner are reset before the body is read, so they stop even
                    // if the body fails to parse below.
                    mSwipeRefreshLayout.isRefreshing = false
                    if (response.isSuccessful) {
                        val jsob = JSONObject(response.body()!!.toString())
                        // Only the exact string "true" counts as success; any other status value
                        // takes the else branch.
                        if (jsob.getString("status") == "true") {
                            tvdata.visibility = View.GONE
                            val jsonArray = jsob.getJSONArray("last_req_detail")
                            // Adds one FundHistoryModel per array element, in server order.
                            // getString throws JSONException if any required key is missing.
                            for (j in 0 until jsonArray.length()) {
                                val obj = jsonArray.getJSONObject(j)
                                // last_req_detail carries no receipt, so it is "" when absent.
                                fundHistoryModel.add(FundHistoryModel(obj.getString("fund_request_id"),
                                    obj.getString("request_amount"), obj.getString("request_number"),
                                    obj.getString("request_status"), obj.optString("fund_payment_receipt"),
                                    obj.getString("insert_date")))
                            }
                        } else {
                            tvdata.visibility = View.VISIBLE
                            Snackbar.make(mainrelay, jsob.getString("msg"), Snackbar.LENGTH_SHORT).show()
                        }
                        // The adapter is set on both status branches. On a non-"true" status the
                        // list is still empty from clear(), so the adapter shows no rows.
                        rvfundhistory.adapter = FundHistoryAdapter(this@Fundrequesthistory, fundHistoryModel)
                    } else if (response.code() == 500) {
                        Toast.makeText(this@Fundrequesthistory, "Internal server error", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this@Fundrequesthistory, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    mSwipeRefreshLayout.isRefreshing = false
                    Toast.makeText(this@Fundrequesthistory, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // Offline, no request is sent and the dialog is never shown, so only the spinner needs
            // resetting.
            mSwipeRefreshLayout.isRefreshing = false
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }
}

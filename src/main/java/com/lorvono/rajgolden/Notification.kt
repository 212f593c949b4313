/*
 * Shows the user's notifications from the server in a pull-to-refresh list, with an image shown
 * when the server reports no data. onCreate reads the stored user id, sets up the list, dialog and
 * swipe layout, and makes the first request; each swipe repeats the same request.
 * apigetnotification empties notificationModel before asking and posts the app key and user id.
 * When the status is true, it refills the list and installs a new NoticationAdapter over it. Every
 * outcome, the offline one included, turns off both the swipe spinner and the progress dialog.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.os.Bundle
import android.util.Log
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
import com.lorvono.rajgolden.Adapter.NoticationAdapter
import com.lorvono.rajgolden.Model.NotificationModel
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Notification : AppCompatActivity() {
    lateinit var imgback: ImageView
    lateinit var mainrelay: RelativeLayout
    lateinit var pDialog: ProgressDialog
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    lateinit var tvdata: ImageView
    /**
     * Sent with every request; it stays empty when Keystore gives no instance.
     */
    var userid:String?=""
    lateinit var rvfundhistory: RecyclerView
    /**
     * Shared backing list; cleared at the start of each request, so a refresh replaces the items
     * rather than adding to them.
     */
    val notificationModel=ArrayList<NotificationModel>()
    var back:String?=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        imgback = findViewById(R.id.imgback)
        back=intent.getStringExtra("back")
        imgback.setOnClickListener { onBackPressed() }
        tvdata=findViewById(R.id.tvdata)
        mainrelay = findViewById(R.id.mainrelay)
        rvfundhistory = findViewById(R.id.rvfundhistory)
        rvfundhistory.setHasFixedSize(true)
        rvfundhistory.layoutManager = LinearLayoutManager(this@Notification, LinearLayoutManager.VERTICAL, false)
        val info = Keystore.getInstance(this@Notification)
        if (info != null) {
            userid = info["user_id", null]
        } 
        pDialog = Progressbar.progressDialog(this@Notification)
        // Dismissed right after creation so the dialog stays hidden until a request shows it.
        pDialog.dismiss()
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        mSwipeRefreshLayout.isRefreshing = false
        // A refresh turns on the spinner and then triggers a new request; the response or failure
        // callback, or the offline branch, turns it off.
        mSwipeRefreshLayout.setOnRefreshListener {
            mSwipeRefreshLayout.isRefreshing = true
            apigetnotification()
        }
        apigetnotification()
    }

    fun apigetnotification(){
        // Clearing and notifying first keeps the current adapter in step with the empty list; on
        // the first call there is no adapter yet, and the ?. call skips the notify.
        notificationModel.clear()
        rvfundhistory.adapter?.notifyDataSetChanged()
        if (APIUtility.isNetworkAvalilable(this)){
            pDialog.show()
            val obj = JsonObject()
            obj.addProperty("app_key", APIUtility.getApiKey())
            obj.addProperty("user_id", userid)
            Log.e("jsob", "    1    user_id=" + userid)
            APIUtility.getService().apigetnotification(obj).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful){
                        val genratebody = response.body()!!
                        val genrateresponse = genratebody.toString()
                        val jsonObject1 = JSONObject(genrateresponse)
                        Log.e("jsob", "    "+jsonObject1)
                        // Spinner and dialog are turned off before the status check, so both
                        // status branches leave them off.
                        mSwipeRefreshLayout.isRefreshing = false
                        pDialog.dismiss()
                        // org.json getString returns a JSON boolean as text, so both true and
                        // "true" count as success.
                        if (jsonObject1.getString("status").equals("true")){
                            // tvdata is an image marking an empty result; it is hidden on success
                            // and shown when the status is not true.
                            tvdata.visibility=View.GONE
                            val getuserdetailobjject=jsonObject1.getJSONArray("notification")
                            for (i in 0 until getuserdetailobjject.length()) {
                                val geauserdetailobj=getuserdetailobjject.getJSONObject(i)
                                this@Notification.notificationModel.add(NotificationModel(geauserdetailobj.getString("msg"),geauserdetailobj.getString("insert_date")))
                            }
                            // A new adapter is set on every successful response, bound to the same
                            // list that was cleared and refilled.
                            val adapter = NoticationAdapter(this@Notification, this@Notification.notificationModel)
                            rvfundhistory.adapter = adapter
                        }else{
                            // Here the list stays empty from the clear at the start of the call,
                            // so the user sees the image and the server's msg.
                            tvdata.visibility=View.VISIBLE
                            Snackbar.make(mainrelay, jsonObject1.getString("msg"), Snackbar.LENGTH_SHORT).show()
                        }
                    }else{
                        mSwipeRefreshLayout.isRefreshing = false
                        pDialog.dismiss()
                        // Only status 500 gets its own message; every other unsuccessful code
                        // shows the generic text.
                        if (response.code() == 500) {
                            Toast.makeText(this@Notification, "Internal server error", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@Notification, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                // Runs when no HTTP response was obtained; shows the throwable's message, or its
                // toString when the message is null.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    mSwipeRefreshLayout.isRefreshing = false
                    pDialog.dismiss()
                    Toast.makeText(this@Notification, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }

            })
        }else{
            // A swipe may have turned the spinner on, so it is turned off here too; the list stays
            // empty from the earlier clear.
            mSwipeRefreshLayout.isRefreshing = false
            pDialog.dismiss()
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }
}

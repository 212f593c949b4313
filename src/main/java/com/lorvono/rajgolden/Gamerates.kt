/*
 * Shows the game payout rates, fetched from the server each time onCreate runs. onCreate binds the
 * rate TextViews and the back button, reads user_id from Keystore and prepares the progress dialog
 * before calling apigamerates(). On a "true" status, each rate pair from game_rates is written
 * into its TextView as "val_1 - val_2". Any other status shows the server's msg in a Snackbar,
 * while HTTP errors and network failures show a Toast. Unlike the history screen, there is no
 * pull-to-refresh here.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Gamerates : AppCompatActivity() {

    lateinit var tvsinglevalue: TextView
    lateinit var tvjodivalue: TextView
    lateinit var tvsinglepana: TextView
    lateinit var tvdoublevalue: TextView
    lateinit var tvtriplepana: TextView
    lateinit var tvhalfsangam: TextView
    lateinit var tvfullsangam: TextView
    lateinit var tvspmotor: TextView
    lateinit var tvdpmotor: TextView
    lateinit var mainrelay: RelativeLayout
    lateinit var imgback: ImageView
    lateinit var pDialog : ProgressDialog
    var userid: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gamerates)

        imgback =findViewById(R.id.imgback)
        imgback.setOnClickListener { onBackPressed() }
        mainrelay =findViewById(R.id.mainrelay)
        tvsinglevalue =findViewById(R.id.tvsinglevalue)
        tvjodivalue =findViewById(R.id.tvjodivalue)
        tvsinglepana =findViewById(R.id.tvsinglepana)
        tvdoublevalue =findViewById(R.id.tvdoublevalue)
        tvtriplepana =findViewById(R.id.tvtriplepana)
        tvhalfsangam =findViewById(R.id.tvhalfsangam)
        tvfullsangam =findViewById(R.id.tvfullsangam)
        tvspmotor =findViewById(R.id.tvspmotor)
        tvdpmotor =findViewById(R.id.tvdpmotor)
        val instance = Keystore.getInstance(this)
        if (instance != null) {
            userid = instance.get("user_id", null)
        }
        // This must be assigned before apigamerates() runs, since every branch of that method
        // touches the lateinit pDialog.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()
        apigamerates()
    }

    fun apigamerates() {
        if (APIUtility.isNetworkAvalilable(this)) {
            pDialog.show()
            // Only app_key is sent; this request carries no user_id.
            val requestObject = JsonObject()
            requestObject.addProperty("app_key", APIUtility.apiKey)

            APIUtility.getService().apigamerates(requestObject).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        val r = JSONObject(response.body()!!.toString())
                        // The dialog is dismissed only once the body has been parsed into a
                        // JSONObject.
                        pDialog.dismiss()
                        if (r.getString("status").toString() == "true") {
                            val data = r.getJSONArray("game_rates")
                            // Every element writes to the same TextViews, so with several entries
                            // the last element's values are the ones left on screen. An empty
                            // array leaves the layout's texts unchanged.
                            for (i in 0 until data.length()) {
                                val json_data = data.getJSONObject(i)
                                // Each field joins two server strings. For example,
                                // single_digit_val_1 "10" and single_digit_val_2 "95" give "10 -
                                // 95". A missing key makes getString throw JSONException.
                                tvsinglevalue.text=json_data.getString("single_digit_val_1")+" - "+ json_data.getString("single_digit_val_2")
                                tvjodivalue.text=json_data.getString("jodi_digit_val_1")+" - "+ json_data.getString("jodi_digit_val_2")
                                tvsinglepana.text=json_data.getString("single_pana_val_1")+" - "+ json_data.getString("single_pana_val_2")
                                tvdoublevalue.text=json_data.getString("double_pana_val_1")+" - "+ json_data.getString("double_pana_val_2")
                                tvtriplepana.text=json_data.getString("tripple_pana_val_1")+" - "+ json_data.getString("tripple_pana_val_2")
                                tvhalfsangam.text=json_data.getString("half_sangam_val_1")+" - "+ json_data.getString("half_sangam_val_2")
                                tvfullsangam.text=json_data.getString("full_sangam_val_1")+" - "+ json_data.getString("full_sangam_val_2")
                            }
                        } else {
                            // A non-"true" status leaves the TextViews as they were and shows only
                            // the server's msg.
                            Snackbar.make(mainrelay, r.getString("msg").toString(), Snackbar.LENGTH_SHORT).show()
                        }
                    } else {
                        // For a non-2xx reply no body is read. A 500 gets its own message; any
                        // other code gets the generic one.
                        pDialog.dismiss()
                        if (response.code() == 500) {
                            Toast.makeText(this@Gamerates, "Internal server error", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@Gamerates, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    // t.message may be null; the throwable itself is shown then.
                    Toast.makeText(this@Gamerates, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // Offline, no request is sent and the dialog was never shown; the Snackbar shows the
            // nointernet string resource.
            pDialog.dismiss()
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }
}

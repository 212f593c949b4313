/*
 * Shows seven bet-type image buttons for one game, whose title and id come from the launching
 * intent. Tapping a button posts the app key and that game id to a status endpoint. A parsed reply
 * then opens DashboradFormStarline with the button's type number, the title, the game id and the
 * returned game_status. The one progress dialog is shown before each request, and each branch of
 * the callback dismisses it. HTTP and network errors appear as snackbars anchored on mainrelay.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Progressbar
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DashboardStarline : AppCompatActivity() {
    
    lateinit var imgback: ImageView
    lateinit var tvtitle: TextView
    lateinit var mainrelay: RelativeLayout
    lateinit var tvsingle: ImageView
    lateinit var tvjodidigit: ImageView
    lateinit var tvsinglepana: ImageView
    lateinit var tvdoublepana: ImageView
    lateinit var tvtriplepana: ImageView
    lateinit var tvhalfsangam: ImageView
    lateinit var tvfullsangam: ImageView
    /**
     * Created in onCreate, so every !! use here depends on onCreate having run first.
     */
    var pDialog: ProgressDialog? = null
    var internalObject = JsonObject()
    /**
     * Holds the "title" extra, which is passed on to the form for every button.
     */
    lateinit var title: String
    /**
     * Holds the "id" extra, which is sent as game_id in every status request whichever button is
     * tapped.
     */
    lateinit var iconid: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard_starline)

        imgback = findViewById(R.id.imgback)
        tvtitle = findViewById(R.id.tvtitle)
        mainrelay = findViewById(R.id.mainrelay)
        tvsingle = findViewById(R.id.tvsingle)
        tvjodidigit = findViewById(R.id.tvjodidigit)
        tvsinglepana = findViewById(R.id.tvsinglepana)
        tvdoublepana = findViewById(R.id.tvdoublepana)
        tvtriplepana = findViewById(R.id.tvtriplepana)
        tvhalfsangam = findViewById(R.id.tvhalfsangam)
        tvfullsangam = findViewById(R.id.tvfullsangam)

        // Created and then dismissed at once, so it stays hidden until a request shows it.
        pDialog = Progressbar.progressDialog(this)
        pDialog!!.dismiss()
        
        imgback.setOnClickListener {
            onBackPressed()
        }
        
        // The !! throws if the launching intent lacks "title" or "id", so both extras are required
        // to open this screen.
        title = intent.getStringExtra("title")!!
        iconid = intent.getStringExtra("id")!!
        tvtitle.text = intent.getStringExtra("title")

        // Each button passes a fixed type number from "1" to "7". The request itself is the same
        // for all buttons; only the branch taken on the reply depends on this number.
        tvsingle.setOnClickListener {
            apicheckgamestatus(iconid, title, "1")
        }

        tvjodidigit.setOnClickListener {
            apicheckgamestatus(iconid, title, "2")
        }

        tvsinglepana.setOnClickListener {
            apicheckgamestatus(iconid, title, "3")
        }

        tvdoublepana.setOnClickListener {
            apicheckgamestatus(iconid, title, "4")
        }

        tvtriplepana.setOnClickListener {
            apicheckgamestatus(iconid, title, "5")
        }
        tvhalfsangam.setOnClickListener {
            apicheckgamestatus(iconid, title, "6")
        }
        tvfullsangam.setOnClickListener {
            apicheckgamestatus(iconid, title, "7")
        }

    }

    /**
     * iconid is the game sent to the server, while id is the tapped button's type number, which is
     * used only locally and forwarded to the form.
     */
    private fun apicheckgamestatus(iconid: String, title: String, id: String) {
        val requestObject = JsonObject()
        requestObject.addProperty("app_key", APIUtility.apiKey)
        requestObject.addProperty("game_id", iconid)
        pDialog!!.show()
        val call = APIUtility.service.apicheckstarlinegamestatus(requestObject)
        call.enqueue(object : Callback<JsonObject?> {
            override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                if (response.isSuccessful) {
                    try {
                        // The body is re-serialized with Gson and parsed with org.json so
                        // getString can be used. A null body becomes the text "null", which
                        // JSONObject rejects with a JSONException that is caught below.
                        val jsonObject = JSONObject(
                            Gson().toJson(
                                response.body()
                            )
                        )
                        Log.e("coupon", "onResponse: $jsonObject")
                        // Games "2" and "7" only open the form while game_status is "1"
                        if (id != "2" && id != "7") {
                            pDialog!!.dismiss()
                            val intent = Intent(this@DashboardStarline, DashboradFormStarline::class.java)
                            intent.putExtra("id", id)
                            intent.putExtra("title", title)
                            intent.putExtra("gameid", iconid)
                            // getString throws JSONException if game_status is absent, so no form
                            // opens. For example, type "3" with status "0" still opens the form,
                            // carrying "0".
                            intent.putExtra("game_status", jsonObject.getString("game_status"))
                            startActivity(intent)
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                        } else if (jsonObject.getString("game_status").equals("1")) {
                            pDialog!!.dismiss()
                            val intent = Intent(this@DashboardStarline, DashboradFormStarline::class.java)
                            intent.putExtra("id", id)
                            intent.putExtra("title", title)
                            intent.putExtra("gameid", iconid)
                            intent.putExtra("game_status", jsonObject.getString("game_status"))
                            startActivity(intent)
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                        } else {
                            // The dialog closes and nothing is shown to the user.
                            pDialog!!.dismiss()
                        }
                    } catch (e: JSONException) {
                        pDialog!!.dismiss()
                        e.printStackTrace()
                    }
                } else if (response.code() == 500) {
                    pDialog!!.dismiss()
                    val snackbar = Snackbar.make(mainrelay, R.string.internalserver, Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    pDialog!!.dismiss()
                    val snackbar = Snackbar.make(mainrelay, R.string.error404, Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
            }

            // Retrofit calls this when no HTTP response was obtained, such as on a network error
            // or a failed body conversion.
            override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                val snackbar = Snackbar.make(mainrelay, R.string.serverError, Snackbar.LENGTH_LONG)
                snackbar.show()
                pDialog!!.dismiss()
            }
        })
    }
}

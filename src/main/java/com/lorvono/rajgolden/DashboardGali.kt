/*
 * Shows a game's dashboard of bet-type buttons; the game's id and title arrive as the intent
 * extras "id" and "title". Six of the buttons call apicheckgamestatus with a fixed type code, and
 * a progress dialog stays up until the request finishes. When the response parses, the activity
 * opens DashboradFormGali with the type code, the title, the game id and the returned game_status.
 * Codes "2" and "7" open it only when game_status is "1". Every outcome of the call dismisses the
 * shared dialog, and errors show a Snackbar anchored on mainrelay.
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

class DashboardGali : AppCompatActivity() {
    lateinit var imgback : ImageView
    lateinit var tvtitle : TextView

    lateinit var tvsingle : ImageView
    lateinit var tvjodidigit : ImageView
    lateinit var tvsinglepana : ImageView
    lateinit var tvdoublepana : ImageView
    lateinit var tvtriplepana : ImageView
    lateinit var tvhalfsangam : ImageView
    lateinit var tvfullsangam : ImageView
    var internalObject: JsonObject = JsonObject()

    lateinit var iconid: String
    lateinit var title: String

    lateinit var mainrelay: RelativeLayout

    /**
     * Shared between apicheckgamestatus, which shows it, and each branch of the callback, which
     * must dismiss it, or it stays on screen.
     */
    lateinit var pDialog : ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard_gali)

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

        // The dialog is built once and hidden at once, so the screen starts without it and each
        // request can show it again.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()

        imgback.setOnClickListener {
            onBackPressed()
        }

        // The !! means onCreate throws a NullPointerException if the launching intent lacks the
        // "title" or "id" extra.
        title = intent.getStringExtra("title")!!
        iconid = intent.getStringExtra("id")!!

        tvtitle.text = intent.getStringExtra("title")

        // Each button passes its own type code, which the form screen receives as the "id" extra.
        // For example, tvtriplepana sends "5".
        tvsingle.setOnClickListener {
            apicheckgamestatus(iconid,title,"1")
        }

        tvjodidigit.setOnClickListener {
        }

        tvsinglepana.setOnClickListener {
            apicheckgamestatus(iconid,title,"2")
        }

        tvdoublepana.setOnClickListener {
            apicheckgamestatus(iconid,title,"3")
        }

        tvtriplepana.setOnClickListener {
            apicheckgamestatus(iconid,title,"5")
        }

        tvhalfsangam.setOnClickListener {
            apicheckgamestatus(iconid,title,"6")
        }

        tvfullsangam.setOnClickListener {
            apicheckgamestatus(iconid,title,"7")
        }
    }

    /**
     * The request body holds only app_key and game_id, so the server's answer is the same for
     * every type code. The id parameter only picks the branch below and is forwarded to the form
     * screen.
     */
    private fun apicheckgamestatus(iconid: String, title: String, id: String) {

        val requestObject = JsonObject()
        requestObject.addProperty("app_key", APIUtility.apiKey)
        requestObject.addProperty("game_id", iconid)

        pDialog.show()
        val jsonObjectRequest =
            APIUtility.getService().apicheckgalidisswargamestatus(requestObject)

        jsonObjectRequest.enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    try {
                        // The body is serialized back to text with Gson and parsed as an org.json
                        // JSONObject, so getString throws JSONException when game_status is
                        // absent. The catch below handles that.
                        val jsonObject = JSONObject(Gson().toJson(response.body()))
                        Log.e("coupon", "onResponse: $jsonObject")
                        // Game types "2" and "7" open only while the game status is "1"
                        if (id.equals("2") || id.equals("7")){
                            if (jsonObject.getString("game_status").equals("1")) {
                                pDialog.dismiss()
                                val intent =
                                    Intent(this@DashboardGali, DashboradFormGali::class.java)
                                intent.putExtra("id", id)
                                intent.putExtra("title", title)
                                intent.putExtra("gameid", iconid)
                                intent.putExtra("game_status", jsonObject.getString("game_status"))
                                startActivity(intent)
                                overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                            }
                            else{
                                // For example, id "7" with game_status "0" only dismisses the
                                // dialog, with no navigation and no message.
                                pDialog.dismiss()
                            }
                        }
                        else{
                            // Every other type code opens the form whatever game_status is, and
                            // passes the status along for the form to use.
                            pDialog.dismiss()
                            val intent =
                                Intent(this@DashboardGali, DashboradFormGali::class.java)
                            intent.putExtra("id", id)
                            intent.putExtra("title", title)
                            intent.putExtra("gameid", iconid)
                            intent.putExtra("game_status", jsonObject.getString("game_status"))
                            startActivity(intent)
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout)                        }
                    } catch (e: JSONException) {
                        pDialog.dismiss()
                        e.printStackTrace()
                    }
                } else {
                    // HTTP 500 shows the internalserver string, and every other unsuccessful code
                    // falls through to the error404 string.
                    if (response.code() == 500) {
                        pDialog.dismiss()
                        val snack: Snackbar =
                            Snackbar.make(mainrelay, R.string.internalserver, Snackbar.LENGTH_LONG)
                        snack.show()
                    } else {
                        pDialog.dismiss()
                        val snack: Snackbar =
                            Snackbar.make(mainrelay, R.string.error404, Snackbar.LENGTH_LONG)
                        snack.show()
                    }
                }
            }

            // Retrofit calls this when no HTTP response arrived, for example on a network error.
            // The dialog is dismissed here too.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                val snack: Snackbar =
                    Snackbar.make(mainrelay, R.string.serverError, Snackbar.LENGTH_LONG)
                snack.show()
                pDialog.dismiss()
            }
        })
    }

}

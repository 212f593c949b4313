/*
 * Shows a dashboard of seven bid-type tiles for one game. When a tile is tapped, it asks the
 * server for the game's status before opening the betting screen. onCreate reads the game's title
 * and id from the launching intent and gives each tile a fixed type code from "1" to "7".
 * apicheckgamestatus posts the app key and game id. It then either starts DashboradMain with the
 * type code, title, game id and returned game_status, or, for codes 2, 6 and 7 when game_status is
 * not "1", shows a Snackbar. The shared progress dialog is shown before the request and dismissed
 * on every exit path.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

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

class Dashboard : AppCompatActivity() {
    lateinit var imgback: ImageView
    lateinit var tvtitle: TextView
    lateinit var pDialog: ProgressDialog
    lateinit var tvsingle: ImageView
    lateinit var mainrelay: RelativeLayout
    lateinit var tvjodidigit: ImageView
    lateinit var tvsinglepana: ImageView
    lateinit var tvdoublepana: ImageView
    lateinit var tvtriplepana: ImageView
    lateinit var tvhalfsangam: ImageView
    lateinit var tvfullsangam: ImageView
    /**
     * Filled from the "title" and "id" extras in onCreate, and null if the launching intent lacked
     * them.
     */
    var gametitle: String? = ""
    var gameid: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashboard)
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
        // Creating the dialog and dismissing it at once leaves it built but hidden until a request
        // starts.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()

        imgback.setOnClickListener {
            onBackPressed()
        }

        // A missing "title" extra makes the header read "null DASHBOARD", because Kotlin's
        // nullable string concatenation prints null as "null".
        tvtitle.text = intent.getStringExtra("title")+" DASHBOARD"
        gametitle = intent.getStringExtra("title")
        gameid = intent.getStringExtra("id")

        // The type code passed here, not the game id, decides which status rule applies. It is
        // also forwarded unchanged as the "id" extra.
        tvsingle.setOnClickListener {
            apicheckgamestatus(gameid!!,gametitle!!,"1")

        }
        tvjodidigit.setOnClickListener {
            apicheckgamestatus(gameid!!,gametitle!!,"2")

        }
        tvsinglepana.setOnClickListener {
            apicheckgamestatus(gameid!!,gametitle!!,"3")

        }
        tvdoublepana.setOnClickListener {
            apicheckgamestatus(gameid!!,gametitle!!,"4")

        }
        tvtriplepana.setOnClickListener {
            apicheckgamestatus(gameid!!,gametitle!!,"5")

        }
    tvhalfsangam.setOnClickListener {
            apicheckgamestatus(gameid!!,gametitle!!,"6")

        }
          tvfullsangam.setOnClickListener {
            apicheckgamestatus(gameid!!,gametitle!!,"7")

        }

    }


    /**
     * iconid is the game id sent to the server and forwarded as "gameid". id is the tile's type
     * code. For example, tapping the half sangam tile calls this with id "6", which falls under
     * the status check below.
     */
    private fun apicheckgamestatus(iconid: String, title: String, id: String) {
        if (APIUtility.isNetworkAvalilable(this)) {
            val login = JsonObject()
            login.addProperty("app_key", APIUtility.apiKey)
            login.addProperty("game_id", iconid)
            pDialog.show()
            // enqueue runs the request off the main thread, and Retrofit on Android delivers these
            // callbacks back on the main thread, so the views and dialog can be touched directly.
            APIUtility.service.apicheckgamestatus(login).enqueue(object : Callback<JsonObject?> {
                override fun onResponse(call: Call<JsonObject?>, response: Response<JsonObject?>) {
                    if (response.isSuccessful) {
                        try {
                            // The Gson body is serialised to text and re-parsed as org.json.
                            // getString then throws JSONException when game_status is absent, and
                            // the catch below takes that case.
                            val jsonObject =
                                JSONObject(Gson().toJson(response.body()))
                            // Jodi digit, half sangam and full sangam can only be played while the open session is running
                            if(id=="2" || id=="7" || id=="6"){
                                if(jsonObject.getString("game_status")=="1"){
                                   pDialog.dismiss()
                                    val intent = Intent(this@Dashboard, DashboradMain::class.java)
                                    intent.putExtra("id",  id)
                                    intent.putExtra("title", title)
                                    intent.putExtra("gameid", iconid)
                                    intent.putExtra("game_status", jsonObject.getString("game_status"))
                                    startActivity(intent)
                                    overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                                }else{
                                // Reached when game_status is anything other than "1". Each of the
                                // three restricted codes gets its own message naming the bid type.
                                if(id=="2"){
                                    Snackbar.make(mainrelay,"Open session is completed. You can't place bid on Jodi Digit",Snackbar.LENGTH_LONG).show();
                                }
                                else if(id=="6"){
                                    Snackbar.make(mainrelay,"Open session is completed. You can't place bid on Half Sangam",Snackbar.LENGTH_LONG).show();}
                                    else{
                                    Snackbar.make(mainrelay,"Open session is completed. You can't place bid on Full Sangam",Snackbar.LENGTH_LONG).show();
                                }
                                    pDialog.dismiss()
                                  }
                                }else{
                                    // Codes 1, 3, 4 and 5 open the betting screen whatever
                                    // game_status holds. The status is only passed along, yet it
                                    // must still be present or the catch runs.
                                    pDialog.dismiss()
                                    val intent = Intent(this@Dashboard, DashboradMain::class.java)
                                    intent.putExtra("id",  id)
                                    intent.putExtra("title", title)
                                    intent.putExtra("gameid", iconid)
                                    intent.putExtra("game_status", jsonObject.getString("game_status"))
                                    startActivity(intent)
                                    overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                                }
                        } catch (e: JSONException) {
                            // On a parse failure, the dialog closes and the stack trace is
                            // printed. No screen opens and no message is shown to the user.
                            pDialog.dismiss()
                            e.printStackTrace()
                        }
                    } else {
                        pDialog.dismiss()
                        // A 500 response gets its own text. Any other unsuccessful code gets the
                        // generic message.
                        if (response.code() == 500) Toast.makeText(
                            this@Dashboard,
                            "Internal server error",
                            Toast.LENGTH_SHORT
                        ).show() else Toast.makeText(
                            this@Dashboard,
                            "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onFailure(call: Call<JsonObject?>, t: Throwable) {
                    // Covers transport failures such as no connection or a timeout, where no HTTP
                    // response arrived at all.
                    Snackbar.make(mainrelay, R.string.serverError, Snackbar.LENGTH_LONG).show()
                    pDialog.dismiss()
                }
            })
        } else {
            // No request is made on this path. The dialog was never shown, so dismissing it only
            // keeps its state hidden.
            pDialog.dismiss()
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }

}

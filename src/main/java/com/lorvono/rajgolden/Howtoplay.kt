/*
 * Loads the how-to-play text and a video link from the API, renders the text as HTML in a WebView
 * and shows the link as tappable text that opens it externally. onCreate binds the views, sets up
 * the progress dialog, wires the back and link taps, then calls apihowtoplay once. apihowtoplay
 * shows the dialog, posts the app key and, on a "true" status, writes the content and link fields.
 * Each handled outcome dismisses the dialog, and a failure is reported by snackbar or toast. The
 * video_link field is written by the response callback and read by the link tap listener.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Progressbar

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Howtoplay : AppCompatActivity() {
    lateinit var imgback: ImageView
    lateinit var tvjobcontent1: WebView
    lateinit var mainrelay: RelativeLayout
    var userid: String? = ""
    lateinit var pDialog: ProgressDialog
    lateinit var tvlink: TextView
    var video_link: String? = ""
    var howtoplaycontent: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_howtoplay)

        tvjobcontent1 = findViewById(R.id.tvjobcontent1) as WebView
        tvlink = findViewById(R.id.tvlink) as TextView
        mainrelay = findViewById(R.id.mainrelay) as RelativeLayout
        pDialog = Progressbar.progressDialog(this)
        // Dismissed here so that the dialog appears only between the show() in apihowtoplay and
        // the dismiss() in its callbacks.
        pDialog.dismiss()
        imgback = findViewById(R.id.imgback) as ImageView
        imgback.setOnClickListener {
            onBackPressed()
        }
        // Until the response arrives video_link is still empty, and a tap before then does nothing.
        tvlink.setOnClickListener {
            if (video_link == "") return@setOnClickListener
            // ACTION_VIEW lets the system choose an app that can open the URI, such as a browser.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(video_link))
            startActivity(intent)
        }

        apihowtoplay()


    }

    fun apihowtoplay() {
        if (APIUtility.isNetworkAvalilable(this)) {
            // Every branch of the callback below dismisses the dialog shown here.
            pDialog.show()
            val params: JsonObject = JsonObject()
            // The request body holds only the app key, as in {"app_key": <key>}.
            params.addProperty("app_key", APIUtility.apiKey)
            val call= APIUtility.getService().apihowtoplay(params)
            // enqueue runs the request off the main thread, and Retrofit on Android delivers the
            // callbacks on the main thread, so the views can be touched inside them.
            call.enqueue(object :
                Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        val responseBody: JsonObject? = response.body()
                        // The Gson object is turned into a string and parsed again with org.json
                        // so that getString and getJSONArray can be used.
                        val jsonResponce: String = responseBody!!.toString()
                        val resobj = JSONObject(jsonResponce)
                        val str_status: String = resobj.getString("status")
                        if (str_status.equals("true")) {
                            pDialog.dismiss()
                            val jArrayFor2D = resobj.getJSONArray("content")
                            val lengthOfjArrayFor2D = jArrayFor2D.length()
                            // Each element overwrites both fields and reloads the WebView, so with
                            // three entries only the third remains on screen; an empty array
                            // changes nothing and the link stays empty.
                            for (i in 0..lengthOfjArrayFor2D - 1) {
                                val jobjFor2D = jArrayFor2D.getJSONObject(i)
                                howtoplaycontent = jobjFor2D.getString("how_to_play_content")
                                video_link = jobjFor2D.getString("video_link")
                                // A null base URL means relative links in the HTML have no page to
                                // resolve against.
                                tvjobcontent1.loadDataWithBaseURL(null, howtoplaycontent!!, "text/html", "utf-8", null);
                                tvlink.text = video_link

                            }


                        } else {
                            pDialog.dismiss()
                            // On a status other than "true", the server's msg text is shown.
                            Snackbar.make(mainrelay, resobj.getString("msg"), Snackbar.LENGTH_SHORT).show()
                        }
                    } else {
                        pDialog.dismiss()
                        // A 500 gets its own message; any other unsuccessful code, such as 404,
                        // gets the generic one.
                        if (response.code() == 500) {
                            Toast.makeText(
                                this@Howtoplay,
                                "Internal server error",
                                Toast.LENGTH_SHORT
                            ).show()
                        } else {
                            Toast.makeText(
                                this@Howtoplay,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }

                // Retrofit calls this when no HTTP response was obtained, for example when the
                // network is down, or when the request or response could not be processed.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    // The throwable's message may be null; the throwable itself is shown then.
                    Toast.makeText(this@Howtoplay, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })

        } else {
            // No request was sent, so the dialog was never shown here; dismissing it keeps the
            // state consistent.
            pDialog.dismiss()
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }


}

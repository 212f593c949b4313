/*
 * Shows a list of games loaded from a server, with their rates, and opens a game screen after a
 * per-game status check. onCreate reads user values from Keystore, binds views and click handlers,
 * then enqueues two Retrofit requests. The dashboard request fills homeModel, attaches the list
 * adapter and stores the chart URL; the rates request writes text into three TextViews. Row taps
 * go through RecyclerTouchListener, which turns a touch into an adapter position that indexes
 * homeModel, and then through the status request before navigating. The dashboard and status
 * requests share pDialog: each shows it, and each branch of their callbacks dismisses it.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lorvono.rajgolden.Adapter.HomegaliAdapter
import com.lorvono.rajgolden.Model.HomeModel
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class GaliDiswarGame : AppCompatActivity() {
    lateinit var pDialog: ProgressDialog
    lateinit var rvfundhistory: RecyclerView
    lateinit var layout: RelativeLayout
    /**
     * Nullable user values stay null when Keystore.getInstance returns null, and userid is then
     * sent as the request's user_id property in that state.
     */
    var userid :String? = null
   var mobile  :String? = null
   var user_name :String? = null
   var whatappnumber :String? = null
    lateinit var tvwin: TextView
    lateinit var tvstarline: TextView
    lateinit var imgback: ImageView
    lateinit var imgdocument: ImageView
    var internalObject: JsonObject = JsonObject()
    var homeModel: ArrayList<HomeModel> = ArrayList()
    lateinit var tvsingledigit: TextView
    lateinit var tvdoublepaana: TextView
    lateinit var tvtriplepaana: TextView
    lateinit var tvsinglepaana: TextView
    /**
     * Keeps its initial value until the dashboard response sets it, so a tap on imgdocument before
     * that response passes the initial value.
     */
    var Web_chart_url = ""
    lateinit var prefs: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gali_diswar_game)

        pDialog = Progressbar.progressDialog(this)
        // Dismissed right after creation so the dialog stays hidden until a request calls show.
        pDialog.dismiss()
        val instance = Keystore.getInstance(this)
        if (instance != null) {
            userid = instance.get("user_id", null)
            mobile = instance.get("mobile", null)
            user_name = instance.get("user_name", null)
            whatappnumber = instance.get("whatappnumber", null)
        }
        layout = findViewById(R.id.layout)

        tvstarline = findViewById(R.id.tvbid)
        tvwin= findViewById(R.id.tvwin)
        imgback = findViewById(R.id.imgback)
        imgdocument = findViewById(R.id.imgdocument)
// The chart URL travels as the "id" extra to WebViewActivity.
imgdocument.setOnClickListener {
    val intent = Intent(this, WebViewActivity::class.java)
    intent.putExtra("id", Web_chart_url)
    startActivity(intent)
}


        rvfundhistory = findViewById(R.id.rvfundhistory)

        tvsingledigit = findViewById(R.id.tvsingledigit)
        tvsinglepaana = findViewById(R.id.tvsinglepaana)
        tvdoublepaana = findViewById(R.id.tvdoublepaana)
        tvtriplepaana = findViewById(R.id.tvtriplepaana)

        // Tells RecyclerView that adapter changes don't alter its own size, so it can skip some
        // layout passes.
        rvfundhistory.setHasFixedSize(true)
        rvfundhistory.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))

        rvfundhistory.addOnItemTouchListener(
            RecyclerTouchListener(
                this,
                rvfundhistory,
                object : ClickListener {
                    override fun onClick(view: View, position: Int) {
                        if (position == RecyclerView.NO_POSITION) return
                        // The same homeModel list is handed to HomegaliAdapter, so the adapter
                        // position is used directly as an index into it.
                        val model = homeModel[position]
                        // only games with msg_status "1" can be opened
                        if (model.msg_status == "1") {
                            apicheckgamesactiveinactive(model.game_id, model.game_name)
                        }
                    }
                    override fun onLongClick(view: View, position: Int) {

                    }
                })
        )
        imgback.setOnClickListener {
            onBackPressed()
        }
        // tvstarline is bound to R.id.tvbid and opens Bidhistory; WinnHistory below gets the same
        // "screen" extra.
        tvstarline.setOnClickListener {
            val intent= Intent(this, Bidhistory::class.java)
            intent.putExtra("screen","d")
            startActivity(intent)
        }
        tvwin.setOnClickListener {
            val intent= Intent(this, WinnHistory::class.java)
            intent.putExtra("screen","d")
            startActivity(intent)
        }
        // Built as a local and passed in; inside apigetdashboarddata the parameter name shadows
        // the internalObject field.
        val requestObject = JsonObject()
        requestObject.addProperty("app_key", APIUtility.apiKey)
        requestObject.addProperty("user_id", userid)

        // Both calls run asynchronously and may finish in either order; they update different
        // views, so the order doesn't matter.
        apigetdashboarddata(requestObject)
        apigalidisswargamerates()
    }
    /**
     * Fetches rates with only app_key and writes them as formatted text; unlike the other two
     * requests it never shows pDialog.
     */
    private fun apigalidisswargamerates() {
        val requestObject = JsonObject()
        requestObject.addProperty("app_key", APIUtility.apiKey)

        val call = APIUtility.getService().apigalidisswargamerates(requestObject)
        call.enqueue(object : retrofit2.Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful()) {
                    try {
                        // The body is re-serialised by Gson and parsed by org.json; a null body
                        // becomes "null", which JSONObject rejects with a JSONException that is
                        // caught below.
                        val resultObject = JSONObject(Gson().toJson(response.body()))
                            // Android's getString turns any value into text, so both a JSON
                            // boolean true and the string "true" pass this check.
                            if (resultObject.getString("status").equals("true")) {
                                val rates = resultObject.getJSONArray("game_rates")
                                // Every entry writes to the same three views, so the last entry's
                                // values are what remains; an empty array leaves the texts
                                // unchanged.
                                for (i in 0 until rates.length()) {
                                    val `object` = rates.getJSONObject(i)

                                    // For example, values "10" and "95" give "* Left Digit :-
                                    // 10 - 95".
                                    tvsingledigit.text="* Left Digit :-      " + `object`.getString("single_digit_val_1") + " - " + `object`.getString("single_digit_val_2")
                                    tvsinglepaana.text= "* Right Digit :-   " + `object`.getString("single_pana_val_1") + " - " + `object`.getString("single_pana_val_2")
                                    tvdoublepaana.text= "* Jodi Panna :- " + `object`.getString("double_pana_val_1") +" - "+ `object`.getString("double_pana_val_2")

                                }
                            } else {
                                // A missing "msg" key throws a JSONException here, which the catch
                                // below only prints.
                                val snackbar: Snackbar = Snackbar.make(
                                    layout,
                                    resultObject.getString("msg"),
                                    Snackbar.LENGTH_LONG
                                )
                                snackbar.show()
                            }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else if (response.code() === 500) {
                    pDialog.dismiss()
                    val snackbar: Snackbar =
                        Snackbar.make(layout, R.string.internalserver, Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    pDialog.dismiss()
                    val snackbar: Snackbar =
                        Snackbar.make(layout, R.string.error404, Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                val snackbar: Snackbar =
                    Snackbar.make(layout, R.string.serverError, Snackbar.LENGTH_LONG)
                snackbar.show()
                pDialog.dismiss()
            }
        })

    }
    /**
     * Loads the game list and chart URL, then builds the adapter once all entries are parsed.
     */
    private fun apigetdashboarddata(internalObject: JsonObject) {
        pDialog.show()
        val call = APIUtility.getService().apigalidisswargame(internalObject)
        call.enqueue(object : retrofit2.Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful()) {
                    try {
                        val resultObject = JSONObject(Gson().toJson(response.body()))
                        // Read before the list, so a missing chart key skips the whole list and
                        // the catch dismisses the dialog.
                        Web_chart_url = resultObject.getString("web_gali_disswar_chart_url")
                        val games = resultObject.getJSONArray("result")
                        // Entries are appended without clearing homeModel; in the shown code this
                        // runs only from onCreate, so a second call would duplicate rows.
                        for (i in 0 until games.length()) {
                            val `object` = games.getJSONObject(i)
                            Log.e("12345", "apicartupdate")
                            // If any entry lacks one of these keys, the loop stops with a
                            // JSONException; earlier entries stay in homeModel, but no adapter is
                            // attached because the lines after the loop are skipped.
                            homeModel.add(
                                HomeModel(
                                    `object`.getString("game_id"),
                                    `object`.getString("game_name"),
                                    `object`.getString("game_name_hindi"),
                                    `object`.getString("open_time"),
                                    `object`.getString("close_time"),
                                    `object`.getString("msg"),
                                    `object`.getString("msg_status"),
                                    `object`.getString("open_result"),
                                    `object`.getString("close_result"), ""
                                )
                            )

                        }

                        // Created only after the full loop, so the list appears in one step rather
                        // than row by row.
                        val starlinegameAdapter = HomegaliAdapter(this@GaliDiswarGame, homeModel)
                        rvfundhistory.adapter = starlinegameAdapter
                        pDialog.dismiss()

                    } catch (e: JSONException) {
                        pDialog.dismiss()
                        e.printStackTrace()
                    }
                } else if (response.code() === 500) {
                    pDialog.dismiss()
                    val snackbar: Snackbar =
                        Snackbar.make(layout, R.string.internalserver, Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    pDialog.dismiss()
                    val snackbar: Snackbar =
                        Snackbar.make(layout, R.string.error404, Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                val snackbar: Snackbar =
                    Snackbar.make(layout, R.string.serverError, Snackbar.LENGTH_LONG)
                snackbar.show()
                pDialog.dismiss()
            }
        })
    }

    /**
     * Detects taps and long presses on rows without consuming touches, so scrolling and child
     * views keep working.
     */
    class RecyclerTouchListener(context: Context?, recycleView: RecyclerView,
                                private val clicklistener: ClickListener?
    ) : RecyclerView.OnItemTouchListener {
        private val gestureDetector: GestureDetector
        init {
            gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                // Returning true makes gestureDetector.onTouchEvent report true on the finger-up
                // of a tap, which is what fires onClick once per tap.
                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    return true
                }

                // Long presses are reported from here, not from onInterceptTouchEvent, so this
                // finds the row under the touch itself.
                override fun onLongPress(e: MotionEvent) {
                    val child = recycleView.findChildViewUnder(e.x, e.y)
                    if (child != null && clicklistener != null) {
                        clicklistener.onLongClick(child, recycleView.getChildAdapterPosition(child))
                    }
                }
            })
        }
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            val child = rv.findChildViewUnder(e.x, e.y)
            if (child != null && clicklistener != null && gestureDetector.onTouchEvent(e)) {
                // getChildAdapterPosition can be RecyclerView.NO_POSITION (-1) for a view being
                // removed or laid out; the caller then does nothing.
                clicklistener.onClick(child, rv.getChildAdapterPosition(child))
            }
            // Returning false never takes over the gesture, so the RecyclerView keeps scrolling
            // and rows still receive the touch.
            return false
        }

        /**
         * Left empty because RecyclerView only routes events here after onInterceptTouchEvent
         * returns true, which it never does.
         */
        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    }

    /**
     * Callback used by RecyclerTouchListener; positions are adapter positions and may be
     * RecyclerView.NO_POSITION.
     */
    interface ClickListener {
        fun onClick(view: View, position: Int)
        fun onLongClick(view: View, position: Int)
    }
    /**
     * Asks the server whether the tapped game is open; only game_status "1" opens DashboardGali,
     * anything else shows the server's msg.
     */
    private fun apicheckgamesactiveinactive(game_id: String, game_name: String) {
        val requestObject = JsonObject()
        requestObject.addProperty("app_key", APIUtility.apiKey)
        requestObject.addProperty("game_id", game_id)
        pDialog.show()
        val call = APIUtility.getService().apicheckgalidisswargamestatus(requestObject)
        call.enqueue(object : retrofit2.Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful()) {
                    try {
                        val resultObject = JSONObject(Gson().toJson(response.body()))
                        // Dismissed before the branch so the dialog hides on both outcomes; a
                        // parse failure before this point is handled by the catch's dismiss.
                        pDialog.dismiss()
                        if (resultObject.getString("game_status").equals("1")) {
                            val intent = Intent(this@GaliDiswarGame, DashboardGali::class.java)
                            // The game name and id are passed as the "title" and "id" extras, the
                            // values taken from the tapped HomeModel.
                            intent.putExtra("title", game_name)
                            intent.putExtra("id", game_id)
                            startActivity(intent)
                            // Replaces the default activity transition with the fade animations
                            // for this navigation.
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                        } else {
                            val snackbar: Snackbar = Snackbar.make(
                                layout,
                                resultObject.getString("msg"),
                                Snackbar.LENGTH_LONG
                            )
                            snackbar.show()
                        }
                    } catch (e: JSONException) {
                        pDialog.dismiss()
                        e.printStackTrace()
                    }
                }  else if (response.code() === 500) {
                    pDialog.dismiss()
                    val snackbar: Snackbar =
                        Snackbar.make(layout, R.string.internalserver, Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    pDialog.dismiss()
                    val snackbar: Snackbar =
                        Snackbar.make(layout, R.string.error404, Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                val snackbar: Snackbar =
                    Snackbar.make(layout, R.string.serverError, Snackbar.LENGTH_LONG)
                snackbar.show()
                pDialog.dismiss()
            }
        })
    }
}

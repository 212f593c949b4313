/*
 * Shows the starline game list and its payout rates, and opens a game's screen only after the
 * server confirms the game is active. onCreate reads the stored user fields, binds the views and
 * then starts two independent Retrofit requests. The dashboard request fills homeModel, sets the
 * list adapter and stores the chart URL. The rates request writes the four rate lines. A row tap
 * reads homeModel by position and calls apicheckgamesactiveinactive. That call starts
 * DashboardStarline when game_status is "1". All three requests share pDialog and report errors in
 * a Snackbar on layout.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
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
import com.lorvono.rajgolden.Adapter.HomeStarAdapter
import com.lorvono.rajgolden.Model.HomeModel
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar

import java.util.ArrayList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StarlineGame : AppCompatActivity() {
    lateinit var layout: RelativeLayout
    lateinit var tvstarline:TextView
    lateinit var tvwin:TextView
    lateinit var tvsingledigit:TextView
    lateinit var tvsinglepaana:TextView
    lateinit var tvdoublepaana:TextView
    lateinit var tvtriplepaana:TextView
    lateinit var imgdocument:ImageView
    lateinit var rvfundhistory:RecyclerView
    lateinit var imgback:ImageView
    /**
     * Built in onCreate and shared by all three requests, so each response path of a request that
     * shows it also dismisses it.
     */
    var pDialog: ProgressDialog?=null
    var userid:String?=null
    var mobile:String?=null
    var user_name:String?=null
    var whatappnumber:String?=null
    var internalObject: JsonObject = JsonObject()
    /**
     * Stays empty until the dashboard response sets it, so a tap on imgdocument before then passes
     * the empty default.
     */
    var Web_chart_url: String=""
    var homeModel:ArrayList<HomeModel> = ArrayList()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_starline_game)
        pDialog = Progressbar.progressDialog (this@StarlineGame)
        // Dismissed at once; apigetdashboarddata shows it again before its request.
        pDialog!!.dismiss()

        val pref = Keystore.getInstance(this)
        // When no Keystore instance is returned, the four user fields stay null, and Gson then
        // adds user_id to the dashboard request as a JSON null.
        if (pref!=null){
            userid= pref.get("user_id", null)
            mobile= pref.get("mobile", null)
            user_name= pref.get("user_name", null)
            whatappnumber= pref.get("whatappnumber", null)
        }
        layout=findViewById(R.id.layout)
        tvstarline=findViewById(R.id.tvbid)
        tvwin=findViewById(R.id.tvwin)
        imgback=findViewById(R.id.imgback)
        rvfundhistory=findViewById(R.id.rvfundhistory)
        tvsingledigit=findViewById(R.id.tvsingledigit)
        tvsinglepaana=findViewById(R.id.tvsinglepaana)
        tvdoublepaana=findViewById(R.id.tvdoublepaana)
        tvtriplepaana=findViewById(R.id.tvtriplepaana)
        imgdocument = findViewById(R.id.imgdocument)

        imgdocument!!.setOnClickListener {

            // Web_chart_url is read when the click happens, not when the listener is set, so the
            // value from the latest dashboard response is used.
            startActivity(
                Intent(this, WebViewActivity::class.java).putExtra(
                    "id",Web_chart_url))
        }
        imgback!!.setOnClickListener {
            onBackPressed()
        }
        rvfundhistory!!.setHasFixedSize(true)
        rvfundhistory!!.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvfundhistory!!.addOnItemTouchListener(
            RecyclerTouchListener(
                this@StarlineGame,
                rvfundhistory!!,
                object :
                    ClickListener {
                    override fun onClick(view: View?, position: Int) {
                        // getChildAdapterPosition gives NO_POSITION for a row whose adapter
                        // position is not known, and indexing homeModel with it would throw.
                        if (position == RecyclerView.NO_POSITION) return
                        val model : HomeModel =homeModel[position]
                        apicheckgamesactiveinactive(model.game_id,model.game_name)

                    }

                    override fun onLongClick(view: View?, position: Int) {
                    }
                })
        )

        tvstarline!!.setOnClickListener {
            // Both history screens get the same "screen" extra of "2".
            startActivity(Intent(this, Bidhistory::class.java).putExtra("screen","2"))
        }
        tvwin!!.setOnClickListener {
            startActivity(Intent(this, WinnHistory::class.java).putExtra("screen","2"))
        }
        // This local shadows the field of the same name, and only the local is sent.
        val internalObject = JsonObject()
        internalObject.addProperty("app_key", APIUtility.apiKey)
        internalObject.addProperty("user_id", userid)
        // The two requests run concurrently and may finish in either order. They write different
        // views, so their order does not matter.
        apigetdashboarddata(internalObject)

        apistarlinegamerates()
    }

    /**
     * Sends only app_key and writes the four rate TextViews from the game_rates array.
     */
    private fun apistarlinegamerates(){
        val internalObject = JsonObject()
        internalObject.addProperty("app_key", APIUtility.apiKey)
        APIUtility.service.apistarlinegamerates(internalObject).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                val snackbar = Snackbar.make(layout!!, R.string.serverError, Snackbar.LENGTH_LONG)
                snackbar.show()
                pDialog!!.dismiss()
            }
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    try {

                        val responseObject = JSONObject(Gson().toJson(response.body()))
                            // status is compared as the string "true", so a boolean true in the
                            // body, which getString turns into "true", also passes.
                            if (responseObject.getString("status")=="true"){
                                val rates:JSONArray = responseObject.getJSONArray("game_rates")
                                val count = rates.length()
                                // Every entry rewrites the same four views, so with two entries
                                // the second one's values are shown. An empty array leaves the
                                // texts unchanged.
                                for (i in 0 until count) {
                                    val objects: JSONObject = rates.getJSONObject(i)
                                    // With single_digit_val_1 = "10" and single_digit_val_2 =
                                    // "95", this line reads "* Single Digit :-      10 - 95". The
                                    // differing runs of spaces are part of the displayed text.
                                    tvsingledigit!!.text = "* Single Digit :-      "+objects.getString("single_digit_val_1") +" - "+objects.getString("single_digit_val_2")
                                    tvsinglepaana!!.text = "* Single Panna :-   "+objects.getString("single_pana_val_1") +" - "+objects.getString("single_pana_val_2")
                                    tvdoublepaana!!.text = "* Double Panna :- "+objects.getString("double_pana_val_1") +" - "+objects.getString("double_pana_val_2")
                                    tvtriplepaana!!.text = "* Triple Panna :-     "+objects.getString("tripple_pana_val_1") +" - "+objects.getString("tripple_pana_val_2")
                                }
                            }else{
                                val snackbar =
                                    Snackbar.make(layout!!, responseObject.getString("msg"), Snackbar.LENGTH_LONG)
                                snackbar.show()
                            }


                    } catch (e: JSONException) {
                        // A missing key only prints the trace, with no Snackbar, and views already
                        // written keep their new text.
                        e.printStackTrace()
                    }
                } else if (response.code() == 500) {
                    pDialog!!.dismiss()
                    val snackbar =
                        Snackbar.make(layout, R.string.internalserver, Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    pDialog!!.dismiss()
                    val snackbar =
                        Snackbar.make(layout, R.string.error404, Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
            }
        })
    }

    /**
     * Shows the dialog, then builds the game list and chart URL from the starline dashboard
     * response.
     */
    private fun apigetdashboarddata(internalObject: JsonObject) {
        pDialog!!.show()
        APIUtility.service.apistarlinegame(internalObject).enqueue(object : Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                val snackbar = Snackbar.make(layout!!, R.string.serverError, Snackbar.LENGTH_LONG)
                snackbar.show()
                pDialog!!.dismiss()
            }
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    try {


                        // The Gson body is serialised back to text and reparsed with org.json. A
                        // null body becomes "null", which cannot be parsed as an object and falls
                        // into the catch below.
                        val responseObject = JSONObject(Gson().toJson(response.body()))
                        // Read before the list, so a missing chart URL skips the whole list.
                        Web_chart_url = responseObject.getString("web_starline_chart_url")
                        val result: JSONArray =responseObject.getJSONArray("result")
                        val   count = result.length()
                        for (i in 0 until count) {
                            val objects: JSONObject = result.getJSONObject(i)
                            // A missing key in any item throws out of the loop. Rows added before
                            // it stay in homeModel, but no adapter is set.
                            homeModel.add(HomeModel(objects.getString("game_id"),objects.getString("game_name"),objects.getString("game_name_hindi"),objects.getString("open_time"),objects.getString("close_time"),objects.getString("msg"),objects.getString("msg_status"),objects.getString("open_result"),objects.getString("close_result"),""))
                        }
                        val adapter = HomeStarAdapter(this@StarlineGame,  homeModel)
                        rvfundhistory!!.adapter = adapter
                        pDialog!!.dismiss()

                    } catch (e: JSONException) {
                        // Without this dismiss, a malformed body would leave the dialog up.
                        pDialog!!.dismiss()
                        e.printStackTrace()
                    }
                } else if (response.code() == 500) {
                    pDialog!!.dismiss()
                    val snackbar =
                        Snackbar.make(layout, R.string.internalserver, Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    pDialog!!.dismiss()
                    val snackbar =
                        Snackbar.make(layout, R.string.error404, Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
            }
        })
    }

    // Turns taps and long presses on list rows into ClickListener calls.
    class RecyclerTouchListener(
        context: Context?,
        recycleView: RecyclerView,
        private val clicklistener: ClickListener?
    ) :
        RecyclerView.OnItemTouchListener {
        private val gestureDetector: GestureDetector
        init {
            gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
                    // Returning true makes onTouchEvent report true only for the up event of a
                    // completed tap, which is what triggers onClick below.
                    override fun onSingleTapUp(e: MotionEvent): Boolean {
                        return true
                    }

                    // Called by the detector's own timer rather than through
                    // onInterceptTouchEvent's result. The position passed can be NO_POSITION, and
                    // StarlineGame's handler ignores it.
                    override fun onLongPress(e: MotionEvent) {
                        val child = recycleView.findChildViewUnder(e.x, e.y)
                        if (child != null && clicklistener != null) {
                            clicklistener.onLongClick(child, recycleView.getChildAdapterPosition(child))
                        }
                    }
                })
        }
        /**
         * Every touch event is fed to the detector here. Returning false means the RecyclerView
         * still scrolls and its rows still receive the events.
         */
        override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
            val child = rv.findChildViewUnder(e.x, e.y)
            if (child != null && clicklistener != null && gestureDetector.onTouchEvent(e)) {
                clicklistener.onClick(child, rv.getChildAdapterPosition(child))
            }
            return false
        }
        override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}
        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}

    }
    /**
     * iconid is sent as game_id, and on success both it and title are passed on to
     * DashboardStarline.
     */
    private fun apicheckgamesactiveinactive(iconid: String,title: String) {
        val internalObject = JsonObject()
        internalObject.addProperty("app_key", APIUtility.apiKey)
        internalObject.addProperty("game_id", iconid)
        pDialog!!.show()
        APIUtility.service.apicheckstarlinegamestatus(internalObject).enqueue(object :
            Callback<JsonObject> {
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                val snackbar = Snackbar.make(layout!!, R.string.serverError, Snackbar.LENGTH_LONG)
                snackbar.show()
                pDialog!!.dismiss()
            }

            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful) {
                    try {
                        val responseObject = JSONObject(Gson().toJson(response.body()))
                        // Dismissed before the status check, so the dialog closes whether or not
                        // the game opens.
                        pDialog!!.dismiss()
                        // Only the string "1" opens the game. Any other value shows the server's
                        // msg instead.
                        if (responseObject.getString("game_status") == "1") {
                            startActivity(
                                Intent(this@StarlineGame, DashboardStarline::class.java).putExtra(
                                    "title",title).putExtra("id",iconid))

                            // Must follow startActivity so that the fade applies to this
                            // transition.
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                        } else {
                            val snackbar = Snackbar.make(layout!!, responseObject.getString("msg"), Snackbar.LENGTH_LONG)
                            snackbar.show()
                        }
                    } catch (e: JSONException) {
                        pDialog!!.dismiss()
                        e.printStackTrace()
                    }
                } else if (response.code() == 500) {
                    pDialog!!.dismiss()
                    val snackbar =
                        Snackbar.make(layout, R.string.internalserver, Snackbar.LENGTH_LONG)
                    snackbar.show()
                } else {
                    pDialog!!.dismiss()
                    val snackbar =
                        Snackbar.make(layout, R.string.error404, Snackbar.LENGTH_LONG)
                    snackbar.show()
                }
            }
        })
    }
    /**
     * Both methods can receive NO_POSITION, so implementations must check it before using the
     * position as an index.
     */
    interface ClickListener {
        fun onClick(view: View?, position: Int)
        fun onLongClick(view: View?, position: Int)
    }
}

/*
 * Shows one user's winning-history entries between two chosen dates, fetched from one of three
 * endpoints picked by the "screen" intent extra. onCreate binds the views, puts today's date in
 * both date fields as yyyy-MM-dd and reads the user id from Keystore. It then runs the same
 * endpoint dispatch three ways: once at startup, from the next button and from pull-to-refresh.
 * Two parallel dialog methods rewrite the from and to date fields, and each fetch method reads
 * those fields only when it builds its request. Every fetch clears the shared bidHistoryModel list
 * and, on a true status, refills it and attaches a new adapter over it.
 */
package com.lorvono.rajgolden

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.lorvono.rajgolden.Adapter.WinningHistoryAdapter
import com.lorvono.rajgolden.Model.WinningHistoryModel
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.StringTokenizer

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class WinnHistory : AppCompatActivity() {

    /**
     * Anchor view for the Snackbars that show a false-status message or the no-internet notice.
     */
    lateinit var mainrelay: RelativeLayout
    /**
     * Endpoint selector from the intent: "2" and "d" pick their own fetch methods, "3" and "4"
     * fetch nothing, and any other value, null included, falls to apiwininghistorydata.
     */
    var screen: String? = null
    lateinit var rvfundhistory: RecyclerView
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    lateinit var pDialog: ProgressDialog
    /**
     * Sent as user_id in every request; it keeps "" only when Keystore.getInstance returns null,
     * otherwise it takes whatever get returns for "user_id".
     */
    var userid: String? = ""
    /**
     * One list shared by all three fetch methods and by every adapter they create, so clearing it
     * and notifying the current adapter empties the visible rows.
     */
    val bidHistoryModel : ArrayList<WinningHistoryModel> = ArrayList()
    lateinit var imgback:ImageView

    /**
     * From-date text, sent unchanged as date_from; edtdob1 below is the to-date, sent as date_to.
     */
    lateinit var edtdob:TextView
    lateinit var edtdob1:TextView
    lateinit var btnnext:AppCompatButton
    lateinit var datePicker: DatePicker
    lateinit var btndatepicker: Button
    /**
     * year, month and day are scratch values shared by both picker methods; month holds the
     * 1-based month parsed from the text, not the picker's 0-based index.
     */
    var day: Int = 0
    var month: Int = 0
    var year: Int = 0
    lateinit var listDialog: Dialog

    lateinit var datePicker1: DatePicker
    lateinit var btndatepicker1: Button
    lateinit var listDialog1: Dialog
    lateinit var tvdata: ImageView
    var back: String? = ""
    /**
     * Setup order matters: the views, userid and pDialog must exist before the dispatch at the
     * end, because each fetch method reads them at once.
     */
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_winninghistory)
        imgback = findViewById(R.id.imgback)
        imgback.setOnClickListener { onBackPressed() }

        tvdata = findViewById(R.id.tvdata)
        mainrelay = findViewById(R.id.mainrelay)
        rvfundhistory = findViewById(R.id.rvfundhistory)
        edtdob = findViewById(R.id.edtdob)
        edtdob1 = findViewById(R.id.edtdob1)
        btnnext = findViewById(R.id.btnnext)
        rvfundhistory.setHasFixedSize(true)
        rvfundhistory.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val currentTime = Calendar.getInstance().time
        // For example, a current date of 5 March 2024 gives "2024-03-05", zero-padded, in both
        // fields.
        val mydate = SimpleDateFormat("yyyy-MM-dd").format(currentTime)
        edtdob.text = mydate
        edtdob1.text = mydate
        edtdob.setOnClickListener { datepicker() }
        edtdob1.setOnClickListener { datepicker1() }
        var pref = Keystore.getInstance(this)
        if(pref!=null) {
            userid = pref.get("user_id",null)
        }
        // The shared progress dialog is built once and dismissed so it starts hidden; the fetch
        // methods then show and dismiss this same instance.
        pDialog=Progressbar.progressDialog(this)
        pDialog.dismiss()
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        // The spinner starts off; each fetch turns it off again in its result handlers, so a
        // pull-to-refresh spinner stops when the request ends.
        mSwipeRefreshLayout.isRefreshing = false
        screen = intent.getStringExtra("screen")

        // Re-fetches with whatever dates the two fields hold now, using the same screen dispatch
        // as startup.
        btnnext.setOnClickListener {
            if (screen == "3" || screen == "4") {

            } else if (screen == "2") {
                bidHistoryModel.clear()
                apistarlinewininghistorydata()
            } else if (screen == "d") {
                bidHistoryModel.clear()
                apigalidisswarwininghistorydata()
            }else {
                bidHistoryModel.clear()
                apiwininghistorydata()
            }
        }


        // The spinner is set on first; for "3" and "4" it is cleared at once because no request
        // follows to clear it.
        mSwipeRefreshLayout.setOnRefreshListener {
            mSwipeRefreshLayout.isRefreshing = true
            if (screen == "3" || screen == "4") {
                mSwipeRefreshLayout.isRefreshing = false
            } else if (screen == "2") {
                bidHistoryModel.clear()
                apistarlinewininghistorydata()
            }
            else if (screen == "d") {
                bidHistoryModel.clear()
                apigalidisswarwininghistorydata()
            }
            else {
                bidHistoryModel.clear()
                apiwininghistorydata()
            }
        }

        // The first load runs once the date fields hold today's date, so the first request covers
        // a single day. As in the button and refresh handlers, "3" and "4" fetch nothing.
        if (screen == "3" || screen == "4") {
        } else if (screen == "2") {
            bidHistoryModel.clear()
            apistarlinewininghistorydata()
        }else if (screen == "d") {
            bidHistoryModel.clear()
            apigalidisswarwininghistorydata()
        } else {
            bidHistoryModel.clear()
            apiwininghistorydata()
        }
    }

    /**
     * Builds a new dialog on every tap, so listDialog, datePicker and btndatepicker always point
     * at the dialog most recently opened for the from-date.
     */
    private fun datepicker() {

        listDialog = Dialog(this)
        listDialog.setTitle("")
        val inflater = this
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val promptView = inflater.inflate(R.layout.datepickerdailog, null, false)
        // requestWindowFeature must run before setContentView further down, or the platform
        // throws; the transparent window background lets the roundalert drawable on the inflated
        // view form the visible shape.
        listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        listDialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        promptView.background = this.resources.getDrawable(R.drawable.roundalert)


        datePicker = promptView.findViewById<View>(R.id.datePicker1) as DatePicker
        btndatepicker = promptView.findViewById<View>(R.id.btndatepicker) as Button

        // An empty field falls back to a fixed default date instead of parsing.
        if (edtdob!!.text.toString().length == 0 || edtdob!!.text.toString() == "") {

            datePicker!!.updateDate(2004, 5, 22)
        } else {

            // The text must be three dash-separated integers: "2024-03-05" gives year 2024, month
            // 3 and day 5, and updateDate then gets (2024, 2, 5). Text of any other shape makes
            // nextToken or parseInt throw.
            val tokens = StringTokenizer(edtdob!!.text.toString(), "-")
            year = Integer.parseInt(tokens.nextToken())
            month = Integer.parseInt(tokens.nextToken())
            day = Integer.parseInt(tokens.nextToken())


            datePicker!!.updateDate(year, month - 1, day)
        }
        // Caps the picker at the present moment, so a date after today can't be chosen.
        datePicker!!.setMaxDate(System.currentTimeMillis())

        // Written text is not zero-padded: choosing 5 March 2024 stores "2024-3-5", which differs
        // from the padded form set in onCreate but still parses back on the next open.
        btndatepicker!!.setOnClickListener(View.OnClickListener {
            // +1 because DatePicker months are zero-based
            edtdob!!.text = datePicker!!.year.toString() + "-" + (datePicker!!.month + 1) + "-" + datePicker!!.dayOfMonth

            listDialog.dismiss()

        })


        listDialog.setContentView(promptView)
        // Tapping outside or pressing back closes the dialog without touching the field.
        listDialog.setCancelable(true)

        listDialog.show()
    }


    /**
     * Same flow as datepicker for the to-date field, with its own dialog, picker and button fields
     * but the same shared year, month and day values.
     */
    private fun datepicker1() {

        listDialog1 = Dialog(this)
        listDialog1.setTitle("")
        val inflater = this
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val promptView = inflater.inflate(R.layout.datepickerdailog, null, false)
        listDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE)
        listDialog1.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        promptView.background = this.resources.getDrawable(R.drawable.roundalert)


        datePicker1 = promptView.findViewById<View>(R.id.datePicker1) as DatePicker
        btndatepicker1 = promptView.findViewById<View>(R.id.btndatepicker) as Button

        // Same empty-text fallback as the from-date picker.
        if (edtdob1!!.text.toString().length == 0 || edtdob1!!.text.toString() == "") {

            datePicker1!!.updateDate(2004, 5, 22)
        } else {

            // Same three-part parse as the from-date, applied to edtdob1's text.
            val tokens = StringTokenizer(edtdob1!!.text.toString(), "-")
            year = Integer.parseInt(tokens.nextToken())
            month = Integer.parseInt(tokens.nextToken())
            day = Integer.parseInt(tokens.nextToken())


            datePicker1!!.updateDate(year, month - 1, day)
        }
        datePicker1!!.setMaxDate(System.currentTimeMillis())

        btndatepicker1!!.setOnClickListener(View.OnClickListener {
            // +1 because DatePicker months are zero-based
            edtdob1!!.text = datePicker1!!.year.toString() + "-" + (datePicker1!!.month + 1) + "-" + datePicker1!!.dayOfMonth

            listDialog1.dismiss()

        })


        listDialog1.setContentView(promptView)
        listDialog1.setCancelable(true)

        listDialog1.show()
    }
    /**
     * Default endpoint fetch: it clears the list, checks the network, posts the two dates, and
     * rebuilds the list from win_data when status is "true".
     */
    fun apiwininghistorydata() {
        // Clearing and notifying before the request means old rows vanish even if the call later
        // fails; the safe call skips the notify when no adapter has been attached yet.
        bidHistoryModel.clear()
        rvfundhistory.adapter?.notifyDataSetChanged()
        if (APIUtility.isNetworkAvalilable(this)) {
            // Shown only on the network path; each branch of the callback below dismisses it
            // again.
            pDialog.show()
            val jsonObject = JsonObject()
            // Request body fields: app key, user id and the raw text of both date fields, in
            // whatever format they currently hold.
            jsonObject.addProperty("app_key", APIUtility.getApiKey())
            jsonObject.addProperty("user_id", userid)
            jsonObject.addProperty("date_from", edtdob.text.toString())
            jsonObject.addProperty("date_to", edtdob1.text.toString())

            // enqueue runs the call off the main thread, and Retrofit on Android delivers these
            // callbacks on the main thread, so they touch views directly.
            APIUtility.getService().apiwininghistorydata(jsonObject).enqueue(object : Callback<JsonObject>{
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        // The Gson body is converted to an org.json object through its string
                        // form; the spinner and progress dialog are cleared only after this line.
                        val jsonObject = JSONObject(response.body()!!.toString())
                        mSwipeRefreshLayout.isRefreshing = false
                        pDialog.dismiss()

                        // status is compared as the string "true", so a JSON boolean true also
                        // matches through getString, but any other value goes to the else branch.
                        if (jsonObject.getString("status") == "true") {
                            tvdata.visibility = View.GONE
                            // Each win_data element must carry all six keys; getString throws
                            // JSONException on a missing one, which stops the loop midway.
                            val jsonArray = jsonObject.getJSONArray("win_data")
                            for (i in 0 until jsonArray.length()) {
                                val jsonObject1 = jsonArray.getJSONObject(i)
                                bidHistoryModel.add(WinningHistoryModel(jsonObject1.getString("amount"), jsonObject1.getString("transaction_type"), jsonObject1.getString("transaction_note"), jsonObject1.getString("amount_status"), jsonObject1.getString("tx_request_number"), jsonObject1.getString("wining_date")))
                            }

                            // A new adapter is attached on every success, wrapping the same shared
                            // list that was just refilled.
                            val walletHistoryAdapter = WinningHistoryAdapter(this@WinnHistory, bidHistoryModel)
                            rvfundhistory.adapter = walletHistoryAdapter
                            walletHistoryAdapter.setItemClickListener(object :WinningHistoryAdapter.ItemClickListener{
                                override fun onItemClick(view: View, wining_date: String) {

                                }
                            })
                        } else {
                            // A false status shows the empty-state view and the server's msg; the
                            // list was already cleared and the adapter told, so no old rows remain.
                            tvdata.visibility = View.VISIBLE
                            rvfundhistory.adapter?.notifyDataSetChanged()
                            Snackbar.make(mainrelay, jsonObject.getString("msg"), Snackbar.LENGTH_SHORT).show()

                        }
                    } else {
                        pDialog.dismiss()
                        mSwipeRefreshLayout.isRefreshing = false
                        // HTTP 500 gets its own message; every other non-2xx code shares the
                        // generic one.
                        if (response.code() == 500)
                            Toast.makeText(this@WinnHistory, "Internal server error", Toast.LENGTH_SHORT).show()
                        else
                            Toast.makeText(this@WinnHistory, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    mSwipeRefreshLayout.isRefreshing = false
                    // Network or parsing failures in the call show the throwable's message, or the
                    // throwable itself when it has none.
                    Toast.makeText(this@WinnHistory, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // No request was made, so this dismiss and spinner reset only undo a pull-to-refresh
            // or an earlier state.
            pDialog.dismiss()
            mSwipeRefreshLayout.isRefreshing = false
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()

        }
    }

    /**
     * Identical to apiwininghistorydata except that it calls the apistarlinewininghistorydata
     * service method; it uses the same body keys, the same win_data parsing and the same error
     * handling.
     */
    fun apistarlinewininghistorydata() {
        // Same clear-and-notify step as the default fetch, so stale rows disappear before the
        // request.
        bidHistoryModel.clear()
        rvfundhistory.adapter?.notifyDataSetChanged()
        if (APIUtility.isNetworkAvalilable(this)) {
            pDialog.show()
            val jsonObject = JsonObject()
            jsonObject.addProperty("app_key", APIUtility.getApiKey())
            jsonObject.addProperty("user_id", userid)
            jsonObject.addProperty("date_from", edtdob.text.toString())
            jsonObject.addProperty("date_to", edtdob1.text.toString())

            APIUtility.getService().apistarlinewininghistorydata(jsonObject).enqueue(object : Callback<JsonObject>{
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        // Same string-based conversion of the response body, done before the
                        // dialog and spinner are cleared.
                        val jsonObject = JSONObject(response.body()!!.toString())
                        mSwipeRefreshLayout.isRefreshing = false
                        pDialog.dismiss()

                        // Same string comparison on status as the default fetch.
                        if (jsonObject.getString("status") == "true") {
                            tvdata.visibility = View.GONE
                            val jsonArray = jsonObject.getJSONArray("win_data")
                            for (i in 0 until jsonArray.length()) {
                                val jsonObject1 = jsonArray.getJSONObject(i)
                                bidHistoryModel.add(WinningHistoryModel(jsonObject1.getString("amount"), jsonObject1.getString("transaction_type"), jsonObject1.getString("transaction_note"), jsonObject1.getString("amount_status"), jsonObject1.getString("tx_request_number"), jsonObject1.getString("wining_date")))
                            }

                            val walletHistoryAdapter = WinningHistoryAdapter(this@WinnHistory, bidHistoryModel)
                            rvfundhistory.adapter = walletHistoryAdapter
                            walletHistoryAdapter.setItemClickListener(object :WinningHistoryAdapter.ItemClickListener{
                                override fun onItemClick(view: View, wining_date: String) {

                                }
                            })
                        } else {
                            // The list was already cleared before the request, so notifying here
                            // leaves the adapter empty behind the empty-state view.
                            tvdata.visibility = View.VISIBLE
                            rvfundhistory.adapter?.notifyDataSetChanged()
                            Snackbar.make(mainrelay, jsonObject.getString("msg"), Snackbar.LENGTH_SHORT).show()

                        }
                    } else {
                        pDialog.dismiss()
                        mSwipeRefreshLayout.isRefreshing = false
                        if (response.code() == 500)
                            Toast.makeText(this@WinnHistory, "Internal server error", Toast.LENGTH_SHORT).show()
                        else
                            Toast.makeText(this@WinnHistory, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                    }
                }

                // Network and conversion failures clear the dialog and spinner and show the
                // throwable's message.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    mSwipeRefreshLayout.isRefreshing = false
                    Toast.makeText(this@WinnHistory, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // Same offline handling as the default fetch.
            pDialog.dismiss()
            mSwipeRefreshLayout.isRefreshing = false
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()

        }
    }

    /**
     * Identical to the other two fetch methods except that it calls the
     * apigalidisswarwininghistorydata service method; it reads the same date fields and refills
     * the same shared list.
     */
    fun apigalidisswarwininghistorydata() {
        // Same clear-and-notify step as the other fetch methods.
        bidHistoryModel.clear()
        rvfundhistory.adapter?.notifyDataSetChanged()
        if (APIUtility.isNetworkAvalilable(this)) {
            pDialog.show()
            val jsonObject = JsonObject()
            jsonObject.addProperty("app_key", APIUtility.getApiKey())
            jsonObject.addProperty("user_id", userid)
            jsonObject.addProperty("date_from", edtdob.text.toString())
            jsonObject.addProperty("date_to", edtdob1.text.toString())

            APIUtility.getService().apigalidisswarwininghistorydata(jsonObject).enqueue(object : Callback<JsonObject>{
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful) {
                        val jsonObject = JSONObject(response.body()!!.toString())
                        mSwipeRefreshLayout.isRefreshing = false
                        pDialog.dismiss()

                        // Same string comparison on status as the other fetch methods.
                        if (jsonObject.getString("status") == "true") {
                            tvdata.visibility = View.GONE
                            val jsonArray = jsonObject.getJSONArray("win_data")
                            for (i in 0 until jsonArray.length()) {
                                val jsonObject1 = jsonArray.getJSONObject(i)
                                bidHistoryModel.add(WinningHistoryModel(jsonObject1.getString("amount"), jsonObject1.getString("transaction_type"), jsonObject1.getString("transaction_note"), jsonObject1.getString("amount_status"), jsonObject1.getString("tx_request_number"), jsonObject1.getString("wining_date")))
                            }

                            // As in the other fetch methods, the adapter wraps the shared list
                            // that was just refilled.
                            val walletHistoryAdapter = WinningHistoryAdapter(this@WinnHistory, bidHistoryModel)
                            rvfundhistory.adapter = walletHistoryAdapter
                            walletHistoryAdapter.setItemClickListener(object :WinningHistoryAdapter.ItemClickListener{
                                override fun onItemClick(view: View, wining_date: String) {

                                }
                            })
                        } else {
                            // Same empty-state handling as the other fetch methods.
                            tvdata.visibility = View.VISIBLE
                            rvfundhistory.adapter?.notifyDataSetChanged()
                            Snackbar.make(mainrelay, jsonObject.getString("msg"), Snackbar.LENGTH_SHORT).show()

                        }
                    } else {
                        pDialog.dismiss()
                        mSwipeRefreshLayout.isRefreshing = false
                        // Same 500-versus-other split as the other fetch methods.
                        if (response.code() == 500)
                            Toast.makeText(this@WinnHistory, "Internal server error", Toast.LENGTH_SHORT).show()
                        else
                            Toast.makeText(this@WinnHistory, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                    }
                }

                // Same failure handling as the other fetch methods.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    mSwipeRefreshLayout.isRefreshing = false
                    Toast.makeText(this@WinnHistory, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            // Same offline handling as the other fetch methods.
            pDialog.dismiss()
            mSwipeRefreshLayout.isRefreshing = false
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()

        }
    }
}

/*
 * Shows a user's bids between two dates in a list, fetched from one of three server calls chosen
 * by the "screen" intent extra. Both date fields start at today's date; tapping either one opens a
 * date-picker dialog that writes the chosen date back into that field. The button, the
 * swipe-to-refresh gesture and the first load in onCreate all branch the same way on screen: "2"
 * and "d" each have their own call, "3" and "4" fetch nothing, and any other value, null included,
 * uses the general call. Each fetch empties the shared list and posts the stored user id with the
 * two field texts. On success it fills the list from the response's bid_data array and sets a new
 * adapter; on an HTTP error, a network failure or no connection it hides the progress dialog and
 * spinner and shows a message.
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
import com.lorvono.rajgolden.Adapter.BidHistoryAdapter
import com.lorvono.rajgolden.Model.BidHistoryModel
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.StringTokenizer

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Bidhistory : AppCompatActivity() {

    /**
     * Vertical list of bids; its adapter is replaced after each successful load.
     */
    lateinit var rvfundhistory: RecyclerView
    /**
     * Stays "" when Keystore.getInstance returns null; otherwise it holds the value read under
     * "user_id", which every request sends as its user_id.
     */
    var userid: String? = ""
    /**
     * One list instance for the whole activity: every fetch clears it and refills it, and each
     * adapter wraps this same list. Clearing it and then notifying the current adapter is what
     * empties the rows on screen.
     */
    val bidHistoryModel = ArrayList<BidHistoryModel>()

    lateinit var imgback: ImageView
    var back: String? = ""
    /**
     * Each tap on the start field builds a new Dialog and assigns it here, so this always refers
     * to the most recent start-date dialog.
     */
    lateinit var listDialog: Dialog
    lateinit var listDialog1: Dialog

    /**
     * Shown only while a request is in flight; dismissed on each response, failure or missing
     * connection.
     */
    lateinit var pDialog: ProgressDialog
    /**
     * Start of the range, sent as bid_from. It holds "yyyy-MM-dd" at first, but the picker writes
     * it without zero padding, e.g. "2024-3-7".
     */
    lateinit var edtdob: TextView
    /**
     * End of the range, sent as bid_to, in the same format as edtdob.
     */
    lateinit var edtdob1: TextView
    /**
     * year, month and day are scratch values shared by both pickers; month holds the 1-based
     * number parsed from the field text.
     */
    var year = 0
    var month = 0
    var day = 0
    lateinit var datePicker: DatePicker
    lateinit var datePicker1: DatePicker
    lateinit var btndatepicker: Button
    lateinit var btndatepicker1: Button
    lateinit var mainrelay: RelativeLayout

    /**
     * Despite its name this is an image, made visible when the server's status is not "true" and
     * hidden when rows arrive.
     */
    lateinit var tvdata: ImageView

    /**
     * Read from the "screen" extra in onCreate; it picks which endpoint the button, the refresh
     * gesture and the first load use. A missing extra leaves it null, and null falls through to
     * the general call.
     */
    var screen: String? = null

    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout

    lateinit var btnnext: AppCompatButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bidhistory)

        // The back arrow uses the same path as the system back key.
        imgback = findViewById(R.id.imgback)
        imgback.setOnClickListener {
            onBackPressed()
        }
        tvdata = findViewById(R.id.tvdata)
        mainrelay = findViewById(R.id.mainrelay)
        edtdob = findViewById(R.id.edtdob)
        edtdob1 = findViewById(R.id.edtdob1)
        btnnext = findViewById(R.id.btnnext)

        rvfundhistory = findViewById(R.id.rvfundhistory)
        rvfundhistory.setHasFixedSize(true)
        // Fixed-size vertical list; rows come only from the adapter set after a successful fetch.
        rvfundhistory.layoutManager = LinearLayoutManager(this@Bidhistory, LinearLayoutManager.VERTICAL, false)


        // Today's date as yyyy-MM-dd, e.g. "2024-03-07", so both fields start with a one-day range
        // ending today.
        val date: Date = Calendar.getInstance().time
        val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        val currentDate = dateFormat.format(date)
        edtdob.text = currentDate
        edtdob1.text = currentDate

        edtdob.setOnClickListener {
            datepicker()
        }
        edtdob1.setOnClickListener {
            datepicker1()
        }

        // userid must be set before any fetch below reads it into the request.
        val keyStore = Keystore.getInstance(this)
        if (keyStore != null) {
            userid = keyStore["user_id", null]
        }
        // The dialog is created and dismissed at once so that pDialog is initialised before the
        // first fetch calls show() or dismiss() on it.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()

        // The refresh layout must also be assigned before the first load, since every fetch path
        // sets isRefreshing.
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh)

        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        mSwipeRefreshLayout.isRefreshing = false

        // Read before the listeners and the first load, because all three branch on it.
        screen = intent.getStringExtra("screen")

        // The button reloads with the dates currently in the two fields. It does not clear the
        // list itself, but each fetch method clears it first, so the result matches a refresh.
        btnnext.setOnClickListener {
            if (screen.equals("3") ||screen.equals( "4")){

            }
            else if (screen.equals("2")){
                apistarlinebidhistorydata()
            }
            else if (screen.equals("d")){
                apigalidisswarbidhistorydata()
            }
            else{
                apibidhistorydata()
            }
        }

        // implement setOnRefreshListener event on SwipeRefreshLayout
        mSwipeRefreshLayout.setOnRefreshListener {
            // The spinner stays on until the chosen fetch reaches a response, a failure or the
            // no-connection branch, all of which set it back to false.
            mSwipeRefreshLayout.isRefreshing = true
            // Same branching as the button and the initial load. For screens "3" and "4" nothing
            // is fetched, so the refresh spinner set just above is turned off again.
            if (screen.equals("3") ||screen.equals( "4")){
                mSwipeRefreshLayout.isRefreshing = false
            }
            else if (screen.equals("2")){

                // The fetch method clears the list again; clearing here has no further effect.
                bidHistoryModel.clear()
                apistarlinebidhistorydata()

            }
            else if (screen.equals("d")){
                bidHistoryModel.clear()
                apigalidisswarbidhistorydata()
            }
            else{
                bidHistoryModel.clear()
                apibidhistorydata()
            }
        }

        // initial load of the bid history for this screen

        if (screen.equals("3") ||screen.equals( "4")){

        }
        else if (screen.equals("2")){

            // For the first load the date fields still hold today's date, so the first request
            // covers today only.
            bidHistoryModel.clear()
            apistarlinebidhistorydata()

        }
        else if (screen.equals("d")){
            bidHistoryModel.clear()
            apigalidisswarbidhistorydata()
        }
        else{
            bidHistoryModel.clear()
            apibidhistorydata()
        }
    }

    /**
     * Opens the start-date dialog. The picker is seeded from edtdob's text by splitting it on "-":
     * "2024-03-07" gives 2024, 3 and 7, and updateDate gets month 3 - 1 = 2 because DatePicker
     * months start at 0. Empty text seeds a fixed default date instead. Text that is not three
     * numbers separated by "-" makes nextToken or toInt throw.
     */
    private fun datepicker() {
        listDialog = Dialog(this)
        listDialog.setTitle("")
        val inflater = this@Bidhistory
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The layout is inflated with no parent and attached only through setContentView further
        // down.
        val v = inflater.inflate(R.layout.datepickerdailog, null, false)
        // The title feature has to be requested before setContentView is called.
        listDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        listDialog!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        v.background = (resources.getDrawable(R.drawable.roundalert))
        datePicker = v.findViewById(R.id.datePicker1)
        btndatepicker = v.findViewById(R.id.btndatepicker)
        // Both tests check the same thing: the field has no text.
        if (edtdob.text.toString().isEmpty() || edtdob.text.toString() == "") {
            datePicker.updateDate(2004, 5, 22)
        } else {
            val strdt = edtdob.text.toString()
            val tokenizer = StringTokenizer(strdt, "-")
            year = tokenizer.nextToken().toInt()
            month = tokenizer.nextToken().toInt()
            day = tokenizer.nextToken().toInt()
            datePicker.updateDate(year, month - 1, day)
        }

        // Set after the seed date, this caps the picker at the current moment, so no future date
        // can be chosen for either end of the range.
        datePicker.maxDate = System.currentTimeMillis()
        // Writes year, 1-based month and day joined by "-" with no padding: 7 March 2024 becomes
        // "2024-3-7". The seeding code above parses this format again on the next tap, and the
        // next fetch sends it as is.
        btndatepicker.setOnClickListener {
            val sb = StringBuilder().append(datePicker.year).append("-")
                .append(datePicker.month + 1).append("-").append(datePicker.dayOfMonth).toString()
            edtdob.setText(sb)
            listDialog.dismiss()
        }
        listDialog!!.setContentView(v)
        listDialog!!.setCancelable(true)
        listDialog!!.show()
    }

    /**
     * Same dialog for the end date: it uses the same layout, reads and writes edtdob1, and
     * overwrites the shared year, month and day fields.
     */
    private fun datepicker1() {
        listDialog1 = Dialog(this)
        listDialog1.setTitle("")
        val inflater = this@Bidhistory
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val v = inflater.inflate(R.layout.datepickerdailog, null, false)
        listDialog1!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        listDialog1!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        v.background = (resources.getDrawable(R.drawable.roundalert))
        datePicker1 = v.findViewById(R.id.datePicker1)
        btndatepicker1 = v.findViewById(R.id.btndatepicker)
        // Empty text again seeds the fixed default date; the field is filled in onCreate, so this
        // runs only if its text is emptied.
        if (edtdob1.text.toString().isEmpty() || edtdob1.text.toString() == "") {
            datePicker1.updateDate(2004, 5, 22)
        } else {
            val strdt = edtdob1.text.toString()
            val tokenizer = StringTokenizer(strdt, "-")
            year = tokenizer.nextToken().toInt()
            month = tokenizer.nextToken().toInt()
            day = tokenizer.nextToken().toInt()
            datePicker1.updateDate(year, month - 1, day)
        }

        datePicker1.maxDate = System.currentTimeMillis()
        // The chosen end date is not checked against the start date, so a range whose end is
        // earlier than its start is sent unchanged.
        btndatepicker1.setOnClickListener {
            val sb = StringBuilder().append(datePicker1.year).append("-")
                .append(datePicker1.month + 1).append("-").append(datePicker1.dayOfMonth).toString()
            edtdob1.setText(sb)
            listDialog1.dismiss()
        }
        listDialog1!!.setContentView(v)
        listDialog1!!.setCancelable(true)
        listDialog1!!.show()
    }


    /**
     * Loads bids for screen "2". It clears the list and notifies the existing adapter before
     * checking the network, so old rows disappear even when no request is made.
     */
    fun apistarlinebidhistorydata(){
        bidHistoryModel.clear()
        rvfundhistory.adapter?.notifyDataSetChanged()
        if ((APIUtility.isNetworkAvalilable(this@Bidhistory))) {
            pDialog.show()

            // The body has four properties: the app key from APIUtility, the user id, and the two
            // field texts as bid_from and bid_to.
            val requestp = JsonObject()
            requestp.addProperty("app_key", APIUtility.apiKey)
            requestp.addProperty("user_id", userid)
            requestp.addProperty("bid_from", edtdob.text.toString())
            requestp.addProperty("bid_to", edtdob1.text.toString())

            // Retrofit runs the call in the background and, on Android, delivers the callbacks on
            // the main thread, which is why they touch views directly.
            APIUtility.getService().apistarlinebidhistorydata(requestp)
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        if (response.isSuccessful) {
                            val jsonObject: JSONObject
                            // The Gson body is turned into text and parsed again with org.json,
                            // whose getString and getJSONArray throw if a key is missing.
                            jsonObject = JSONObject(
                                response.body()!!.toString())

                            // The spinner and progress dialog are hidden before status is checked,
                            // so both outcomes below start with them off.
                            mSwipeRefreshLayout.isRefreshing = false
                            pDialog.dismiss()

                            // status is compared as the string "true"; any other value takes the
                            // message branch.
                            if (jsonObject.getString("status") == "true") {
                                tvdata.visibility = View.GONE
                                val datalist = jsonObject.getJSONArray("bid_data")
                                for (i in 0 until datalist.length()) {
                                    val datasetObj = datalist.getJSONObject(i)
                                    // Each element becomes one row with eight string fields in
                                    // this fixed order, which must match BidHistoryModel's
                                    // constructor. An empty bid_data array gives a list with no
                                    // rows while the empty image stays hidden.
                                    bidHistoryModel.add(BidHistoryModel(
                                        datasetObj.getString("game_name"),
                                        datasetObj.getString("pana"),
                                        datasetObj.getString("session"),
                                        datasetObj.getString("digits"),
                                        datasetObj.getString("closedigits"),
                                        datasetObj.getString("points"),
                                        datasetObj.getString("bid_tx_id"),
                                        datasetObj.getString("bid_date")
                                    ))
                                }

                                // A new adapter is built each time over the same shared list,
                                // replacing whatever adapter the previous load left.
                                val walletReportAdapter = BidHistoryAdapter(this@Bidhistory, bidHistoryModel)
                                rvfundhistory.adapter = walletReportAdapter

                                walletReportAdapter.setItemClickListener(object :
                                    BidHistoryAdapter.ItemClickListener {
                                    // Tapping a row does nothing here.
                                    override fun onItemClick(view: View, bid_date: String?) {

                                    }
                                })


                            } else {
                                // Only the empty-data image is shown; the rows from the previous
                                // load were already cleared, and the old adapter is told so.
                                tvdata.visibility = View.VISIBLE
                                rvfundhistory.adapter?.notifyDataSetChanged()
                                Snackbar.make(
                                    mainrelay,
                                    jsonObject.getString("msg"),
                                    Snackbar.LENGTH_SHORT
                                )
                                    .show()
                            }


                        } else {
                            // An HTTP error also turns the refresh spinner off.
                            pDialog.dismiss()
                            mSwipeRefreshLayout.isRefreshing = false
                            // 500 gets its own message; every other non-2xx code gets the generic
                            // text.
                            if (response.code() == 500) {
                                Toast.makeText(
                                    this@Bidhistory,
                                    "Internal server error",
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            } else {
                                Toast.makeText(
                                    this@Bidhistory,
                                    "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                        }
                    }

                    // So does a network failure; t.message may be null.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        pDialog.dismiss()
                        mSwipeRefreshLayout.isRefreshing = false
                        Toast.makeText(this@Bidhistory, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()

                    }
                })
        } else {
            // No connection: nothing is sent, the list has already been emptied, and a snackbar
            // reports it.
            pDialog.dismiss()
            mSwipeRefreshLayout.isRefreshing = false
            val snack = Snackbar.make(
                mainrelay,
                (R.string.nointernet),
                Snackbar.LENGTH_SHORT
            )
            snack.show()
        }
    }

    /**
     * Loads bids for screen "d" through a different service method. The request body, parsing,
     * adapter setup and error handling match apistarlinebidhistorydata step for step.
     */
    fun apigalidisswarbidhistorydata(){
        bidHistoryModel.clear()
        rvfundhistory.adapter?.notifyDataSetChanged()
        // Without a connection the method ends in the snackbar branch with the list left empty.
        if ((APIUtility.isNetworkAvalilable(this@Bidhistory))) {
            pDialog.show()

            val requestp = JsonObject()
            requestp.addProperty("app_key", APIUtility.apiKey)
            requestp.addProperty("user_id", userid)
            requestp.addProperty("bid_from", edtdob.text.toString())
            requestp.addProperty("bid_to", edtdob1.text.toString())

            // Only this service method differs from the other two fetch methods; the response is
            // expected to have the same status, msg and bid_data shape.
            APIUtility.getService().apigalidisswarbidhistorydata(requestp)
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        if (response.isSuccessful) {
                            val jsonObject: JSONObject
                            jsonObject = JSONObject(
                                response.body()!!.toString())

                            mSwipeRefreshLayout.isRefreshing = false
                            pDialog.dismiss()

                            // Rows are added only on status "true"; otherwise the empty image is
                            // shown with the server's msg.
                            if (jsonObject.getString("status") == "true") {
                                tvdata.visibility = View.GONE
                                val datalist = jsonObject.getJSONArray("bid_data")
                                for (i in 0 until datalist.length()) {
                                    val datasetObj = datalist.getJSONObject(i)
                                    bidHistoryModel.add(BidHistoryModel(
                                        datasetObj.getString("game_name"),
                                        datasetObj.getString("pana"),
                                        datasetObj.getString("session"),
                                        datasetObj.getString("digits"),
                                        datasetObj.getString("closedigits"),
                                        datasetObj.getString("points"),
                                        datasetObj.getString("bid_tx_id"),
                                        datasetObj.getString("bid_date")
                                    ))
                                }

                                // The new adapter wraps the shared list, so the next fetch's clear
                                // and notify still reach it.
                                val walletReportAdapter = BidHistoryAdapter(this@Bidhistory, bidHistoryModel)
                                rvfundhistory.adapter = walletReportAdapter

                                walletReportAdapter.setItemClickListener(object :
                                    BidHistoryAdapter.ItemClickListener {
                                    override fun onItemClick(view: View, bid_date: String?) {

                                    }
                                })


                            } else {
                                // The list was cleared at the start of this call, so the empty
                                // image replaces any old rows.
                                tvdata.visibility = View.VISIBLE
                                rvfundhistory.adapter?.notifyDataSetChanged()
                                Snackbar.make(
                                    mainrelay,
                                    jsonObject.getString("msg"),
                                    Snackbar.LENGTH_SHORT
                                )
                                    .show()
                            }


                        } else {
                            // On an HTTP error the list stays empty, because it was cleared before
                            // the request.
                            pDialog.dismiss()
                            mSwipeRefreshLayout.isRefreshing = false
                            if (response.code() == 500) {
                                Toast.makeText(
                                    this@Bidhistory,
                                    "Internal server error",
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            } else {
                                Toast.makeText(
                                    this@Bidhistory,
                                    "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                    Toast.LENGTH_SHORT
                                )
                                    .show()
                            }
                        }
                    }

                    // Failure turns the dialog and the spinner off so the screen does not stay
                    // blocked.
                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        pDialog.dismiss()
                        mSwipeRefreshLayout.isRefreshing = false
                        Toast.makeText(this@Bidhistory, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()

                    }
                })
        } else {
            // Same no-connection handling as the other fetch methods.
            pDialog.dismiss()
            mSwipeRefreshLayout.isRefreshing = false
            val snack = Snackbar.make(
                mainrelay,
                (R.string.nointernet),
                Snackbar.LENGTH_SHORT
            )
            snack.show()
        }
    }

    /**
     * Loads bids for any screen other than "2", "d", "3" or "4", null included, using the general
     * history call with the same request fields.
     */
    fun apibidhistorydata() {
        bidHistoryModel.clear()
        rvfundhistory.adapter?.notifyDataSetChanged()
        if ((APIUtility.isNetworkAvalilable(this@Bidhistory))) {
            pDialog.show()

            val requestp = JsonObject()
            requestp.addProperty("app_key", APIUtility.apiKey)
            requestp.addProperty("user_id", userid)
            requestp.addProperty("bid_from", edtdob.text.toString())
            requestp.addProperty("bid_to", edtdob1.text.toString())

            // The callbacks below follow the same order as the other two methods: hide the
            // indicators, then fill rows or show the message.
            APIUtility.getService().apibidhistorydata(requestp).enqueue(object : Callback<JsonObject> {
                override fun onResponse(
                    call: Call<JsonObject>,
                    response: Response<JsonObject>
                ) {
                    if (response.isSuccessful) {
                        val jsonObject: JSONObject
                        jsonObject = JSONObject(
                            response.body()!!.toString()
                        )
                        // A refresh started from the swipe gesture ends here on success.
                        mSwipeRefreshLayout.isRefreshing = false
                        pDialog.dismiss()

                        // On "true" the empty image is hidden and bid_data is parsed into rows.
                        if (jsonObject.getString("status") == "true") {
                            tvdata.visibility = View.GONE
                            val datalist = jsonObject.getJSONArray("bid_data")
                            for (i in 0 until datalist.length()) {
                                val datasetObj = datalist.getJSONObject(i)
                                // Field order matches the other two parsers, so all three
                                // endpoints fill the same model.
                                bidHistoryModel.add(BidHistoryModel(
                                    datasetObj.getString("game_name"),
                                    datasetObj.getString("pana"),
                                    datasetObj.getString("session"),
                                    datasetObj.getString("digits"),
                                    datasetObj.getString("closedigits"),
                                    datasetObj.getString("points"),
                                    datasetObj.getString("bid_tx_id"),
                                    datasetObj.getString("bid_date")
                                ))
                            }

                            // Setting a new adapter makes the list draw the freshly filled rows.
                            val walletReportAdapter = BidHistoryAdapter(this@Bidhistory, bidHistoryModel)
                            rvfundhistory.adapter = walletReportAdapter

                            walletReportAdapter.setItemClickListener(object :
                                BidHistoryAdapter.ItemClickListener {
                                override fun onItemClick(view: View, bid_date: String?) {

                                }
                            })


                        } else {
                            // The server's msg is shown in a snackbar anchored to the root layout.
                            tvdata.visibility = View.VISIBLE
                            rvfundhistory.adapter?.notifyDataSetChanged()
                            Snackbar.make(
                                mainrelay,
                                jsonObject.getString("msg"),
                                Snackbar.LENGTH_SHORT
                            )
                                .show()
                        }


                    } else {
                        pDialog.dismiss()
                        mSwipeRefreshLayout.isRefreshing = false
                        // Only the text of the toast depends on the status code.
                        if (response.code() == 500) {
                            Toast.makeText(
                                this@Bidhistory,
                                "Internal server error",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        } else {
                            Toast.makeText(
                                this@Bidhistory,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            )
                                .show()
                        }
                    }
                }

                // t.message may be null, so the toast falls back to the exception's text.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    mSwipeRefreshLayout.isRefreshing = false
                    Toast.makeText(this@Bidhistory, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()

                }
            })
        } else {
            // No request is sent, so the refresh gesture ends at once.
            pDialog.dismiss()
            mSwipeRefreshLayout.isRefreshing = false
            val snack = Snackbar.make(
                mainrelay,
                (R.string.nointernet),
                Snackbar.LENGTH_SHORT
            )
            snack.show()
        }
    }

    /**
     * Only calls the default behaviour; the back arrow in onCreate routes here as well.
     */
    override fun onBackPressed() {
        super.onBackPressed()
    }

}

/*
 * Collects bids for one game and bid type and sends them all in one request. onCreate reads the
 * extras and derives the type name (pana), the form variant and the session choice. It wires the
 * buttons and starts apigetcurrentdate, whose date must arrive before anything can be submitted.
 * addbid validates the fields and appends to bitformModel, keeping total equal to the sum of its
 * points; the adapter's remove callback subtracts a row's points again. Submit checks the list,
 * the date and the wallet, then shows confirmdailog, and apisubmitbid posts the list and clears it
 * only when the server accepts it. Subclasses change only the submit call, the type names and
 * whether a session applies.
 */
package com.lorvono.rajgolden

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.lorvono.rajgolden.Adapter.BitForm1Adapter
import com.lorvono.rajgolden.Adapter.BitFormAdapter
import com.lorvono.rajgolden.Model.BitformModel
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar

import java.util.ArrayList

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Bid form of the main market, opened by Dashboard. Extras: "id" the bid type code ("1" Single
 * Digit ... "7" Full Sangam), "title" the game name, "gameid" the game, "game_status" "1" while
 * the open session still takes bids. DashboradFormStarline and DashboradFormGali extend it and
 * override only the open members below.
 */
open class DashboradMain : AppCompatActivity() {
    lateinit var imgback: ImageView
    lateinit var tvtitle: TextView
    lateinit var mainrelay: RelativeLayout
    lateinit var rgsession: RadioGroup
    lateinit var rbopen: RadioButton
    lateinit var rbclose: RadioButton
    lateinit var edtdigits: EditText
    lateinit var edtclosedigits: EditText
    lateinit var edtpoints: EditText
    lateinit var btnadd: AppCompatButton
    lateinit var btnsubmit: AppCompatButton
    lateinit var rvbids: RecyclerView
    lateinit var tvtotal: TextView
    lateinit var pDialog: ProgressDialog
    lateinit var bitFormAdapter: BitFormAdapter
    /**
     * Bids in the order they were added. BitFormAdapter and the confirm dialog's BitForm1Adapter
     * are given this same list, so every change made here is followed by notifyDataSetChanged.
     */
    val bitformModel = ArrayList<BitformModel>()
    var type: String? = ""
    /**
     * Type name from pananame(type), such as "Single Pana". It drives digitlength, isvalid, the
     * hint and the "pana" request field.
     */
    var pana = ""
    /**
     * "1" is the single-field form and "2" the sangam form with a close pana. Both adapters
     * receive it to pick their card.
     */
    var typescreen = "1"
    var gametitle: String? = ""
    var gameid: String? = ""
    var game_status: String? = ""
    var userid: String? = ""
    // Bid date from api-get-current-date; empty until it arrives, and then datemsg says why.
    var biddate = ""
    var datemsg = ""
    /**
     * Only ever increases, so each bid's id stays unique even after rows are removed. A successful
     * submit does not reset it.
     */
    var counter = 0
    /**
     * Sum of the points in bitformModel. addbid, the remove callback and a successful submit each
     * update it, and settotal must follow every change.
     */
    var total = 0

    /** The submit call of this market. */
    open fun submitbid(params: JsonObject): Call<JsonObject> = APIUtility.getService().apisubmitbid(params)

    /** The bid type name for a type code, sent as "pana" and shown in bid history. */
    open fun pananame(code: String?): String = when (code) {
        "1" -> "Single Digit"
        "2" -> "Jodi Digit"
        "3" -> "Single Pana"
        "4" -> "Double Pana"
        "5" -> "Triple Pana"
        "6" -> "Half Sangam"
        "7" -> "Full Sangam"
        else -> ""
    }

    /** Whether the type is played per session (Open or Close). */
    open fun hassession(code: String?): Boolean = code == "1" || code == "3" || code == "4" || code == "5"

    /** Digits the first field takes: the digit, jodi or pana; for the sangams the open part. */
    fun digitlength(name: String): Int = when (name) {
        "Single Digit", "Left Digit", "Right Digit", "Half Sangam" -> 1
        "Jodi Digit" -> 2
        else -> 3
    }

    /** A pana's digits: Single Pana all different, Double Pana one pair, Triple Pana all equal. */
    fun isvalid(name: String, digits: String): Boolean {
        // The length comes from digitlength, so a name it does not list, such as "Close Pana" from
        // addbid, needs exactly 3 digits.
        if (digits.length != digitlength(name) || !digits.all { it.isDigit() }) return false
        // Worked cases: Double Pana "112" gives the set {1,2} of size 2 and passes; "111" gives
        // size 1 and fails. Jodi, Half Sangam and Close Pana pass on length and digits alone.
        return when (name) {
            "Single Pana" -> digits.toSet().size == 3
            "Double Pana" -> digits.toSet().size == 2
            "Triple Pana" -> digits.toSet().size == 1
            else -> true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dashborad_main)
        imgback = findViewById(R.id.imgback)
        tvtitle = findViewById(R.id.tvtitle)
        mainrelay = findViewById(R.id.mainrelay)
        rgsession = findViewById(R.id.rgsession)
        rbopen = findViewById(R.id.rbopen)
        rbclose = findViewById(R.id.rbclose)
        edtdigits = findViewById(R.id.edtdigits)
        edtclosedigits = findViewById(R.id.edtclosedigits)
        edtpoints = findViewById(R.id.edtpoints)
        btnadd = findViewById(R.id.btnadd)
        btnsubmit = findViewById(R.id.btnsubmit)
        rvbids = findViewById(R.id.rvbids)
        tvtotal = findViewById(R.id.tvtotal)
        pDialog = Progressbar.progressDialog(this)
        // It is dismissed straight away so the form opens without a spinner; each network call
        // shows it again.
        pDialog.dismiss()

        imgback.setOnClickListener {
            onBackPressed()
        }

        type = intent.getStringExtra("id")
        gametitle = intent.getStringExtra("title")
        gameid = intent.getStringExtra("gameid")
        game_status = intent.getStringExtra("game_status")
        Keystore.getInstance(this)?.run {
            // If no "user_id" is stored, userid stays null and is later sent as a JSON null.
            userid = this["user_id", null]
        }
        // This must run before the title, hint and length filter below, which are all keyed on the
        // name. A subclass override applies here: the gali code "3" gives "Jodi Digit", which
        // needs 2 digits.
        pana = pananame(type)
        tvtitle.text = gametitle + " - " + pana

        // The sangams fill the second card of BitFormAdapter, which also shows the close pana.
        if (type == "6" || type == "7") {
            typescreen = "2"
            edtclosedigits.visibility = View.VISIBLE
        } else {
            edtclosedigits.visibility = View.GONE
        }
        edtdigits.hint = when (pana) {
            "Half Sangam" -> "Open Digit"
            "Full Sangam" -> "Open Pana"
            else -> pana
        }
        // The filter only caps the input, for example at 2 digits for a jodi. A shorter entry can
        // still be typed, so isvalid checks the exact length.
        edtdigits.filters = arrayOf(InputFilter.LengthFilter(digitlength(pana)))

        // Open is offered only while the open session still takes bids.
        if (hassession(type)) {
            // Any other game_status, including a missing extra, disables Open and preselects
            // Close.
            if (game_status == "1") {
                rbopen.isChecked = true
            } else {
                rbopen.isEnabled = false
                rbclose.isChecked = true
            }
        } else {
            // With the group hidden, addbid records session "" for these types.
            rgsession.visibility = View.GONE
        }

        rvbids.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        bitFormAdapter = BitFormAdapter(this, bitformModel, typescreen)
        // The adapter removes the row itself and reports its points.
        bitFormAdapter.setItemClickListener(object : BitFormAdapter.ItemClickListener {
            override fun onItemClick(view: View, points: String) {
                // addbid stored the points as toInt().toString(), so they parse back here; for
                // example, "0050" was stored as "50".
                total -= points.toInt()
                settotal()
            }
        })
        rvbids.adapter = bitFormAdapter
        // Shows "Total Points: 0" before any bid is added.
        settotal()

        btnadd.setOnClickListener {
            hideKeyboard()
            addbid()
        }
        btnsubmit.setOnClickListener {
            hideKeyboard()
            // If the stored balance is not a number, the balance check is skipped and the server
            // decides.
            val wallet = MainActivity.wallet_amt.toDoubleOrNull()
            if (bitformModel.isEmpty()) {
                Snackbar.make(mainrelay, "Please add a bid", Snackbar.LENGTH_SHORT).show()
            } else if (biddate.isEmpty()) {
                Snackbar.make(mainrelay, if (datemsg.isEmpty()) getString(R.string.serverError) else datemsg, Snackbar.LENGTH_SHORT).show()
            } else if (wallet != null && total > wallet) {
                Snackbar.make(mainrelay, "Insufficient balance", Snackbar.LENGTH_SHORT).show()
            } else {
                confirmdailog()
            }
        }

        // The call starts last, after the views exist, because its callback uses mainrelay.
        apigetcurrentdate()
    }

    fun settotal() {
        tvtotal.text = "Total Points: " + total
    }

    fun addbid() {
        val digits = edtdigits.text.toString().trim()
        val closedigits = edtclosedigits.text.toString().trim()
        val points = edtpoints.text.toString().trim()
        if (digits.isEmpty()) {
            Snackbar.make(mainrelay, "Please enter digit", Snackbar.LENGTH_SHORT).show()
        } else if (!isvalid(pana, digits)) {
            Snackbar.make(mainrelay, "Please enter a valid " + pana, Snackbar.LENGTH_SHORT).show()
        } else if (typescreen != "1" && closedigits.isEmpty()) {
            Snackbar.make(mainrelay, "Please enter close pana", Snackbar.LENGTH_SHORT).show()
        } else if (typescreen != "1" && !isvalid("Close Pana", closedigits)) {
            Snackbar.make(mainrelay, "Please enter a valid close pana", Snackbar.LENGTH_SHORT).show()
        } else if (points.isEmpty()) {
            Snackbar.make(mainrelay, "Please enter points", Snackbar.LENGTH_SHORT).show()
        } else if ((points.toIntOrNull() ?: 0) < 10) {
            Snackbar.make(mainrelay, "Minimum points 10", Snackbar.LENGTH_SHORT).show()
        } else {
            // The session is read when the bid is added, so each bid keeps its own session even if
            // the radio button is changed later.
            val session = if (!hassession(type)) "" else if (rbopen.isChecked) "Open" else "Close"
            counter++
            bitformModel.add(BitformModel(counter.toString(), biddate, session, digits, closedigits, points.toInt().toString()))
            // The points already parsed above, so toInt cannot throw here.
            total += points.toInt()
            bitFormAdapter.notifyDataSetChanged()
            settotal()
            // Only the input fields are cleared for the next bid; the session choice and bid type
            // stay as they were.
            edtdigits.setText("")
            edtclosedigits.setText("")
            edtpoints.setText("")
        }
    }

    /** Lists the bids read-only; confirm sends them. */
    fun confirmdailog() {
        val dialog = Dialog(this)
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(R.layout.dialogbidconfirm, null, false)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        view.background = resources.getDrawable(R.drawable.roundalert)
        dialog.setContentView(view)
        val rvconfirm = dialog.findViewById<RecyclerView>(R.id.rvconfirm)
        val tvconfirmtotal = dialog.findViewById<TextView>(R.id.tvconfirmtotal)
        val btncancel = dialog.findViewById<AppCompatButton>(R.id.btncancel)
        val btnconfirm = dialog.findViewById<AppCompatButton>(R.id.btnconfirm)
        rvconfirm.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // The dialog reads the same list instance as the form, so it shows exactly what will be
        // sent.
        rvconfirm.adapter = BitForm1Adapter(this, bitformModel, typescreen)
        tvconfirmtotal.text = "Total Points: " + total
        btncancel.setOnClickListener {
            dialog.dismiss()
        }
        btnconfirm.setOnClickListener {
            // The dialog closes before the call. The list stays unchanged until the server
            // confirms.
            dialog.dismiss()
            apisubmitbid()
        }
        dialog.show()
    }

    fun apigetcurrentdate() {
        if (APIUtility.isNetworkAvalilable(this)) {
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", APIUtility.getApiKey())
            APIUtility.getService().apigetcurrentdate(params).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    pDialog.dismiss()
                    if (response.isSuccessful) {
                        val jsonObject = JSONObject(response.body()!!.toString())
                        // The status is compared as text; org.json's getString also returns "true"
                        // for a JSON boolean true.
                        if (jsonObject.getString("status") == "true") {
                            // The date is kept as the server's text and sent back unchanged as
                            // bid_date.
                            biddate = jsonObject.getString("date")
                        } else {
                            datemsg = jsonObject.getString("msg")
                            Snackbar.make(mainrelay, datemsg, Snackbar.LENGTH_SHORT).show()
                        }
                    } else {
                        servererror(response.code())
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    // The Throwable's message may be null, so its toString is shown instead.
                    Toast.makeText(this@DashboradMain, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }

    /** Sends the whole list in one request; the server debits the wallet by the total. */
    fun apisubmitbid() {
        if (APIUtility.isNetworkAvalilable(this)) {
            pDialog.show()
            // Each bid becomes session, digits, closedigits and points, for example
            // {"session":"Open","digits":"5","closedigits":"","points":"10"}. The model's id and
            // date are not sent per bid; the date goes once as bid_date.
            val bids = JsonArray()
            for (bid in bitformModel) {
                val item = JsonObject()
                item.addProperty("session", bid.session)
                item.addProperty("digits", bid.digits)
                item.addProperty("closedigits", bid.digitsclose)
                item.addProperty("points", bid.points)
                bids.add(item)
            }
            val params = JsonObject()
            params.addProperty("app_key", APIUtility.getApiKey())
            params.addProperty("user_id", userid)
            params.addProperty("game_id", gameid)
            params.addProperty("pana", pana)
            params.addProperty("bid_date", biddate)
            params.add("bids", bids)
            // Goes through the open submitbid, so the starline and gali screens post to their own
            // market.
            submitbid(params).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    pDialog.dismiss()
                    if (response.isSuccessful) {
                        val jsonObject = JSONObject(response.body()!!.toString())
                        if (jsonObject.getString("status") == "true") {
                            // Only an accepted submit empties the list and total; otherwise the
                            // bids stay for another try. The server's msg is shown in both cases.
                            bitformModel.clear()
                            total = 0
                            bitFormAdapter.notifyDataSetChanged()
                            settotal()
                        }
                        Snackbar.make(mainrelay, jsonObject.getString("msg"), Snackbar.LENGTH_SHORT).show()
                    } else {
                        servererror(response.code())
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@DashboradMain, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }
            })
        } else {
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }

    fun servererror(code: Int) {
        // Only 500 gets its own text; every other failing HTTP code gets the generic message.
        if (code == 500) {
            Toast.makeText(this, "Internal server error", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(
                this,
                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // With no focused view there is no window token to hide from, so nothing happens.
        currentFocus?.let { imm.hideSoftInputFromWindow(it.windowToken, 0) }
    }
}

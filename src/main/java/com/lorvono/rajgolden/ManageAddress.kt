/*
 * Address-entry screen: it binds the form views, reads the stored user id, and wires a state
 * spinner and a district spinner whose selections are mapped to ids through parallel lists. The
 * district row is shown only once a real state is chosen. Pressing the button hides the keyboard
 * and checks the fields in a fixed order, showing a Snackbar for the first one that is missing.
 * The id "0" marks "nothing chosen" for both spinners and is what validation tests for.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.snackbar.Snackbar
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar

class ManageAddress : AppCompatActivity() {

    lateinit var mainrelay: RelativeLayout
    lateinit var tvdistict: TextView
    lateinit var rldistict: RelativeLayout
    lateinit var statespin: Spinner
    lateinit var distictspin: Spinner
    lateinit var rlbtn: Button
    lateinit var imgback : ImageView
    lateinit var edtflat: EditText
    lateinit var edtaddress1: EditText
    lateinit var edtaddress2: EditText
    lateinit var edtpincode: EditText

    /**
     * Spinner positions index straight into these id lists, so each list must hold its entries in
     * the same order as the matching spinner's items.
     */
    internal var stateid: List<String> = ArrayList()
    internal var statename: List<String> = ArrayList()
    internal var distictid: List<String> = ArrayList()
    internal var distictname: List<String> = ArrayList()
    /**
     * Start at "0" so that validation fails until a spinner reports a real id.
     */
    var selectstateid: String? = "0"
    var selectdistictid: String? = "0"
    var userid: String? = ""
    var district_name: String? = "Select District"
    var state_name: String? = "Select State"
    var district_id: Int? = 0
    var state_id: Int? = 0
    lateinit var pDialog: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_address)

        mainrelay = findViewById(R.id.mainrelay)
        tvdistict = findViewById(R.id.tvdistict)
        rldistict = findViewById(R.id.rldistict)
        statespin = findViewById(R.id.statespin)
        distictspin = findViewById(R.id.distictspin)
        edtflat = findViewById(R.id.edtflat)
        edtaddress1 = findViewById(R.id.edtaddress1)
        edtaddress2 = findViewById(R.id.edtaddress2)
        edtpincode = findViewById(R.id.edtpincode)
        rlbtn = findViewById(R.id.text3)

        val context: Context = this@ManageAddress
        val keyStore = Keystore.getInstance(context)
        if(keyStore!=null)
        {
            // If no keystore instance is returned, userid keeps its empty default.
            userid = keyStore["user_id", null]
        }
        pDialog = Progressbar.progressDialog(context)
        // The dialog is created up front but dismissed at once, so the screen opens without it
        // showing.
        pDialog.dismiss()

        imgback=findViewById(R.id.imgback)
        imgback.setOnClickListener { onBackPressed() }

        statespin.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // For example, if the item at position 0 has id "0", choosing it hides both
                // district views. Any other id shows them.
                selectstateid = stateid[position]
                if (selectstateid == "0") {
                    tvdistict.visibility = View.GONE
                    rldistict.visibility = View.GONE
                } else {
                    tvdistict.visibility = View.VISIBLE
                    rldistict.visibility = View.VISIBLE
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>) {
            }
        }

        distictspin.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long
            ) {
                // A district id of "0" is treated as no choice and is caught later by the submit
                // check. Both branches below are currently empty.
                selectdistictid = distictid[position]
                if (selectdistictid == "0") {
                } else {
                }
            }
            override fun onNothingSelected(parentView: AdapterView<*>) {
            }
        }
        // Give the flat field focus and ask for the soft keyboard so typing can start at once.
        edtflat.requestFocus()
        val imm =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edtflat, InputMethodManager.SHOW_IMPLICIT)

        rlbtn.setOnClickListener {
            // Hide the keyboard first so it does not cover the Snackbar.
            hideKeyboard()
            if (edtflat.text.isEmpty())
            {
                Snackbar.make(mainrelay, "Please enter your flat number", Snackbar.LENGTH_SHORT).show()
            }
            else if (edtaddress1.text.isEmpty())
            {
                Snackbar.make(mainrelay, "Please enter your address line 1", Snackbar.LENGTH_SHORT).show()
            }
            else if (edtaddress2.text.isEmpty())
            {
                Snackbar.make(mainrelay, "Please select your address line 2", Snackbar.LENGTH_SHORT).show()
            }

            else if (edtpincode.text.isEmpty())
            {
                Snackbar.make(mainrelay, "Please select your pin code", Snackbar.LENGTH_SHORT).show()
            }

            else if (selectstateid == "0") {
                Snackbar.make(mainrelay, "Please select your state", Snackbar.LENGTH_SHORT).show()

                }
            else if (selectdistictid == "0") {
                Snackbar.make(mainrelay, "Please select your distict", Snackbar.LENGTH_SHORT).show()
            }
        }

    }
    private fun hideKeyboard()
    {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // This needs a focused view, because the !! on currentFocus throws when nothing has focus.
        inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
    }



}

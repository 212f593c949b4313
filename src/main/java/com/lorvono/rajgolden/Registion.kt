/*
 * Collects a user's name, email, date of birth, gender, state and district, and checks them when
 * the submit button is pressed. onCreate binds the views, reads the mobile number and password
 * from the launching intent, and wires the listeners. The state spinner shows or hides the
 * district row, the radio group keeps the gender string in step, and the date field opens a dialog
 * built by datepicker(). The submit checks run in a fixed order, and a Snackbar shows only the
 * first one that fails. The date text written by the dialog is the same text the dialog later
 * parses back, so the two formats must match.
 */
package com.lorvono.rajgolden

import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.DatePicker
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.lorvono.rajgolden.Utitly.Progressbar

import java.util.ArrayList
import java.util.StringTokenizer
import java.util.regex.Pattern

class Registion : AppCompatActivity() {
    lateinit var mainrelay: RelativeLayout
    lateinit var tvdistict: TextView
    lateinit var rldistict: RelativeLayout
    lateinit var statespin: Spinner
    lateinit var distictspin: Spinner
    lateinit var rg: RadioGroup
    lateinit var radioother: RadioButton
    lateinit var radiofemale: RadioButton
    lateinit var radiomale: RadioButton
    lateinit var edtname: EditText
    lateinit var edtdob: TextView
    lateinit var edtemail: EditText
    lateinit var rlbtn: Button
    /**
     * The spinner listeners index these id lists directly by the selected position, so position i
     * in a spinner must correspond to entry i here.
     */
    internal var stateid: List<String> = ArrayList()
    internal var statename: List<String> = ArrayList()
    internal var distictid: List<String> = ArrayList()
    internal var distictname: List<String> = ArrayList()
    /**
     * The id "0" stands for no choice made; both the district-row visibility and the submit checks
     * compare against it.
     */
    var selectstateid: String? = ""
    var selectdistictid: String? = ""
    internal var gender = ""
    lateinit var pDialog: ProgressDialog
    var mobile: String? = ""
    var mobilenumber: String? = ""
    internal var password = ""
    private val EMAIL_ADDRESS_PATTERN = Pattern.compile(
        "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,6}"
    )
    lateinit var emailv: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registion)
        mainrelay = findViewById<RelativeLayout>(R.id.mainrelay)
        tvdistict = findViewById<TextView>(R.id.tvdistict)
        rldistict = findViewById<RelativeLayout>(R.id.rldistict)
        statespin = findViewById<Spinner>(R.id.statespin)
        distictspin = findViewById<Spinner>(R.id.distictspin)
        rg = findViewById<RadioGroup>(R.id.radioGroup1)
        radioother = findViewById<RadioButton>(R.id.radioother)
        radiofemale = findViewById<RadioButton>(R.id.radiofemale)
        radiomale = findViewById<RadioButton>(R.id.radiomale)
        edtname = findViewById<EditText>(R.id.edtname)
        edtdob = findViewById<TextView>(R.id.edtdob)
        edtemail = findViewById<EditText>(R.id.edtemail)
        rlbtn = findViewById<Button>(R.id.text3)

        this.mobilenumber = getIntent().getStringExtra("mobile")
        // The launching intent must carry a "password" extra; the !! throws when it is absent. The
        // mobile number, by contrast, may be null.
        this.password = getIntent().getStringExtra("password")!!
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()

        statespin.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>,
                selectedItemView: View,
                position: Int,
                id: Long
            ) {
                // Choosing a state id of "0" hides both the district label and its row, and any
                // other id shows them.
                selectstateid = stateid.get(position)

                // districts are only shown once a state is chosen
                if (selectstateid.equals("0")) {
                    tvdistict.visibility = View.GONE
                    rldistict.visibility = View.GONE
                } else {
                    tvdistict.visibility = View.VISIBLE
                    rldistict.visibility = View.VISIBLE
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>) {
            }
        })


        distictspin.setOnItemSelectedListener(object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parentView: AdapterView<*>,
                selectedItemView: View,
                position: Int,
                id: Long
            ) {
                selectdistictid = distictid.get(position)
                if (selectdistictid.equals("0")) {

                } else {

                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>) {
            }
        })

        edtname.requestFocus()
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT is only a request, and the system may decline to open the keyboard.
        imm.showSoftInput(edtname, InputMethodManager.SHOW_IMPLICIT)

        rlbtn.setOnClickListener {
            //hide keyboard
            hideKeyboard()

            // The trimmed copy is used only for the pattern check. The empty check below reads the
            // raw text, so an all-spaces email passes that check and then fails with the
            // valid-email message.
            emailv = edtemail.text.toString()

            emailv = emailv.trim()

            // The checks run from top to bottom and stop at the first failure. For example, the
            // name "Al" skips the empty-name message and gets the three-character message.
            if (edtname.text.length == 0) {
                Snackbar.make(
                    mainrelay, "Please enter your name", Snackbar.LENGTH_SHORT
                ).show()
            } else if (edtname.length() < 3) {
                Snackbar.make(
                    mainrelay, "Name must be of atleast 3 characters length", Snackbar.LENGTH_SHORT
                ).show()
            } else if (edtemail.text.length == 0) {
                Snackbar.make(
                    mainrelay, "Please enter your email", Snackbar.LENGTH_SHORT
                ).show()
            } else if (isValidEmail(emailv) == false) {
                Snackbar.make(
                    mainrelay, "Please enter a valid email address", Snackbar.LENGTH_SHORT
                ).show()
            } else if (edtdob.text.length == 0) {
                Snackbar.make(
                    mainrelay, "Please select your date of birth", Snackbar.LENGTH_SHORT
                ).show()
            } else if (selectstateid.equals("0")) {
                Snackbar.make(
                    mainrelay, "Please select your state", Snackbar.LENGTH_SHORT
                ).show()
            } else if (selectdistictid.equals("0")) {
                Snackbar.make(
                    mainrelay, "Please select your distict", Snackbar.LENGTH_SHORT
                ).show()
            }
        }

        edtdob.setOnClickListener {
            // hide keyboard
            hideKeyboard()
            datepicker()
        }

        // The default is set before the listener is registered, so checking this button fires
        // nothing. That is why gender is assigned by hand here.
        radiomale.isChecked = true
        gender = "Male"

        // The listener reads the group's checked id rather than its checkedId parameter. Any id
        // other than male or female, such as radioother, yields the lowercase "other".
        rg.setOnCheckedChangeListener { group, checkedId ->
            selectedValueId = rg.checkedRadioButtonId

            if (selectedValueId == radiomale.id) {
                gender = "Male"
            } else if (selectedValueId == radiofemale.id) {
                gender = "Female"
            } else {
                gender = "other"
            }

        }
    }

    /**
     * Although declared after onCreate, this is a property, so it is initialised when the object
     * is constructed, before onCreate runs.
     */
    internal var selectedValueId = 0

    override fun onBackPressed() {

    }

    fun isValidEmail(email: String): Boolean {
        return EMAIL_ADDRESS_PATTERN.matcher(email).matches()
    }

    lateinit var listDialog1: Dialog
    lateinit var btndatepicker: Button
    lateinit var datePicker1: DatePicker
    /**
     * These hold the date last parsed from the field, with month kept 1-based as written there.
     */
    var year: Int = 0
    var month: Int = 0
    var day: Int = 0

    /**
     * Each call builds a new Dialog and a new picker, starting from the field's current text.
     */
    private fun datepicker() {
        listDialog1 = Dialog(this)
        listDialog1.setTitle("")
        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val formElementsView = layoutInflater.inflate(R.layout.datepickerdailog, null, false)
        listDialog1.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = listDialog1.window
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        formElementsView.background = resources.getDrawable(R.drawable.roundalert)

        datePicker1 = formElementsView.findViewById<DatePicker>(R.id.datePicker1)
        btndatepicker = formElementsView.findViewById(R.id.btndatepicker) as Button



        // DatePicker months are zero-based, so an empty field opens on 22 June 2004.
        if (edtdob.getText().toString().length == 0 || edtdob.getText()
                .toString() == ""
        ) {
            datePicker1.updateDate(2004, 5, 22)
        } else {
            // stored date is year-month-day with a 1-based month
            val stDate = edtdob.getText().toString()
            // For example, "2004-6-22" gives year 2004, month 6 and day 22, and month - 1 passes 5
            // to the picker. The field is set only by the confirm button below, so the three
            // numeric tokens are present.
            val st = StringTokenizer(stDate, "-")
            year = st.nextToken().toInt()
            month = st.nextToken().toInt()
            day = st.nextToken().toInt()

            datePicker1.updateDate(year, month - 1, day)
        }




        // only allow dates up to today
        datePicker1.setMaxDate(System.currentTimeMillis())

        btndatepicker.setOnClickListener {
            // The month is converted back to 1-based and nothing is zero-padded. For example,
            // picker month 0, day 5 of 2010 becomes "2010-1-5", which the tokenizer above reads
            // back.
            edtdob.setText(
                "" + datePicker1.year
                        + "-" + (datePicker1.month + 1)
                        + "-" + datePicker1.dayOfMonth
            )


            listDialog1.dismiss()
        }
        listDialog1.setContentView(formElementsView)
        // Cancelling with back or an outside touch closes the dialog and leaves the field
        // unchanged.
        listDialog1.setCancelable(true)
        listDialog1.show()
    }

    private fun  hideKeyboard() {
        val inputManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // The token comes from whichever view has focus. The !! throws if no view in the window
        // holds focus.
        val view = currentFocus!!
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)
    }
}

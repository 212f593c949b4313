/*
 * Runs a screen where a logged-in user adds points in one of two ways: by paying through a UPI
 * app, or by uploading a receipt for a pending bank deposit request. On creation it loads the
 * admin bank and UPI details and the user's last fund request, and the second call also supplies
 * the min and max amounts that gate the Next button. Next checks the amount and the payment
 * method, then pay() starts the UPI flow; its listener callbacks report the result and, on
 * success, post the transaction to the server. The upload button opens a dialog, the image picker
 * result is kept in file and count, and apieditfundpayment sends it as a multipart upload whose
 * progress drives progressDoalog. All network calls share pDialog and write results into activity
 * fields that later clicks read.
 */
package com.lorvono.rajgolden

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.ProgressRequestBody
import com.lorvono.rajgolden.Utitly.Progressbar
import com.shreyaspatil.easyupipayment.EasyUpiPayment
import com.shreyaspatil.easyupipayment.listener.PaymentStatusListener
import com.shreyaspatil.easyupipayment.model.PaymentApp
import com.shreyaspatil.easyupipayment.model.TransactionDetails
import com.shreyaspatil.easyupipayment.model.TransactionStatus

import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.Random

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements ProgressRequestBody.UploadCallbacks so the receipt upload reports its progress here,
 * and PaymentStatusListener so EasyUpiPayment reports the UPI outcome back to this activity.
 */
class AddFunds : AppCompatActivity(), ProgressRequestBody.UploadCallbacks, PaymentStatusListener {

    lateinit var pDialog: ProgressDialog
    /**
     * Filled from Keystore in onCreate. userid is sent with the last-request and UPI credit calls,
     * and mobile goes into the UPI payment description. Both keep their initial value if
     * Keystore.getInstance returns null.
     */
    var userid: String? = ""
    var mobile: String? = ""
    lateinit var edtamount: EditText
    lateinit var mainrelay: LinearLayout
    lateinit var btnnext: AppCompatButton
    lateinit var imgback: ImageView
    /**
     * Bank details from apiadminbankdetails. The three account fields are shown in the
     * deposit-details dialog, and upi_payment_id is the payee VPA in pay().
     */
    var ac_holder_name: String? = ""
    var account_number: String? = ""
    var ifsc_code: String? = ""
    var upi_payment_id: String? = ""
    /**
     * Fields of the last fund request from apilastfundrequestdetail; fund_request_id tells the
     * receipt upload which request it belongs to.
     */
    var fund_request_id: String? = ""
    var request_amount: String? = ""
    var request_number: String? = ""
    var request_status: String? = ""
    var fund_payment_receipt: String? = ""
    var insert_date: String? = ""
    var status: String? = ""
    lateinit var tvrequestnumber: TextView
    lateinit var tvrequestamount: TextView
    lateinit var tvrequestday: TextView
    lateinit var tvrequeststatus: TextView
    lateinit var tvtitleamount: TextView
    lateinit var rl: RelativeLayout
    lateinit var rldetails: RelativeLayout
    lateinit var btnupload: AppCompatButton
    lateinit var tvrequestview: TextView
    lateinit var imgquestion: ImageView
    lateinit var imgquestion1: ImageView
    private val MY_PERMISSIONS_REQUEST_STORAGE_CODE = 197
    lateinit var file: File
    private val MY_PERMISSIONS_REQUEST_CAMERA_CODE = 341
    var photoUri: Uri? = null
    var image_uri: Uri? = null
    private val GALLERY = 1
    private val CAMERA = 2
    /**
     * Set to 1 once the picker returns an image. The receipt dialog's submit button refuses to
     * upload while it is 0, which also keeps the lateinit file from being read before it is
     * assigned.
     */
    var count = 0
    var checkvalue = ""
    var imageFilePath = ""
    /**
     * Checked in onActivityResult: 1 ignores the result, and any other value treats it as an
     * image-picker result. The picker click sets it to 2.
     */
    var methodchoose = 0

    lateinit var easyUpiPayment: EasyUpiPayment
    /**
     * Selected UPI app: "0" none, "1" Google Pay, "2" PhonePe. Only the radio button clicks set
     * it.
     */
    var paymentoption = "0"
    /**
     * Allowed amount range from the last-request response. Both are 0 until that response arrives,
     * so in that window only an amount of 0 passes the Next check.
     */
    var min_amt = 0
    var max_amt = 0
    /**
     * Set in pay() before the UPI flow starts and read again in onTransactionSuccess, so it holds
     * the id of the payment whose result arrives.
     */
    lateinit var transactionId: String
    lateinit var rbphonepe: RadioButton
    lateinit var rbgoogle: RadioButton

    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    /**
     * Horizontal progress dialog driven by the upload callbacks, separate from pDialog, which
     * covers request waits.
     */
    lateinit var progressDoalog: ProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_funds)

        imgback = findViewById(R.id.imgback)
        imgback.setOnClickListener {
            onBackPressed()
        }
        edtamount = findViewById(R.id.edtamount)
        mainrelay = findViewById(R.id.mainrelay)
        btnnext = findViewById(R.id.btnnext)
        tvrequestnumber = findViewById(R.id.tvrequestnumber)
        tvrequestamount = findViewById(R.id.tvrequestamount)
        tvrequestday = findViewById(R.id.tvrequestday)
        tvrequeststatus = findViewById(R.id.tvrequeststatus)
        tvtitleamount = findViewById(R.id.tvtitleamount)
        rl = findViewById(R.id.rl)
        rldetails = findViewById(R.id.rldetails)
        btnupload = findViewById(R.id.btnupload)
        tvrequestview = findViewById(R.id.tvrequestview)
        imgquestion = findViewById(R.id.imgquestion)
        pDialog = Progressbar.progressDialog(this)
        // Dismissed at once. Each API method shows it and its handled response paths dismiss it.
        // The two calls at the end of onCreate share it, so the first to finish hides it while the
        // other may still be running.
        pDialog.dismiss()

        progressDoalog = ProgressDialog(this)

        val login = Keystore.getInstance(this)
        if (login != null) {
            userid = login.get("user_id", null)
            mobile = login.get("mobile", null)
        }
        // Focuses the amount field and shows the keyboard so the user can type right away.
        edtamount.requestFocus()

        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(edtamount, InputMethodManager.SHOW_IMPLICIT)

        rbphonepe = findViewById(R.id.rbphonepe)
        rbgoogle = findViewById(R.id.rbgoogle)


        // Each click checks its own button, clears the other one and records the choice in
        // paymentoption.
        rbgoogle.setOnClickListener {
            paymentoption = "1"
            rbgoogle.isChecked = true
            rbphonepe.isChecked = false

        }

        rbphonepe.setOnClickListener {
            paymentoption = "2"
            rbgoogle.isChecked = false
            rbphonepe.isChecked = true
        }


        // Checks run in this order: text that toIntOrNull rejects (empty, non-numeric or beyond
        // Int range); then the inclusive range min_amt..max_amt; then a chosen method. Example
        // with min 100 and max 5000: "abc" asks for points, "50" shows the range message, "250"
        // with no method asks for one, and "250" with Google Pay calls pay().
        btnnext.setOnClickListener {
            hideKeyboard()
            if (edtamount.text.toString().toIntOrNull() == null) {
                val snackbar = Snackbar.make(
                    mainrelay, "Please enter your point",
                    Snackbar.LENGTH_SHORT
                )
                snackbar.show()
            } else if(edtamount.text.toString().toInt()>=min_amt &&edtamount.text.toString().toInt()<=max_amt){
                if (paymentoption == "0") {
                    val snackbar = Snackbar.make(
                        mainrelay, "Please choose payment method",
                        Snackbar.LENGTH_SHORT
                    )
                    snackbar.show()
                } else {
                    pay()
                  }

               }else {
                val snackbar = Snackbar.make(
                    mainrelay, "minimum point "+min_amt+" and Maximum point "+max_amt,
                    Snackbar.LENGTH_SHORT
                )
                snackbar.show()
            }

        }


       // Shows the bank account the deposit must go to. The values come from apiadminbankdetails
       // and appear empty if that call has not succeeded.
       tvrequestview.setOnClickListener {


            val add_dialog = Dialog(this)
            val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val addalert = inflater.inflate(R.layout.dialogbackdtails, null, false)


            val window = add_dialog.window
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            addalert.background = resources.getDrawable(R.drawable.roundalert)
            add_dialog.setContentView(addalert)

            val tv = add_dialog.findViewById(R.id.tv) as TextView
            val tvifscode = add_dialog.findViewById(R.id.tvifscode) as TextView
            val tvaccountnumber = add_dialog.findViewById(R.id.tvaccountnumber) as TextView
            val tvacholdername = add_dialog.findViewById(R.id.tvacholdername) as TextView

            val str =
                "Your deposit request is pending and you need to deposit money in the given bank account. Do not forget to enter Request Number as Payment Reference while processing the deposit." +
                        "\n" + "After depositing money, upload a screenshot of transaction."


            val sb = SpannableStringBuilder(str)
            val bss = StyleSpan(Typeface.BOLD) // Span to make text bold
            // Offsets 89 and 177 are fixed character positions in str. Rewording the text moves
            // the bold range, and an end past the text length makes setSpan throw.
            sb.setSpan(bss, 89, 177, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) // make the payment reference sentence bold
            tv.setText(sb)


            tvacholdername.text = ac_holder_name
            tvaccountnumber.text = account_number
            tvifscode.text = ifsc_code


            add_dialog.show()


        }


        // Opens the receipt dialog. imgquestion1 is rebound to the new dialog's image view each
        // time, so onActivityResult draws the preview into the latest dialog.
        btnupload.setOnClickListener {
            val add_dialog = Dialog(this)
            val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val addalert = inflater.inflate(R.layout.submitrecipt, null, false)


            val window = add_dialog.window
            window?.setBackgroundDrawableResource(android.R.color.transparent)
            addalert.background = resources.getDrawable(R.drawable.roundalert)
            add_dialog.setContentView(addalert)
            val btnok1 = add_dialog.findViewById(R.id.btnsubmit) as AppCompatButton
            imgquestion1 = add_dialog.findViewById(R.id.imgquestion) as ImageView
            add_dialog.show()



            // Marks the next activity result as a picker result, then starts the picker with
            // cropping, compress(1024) and a 1080x1080 result size.
            imgquestion1.setOnClickListener {
                methodchoose = 2
                ImagePicker.with(this)
                    .crop()
                    .compress(1024)
                    .maxResultSize(1080, 1080)
                    .start()

            }
            // count is not reset after an upload anywhere in this class. Once an image has been
            // picked, later dialogs submit the same file without a new pick.
            btnok1.setOnClickListener {
                if (count == 0 ) {
                    val snackbar = Snackbar.make(
                        mainrelay, "Please select image",
                        Snackbar.LENGTH_LONG
                    )
                    snackbar.show()
                } else {

                    apieditfundpayment()
                    add_dialog.dismiss()
                }
            }
        }

        // Initialize the SwipeRefreshLayout
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        mSwipeRefreshLayout.isRefreshing = false
        // Pull to refresh reloads only the last request and the amount limits, not the bank
        // details. Each handled branch of that call stops the spinner.
        mSwipeRefreshLayout.setOnRefreshListener {
            mSwipeRefreshLayout.isRefreshing = true
            apilastfundrequestdetail()
        }
        apiadminbankdetails()
        apilastfundrequestdetail()
    }

    /**
     * Builds a transaction id, maps paymentoption to a PaymentApp and starts EasyUpiPayment with
     * this activity as listener. It is reached only from Next after paymentoption is "1" or "2",
     * so paymentApp is set when it is forced non-null. The amount gets ".00" appended, e.g. "250"
     * becomes "250.00".
     */
    private fun pay() {
        val rand = Random()
        rand.nextInt(1800001)

        // r_num is the millisecond field of the current time, 0 to 999. Example: 437 gives 437 *
        // 216000 = 94392000, and with a generateID of 52837465019 the id is
        // TID9439200052837465019. The largest product, 999 * 216000 = 215784000, stays within Int.
        val r_num = Calendar.getInstance().get(Calendar.MILLISECOND)

        transactionId = "TID" + r_num * 216000 + generateID()


        var paymentApp: PaymentApp? = null
             if (paymentoption == "1") {
            paymentApp = PaymentApp.GOOGLE_PAY
        } else if (paymentoption == "2") {
            paymentApp = PaymentApp.PHONE_PE
        }


        // The payee is the admin UPI id loaded by apiadminbankdetails. The description joins the
        // app name and the user's mobile with two spaces.
        val builder = EasyUpiPayment.Builder(this)
            .with(paymentApp!!)
            .setPayeeVpa(upi_payment_id!!)
            .setPayeeName(resources.getString(R.string.app_name))
            .setTransactionId(transactionId)
            .setTransactionRefId(transactionId)
            .setDescription(resources.getString(R.string.app_name) + "  " + mobile)
            .setAmount(edtamount.text.toString() + ".00")


        // The payment is built and started only when the chooser resolves to an activity;
        // otherwise a toast asks the user to install a UPI app. Any exception from building or
        // starting the payment is shown as a toast.
        try {
            val uri = Uri.Builder().build()

            val upiPayIntent = Intent(Intent.ACTION_VIEW)
            upiPayIntent.data = uri

            // will always show a dialog to user to choose an app
            val chooser = Intent.createChooser(upiPayIntent, "Pay with")

            // check if intent resolves
            if (null != chooser.resolveActivity(packageManager)) {
                easyUpiPayment = builder.build()
                easyUpiPayment.setPaymentStatusListener(this)
                easyUpiPayment.startPayment()
            } else {
                Toast.makeText(this, "No UPI app found, please install one to continue", Toast.LENGTH_SHORT)
                    .show()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, "" + e.message, Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Builds an 11-digit decimal number: the first digit is 1 to 9 and the rest are 0 to 9, so the
     * result lies between 10000000000 and 99999999999. That range needs a Long, and the non-zero
     * first digit keeps toLong from dropping a leading zero and shortening the id.
     */
    fun generateID(): Long {
        val generatedID: String
        val random = Random()
        val value = CharArray(11)

        value[0] = ('1' + random.nextInt(9))

        for (i in 1..10) {
            value[i] = ('0' + random.nextInt(10))
        }

        generatedID = String(value)
        return generatedID.toLong()
    }
    /**
     * Only image-picker results are handled, and with methodchoose not 1 the result code decides.
     * On RESULT_OK the picked file is kept in file for apieditfundpayment, decoded for the dialog
     * preview, and count is set to 1 to allow submission. Errors and cancels only show a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

       if (methodchoose == 1) {

        } else {
            when (resultCode) {
                RESULT_OK -> {
                    //Image Uri will not be null for RESULT_OK
                    data!!.data

                    file = ImagePicker.getFile(data)!!
                    var imagePath = ImagePicker.getFilePath(data)
                    val filePath = File(imagePath)
                    val bitmap = BitmapFactory.decodeFile(filePath.absolutePath)
                    imgquestion1.setImageBitmap(bitmap)
                    count = 1


                }

                ImagePicker.RESULT_ERROR -> {
                    Toast.makeText(this, ImagePicker.getError(data), Toast.LENGTH_SHORT).show()
                }

                else -> {
                    Toast.makeText(this, "Task Cancelled", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }



    /**
     * Runs on every start. Without storage permission it asks for it with request code 1; with
     * permission it calls write(). Within this class write() runs only on a start where permission
     * is already granted.
     */
    override fun onStart() {
        super.onStart()
        if (ContextCompat.checkSelfPermission(
                this,
                WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(WRITE_EXTERNAL_STORAGE),
                1
            )
        } else {
            write()
        }
    }

    /**
     * Creates Documents/<packageName> in public external storage if needed. It then writes the
     * single line "text" into a file named from the current time as yyyyMMddHHmmss.log. Starts a
     * second or more apart give separate files; a start within the same second overwrites the
     * file.
     */
    private fun write() {
        val dir: String =
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString() + "/"+packageName
        File(dir).mkdirs()
        val fileName: String = String.format("%1\$tY%1\$tm%1\$td%1\$tH%1\$tM%1\$tS.log", Date())
        val file = File("$dir/$fileName")
        val txt = "text"
        file.printWriter().use { out -> out.println(txt) }
    }


    /**
     * Called by ProgressRequestBody as the receipt bytes are written; percentage moves the
     * horizontal bar.
     */
    override fun onProgressUpdate(percentage: Int) {

        progressDoalog.setProgress(percentage)
    }

    /**
     * Resets the bar to 0 and shows it in horizontal style when the upload begins.
     */
    override fun uploadStart() {
        progressDoalog.setMessage("Uploading....")
        progressDoalog.progress = 0
        progressDoalog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
        progressDoalog.show()
    }

    override fun onFinish() {
        progressDoalog.progress = 100
        progressDoalog.dismiss()
    }


    /**
     * The fade animations run as the activity closes; the back arrow set up in onCreate also
     * routes here.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(R.anim.fadein, R.anim.fadeout);
    }

 /**
  * Uploads file as the "payment_slip" part, with the API key and fund_request_id as text parts.
  * Wrapping the file in ProgressRequestBody makes this activity's upload callbacks fire while it
  * is sent. It needs file to be assigned, which the count check in the receipt dialog ensures, and
  * a fund_request_id from apilastfundrequestdetail.
  */
 fun apieditfundpayment() {

        pDialog.show()
        val fileBody = ProgressRequestBody(file, this)
        val filePart = MultipartBody.Part.createFormData("payment_slip", file.name, fileBody)

            var apikey = RequestBody.create(MediaType.parse("text/plain"), APIUtility.apiKey)
        val request_id = RequestBody.create(MediaType.parse("text/plain"), fund_request_id)

        APIUtility.getService().editfundpayment(filePart, apikey,request_id).enqueue(object : Callback<JsonObject>{
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                try {
                    // A successful response shows the server msg whatever its status. A 500 shows
                    // the internal-server string, and any other failing code shows the error404
                    // string.
                    if (response.isSuccessful) {
                        val gson = Gson()

                        // The JsonObject body is turned back into text and parsed with org.json so
                        // getString can be used. A missing status or msg key lands in the
                        // JSONException branch.
                        val jsob = JSONObject(gson.toJson(response.body()))
                        Log.e("jsob", "         " + jsob)
                       if (jsob.getString("status") == "true") {
                            pDialog.dismiss()
                            val snackbar = Snackbar.make(
                                mainrelay,
                                jsob.getString("msg"),
                               Snackbar.LENGTH_LONG
                            )
                            val snackBarView = snackbar.view
                            snackBarView.setBackgroundColor(resources.getColor(R.color.green))
                            snackbar.show()

                      } else {
                            pDialog.dismiss()
                            val snackbar = Snackbar.make(
                                mainrelay,
                                jsob.getString("msg"),
                                Snackbar.LENGTH_LONG
                            )

                            val snackBarView = snackbar.view
                            snackBarView.setBackgroundColor(resources.getColor(R.color.green))

                            snackbar.show()
                        }
                    } else if (response.code() == 500) {
                        pDialog.dismiss()
                        val snackbar = Snackbar.make(
                            mainrelay,
                            R.string.internalserver,
                            Snackbar.LENGTH_LONG
                        )
                        snackbar.show()

                    } else {
                        pDialog.dismiss()
                        val snackbar = Snackbar.make(
                            mainrelay,
                            R.string.error404,
                            Snackbar.LENGTH_LONG
                        )
                        snackbar.show()


                    }
                } catch (ex: JSONException) {
                    pDialog.dismiss()
                    ex.printStackTrace()
                    Snackbar.make(mainrelay, R.string.error404, Snackbar.LENGTH_LONG).show()
                }
            }

            // Network or conversion failures end here: the dialog is dismissed and a generic
            // server error is shown.
            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                pDialog.dismiss()
                val snackbar = Snackbar.make(
                    mainrelay,
                    R.string.serverError,
                    Snackbar.LENGTH_LONG
                )
                snackbar.show()
            }
        })
    }

    /**
     * Posts the API key and reads bank_details. Each array entry overwrites the four fields, so
     * with several entries the last one wins, and with an empty array the fields keep their
     * previous values. Without network it only shows a no-internet snackbar.
     */
    fun apiadminbankdetails() {
        if (APIUtility.isNetworkAvalilable(this@AddFunds)) {
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", APIUtility.apiKey)

            APIUtility.getService().apiadminbankdetails(params).enqueue(object : Callback<JsonObject> {

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                    if (response.isSuccessful) {
                        // response.body() is a Gson JsonObject; its toString gives JSON text that
                        // org.json then parses.
                        val responseBody = response.body()!!.toString()
                        val jsob = JSONObject(responseBody)

                        val connect = jsob.getString("status")
                        if (connect.equals("true")) {
                            pDialog.dismiss()
                            val jsonArray: JSONArray = jsob.getJSONArray("bank_details")
                            for (j in 0 until jsonArray.length()) {
                                val obj: JSONObject = jsonArray.getJSONObject(j)

                                ac_holder_name = obj.getString("ac_holder_name")
                                account_number = obj.getString("account_number")
                                ifsc_code = obj.getString("ifsc_code")
                                upi_payment_id = obj.getString("upi_payment_id")


                            }

                        } else {
                            pDialog.dismiss()
                            val snackbar = Snackbar.make(
                                mainrelay,
                                jsob.getString("msg"),
                                Snackbar.LENGTH_SHORT
                            )
                            snackbar.show()
                        }
                    } else {
                        pDialog.dismiss()
                        if (response.code() == 500) {
                            Toast.makeText(
                                this@AddFunds,
                                "Internal server error",
                                Toast.LENGTH_SHORT
                            ).show()

                        } else {
                            Toast.makeText(
                                this@AddFunds,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()

                        }
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@AddFunds, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()

                }
            })
        } else {
            pDialog.dismiss()
            val snackbar = Snackbar.make(
                mainrelay, R.string.nointernet,

                Snackbar.LENGTH_SHORT
            )
            snackbar.show()

        }
    }


    /**
     * Posts the API key and user id, stores the amount limits and fills the last-request panel. It
     * runs from onCreate and from pull to refresh.
     */
    fun apilastfundrequestdetail() {
        if (APIUtility.isNetworkAvalilable(this@AddFunds)) {
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", APIUtility.apiKey)
            params.addProperty("user_id", userid)

            APIUtility.getService().apilastfundrequestdetail(params).enqueue(object : Callback<JsonObject> {

                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {

                    if (response.isSuccessful) {
                        val responseBody = response.body()!!.toString()
                        val jsob = JSONObject(responseBody)
                        // The limits are read before status is checked, so they update even when
                        // no last request is returned. Both arrive as strings and are converted
                        // with toInt.
                        min_amt = jsob.getString("min_amt").toInt()
                        max_amt = jsob.getString("max_amt").toInt()
                        mSwipeRefreshLayout.isRefreshing = false


                        val connect = jsob.getString("status")
                        // On true, the details panel and the upload button are shown; nothing in
                        // this class hides them again on a later false.
                        if (connect.equals("true")) {
                            pDialog.dismiss()
                            val jsonArray: JSONArray = jsob.getJSONArray("last_req_detail")
                            rldetails.visibility = View.VISIBLE
                            btnupload.visibility = View.VISIBLE


                            // As with the bank details, each entry overwrites the fields, so the
                            // last entry is what the panel and the receipt upload use.
                            for (j in 0 until jsonArray.length()) {
                                val obj: JSONObject = jsonArray.getJSONObject(j)

                                fund_request_id = obj.getString("fund_request_id")
                                request_amount = obj.getString("request_amount")
                                request_number = obj.getString("request_number")
                                request_status = obj.getString("request_status")
                                insert_date = obj.getString("insert_date")


                                tvrequestnumber.text = request_number
                                tvrequestamount.text = request_amount + " Points"
                                tvrequestday.text = insert_date

                                // Status "0" means pending. Only then are rl, the amount title and
                                // the Next button made visible, and this is the only place in this
                                // class that does so. "1" shows Rejected, and any other value
                                // shows Approved.
                                if (request_status.equals("0")) {
                                    tvrequeststatus.text = "Pending"
                                    rl.visibility = View.VISIBLE
                                    tvtitleamount.visibility = View.VISIBLE
                                    btnnext.visibility = View.VISIBLE
                                } else if (request_status.equals("1")) {
                                    tvrequeststatus.text = "Rejected"
                                } else {
                                    tvrequeststatus.text = "Approved"
                                }
                            }


                        } else {
                            pDialog.dismiss()

                        }
                    } else {
                        pDialog.dismiss()
                        mSwipeRefreshLayout.isRefreshing = false
                        if (response.code() == 500) {
                            Toast.makeText(
                                this@AddFunds,
                                "Internal server error",
                                Toast.LENGTH_SHORT
                            ).show()

                        } else {
                            Toast.makeText(
                                this@AddFunds,
                                "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                Toast.LENGTH_SHORT
                            ).show()

                        }
                    }
                }

                // The spinner is stopped here too, so pull to refresh can be tried again.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    mSwipeRefreshLayout.isRefreshing = false
                    Toast.makeText(this@AddFunds, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()

                }
            })
        } else {
            pDialog.dismiss()
            mSwipeRefreshLayout.isRefreshing = false
            val snackbar = Snackbar.make(
                mainrelay, R.string.nointernet,

                Snackbar.LENGTH_SHORT
            )
            snackbar.show()

        }
    }
    /**
     * Credits a completed UPI payment by posting the user id, the amount, and the transaction id
     * as both txn_id and txn_ref. The amount is read from edtamount when this runs, after the UPI
     * app returns; it is not stored from pay(). Both status outcomes show the server msg, and JSON
     * errors only dismiss the dialog.
     */
    fun apiaddmoneyviaupi(txnre :String) {
        if (APIUtility.isNetworkAvalilable(this@AddFunds)) {
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", APIUtility.apiKey)
            params.addProperty("user_id", userid)
            params.addProperty("amount", edtamount.getText().toString().trim())
            params.addProperty("txn_id", txnre)
            params.addProperty("txn_ref", txnre)
            APIUtility.getService().apiaddmoneyviaupi(params).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    try {
                        if (response.isSuccessful) {
                            val gson = Gson()

                            val jsob = JSONObject(gson.toJson(response.body()))

                            if (jsob.getString("status") == "true") {
                                pDialog.dismiss()
                                val snackbar = Snackbar.make(
                                    mainrelay,
                                    jsob.getString("msg"),
                                    Snackbar.LENGTH_SHORT
                                )
                                snackbar.show()

                            } else {
                                pDialog.dismiss()
                                val snackbar = Snackbar.make(
                                    mainrelay,
                                    jsob.getString("msg"),
                                    Snackbar.LENGTH_SHORT
                                )
                                snackbar.show()


                            }
                        } else {
                            pDialog.dismiss()
                            if (response.code() == 500) {
                                Toast.makeText(
                                this@AddFunds,
                                "Internal server error",
                                        Toast.LENGTH_SHORT
                                ).show()

                            } else {
                                Toast.makeText(
                                        this@AddFunds,
                                        "Server has encountered a problem and needs to close. We are sorry for the inconvenience.",
                                        Toast.LENGTH_SHORT
                                    )
                                    .show()

                            }
                        }
                    } catch (ex: JSONException) {
                        pDialog.dismiss()
                        ex.printStackTrace()
                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@AddFunds, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()

                }
            })
        } else {
            pDialog.dismiss()
            val snackbar = Snackbar.make(
                mainrelay, R.string.nointernet,

                Snackbar.LENGTH_SHORT
            )
            snackbar.show()

        }
    }
    /**
     * Hides the keyboard for the focused view. currentFocus is force-unwrapped, so a focused view
     * is required; onCreate gives the amount field focus first.
     */
    private fun hideKeyboard() {
        val imm: InputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        val currentlyFocusedView: View = this.getCurrentFocus()!!
        imm.hideSoftInputFromWindow(currentlyFocusedView.windowToken, 0)
    }

    override fun onError() {

    }

    /**
     * Called when the user backs out of the UPI app; nothing is sent to the server.
     */
    override fun onTransactionCancelled() {
        toast("Cancelled by user")

    }

    /**
     * Maps the UPI result. Only SUCCESS posts to the server; FAILURE and SUBMITTED just show a
     * toast, and other statuses are ignored.
     */
    override fun onTransactionCompleted(transactionDetails: TransactionDetails) {
        when (transactionDetails.transactionStatus) {
            TransactionStatus.SUCCESS -> onTransactionSuccess()
            TransactionStatus.FAILURE -> onTransactionFailed()
            TransactionStatus.SUBMITTED -> onTransactionSubmitted()
            else -> {}
        }

    }
    /**
     * Posts the payment using the id set in pay(), then shows the toast; the server reply appears
     * later as a snackbar.
     */
    fun onTransactionSuccess() {
        apiaddmoneyviaupi(transactionId)
        toast("Success")
    }

    /**
     * For a payment the UPI app reports as submitted, no credit request is made, so no points are
     * posted from this path.
     */
    fun onTransactionSubmitted() {
        toast("Pending | Submitted")


    }

    fun onTransactionFailed() {
        toast("Failed")

    }
    private fun toast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }
}

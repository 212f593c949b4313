/*
 * Shows the contact screen: onCreate binds the views, reads the stored user id, sets click
 * handlers and then calls apigetcontactdetails. That method posts the app key and user id and
 * fills the contact fields from the JSON reply. Handlers read those fields only when tapped, so a
 * tap before the reply arrives sees the starting empty strings. Phone rows go through callsend,
 * which asks for CALL_PHONE before dialing, and email rows go through emailsend, which opens a
 * chooser. Social icons open their stored links with ACTION_VIEW, and the reply decides which
 * icons and second rows stay visible.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Response

class Contactus : AppCompatActivity() {
    lateinit var mainrelay : LinearLayout
    lateinit var tvmobile : TextView
    lateinit var tvmobile2 : TextView
    lateinit var tvemail : TextView
    lateinit var tvemail2 : TextView
    lateinit var pDialog: ProgressDialog
    lateinit var tvwhatappnuber:TextView
    lateinit var imgyoutube : ImageView
    lateinit var imginstagram : ImageView
    lateinit var imggoogleplus : ImageView
    lateinit var imgtwitter : ImageView
    lateinit var imgfacebook : ImageView
    lateinit var rlmobile1 : RelativeLayout
    lateinit var rlmobile2 : RelativeLayout
    lateinit var rlwhatapp : RelativeLayout
    lateinit var rlemail1 : RelativeLayout
    lateinit var rlemail2 : RelativeLayout
    lateinit var imgback : ImageView


    /**
     * userid is read from Keystore in onCreate and sent as user_id by apigetcontactdetails; if
     * Keystore.getInstance returns null these keep their empty-string defaults.
     */
    var userid : String? =""
    var mobile : String? =""
    var email : String? =""
    var username : String? =""
    /**
     * Each contact value starts as an empty string and is replaced only on a reply whose status is
     * "true"; an empty value from the server hides the matching icon or row.
     */
    var mobile_1: String? =""
    var mobile_2: String? =""
    var whatsapp_no: String? =""
    var email_1: String? =""
    var email_2: String? =""
    var facebook: String? =""
    var twitter: String? =""
    var youtube: String? =""
    var google_plus: String? =""
    var instagram: String? =""
    var address: String? =""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contactus)
        mainrelay = findViewById(R.id.mainrelay)
        tvmobile=findViewById(R.id.tvmobile)
        tvmobile2=findViewById(R.id.tvmobile2)
        tvwhatappnuber=findViewById(R.id.tvwhatappnuber)
        tvemail=findViewById(R.id.tvemail)
        tvemail2=findViewById(R.id.tvemail2)
        rlmobile1=findViewById(R.id.rlmobile1)
        // The second phone and email rows bind the ids rlmobile and rlemail, while the first rows
        // bind rlmobile1 and rlemail1.
        rlmobile2=findViewById(R.id.rlmobile)
        rlwhatapp=findViewById(R.id.rlwhatapp)
        rlemail1=findViewById(R.id.rlemail1)
        rlemail2=findViewById(R.id.rlemail)

        imgyoutube=findViewById(R.id.imgyoutube)
        imginstagram=findViewById(R.id.imginstagram)
        imgfacebook=findViewById(R.id.imgfacebook)
        imgtwitter=findViewById(R.id.imgtwitter)
        imggoogleplus=findViewById(R.id.imggoogleplus)
        imgback = findViewById(R.id.imgback)
        imgback.setOnClickListener {
            onBackPressed()        }
        // The dialog is built and dismissed at once so it exists for apigetcontactdetails to show;
        // it is visible only while the request runs.
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()

        val keystore = Keystore.getInstance(this)
        if (keystore != null) {
            userid = keystore.get("user_id", null)
            username = keystore.get("user_name", null)
            mobile = keystore.get("mobile", null)
            email = keystore.get("email", null)

        }
        // Each icon listener reads its field at tap time, not when the listener is set, so it
        // opens the link loaded later by the request.
        imgyoutube.setOnClickListener {
            val youIntent = Intent(Intent.ACTION_VIEW)
            youIntent.data = Uri.parse(youtube)

            startActivity(youIntent)
        }

        imginstagram.setOnClickListener {
            val instagramIntent = Intent(Intent.ACTION_VIEW)

            instagramIntent.data = Uri.parse(instagram)

            startActivity(instagramIntent)
        }
        imgtwitter.setOnClickListener {
            val twitterIntent = Intent(Intent.ACTION_VIEW)
            twitterIntent.data = Uri.parse(twitter)
            startActivity (twitterIntent)

        }

        imgfacebook.setOnClickListener {
            val uri = Uri.parse("googlechrome://navigate?url=" + facebook)

            val facebookIntent = Intent(Intent.ACTION_VIEW, uri)
            startActivity (facebookIntent)

        }
        imggoogleplus.setOnClickListener {
            val googleIntent = Intent(Intent.ACTION_VIEW)
            googleIntent.data = Uri.parse(google_plus)
            startActivity (googleIntent)
        }

        // The !! assertion holds because the field starts as "" and getString returns a non-null
        // String, so callsend gets either "" or the server's number.
        rlmobile1.setOnClickListener {
            callsend(mobile_1!!)
        }
        rlmobile2.setOnClickListener {
            callsend(mobile_2!!)
        }

        rlwhatapp.setOnClickListener {
            try {
                whatsapp_no =whatsapp_no!!.replace(" ","").replace("+","")

                val intent = Intent(Intent.ACTION_MAIN)
                // A fixed component and package are set, so no chooser appears; if that app is
                // absent, startActivity throws, the empty catch swallows it and the tap does
                // nothing.
                intent.component = ComponentName("com.whatsapp", "com.whatsapp.Conversation")
                intent.putExtra("jid", PhoneNumberUtils.stripSeparators(whatsapp_no)+ "@s.whatsapp.net") //phone number without "+" prefix

                intent.setPackage("com.whatsapp")
                startActivity(intent)
            } catch (e: Exception) {

            }
        }

        rlemail1.setOnClickListener {
            emailsend(email_1!!)
        }
        rlemail2.setOnClickListener {
            emailsend(email_2!!)
        }

        apigetcontactdetails()

    }
    /**
     * Builds an ACTION_CALL intent for "tel:" plus the number, so an empty number gives just
     * "tel:".
     */
    fun callsend(mobilesend:String){
        val intent = Intent(Intent.ACTION_CALL)
        intent.data = Uri.parse("tel:"+mobilesend)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        // If CALL_PHONE has not been granted, the method asks for it and returns; once it is
        // granted, the next tap places the call.
        if (ActivityCompat.checkSelfPermission(
                this,
                android.Manifest.permission.CALL_PHONE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(this, arrayOf(android.Manifest.permission.CALL_PHONE), 42)
            return
        }
        startActivity(intent)
    }
    /**
     * Sends with type message/rfc822 so that only apps accepting email match; EXTRA_EMAIL takes an
     * array of addresses, hence the single address is wrapped in one.
     */
    fun emailsend(emailsend: String){
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "message/rfc822"

        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(emailsend))
        intent.putExtra(Intent.EXTRA_SUBJECT, "Example Team")
        intent.putExtra(Intent.EXTRA_TEXT, "Enter you message here")
        // If starting the chooser throws ActivityNotFoundException, a short toast is shown
        // instead.
        try {
            startActivity(Intent.createChooser(intent, "Send mail..."))
        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(
                this,
                "There are no email clients installed.",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Offline, it only shows the no-internet snackbar; online, it shows the dialog, posts app_key
     * and user_id, and Retrofit's enqueue delivers the reply to the callback on the main thread,
     * where views can be changed.
     */
    fun apigetcontactdetails() {
        if (APIUtility.isNetworkAvalilable(this)) {
            pDialog.show()
            val params = JsonObject()
            params.addProperty("app_key", APIUtility.getApiKey())
            params.addProperty("user_id", userid)
            APIUtility.getService().apigetcontactdetails(params).enqueue(
                object : retrofit2.Callback<JsonObject> {
                    override fun onResponse(
                        call: Call<JsonObject>,
                        response: Response<JsonObject>
                    ) {
                        if (response.isSuccessful) {
                            // The Gson body is turned into text and reparsed as an org.json
                            // JSONObject; getString coerces values, so a JSON boolean true also
                            // reads as "true" and passes the status check.
                            val jsonresponse = response.body()!!
                            val strresponse = jsonresponse.toString()
                            val jsonObject = JSONObject(strresponse)
                            val status: String = jsonObject.getString("status")
                            if (status == "true") {
                                pDialog.dismiss()
                                // getString throws JSONException if any of these keys is missing,
                                // and a JSON null comes back as the text "null", which is not
                                // empty and so leaves its view visible.
                                mobile_1 = jsonObject.getString("mobile_1")
                                mobile_2 = jsonObject.getString("mobile_2")
                                whatsapp_no = jsonObject.getString("whatsapp_no")
                                email_1 = jsonObject.getString("email_1")
                                email_2 = jsonObject.getString("email_2")
                                facebook = jsonObject.getString("facebook")
                                twitter = jsonObject.getString("twitter")
                                youtube = jsonObject.getString("youtube")
                                google_plus = jsonObject.getString("google_plus")
                                instagram = jsonObject.getString("instagram")

                                // Each social link hides its icon when the server sends an empty
                                // string, so an unset link leaves no icon to tap.
                                if(facebook==""){
                                    imgfacebook.visibility=View.GONE
                                }
                                else{
                                    imgfacebook.visibility=View.VISIBLE
                                }
                                if(instagram==""){
                                    imginstagram.visibility=View.GONE
                                }
                                else{
                                    imginstagram.visibility=View.VISIBLE
                                }
                                if(twitter==""){
                                    imgtwitter.visibility=View.GONE
                                }
                                else{
                                    imgtwitter.visibility=View.VISIBLE
                                }
                                if(youtube==""){
                                    imgyoutube.visibility=View.GONE
                                }
                                else{
                                    imgyoutube.visibility=View.VISIBLE
                                }
                                if(google_plus==""){
                                    imggoogleplus.visibility=View.GONE
                                }
                                else{
                                    imggoogleplus.visibility=View.VISIBLE
                                }

                                // Only the second phone and email rows are hidden on empty; the
                                // first rows and the messaging row keep their layout visibility.
                                if(mobile_2==""){
                                    rlmobile2.visibility=View.GONE
                                }
                                else{
                                    rlmobile2.visibility=View.VISIBLE
                                }
                                if(email_2==""){
                                    rlemail2.visibility=View.GONE
                                }
                                else{
                                    rlemail2.visibility=View.VISIBLE
                                }
                                // Empty values still reach the text views, but their rows are
                                // already hidden by the checks above.
                                tvmobile.text =mobile_1
                                tvmobile2.text =mobile_2
                                tvwhatappnuber.text =whatsapp_no
                                tvemail.text =email_1
                                tvemail2.text =email_2
                            } else {
                                // A status other than "true" carries its explanation in msg, shown
                                // as a short snackbar on mainrelay; the contact fields stay
                                // unchanged.
                                pDialog.dismiss()
                                val colorfulSnackbar = Snackbar.make(
                                    mainrelay, jsonObject.getString("msg"),
                                    Snackbar.LENGTH_SHORT
                                )
                                colorfulSnackbar.show()
                            }
                        } else {
                            // For a non-2xx HTTP reply the dialog is closed; code 500 gets its own
                            // toast and any other code gets the generic text.
                            pDialog.dismiss()
                            if (response.code() == 500) {
                                Toast.makeText(
                                    this@Contactus,
                                    "Internal server error",
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                Toast.makeText(
                                    this@Contactus,
                                    "Server has encountered a problem and needs to close." +
                                            " We are sorry for the inconvenience.",
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        // A network or parsing failure before a response closes the dialog as
                        // well, so it never stays on screen after the call ends.
                        pDialog.dismiss()
                        // Shows the throwable's message, or the throwable itself when it has none.
                        Toast.makeText(this@Contactus, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                    }
                }
            )
        } else {
            // The dialog was not shown on this path, so dismiss leaves it hidden before the
            // snackbar appears.
            pDialog.dismiss()
            val colorfulSnackbar = Snackbar.make(
                mainrelay,
                R.string.nointernet,
                Snackbar.LENGTH_SHORT
            )
            colorfulSnackbar.show()
        }
    }

}

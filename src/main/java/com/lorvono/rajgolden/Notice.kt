/*
 * Shows a list of notices fetched from the server, plus a button that opens a chat with a contact
 * number taken from the same response. onCreate wires the views and the RecyclerView, reads the
 * stored user id, and then calls apigetnotice once. That method posts the app key. When the status
 * is true, it fills noticeModel, builds a NoticeAdapter over it and stores mobile_no. The chat
 * button reads mobile_no only when tapped, so before a successful response it uses the empty
 * starting value.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.lorvono.rajgolden.Adapter.NoticeAdapter
import com.lorvono.rajgolden.Model.NoticeModel
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Notice : AppCompatActivity() {
    lateinit var imgback: ImageView
    lateinit var mainrelay: RelativeLayout
    lateinit var pDialog: ProgressDialog
    lateinit var rvfundhistory: RecyclerView
    lateinit var fabwhatapp: FloatingActionButton
    /**
     * Filled from Keystore in onCreate; it stays an empty string when Keystore gives no instance.
     */
    var userid:String?=""
    var notice_msg:String?=""
    var notice_title:String?=""
    var notice_date:String?=""
    var insert_date:String?=""
    /**
     * Contact number from the notices response; the chat button cleans it in place, so repeated
     * taps reuse the already cleaned value.
     */
    var   mobile_no:String?=""
    /**
     * Backing list handed to NoticeAdapter; apigetnotice only appends to it and never clears it.
     */
    val noticeModel=ArrayList<NoticeModel>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice)
        imgback = findViewById(R.id.imgback)
        fabwhatapp=findViewById(R.id.fabwhatapp)  
        imgback.setOnClickListener { onBackPressed() }
        mainrelay = findViewById(R.id.mainrelay)
        pDialog = Progressbar.progressDialog(this@Notice)
        // Dismissed right after creation so the dialog stays hidden until apigetnotice shows it
        // for a request.
        pDialog.dismiss()
        rvfundhistory = findViewById(R.id.rvfundhistory)
        rvfundhistory.setHasFixedSize(true)
        rvfundhistory.layoutManager = LinearLayoutManager(this@Notice, LinearLayoutManager.VERTICAL, false)
        val info = Keystore.getInstance(this@Notice)
        if (info != null) {
            userid = info["user_id", null]
        }
        apigetnotice()
        // Opens a WhatsApp chat with the number returned by the server
        fabwhatapp.setOnClickListener {
            // Any exception, such as ActivityNotFoundException when no activity matches the
            // component, is caught and ignored, so the tap then does nothing.
            try {
                mobile_no= mobile_no!!.replace(" ","").replace("+","")
                val sendIntent = Intent(Intent.ACTION_MAIN)
                sendIntent.component = ComponentName("com.whatsapp", "com.whatsapp.Conversation")
                sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators(mobile_no) + "@s.whatsapp.net")
                sendIntent.setPackage("com.whatsapp")
                startActivity(sendIntent)
            } catch (e: Exception) {

            }
        }
    }
    /**
     * Sends only the app key; with no network it makes no call and shows the offline snackbar,
     * dismissing the dialog in every branch.
     */
    fun apigetnotice(){
        if (APIUtility.isNetworkAvalilable(this)){
            pDialog.show()
            val obj = JsonObject()
            obj.addProperty("app_key", APIUtility.getApiKey())
            APIUtility.getService().apigetnotice(obj).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful){
                        val genratebody = response.body()!!
                        val genrateresponse = genratebody.toString()
                        val jsonObject1 = JSONObject(genrateresponse)
                        // org.json getString returns a JSON boolean as text, so both true and
                        // "true" pass; any other value leads to the snackbar with the server's
                        // msg.
                        if (jsonObject1.getString("status").equals("true")){
                            pDialog.dismiss()
                            val getuserdetailobjject=jsonObject1.getJSONArray("notices")
                            // Read before the loop, so the number is stored even when the notices
                            // array is empty.
                            mobile_no=jsonObject1.getString("mobile_no")
                            for (i in 0 until getuserdetailobjject.length()) {
                                val geauserdetailobj=getuserdetailobjject.getJSONObject(i)
                                this@Notice.noticeModel.add(NoticeModel(geauserdetailobj.getString("notice_title"),geauserdetailobj.getString("notice_msg")
                                        ,geauserdetailobj.getString("notice_date"),geauserdetailobj.getString("insert_date") ))
                            }
                            // A new adapter is built over the shared list once all items are
                            // added, replacing any earlier adapter.
                            val adapter = NoticeAdapter(this@Notice, noticeModel)
                            rvfundhistory.adapter = adapter
                            adapter.setItemClickListener(object : NoticeAdapter.ItemClickListener {
                                // Notices have no click action
                                override fun onItemClick(view: View, notice_title: String) {

                                }
                            })
                        }else{
                            pDialog.dismiss()
                            Snackbar.make(mainrelay, jsonObject1.getString("msg"), Snackbar.LENGTH_SHORT).show()
                        }

                    }else{
                        pDialog.dismiss()
                        // Only status 500 gets its own message; every other unsuccessful code
                        // shows the generic text.
                        if (response.code() == 500) {
                            Toast.makeText(this@Notice, "Internal server error", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(this@Notice, "Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }
                    }
                }

                // Runs when no HTTP response was obtained; shows the throwable's message, or its
                // toString when the message is null.
                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@Notice, t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }

            })
        }else{
            pDialog.dismiss()
            Snackbar.make(mainrelay, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }
}

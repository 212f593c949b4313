/*
 * Home screen for a logged-in user. It reads the saved session from Keystore, links the navigation
 * header's entries to other screens, and loads banner images and a list of games from the server
 * through Retrofit callbacks. The dashboard response fills the companion values (betting status,
 * share text, contact number, wallet amount), which click listeners read later, and its
 * betting_status decides which views are shown. The slider request runs once from onCreate, while
 * the dashboard request runs on every onResume and on each swipe-to-refresh. The account-block
 * check, logout and the home menu item all remove session keys and open Home.
 */
package com.lorvono.rajgolden

import android.Manifest
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.telephony.PhoneNumberUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.navigation.ui.AppBarConfiguration
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.github.aakira.expandablelayout.Utils
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import com.google.gson.JsonObject
import com.lorvono.rajgolden.Adapter.FAQRecyclertestAdapter
import com.lorvono.rajgolden.Adapter.HomeAdapter
import com.lorvono.rajgolden.Adapter.MainSliderAdapter
import com.lorvono.rajgolden.Model.CategoryModel
import com.lorvono.rajgolden.Model.DarwerListCourse
import com.lorvono.rajgolden.Model.HomeModel
import com.lorvono.rajgolden.Model.PaperCategoryModel
import com.lorvono.rajgolden.NetworkCall.APIUtility
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.PicassoImageLoadingService
import com.lorvono.rajgolden.Utitly.Progressbar

import java.util.ArrayList

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import ss.com.bannerslider.Slider

/**
 * Also handles taps on navigation menu items, but nav_home is the only item it reacts to. Every
 * other entry is a view in the header and has its own click listener.
 */
class MainActivity :  AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener{
    private var appBarConfiguration: AppBarConfiguration? = null
    lateinit var drawerLayout: DrawerLayout
    private lateinit var navHeader: View
    /**
     * Read from Keystore in onCreate and sent with every dashboard request. If nothing is stored
     * it stays null.
     */
    private var player_id:String?=null
    /**
     * One dialog shared by all three network calls. Every response, failure and offline branch
     * calls dismiss on it, so a request never leaves it open.
     */
    lateinit var pDialog: ProgressDialog
    /**
     * userid, mobile and username are read from Keystore once in onCreate. userid goes into the
     * dashboard request, and the other two are shown in the drawer header.
     */
    var userid=""
    var mobile=""
    var username=""
    var categoryresponse=""
    val categorymodel = ArrayList<CategoryModel>()
    lateinit var slider: Slider
    lateinit var imagelist:ArrayList<String>
    lateinit var recyclerviewcourse: RecyclerView
    internal val drawerItems: MutableList<DarwerListCourse>  = java.util.ArrayList()
    internal var arraylistname: MutableList<String> = java.util.ArrayList()
    internal var arraylistresult: MutableList<String> = java.util.ArrayList()
    /**
     * Backing list for the HomeAdapter on rvfundhistory. apigetdashboarddata empties it and
     * refills it, so each refresh replaces the rows instead of adding to them.
     */
    val homeModel = ArrayList<HomeModel>()
    val paperCategoryModel=ArrayList<PaperCategoryModel>()
    lateinit var rvfundhistory : RecyclerView
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout


    /**
     * These belong to the class, not to one instance, so they keep the values of the last
     * dashboard response after this activity is recreated. Until that first response arrives each
     * one is an empty string.
     */
    companion object{
        var betting_status =""
        var share_msg=""
        var app_link=""
        var withdraw_status=""
        var whatappnumber=""
        var wallet_amt=""
        var mobile_no=""
    }

    /**
     * Copied from each dashboard response. account_block_status is the only one of these that this
     * class checks.
     */
    var roulette_show_status=""
    var account_block_status=""
    var user_current_version=""
    var user_minimum_version=""
    var pop_status=""
    var messagebtn=""
    var link=""
    var link_btn_text=""
    var action_type=""
    var action_btn_text=""
    var app_date=""
    lateinit var gridLayoutManager: GridLayoutManager
    lateinit var tvwallet: TextView
    lateinit var lvwhatapp:LinearLayout
    lateinit var lvwhataap:LinearLayout
    lateinit var lvcall:LinearLayout
    lateinit var lvroulatte:LinearLayout
   lateinit var imgback:ImageView
    lateinit var rlstarline:RelativeLayout
    lateinit var tvplay: TextView
    lateinit var tvnotices: TextView
    lateinit var tvrates: TextView
    lateinit var tvbidhistory: TextView
    lateinit var tvwinhist: TextView
    lateinit var tvnotification: TextView
    lateinit var tvchangepssword: TextView
    lateinit var tvshare: TextView
    lateinit var lvcontactus:LinearLayout
    lateinit var lvequiery:LinearLayout
    lateinit var tvusername: TextView
    lateinit var tvmobile: TextView
    lateinit var tvwhatappmobile: TextView
    lateinit var tvlogout: TextView
    lateinit var tvmyprofile: TextView
    lateinit var lvwallet:LinearLayout
    lateinit var lvbankmethod:LinearLayout
    lateinit var rlwallet:RelativeLayout
    lateinit var imgNotices:ImageView
    lateinit var imgRates:ImageView
    lateinit var imgHistory:ImageView
    lateinit var imgPlay:ImageView

    /**
     * Binds the views, wires every click listener, builds the two expandable drawer entries and
     * starts the slider request. The dashboard request is not started here: onResume, which runs
     * after onCreate, starts it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        setSupportActionBar(findViewById(R.id.toolbar))
        tvwallet=findViewById(R.id.tvwallet)
        rlstarline=findViewById(R.id.rlstarline)
        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        mSwipeRefreshLayout.setRefreshing(false);
        tvwhatappmobile=findViewById(R.id.tvmobile)
        lvwhatapp=findViewById(R.id.lvwhatapp)
        lvcall=findViewById(R.id.lvcall)
        rlwallet=findViewById(R.id.rlwallet)
        lvwhataap=findViewById(R.id.lvwhataap)
        lvroulatte=findViewById(R.id.lvroulatte)
        imgback=findViewById(R.id.imgback)
        rvfundhistory=findViewById(R.id.rvfundhistory)
        // Fixed size lets the RecyclerView skip relayout of itself when only the adapter's
        // contents change.
        rvfundhistory.setHasFixedSize(true)
        rvfundhistory.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)


        // The lambda reads drawerLayout only when tapped. By then the lateinit field has been
        // assigned by the findViewById call below, so the order is safe at run time.
        imgback.setOnClickListener {
            drawerLayout.openDrawer(Gravity.LEFT)
        }
        drawerLayout = findViewById(R.id.drawer_layout)
        val navView: NavigationView = findViewById(R.id.nav_view)
        // Header view 0 holds all the custom drawer entries, so each of them is looked up on
        // navHeader, not on the activity.
        navHeader = navView.getHeaderView(0)

        recyclerviewcourse=navHeader.findViewById(R.id.recyclerviewcourse)
        tvlogout=navHeader.findViewById(R.id.tvlogout)
        tvchangepssword=navHeader.findViewById(R.id.tvchangepssword)
        tvplay=navHeader.findViewById(R.id.tvplay)
        tvnotices=navHeader.findViewById(R.id.tvnotices)
        tvnotification=navHeader.findViewById(R.id.tvnotification)
        tvrates=navHeader.findViewById(R.id.tvrates)
        tvshare=navHeader.findViewById(R.id.tvshare)
        tvusername=navHeader.findViewById(R.id.tvusername)
        tvmobile=navHeader.findViewById(R.id.tvmobile)
        tvmyprofile=navHeader.findViewById(R.id.tvmyprofile)
        tvbidhistory=navHeader.findViewById(R.id.tvHistory)
        tvwinhist=navHeader.findViewById(R.id.tvwinhist)
        lvcontactus=navHeader.findViewById(R.id.lvcontactus)
        lvequiery=navHeader.findViewById(R.id.lvequiery)
        imgNotices=navHeader.findViewById(R.id.imgNotices)
        imgRates=navHeader.findViewById(R.id.imgRates)
        imgHistory=navHeader.findViewById(R.id.imgHistory)
        imgPlay=navHeader.findViewById(R.id.imgPlay)
        lvwallet=navHeader.findViewById(R.id.lvwallet)
        lvbankmethod=navHeader.findViewById(R.id.lvbankmethod)

        // Dismissed here so that the dialog is closed until a request calls show on it.
        pDialog = Progressbar.progressDialog(this@MainActivity)
        pDialog.dismiss()

        recyclerviewcourse.addItemDecoration(DividerItemDecoration(this@MainActivity, DividerItemDecoration.VERTICAL))
        recyclerviewcourse.layoutManager = LinearLayoutManager(this@MainActivity)

        // Each key is read with a null default, so a missing key gives whatever Keystore.get
        // returns for that default.
        val keystore: Keystore? = Keystore.getInstance(this@MainActivity)
        if (keystore != null) {
            userid = keystore!!.get("user_id", null)
            mobile = keystore!!.get("mobile", null)
            username= keystore!!.get("user_name", null)
            player_id= keystore!!.get("player_id", null)
        }

        keystore!!.get("player_id", null)
        // Header labels are set once from the stored session. They are not refreshed from the
        // dashboard response.
        tvmobile.setText(mobile)
        tvusername.setText(username)

        // Asks for confirmation in a custom dialog with a transparent window, so only the rounded
        // drawable of the inflated view is visible.
        tvlogout.setOnClickListener {
            val dialog = Dialog(this@MainActivity)
            val inflater = this@MainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val dialogView = inflater.inflate(R.layout.dialoglogout, null, false)
            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
            dialogView.background = this@MainActivity.resources.getDrawable(R.drawable.roundalert)
            dialog.setContentView(dialogView)
            val yes= dialog.findViewById(R.id.yes) as TextView
            val no= dialog.findViewById(R.id.no) as TextView
            dialog.show()
            // Confirming removes the user_id and pinenter keys, opens Home and finishes this
            // activity, so Back does not return to the logged-in screen.
            yes.setOnClickListener{
                if (keystore != null) {
                    keystore!!.remove("user_id")
                }
                if (keystore!= null) {
                    keystore!!.remove("pinenter")
                }
                startActivity(Intent(this@MainActivity,Home::class.java))
                overridePendingTransition(R.anim.fadein,R.anim.fadeout)
                finish()
                dialog.dismiss()
            }
            no.setOnClickListener{
                dialog.dismiss()
            }
        }

        // The wallet entry and the bank entry both open ManageAccount. They differ only in the
        // screen extra: "W" here, "b" below.
        lvwallet.setOnClickListener {
            val i= Intent(this@MainActivity,ManageAccount::class.java)
            i.putExtra("screen","W")
            startActivity(i)
            overridePendingTransition(R.anim.fadein,R.anim.fadeout)
        }

        lvbankmethod.setOnClickListener {
            val i= Intent(this@MainActivity,ManageAccount::class.java)
            i.putExtra("screen","b")
            startActivity(i)
            overridePendingTransition(R.anim.fadein,R.anim.fadeout)
        }
        tvmyprofile.setOnClickListener {
            startActivity(Intent(this@MainActivity,Profile::class.java))
            overridePendingTransition(R.anim.fadein,R.anim.fadeout)
        }
        // Sends share_msg from the last dashboard response as plain text with no chooser. Before
        // that response arrives the text is empty.
        tvshare.setOnClickListener{
            val intent= Intent()
            intent.setAction(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_TEXT, share_msg)
            intent.setType("text/plain")
            startActivity(intent)


        }
        lvcontactus.setOnClickListener{
            startActivity(Intent(this@MainActivity,Contactus::class.java))
            overridePendingTransition(R.anim.fadein,R.anim.fadeout)
        }
        tvrates.setOnClickListener{
            startActivity(Intent(this@MainActivity,Gamerates::class.java))
            overridePendingTransition(R.anim.fadein,R.anim.fadeout)
        }
        tvnotification.setOnClickListener{
            startActivity(Intent(this@MainActivity,Notification::class.java))
            overridePendingTransition(R.anim.fadein,R.anim.fadeout)
        }

        tvchangepssword.setOnClickListener{
            startActivity(Intent(this@MainActivity,Changenewpassword::class.java))
            overridePendingTransition(R.anim.fadein,R.anim.fadeout)
        }
        tvplay.setOnClickListener{
            startActivity(Intent(this@MainActivity,Howtoplay::class.java))
            overridePendingTransition(R.anim.fadein,R.anim.fadeout)
        }
        tvnotices.setOnClickListener{
            startActivity(Intent(this@MainActivity,Notice::class.java))
            overridePendingTransition(R.anim.fadein,R.anim.fadeout)
        }
        lvequiery.setOnClickListener{
            startActivity(Intent(this@MainActivity,Enquiry::class.java))
            overridePendingTransition(R.anim.fadein,R.anim.fadeout)
        }
        // Bid history and winning history both pass screen "1".
        tvbidhistory.setOnClickListener{
            val i= Intent(this@MainActivity,Bidhistory::class.java)
            i.putExtra("screen","1")
            startActivity(i)

            overridePendingTransition(R.anim.fadein,R.anim.fadeout)
        }
        tvwinhist.setOnClickListener{
            val i= Intent(this@MainActivity,WinnHistory::class.java)
            i.putExtra("screen","1")
            startActivity(i)
            overridePendingTransition(R.anim.fadein,R.anim.fadeout)
        }
        // The check runs at tap time. A response that sets betting_status to "0" hides rlstarline
        // anyway, so the snackbar branch matters only while the view is still visible.
        rlstarline.setOnClickListener{
            // betting_status stays empty until the first dashboard response. An early tap therefore
            // takes the else path and opens StarlineGame.
            if (betting_status == "0") {
                val snackbar = Snackbar.make(drawerLayout, "Coming Soon", Snackbar.LENGTH_LONG)
                snackbar.show()
            }
            else{
                startActivity(Intent(this@MainActivity,StarlineGame::class.java))
            }

        }

        lvroulatte.setOnClickListener {
            startActivity(Intent(this@MainActivity, GaliDiswarGame::class.java))
        }

        // Switches the indicator on and refetches. Each outcome path of apigetdashboarddata is
        // what switches it off again.
        mSwipeRefreshLayout.setOnRefreshListener(
                SwipeRefreshLayout.OnRefreshListener {
                    mSwipeRefreshLayout.setRefreshing(true)
                    apigetdashboarddata()
                }
        )

        //adding values to list
        arraylistname.add("My Wallet")
        // Each label becomes one expandable row. "My Wallet" gets six sub-entries (label, icon, id
        // "3" to "8"), and every other label gets the account-management set (ids "9" to "13").
        arraylistname.add("Bank Account")
        for (i in 0 until arraylistname.size) {
            if (arraylistname.get(i) == "My Wallet") {
                // The `"" +` pieces join with the next literal, so each such argument is just the
                // label that follows, for example "Fund Request History ".
                drawerItems.add(DarwerListCourse(arraylistname.get(i),
                        "Wallet",R.drawable.ic_account_balance_black_24dp,"3",
                        "Add Funds",R.drawable.ic_add_circle_black_24dp,"4",
                        "Withdraw Fund",R.drawable.ic_compare_arrows_black_24dp,"5","" +
                        "Fund Request History ",R.drawable.ic_history_black_24dp,"6",
                        "Winning History ", R.drawable.ic_history_black_24dp,"7","" +
                        "Transfer Points ",R.drawable.ic_transform_black_24dp,"8",R.color.white, R.color.white, interpolator = Utils.createInterpolator(Utils.LINEAR_INTERPOLATOR)))
            } else {
                // The sixth slot of this entry is an empty label with icon 0 and id "0", because
                // the constructor takes six sub-entries and this row has only five.
                drawerItems.add(DarwerListCourse(arraylistname.get(i),
                        "Manage Address",R.drawable.ic_account_circle_black_24dp,"9",
                        "Manage Bank Details",R.drawable.ic_receipt_black_24dp,"10",
                        "Manage PayTM",R.drawable.ic_payment_black_24dp,"11",
                        "Manage Google Pay",R.drawable.ic_payment_black_24dp,"12",
                        "Manage PhonePe",R.drawable.ic_payment_black_24dp,"13",
                        "",0,"0", R.color.white, R.color.white, interpolator = Utils.createInterpolator(Utils.LINEAR_INTERPOLATOR)))
            }

            // The adapter is replaced on every pass. After the loop it holds both entries, because
            // drawerItems is the same list each time.
            recyclerviewcourse.setAdapter(FAQRecyclertestAdapter(this@MainActivity,drawerItems))
        }
        navView.setNavigationItemSelectedListener(this)


        // Must be created before apigetsliderimages runs, because that method clears the list
        // first and a lateinit read before assignment would throw.
        imagelist=ArrayList()
        lvwhatapp.setOnClickListener {

            val parsedphono = mobile_no.replace(" ", "")
                    .replace("+", "")
            mobile_no=parsedphono

            // If startActivity throws, for example because no installed activity matches the
            // component, the exception is caught and dropped, so the tap has no visible effect.
            try {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.setComponent(ComponentName("com.whatsapp", "com.whatsapp.Conversation"))
                intent.putExtra("jid", PhoneNumberUtils.stripSeparators(mobile_no) + "@s.whatsapp.net")
                intent.setPackage("com.whatsapp")
                startActivity(intent)

            } catch (e: Exception) {
            }

        }
        // Calling needs CALL_PHONE. checkPermission either dials at once or asks for the
        // permission, and the result arrives in onRequestPermissionsResult.
        lvcall.setOnClickListener {
            checkPermission()
        }
        // The pinenter key is removed every time this screen is created.
        keystore.remove("pinenter")

        // Loads the banner images once per creation. The dashboard is fetched separately in
        // onResume.
        apigetsliderimages()


    }

    /**
     * Dials right away if CALL_PHONE is already granted. Otherwise it requests the permission with
     * code 42, the code onRequestPermissionsResult matches on.
     */
    fun  checkPermission(){
        if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.CALL_PHONE
                ) != PackageManager.PERMISSION_GRANTED
        ) {
            // After an earlier refusal (Android then reports that a rationale should be shown)
            // the tap asks again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                            this,
                            Manifest.permission.CALL_PHONE
                    )
            ) {
                // Both branches make the same request, so a previous refusal makes no difference
                // to what the tap does.
                ActivityCompat.requestPermissions(
                        this, arrayOf(Manifest.permission.CALL_PHONE),
                        42
                )
            } else {
                //Request the permission
                ActivityCompat.requestPermissions(
                        this, arrayOf(Manifest.permission.CALL_PHONE),
                        42
                )
            }
        }
        else{
            callPhone()
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults can be empty when the request is interrupted. The size check keeps index 0
        // from throwing, and only a grant leads to a call.
        if (requestCode == 42 && grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
           callPhone()
        }

    }
    /**
     * ACTION_CALL dials without further confirmation, so the CALL_PHONE grant must already exist.
     * mobile_no is empty until the first dashboard response, which gives the URI "tel:".
     */
    fun callPhone(){
        // dial
        val intent: Intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:${mobile_no}"))
        startActivity(intent)
    }
    /**
     * Refetches the dashboard whenever the screen comes to the front, including the first time
     * after onCreate and each return from a child screen.
     */
    override fun onResume() {
        apigetdashboarddata()
        super.onResume()
    }

    /**
     * Exit needs two presses within two seconds. The first press finds exit false, shows the
     * toast, schedules a reset 2000 ms later and sets exit to true. A second press before the
     * reset finds true and calls finishAffinity, which closes every activity of this task.
     */
    override fun onBackPressed() {
        if (exit) {
            finishAffinity()
        } else {
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show()
            Handler().postDelayed({ exit = false }, (2 * 1000).toLong());

        }
        exit = true
    }
    private var exit:Boolean = false
    /**
     * nav_home removes user_id and opens Home without finishing this activity. Every item, handled
     * or not, closes the drawer and returns true so it shows as selected.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        if (id == R.id.nav_home) {
            val keystore: Keystore? = Keystore.getInstance(this@MainActivity)
            if (keystore != null) {
                keystore!!.remove("user_id")
            }
            startActivity(Intent(this@MainActivity,Home::class.java))
            overridePendingTransition(R.anim.fadein,R.anim.fadeout)
        }
        drawerLayout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Attaches an adapter over imagelist starting at slide 0, with a 1000 ms interval and no
     * looping. It has to run after imagelist is filled, so the response handler calls it.
     */
    private fun setupViews() {
        slider = findViewById(R.id.banner_slider) as Slider
        slider.setAdapter(MainSliderAdapter(this,imagelist))
        slider.setSelectedSlide(0)
        slider.setInterval(1000)
        slider.setLoopSlides(false)
        slider.setOnSlideClickListener(object : Slider.OnSlideClickListener {
            override fun onSlideClick(position: Int) {
                position.toString()
            }
        })
    }



    /**
     * Fetches banner image URLs, sending only the app key. On status "true" it fills imagelist
     * from sliderdata[].slider_image and builds the slider. Any other status only closes the
     * dialog.
     */
    fun apigetsliderimages() {
        imagelist.clear()
        if (APIUtility.isNetworkAvalilable(this@MainActivity)) {
            pDialog.show()
            val internalObject = JsonObject()
            internalObject.addProperty("app_key", APIUtility.getApiKey())
            APIUtility.getService().apigetsliderimages(internalObject).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful()) {
                        val myResponse:String = response.body()!!.toString()
                        val obj= JSONObject(myResponse)
                        // status is compared as the string "true", so a JSON boolean true also
                        // matches once getString converts it to text.
                        if(obj.getString("status").equals("true")){
                            pDialog.dismiss()
                            val jsonArray = obj.getJSONArray("sliderdata")
                            val count = jsonArray.length() // get totalCount of all jsonObjects
                            for (i in 0 until count) { // iterate through jsonArray
                                val jsonObject: JSONObject = jsonArray.getJSONObject(i)
                                imagelist.add(jsonObject.getString("slider_image"))

                            }

                            // Registers the Picasso-backed loader that Slider uses for images. It
                            // runs before setupViews attaches the adapter, on every successful
                            // response.
                            Slider.init(PicassoImageLoadingService(this@MainActivity))
                            slider = findViewById(R.id.banner_slider) as Slider
                            slider.setInterval(1000)
                            setupViews()

                        }
                        else {
                            pDialog.dismiss()
                        }

                    } else {
                        pDialog.dismiss()
                        // A 500 response gets its own message. Every other unsuccessful code gets
                        // the generic text.
                        if(response.code()==500){
                            Toast.makeText(this@MainActivity,"Internal server error", Toast.LENGTH_SHORT).show()
                        }
                        else{
                            Toast.makeText(this@MainActivity,"Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }

                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    Toast.makeText(this@MainActivity,t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }

            })
        } else {
            pDialog.dismiss()
            Snackbar.make(drawerLayout, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }

    /**
     * homeModel is cleared (and the shown list told) before the request, and a new adapter is
     * created from it on success.
     */
    fun apigetdashboarddata() {
        // Emptying the list and notifying the current adapter removes the old rows at once, so a
        // failed request leaves the list empty, not stale.
        homeModel.clear()
        rvfundhistory.adapter?.notifyDataSetChanged()
        if (APIUtility.isNetworkAvalilable(this@MainActivity)) {
            pDialog.show()
            val internalObject = JsonObject()
            internalObject.addProperty("app_key", APIUtility.getApiKey())
            // If player_id is null, Gson's addProperty stores JSON null for it and does not drop
            // the key.
            internalObject.addProperty("user_id", userid)
            internalObject.addProperty("player_id", player_id)
            APIUtility.getService().apigetdashboarddata(internalObject).enqueue(object : Callback<JsonObject> {
                override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                    if (response.isSuccessful()) {
                        pDialog.dismiss()
                        val myResponse:String = response.body()!!.toString()
                        val obj= JSONObject(myResponse)
                        // Each field is read with getString, which throws JSONException when a key
                        // is missing, so the response must carry all of these keys.
                        roulette_show_status = obj.getString("roulette_show_status")
                        account_block_status = obj.getString("account_block_status")
                        user_current_version = obj.getString("user_current_version")
                        user_minimum_version = obj.getString("user_minimum_version")
                        pop_status = obj.getString("pop_status")
                        messagebtn = obj.getString("message")
                        link = obj.getString("link")
                        link_btn_text = obj.getString("link_btn_text")
                        action_type = obj.getString("action_type")
                        action_btn_text = obj.getString("action_btn_text")
                        app_date = obj.getString("app_date")
                        wallet_amt = obj.getString("wallet_amt")
                        mobile_no = obj.getString("mobile_no")
                        betting_status = obj.getString("betting_status")
                        share_msg = obj.getString("share_msg")
                        app_link = obj.getString("app_link")
                        withdraw_status = obj.getString("withdraw_status")
                        // whatappnumber takes the same "mobile_no" value as mobile_no.
                        whatappnumber = obj.getString("mobile_no")
                        // "0" means the account is blocked. The session keys are deleted, Home
                        // is opened and this activity finishes; the rest of the response is still
                        // applied.
                        if (account_block_status == "0") {
                            val keystore: Keystore? = Keystore.getInstance(this@MainActivity)
                            if (keystore != null) {
                                keystore!!.remove("user_id")
                                keystore!!.remove("profile_pic")
                                keystore!!.remove("pinenter")
                            }
                            startActivity(Intent(this@MainActivity, Home::class.java))
                            finish()
                        }
                        // With betting off, the game, rate, history and wallet views are hidden.
                        // In this branch the refresh indicator is cleared only by the check near
                        // the end of the success path.
                        if (betting_status == "0") {
                            // rlwallet becomes INVISIBLE, so it keeps its space in the layout,
                            // while the other views become GONE.
                            rlstarline.visibility = View.GONE
                            rlwallet.visibility = View.INVISIBLE
                            val keystore: Keystore? = Keystore.getInstance(this@MainActivity)
                            if (keystore != null) {
                                keystore!!.put("whatappnumber", mobile_no)

                            }
                            tvwhatappmobile.setText(mobile_no)
                            imgPlay.visibility = View.GONE
                            imgNotices.visibility = View.GONE
                            imgRates.visibility = View.GONE
                            imgHistory.visibility = View.GONE
                            tvrates.visibility = View.GONE
                            tvbidhistory.visibility = View.GONE
                            tvwinhist.visibility = View.GONE
                            tvnotices.visibility = View.GONE
                            tvplay.visibility = View.GONE
                            lvroulatte.visibility = View.GONE
                            lvwallet.visibility = View.GONE
                            lvbankmethod.visibility = View.GONE
                        } else {
                            lvroulatte.visibility = View.VISIBLE
                            tvrates.visibility = View.VISIBLE
                            tvwinhist.visibility = View.VISIBLE
                            tvbidhistory.visibility = View.VISIBLE
                            tvnotices.visibility = View.VISIBLE
                            tvplay.visibility = View.VISIBLE
                            imgPlay.visibility = View.VISIBLE
                            imgNotices.visibility = View.VISIBLE
                            imgRates.visibility = View.VISIBLE
                            imgHistory.visibility = View.VISIBLE
                            lvwhataap.visibility = View.VISIBLE
                            rlstarline.visibility = View.VISIBLE
                            rlwallet.visibility = View.VISIBLE
                            lvwallet.visibility = View.VISIBLE
                            lvbankmethod.visibility = View.VISIBLE
                            // The expandable drawer list is hidden whenever betting is on. This
                            // file sets it to GONE only, never back to visible.
                            recyclerviewcourse.visibility = View.GONE
                            val keystore: Keystore? = Keystore.getInstance(this@MainActivity)
                            if (keystore != null) {
                                keystore!!.put("whatappnumber", mobile_no)

                            }
                            tvwhatappmobile.setText(mobile_no)
                            tvwallet.setText(wallet_amt)
                            mSwipeRefreshLayout.setRefreshing(false)
                            pDialog.dismiss()
                        }
                        // Only the game list depends on status. All the fields and visibility
                        // changes above are applied whatever the status is.
                        if(obj.getString("status").equals("true")){
                            val jsonArray = obj.getJSONArray("result")
                            val count = jsonArray.length() // get totalCount of all jsonObjects
                            // Each result entry becomes one HomeModel built from ten string fields
                            // in a fixed order. For example, three entries give three rows.
                            for (i in 0 until count) { // iterate through jsonArray
                                val jsonObject: JSONObject = jsonArray.getJSONObject(i)

                                homeModel.add(HomeModel(jsonObject.getString("game_id"),
                                        jsonObject.getString("game_name"),
                                        jsonObject.getString("game_name_hindi"),
                                        jsonObject.getString("open_time"),
                                        jsonObject.getString("close_time"),
                                        jsonObject.getString("msg"),
                                        jsonObject.getString("msg_status"),
                                        jsonObject.getString("open_result"),
                                        jsonObject.getString("close_result"),
                                        jsonObject.getString("web_chart_url")))

                            }
                            // A new adapter is created on every successful refresh and replaces
                            // the old one, along with its click listener.
                            val mAgentAdapter = HomeAdapter(this@MainActivity, homeModel)
                            rvfundhistory.setAdapter(mAgentAdapter)
                            mAgentAdapter.setItemClickListener(object :
                                    HomeAdapter.ItemClickListener {
                                override fun onItemClick(view: View, game_id: String, gamename: String) {

                                    // betting_status is checked again at tap time, so a later
                                    // refresh that turns betting off also stops taps on rows that
                                    // are already on screen.
                                    if (betting_status != "0") {
                                        val i =
                                                Intent(this@MainActivity, Dashboard::class.java)
                                        i.putExtra("title", gamename)
                                        i.putExtra("id", game_id)
                                        startActivity(i)
                                        overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                                    }

                                }

                            })
                            // Runs only when the refresh came from a swipe. For a request started
                            // by onResume, the dialog was already dismissed at the start of the
                            // success path.
                            if (mSwipeRefreshLayout.isRefreshing()) {
                                mSwipeRefreshLayout.setRefreshing(false)
                                pDialog.dismiss()
                            }


                        }
                        else {
                            // With a non-"true" status, only the server's "msg" is shown.
                            Snackbar.make(drawerLayout, obj.getString("msg"), Snackbar.LENGTH_SHORT).show()
                        }

                    } else {
                        // Unsuccessful HTTP codes stop both the dialog and the refresh indicator
                        // before the error toast is shown.
                        pDialog.dismiss()
                        mSwipeRefreshLayout.setRefreshing(false)
                        if(response.code()==500){
                            Toast.makeText(this@MainActivity,"Internal server error", Toast.LENGTH_SHORT).show()
                        }
                        else{
                            Toast.makeText(this@MainActivity,"Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                        }

                    }
                }

                override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                    pDialog.dismiss()
                    mSwipeRefreshLayout.setRefreshing(false)
                    Toast.makeText(this@MainActivity,t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
                }

            })
        } else {
            pDialog.dismiss()
            mSwipeRefreshLayout.setRefreshing(false)
            Snackbar.make(drawerLayout, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
        }
    }


/**
 * Asks the server whether the game iconid is active. For each entry in result whose game_status is
 * "1" it opens Dashboard with the given title and id. If two entries say "1", two Dashboard
 * screens open.
 */
fun apicheckgamesactiveinactive(iconid:String,title:String) {
    if (APIUtility.isNetworkAvalilable(this@MainActivity)) {
        pDialog.show()
        val internalObject = JsonObject()
        internalObject.addProperty("app_key", APIUtility.getApiKey())
        internalObject.addProperty("game_id", iconid)
        APIUtility.getService().apicheckgamesactiveinactive(internalObject).enqueue(object : Callback<JsonObject> {
            override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                if (response.isSuccessful()) {
                    val myResponse:String = response.body()!!.toString()
                    val obj= JSONObject(myResponse)
                    pDialog.dismiss()
                    // This reads result directly, with no status check, so a body without that
                    // array makes getJSONArray throw.
                    val jsonArray = obj.getJSONArray("result")
                    val count = jsonArray.length() // get totalCount of all jsonObjects
                    for (i in 0 until count) { // iterate through jsonArray
                        val jsonObject: JSONObject = jsonArray.getJSONObject(i)

                        val updatestatus=   jsonObject.getString("game_status")
                        // Logs each game_status at error level under the tag "game_status",
                        // whatever its value.
                        Log.e("game_status","       "+updatestatus)
                        if(updatestatus=="1"){
                            val i = Intent(
                                    this@MainActivity,
                                    Dashboard::class.java
                            )
                            i.putExtra("title", title)
                            i.putExtra("id",iconid)
                            this@MainActivity.startActivity(i)
                            overridePendingTransition(R.anim.fadein, R.anim.fadeout)
                        }
                    }


                } else {
                    pDialog.dismiss()
                    if(response.code()==500){
                        Toast.makeText(this@MainActivity,"Internal server error", Toast.LENGTH_SHORT).show()
                    }
                    else{
                        Toast.makeText(this@MainActivity,"Server has encountered a problem and needs to close. We are sorry for the inconvenience.", Toast.LENGTH_SHORT).show()
                    }

                }
            }

            override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                pDialog.dismiss()
                Toast.makeText(this@MainActivity,t.message ?: t.toString(), Toast.LENGTH_SHORT).show()
            }

        })
    } else {
        pDialog.dismiss()
        Snackbar.make(drawerLayout, R.string.nointernet, Snackbar.LENGTH_SHORT).show()
    }
}

}

package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorvono.rajgolden.Model.FundHistoryModel
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar

class Fundrequesthistory : AppCompatActivity() {

    lateinit var rvfundhistory: RecyclerView
    lateinit var tvdata: ImageView
    lateinit var mainrelay: RelativeLayout
    lateinit var imgback: ImageView
    lateinit var pDialog : ProgressDialog
    lateinit var mSwipeRefreshLayout: SwipeRefreshLayout
    /**
     * Never filled or bound to an adapter here, so the list stays empty and rvfundhistory shows no
     * rows.
     */
    val fundHistoryModel: ArrayList<FundHistoryModel> = ArrayList()

    var userid: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fundrequesthistory)
        imgback =findViewById(R.id.imgback)
        imgback.setOnClickListener { onBackPressed() }
        tvdata =findViewById(R.id.tvdata)
        mainrelay =findViewById(R.id.mainrelay)
        rvfundhistory =findViewById(R.id.rvfundhistory)
        rvfundhistory.setHasFixedSize(true)
        rvfundhistory.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        val instance = Keystore.getInstance(this)
        if (instance != null) {
            // Stays null when no user_id is stored; an instance of null leaves the initial empty
            // string.
            userid = instance.get("user_id", null)
        }
        pDialog  = Progressbar.progressDialog(this)
        // Created then dismissed at once so later code can show or dismiss it without a lateinit
        // check.
        pDialog.dismiss()

        mSwipeRefreshLayout = findViewById(R.id.swipeToRefresh)
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent)
        mSwipeRefreshLayout.isRefreshing = false
        mSwipeRefreshLayout.setOnRefreshListener {
            // The listener only turns the spinner on and nothing here sets isRefreshing back to
            // false, so it keeps spinning after a pull.
            mSwipeRefreshLayout.isRefreshing = true
        }
    }
}

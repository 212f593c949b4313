/*
 * Builds the wallet screen: it binds the layout's views, reads the stored user_id and wires the
 * back, add-funds and fund-history buttons. It then fills a tabbed pager from
 * TrasactionslistAdapter. The balance text comes from MainActivity.wallet_amt and is set only
 * once, at the end of onCreate.
 */
package com.lorvono.rajgolden

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.lorvono.rajgolden.Adapter.TrasactionslistAdapter
import com.lorvono.rajgolden.Utitly.Keystore
import com.lorvono.rajgolden.Utitly.Progressbar

class Wallet : AppCompatActivity(){
    lateinit var imgback: ImageView
    lateinit var tvbalance: TextView
    lateinit var tvpendingbalance: TextView
    lateinit var rladd: RelativeLayout
    lateinit var tvfund: RelativeLayout
    var userid: String? = ""
    lateinit var pDialog: ProgressDialog
    lateinit var viewPager: ViewPager
    lateinit var tabLayout: TabLayout
    lateinit var mainrelay: RelativeLayout
    lateinit var rlpending: RelativeLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        imgback=findViewById(R.id.imgback)
        tvbalance=findViewById(R.id.tvbalance)
        rladd=findViewById(R.id.rladd);
        tvfund=findViewById(R.id.tvfund)
        tvpendingbalance=findViewById(R.id.tvpendingbalance)

        imgback.setOnClickListener{
            onBackPressed()
        }
        viewPager = findViewById<ViewPager>(R.id.viewPager)
        mainrelay=findViewById(R.id.mainrelay)
        rlpending=findViewById(R.id.rlpending)
        val userdatapref = Keystore.getInstance(this)

        // userid keeps its empty default only when no Keystore instance is returned.
        if (userdatapref != null) {
            userid = userdatapref["user_id", null]
        }
        pDialog = Progressbar.progressDialog(this)
        pDialog.dismiss()
        // Both buttons start a new activity on top of this one, so pressing back returns to this
        // screen.
        rladd.setOnClickListener{
            startActivity(Intent(this,AddFunds::class.java))
        }
        tvfund.setOnClickListener{
            startActivity(Intent(this,Fundrequesthistory::class.java))
        }
        val adapter = TrasactionslistAdapter(this,supportFragmentManager)
        viewPager.adapter = adapter
        tabLayout=findViewById(R.id.tabs)
        // setupWithViewPager runs after the adapter is set, so the tabs are built from the
        // adapter's pages and stay in step with swipes.
        tabLayout.setupWithViewPager(viewPager)
        // For example, a wallet_amt of "250" shows "250 Points".
        tvbalance.setText(MainActivity.wallet_amt +" Points")

    }


}

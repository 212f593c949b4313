/*
 * Menu screen that sends each tapped row to another activity. The "screen" intent extra decides,
 * once in onCreate, which of two option groups is visible: the wallet actions (add funds,
 * withdraw, transfer, deposit history) or the payment method rows. The Google Pay, PhonePe and
 * Paytm rows all open UpiPayment and differ only in the upi_type string extra they pass. The bank
 * row opens BankDetail.
 */
package com.lorvono.rajgolden

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity

class ManageAccount : AppCompatActivity() {
    lateinit var lvphonepe: LinearLayout
    lateinit var lvgooglepay: LinearLayout
    lateinit var lvpaytm: LinearLayout
    lateinit var deposit: LinearLayout
    lateinit var withdraw: LinearLayout
    lateinit var transfer: LinearLayout
    lateinit var addfund: LinearLayout
    lateinit var lvbank: LinearLayout
    lateinit var lvwalletmethod: LinearLayout
    lateinit var lvbankmethod: LinearLayout
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manage_account)

        lvgooglepay = findViewById(R.id.lvgooglepay) as LinearLayout
        lvpaytm = findViewById(R.id.lvpaytm) as LinearLayout
        lvphonepe = findViewById(R.id.lvphonepe) as LinearLayout
        lvbank = findViewById(R.id.lvbank) as LinearLayout
        deposit = findViewById(R.id.deposit) as LinearLayout
        transfer = findViewById(R.id.transfer) as LinearLayout
        withdraw = findViewById(R.id.withdraw) as LinearLayout
        addfund = findViewById(R.id.addfund) as LinearLayout
        lvwalletmethod = findViewById(R.id.lvwalletmethod) as LinearLayout
        lvbankmethod = findViewById(R.id.lvbankmethod) as LinearLayout

        // "W" shows the wallet options, anything else the payment methods
        if (intent.getStringExtra("screen") == "W"){
            lvwalletmethod.visibility = View.VISIBLE
            lvbankmethod.visibility = View.GONE
        }else{
            lvwalletmethod.visibility = View.GONE
            lvbankmethod.visibility = View.VISIBLE
        }
        addfund.setOnClickListener {
            startActivity(Intent(this,AddFunds::class.java))
        }
        withdraw.setOnClickListener {
            startActivity(Intent(this,WithdrawPoint::class.java))
        }
        transfer.setOnClickListener {
            startActivity(Intent(this,TransferPoints::class.java))
        }
        deposit.setOnClickListener {
            startActivity(Intent(this,Fundrequesthistory::class.java))
        }
        lvgooglepay.setOnClickListener {
            // The three UPI rows pass "2" here, "3" for PhonePe and "1" for Paytm, each as a
            // string extra.
            startActivity(Intent(this,UpiPayment::class.java).putExtra("upi_type","2"))
        }
        lvbank.setOnClickListener {
            startActivity(Intent(this,BankDetail::class.java))
        }
        lvphonepe.setOnClickListener {
            startActivity(
                Intent(this,UpiPayment::class.java).putExtra("upi_type","3"))
        }
        lvpaytm.setOnClickListener {
            startActivity(
                Intent(this,UpiPayment::class.java).putExtra("upi_type","1"))
        }
    }
}

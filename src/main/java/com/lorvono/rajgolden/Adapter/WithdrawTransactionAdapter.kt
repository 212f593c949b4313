/*
 * Shows a list of withdrawal requests as RecyclerView rows, each with request number, date,
 * remark, amount, a coloured status label and a payment channel with its account number. The
 * ViewHolder looks up the row's views once, when the row is created, and onBindViewHolder fills
 * them for each position. A caller can register an ItemClickListener, which gets the tapped row's
 * amount and request number.
 */
package com.lorvono.rajgolden.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvono.rajgolden.Model.WithdrawTransactionModel
import com.lorvono.rajgolden.R

class WithdrawTransactionAdapter (val context: Context, val result: ArrayList<WithdrawTransactionModel>) :
    RecyclerView.Adapter<WithdrawTransactionAdapter.ViewHolder>() {
    /**
     * Stays null until setItemClickListener is called, so taps before then do nothing.
     */
    private var onItemClickListener: ItemClickListener? = null

    fun setItemClickListener(clickListener: ItemClickListener) {
        onItemClickListener = clickListener
    }

    interface ItemClickListener {
        /**
         * The view passed is the row's rl layout, and both strings come from the model at the
         * tapped position.
         */
        fun onItemClick(view: View?, request_amount: String?, request_number: String?)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.withdrawtransactionlist, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvtitle.setText(result.get(position).request_number)
        holder.tvdate.text = result.get(position).insert_date
        holder.tvwith.text = result.get(position).remark
        // The amount is shown with a "+ " prefix, so "500" becomes "+ 500".
        holder.tvamount.text = "+ "+result.get(position).request_amount

        // The status code picks the label and colour: "0" is Pending in blue, "1" is Rejected in
        // hometext colour, and any other value, including "2", null or empty, shows as Approved in
        // green.
        if(result.get(position).request_status == "0"){
            holder.tvstatus.setTextColor(context.getResources().getColor(R.color.blue))
            holder.tvstatus.setText("Pending")
        }
        else if(result.get(position).request_status == "1"){
            holder.tvstatus.setTextColor(context.getResources().getColor(R.color.hometext))
            holder.tvstatus.setText("Rejected")
        }
        else {
            holder.tvstatus.setTextColor(context.getResources().getColor(R.color.green))
            holder.tvstatus.setText("Approved ")
        }

        // The method code picks both the label and which number field fills tvnumber: "1" uses
        // ac_number, "2" paytm_number and "3" google_pay_number. Any other value falls through to
        // PhonePe with phone_pay_number.
        if(result.get(position).payment_method == "1"){
            holder.tvpayment.setText("Bank Transfer")
            holder.tvnumber.setText(result.get(position).ac_number)
        }
        else if(result.get(position).payment_method == "2") {
            holder.tvpayment.setText("PayTM")
            holder.tvnumber.setText(result.get(position).paytm_number)
        }
        else if(result.get(position).payment_method == "3"){
            holder.tvpayment.setText("Google Pay")
            holder.tvnumber.setText(result.get(position).google_pay_number)
        }
        else{
            holder.tvpayment.setText("PhonePe")
            holder.tvnumber.setText(result.get(position).phone_pay_number)
        }

        // The listener field is read when the row is tapped, not when it is bound, so a listener
        // set after binding still gets the tap.
        holder.rl.setOnClickListener(View.OnClickListener { view ->
            if (onItemClickListener != null) {
                onItemClickListener!!.onItemClick(
                    holder.rl,
                    result[position].request_amount,
                    result[position].request_number
                )
            }
        })
    }

    override fun getItemCount(): Int {
        // The row count follows the list the caller passed in, so later changes to that list show
        // only after the adapter is notified.
        return result.size
    }

    /**
     * Finds every view once in init, and rebinding only changes their contents; mainlayout is not
     * set here.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvstatus : TextView
        var tvpayment : TextView
        var tvnumber : TextView
        var tvdate : TextView
        var tvtitle : TextView
        var tvamount : TextView
        var rl : RelativeLayout
        var tvwith : TextView
        lateinit var mainlayout: LinearLayout

        init {
            tvstatus = itemView.findViewById(R.id.tvstatus)
            tvpayment = itemView.findViewById(R.id.tvpayment)
            tvnumber = itemView.findViewById(R.id.tvnumber)
            tvdate = itemView.findViewById(R.id.tvdate)
            tvtitle = itemView.findViewById(R.id.tvtitle)
            tvamount = itemView.findViewById(R.id.tvamount)
            rl = itemView.findViewById(R.id.rl)
            tvwith = itemView.findViewById(R.id.tvwith)
        }
    }
}

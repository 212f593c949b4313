/*
 * Shows fund requests as RecyclerView rows, reusing the withdraw-history row layout.
 * onCreateViewHolder inflates a row, and the ViewHolder looks up its four text views once and
 * hides the two payment-method views. onBindViewHolder then fills the title, date, amount and a
 * coloured status from the model at that position. The list is read when a row is bound, so
 * changes to it appear only after the owner notifies the adapter.
 */
package com.lorvono.rajgolden.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.lorvono.rajgolden.Model.FundHistoryModel
import com.lorvono.rajgolden.R

/**
 * One row per fund request, in the withdraw-history row layout: request number, "N Points",
 * status and date. The payment-method lines of that layout have nothing to show here.
 */
class FundHistoryAdapter (val context: Context, val result: ArrayList<FundHistoryModel>) :
    RecyclerView.Adapter<FundHistoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the row root's layout params apply.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.withdrawtransactionlist, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvtitle.setText(result.get(position).request_number)
        holder.tvdate.text = result.get(position).insert_date
        // The amount is joined as text, so "500" is shown as "500 Points" without being parsed as
        // a number.
        holder.tvamount.text = result.get(position).request_amount + " Points"

        // Same codes as AddFunds: "0" Pending, "1" Rejected, anything else Approved.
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
            holder.tvstatus.setText("Approved")
        }
    }

    override fun getItemCount(): Int {
        return result.size
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvstatus : TextView
        var tvdate : TextView
        var tvtitle : TextView
        var tvamount : TextView

        init {
            tvstatus = itemView.findViewById(R.id.tvstatus)
            tvdate = itemView.findViewById(R.id.tvdate)
            tvtitle = itemView.findViewById(R.id.tvtitle)
            tvamount = itemView.findViewById(R.id.tvamount)
            // Nothing in onBindViewHolder makes these views visible again, so hiding them once per
            // inflated row is enough.
            itemView.findViewById<View>(R.id.tvnumber).visibility = View.GONE
            itemView.findViewById<View>(R.id.tvwith).visibility = View.GONE
        }
    }
}

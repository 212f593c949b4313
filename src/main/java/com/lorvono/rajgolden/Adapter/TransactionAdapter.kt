/*
 * Fills RecyclerView rows from the TransactionModel entries in result, showing the note, insert
 * date, request number and a signed, coloured amount. onCreateViewHolder inflates the
 * transactionlist layout, onBindViewHolder sets every text and colour and wires the row's click,
 * and getItemCount reports result's size. Clicks go to the single ItemClickListener stored by
 * setItemClickListener and carry the transaction id and status code. With no listener set, taps
 * are ignored.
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

import com.lorvono.rajgolden.Model.TransactionModel
import com.lorvono.rajgolden.R

import java.util.ArrayList

class TransactionAdapter (val context: Context, val result: ArrayList<TransactionModel>) :
    RecyclerView.Adapter<TransactionAdapter.ViewHolder>() {
    private var onItemClickListener: TransactionAdapter.ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating against parent without attaching gives the row the parent's layout parameters
        // while leaving the attaching to RecyclerView itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.transactionlist, parent, false)
        return ViewHolder(view)
    }

    /**
     * Each bind writes every text and always sets a colour. Status "1" gives green, "2" gives red,
     * and every other code, "3" included, gives blue, so a recycled row never keeps an old colour.
     * For example, status "2" turns the amount red.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvtitle.text = result.get(position).transaction_note
        holder.tvdate.text = result.get(position).insert_date
        holder.tvwith.text = result.get(position).tx_request_number
        // The amount status code picks the colour, the transaction type picks the sign
        if (result.get(position).amount_status.equals("1")) {
            holder.tvamount.setTextColor(context.resources.getColor(R.color.green))
        } else if (result.get(position).amount_status.equals("2")) {
            holder.tvamount.setTextColor(context.resources.getColor(R.color.red))
        } else if (result.get(position).amount_status.equals("3")) {
            holder.tvamount.setTextColor(context.resources.getColor(R.color.blue))
        } else {
            holder.tvamount.setTextColor(context.resources.getColor(R.color.blue))
        }
        // A transaction type other than "1" or "2" shows the amount with no sign, so a recycled
        // holder never keeps the previous row's amount. For example, amount "50" with type "2"
        // shows "- 50".
        if (result.get(position).transaction_type.equals("1")) {
            holder.tvamount.text = "+ " + result.get(position).amount

        } else if (result.get(position).transaction_type.equals("2")) {
            holder.tvamount.text = "- " + result.get(position).amount
        } else {
            holder.tvamount.text = result.get(position).amount
        }
        // The click reads transaction_id and amount_status from the item at the position this row
        // was bound with.
        holder.rl.setOnClickListener {
            if (onItemClickListener != null)
                onItemClickListener?.onItemClick(
                    holder.rl,
                    result[position].transaction_id,
                    result[position].amount_status
                )
        }
    }

    override fun getItemCount(): Int {
        return result.size
    }

    fun setItemClickListener(clickListener: (ItemClickListener)) {
        this.onItemClickListener = clickListener
    }

    /**
     * The handler receives transaction_id and the raw amount_status code as status,
     * so it can branch the same way the colour does.
     */
    interface ItemClickListener {
        fun onItemClick(view: View, transaction_id: String, status: String)
    }

    /**
     * Finds each row view once when the holder is made, so rebinding a recycled holder only writes
     * text and colour.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var mainlayout: LinearLayout
        var tvdate: TextView = itemView.findViewById(R.id.tvdate)
        var tvtitle: TextView = itemView.findViewById(R.id.tvtitle)
        var tvamount: TextView = itemView.findViewById(R.id.tvamount)
        var rl: RelativeLayout = itemView.findViewById(R.id.rl)
        var tvwith: TextView = itemView.findViewById(R.id.tvwith)
    }
}

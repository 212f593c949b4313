/*
 * Lists winning history rows in a RecyclerView, each built from a WinningHistoryModel in result.
 * onCreateViewHolder inflates the winningresquesthistorylist layout, onBindViewHolder writes the
 * amount, date, note and request number and sets the row's click, and getItemCount reports
 * result's size. The one ItemClickListener given to setItemClickListener receives the tapped row's
 * layout and its wining_date.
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

import com.lorvono.rajgolden.Model.WinningHistoryModel
import com.lorvono.rajgolden.R

import java.util.ArrayList

class WinningHistoryAdapter (val context: Context, val result: ArrayList<WinningHistoryModel>) :
    RecyclerView.Adapter<WinningHistoryAdapter.ViewHolder>()
{
    private var onItemClickListener: ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.winningresquesthistorylist, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The amount is shown with a fixed suffix, so "100" becomes "100 Points".
        holder.tvamount.text = result.get(position).amount + " Points"
        holder.tvdate.text = result.get(position).wining_date
        holder.tvtitle.text = result.get(position).transaction_note
        holder.tvwith.text = result.get(position).tx_request_number


        // Without a listener a tap does nothing; otherwise the listener gets the wining_date of
        // the item at the position this row was bound with.
        holder.rl.setOnClickListener {
            if (onItemClickListener != null)
                onItemClickListener?.onItemClick(holder.rl, result[position].wining_date)
        }
    }

    override fun getItemCount(): Int {
        return result.size
    }

    fun setItemClickListener(clickListener: (ItemClickListener)) {
        this.onItemClickListener = clickListener
    }

    interface ItemClickListener {
        fun onItemClick(view: View, wining_date: String)
    }

    /**
     * Holds the row's views, each found once when the holder is created.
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

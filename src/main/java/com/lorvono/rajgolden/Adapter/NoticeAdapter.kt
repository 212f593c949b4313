/*
 * Feeds a RecyclerView with notice rows, each showing a NoticeModel's title, message and date from
 * the result list. RecyclerView calls onCreateViewHolder to inflate a row, then onBindViewHolder
 * to fill it and attach a click handler, while getItemCount sizes the list from result. A caller
 * registers one ItemClickListener through setItemClickListener, and tapping a row hands it the row
 * layout and that notice's title.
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

import com.lorvono.rajgolden.Model.NoticeModel
import com.lorvono.rajgolden.R

import java.util.ArrayList

class NoticeAdapter (val context: Context, val result: ArrayList<NoticeModel>) :
    RecyclerView.Adapter<NoticeAdapter.ViewHolder>() {
    private var onItemClickListener: NoticeAdapter.ItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating against parent without attaching gives the row the parent's layout parameters
        // while leaving the attaching to RecyclerView itself.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.noticelist, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.tvtitle.text = result.get(position).notice_title
        holder.tvmsg.text = result.get(position).notice_msg
        holder.tvdate.text = result.get(position).notice_date
        // Until a listener is set, taps do nothing; the handler reads the title of the item at the
        // position this row was bound with.
        holder.rl.setOnClickListener {
            if (onItemClickListener != null)
                onItemClickListener?.onItemClick(holder.rl, result[position].notice_title)
        }
    }

    override fun getItemCount(): Int {
        return result.size
    }

    fun setItemClickListener(clickListener: (ItemClickListener)) {
        this.onItemClickListener = clickListener
    }

    interface ItemClickListener {
        fun onItemClick(view: View, notice_title: String)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var mainlayout: LinearLayout
        var tvdate: TextView = itemView.findViewById(R.id.tvdate)
        var tvtitle: TextView = itemView.findViewById(R.id.tvtitle)
        var tvmsg: TextView = itemView.findViewById(R.id.tvmsg)
        var rl: RelativeLayout = itemView.findViewById(R.id.rl)
    }
}

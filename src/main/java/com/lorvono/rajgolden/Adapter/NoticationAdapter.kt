/*
 * Lists NotificationModel entries, one notificationlist row each, showing the message and its
 * insert date. RecyclerView inflates rows in onCreateViewHolder and fills them in onBindViewHolder
 * from result. Tapping a row's rl layout reports the entry to a listener registered with
 * setItemClickListener.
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

import com.lorvono.rajgolden.Model.NotificationModel
import com.lorvono.rajgolden.R

class NoticationAdapter(
    val context: Context,
    val result: ArrayList<NotificationModel>,
) : RecyclerView.Adapter<NoticationAdapter.ViewHolder>() {


    /**
     * Finds rl, tvnumber and tvdate once per row; a missing id in notificationlist makes
     * construction throw.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        lateinit var mainlayout: LinearLayout
        var rl: RelativeLayout = itemView.findViewById(R.id.rl)
        var tvnumber:TextView= itemView.findViewById(R.id.tvnumber)
        var tvdate:TextView=itemView.findViewById(R.id.tvdate)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.notificationlist, parent, false)
        return ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // tvnumber holds the message text, not a number.
        holder.tvnumber.setText(result.get(position).msg)
        holder.tvdate.setText(result.get(position).insert_date)


        // The click handler uses the position this row was last bound at.
        holder.rl.setOnClickListener(View.OnClickListener {

        // The listener receives insert_date. Taps are ignored while no
        // listener is set.
        onItemClickListener?.onItemClick(holder.rl,result.get(position).insert_date)
        })

    }


    override fun getItemCount(): Int {
        return result.size
    }

    /**
     * Null until setItemClickListener is called; a later call replaces it.
     */
    private var onItemClickListener: ItemClickListener? = null

    interface ItemClickListener {
        fun onItemClick(view: View, insert_date: String)
    }

    fun setItemClickListener(clickListener: ItemClickListener) {
        onItemClickListener = clickListener
    }


}

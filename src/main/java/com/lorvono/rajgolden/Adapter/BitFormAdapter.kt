/*
 * Binds a list of BitformModel entries to bitformlist rows, using typescreen to choose between the
 * rllist card and the rllist1 card, which also shows digitsclose. Each row's image works as a
 * remove control: a tap passes the entry's points to the registered ItemClickListener, then
 * deletes the entry from the list and redraws every row. The adapter works on the ArrayList passed
 * to its constructor, so any caller holding that same list sees the removal. If no listener has
 * been set, taps still remove entries but report nothing.
 */
package com.lorvono.rajgolden.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.lorvono.rajgolden.Model.BitformModel
import com.lorvono.rajgolden.R

import java.util.ArrayList

class BitFormAdapter(
        val context: Context,
        val result: ArrayList<BitformModel>,
        val typescreen: String
) : RecyclerView.Adapter<BitFormAdapter.ViewHolder>() {
    private var onItemClickListener: ItemClickListener? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.bitformlist,
            parent,
            false
        )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Only "1" selects the first card; any other string, including an empty one, selects the
        // rllist1 card.
        if(typescreen.equals("1")){
            holder.rllist.visibility = View.VISIBLE
            holder.tvdigits.text = result.get(position).digits
            holder.tvpoints.text = result.get(position).points+" "+"Points"
            holder.tvtime.text = result.get(position).session
            // Report the entry's points to the listener, then drop the entry
            holder.img.setOnClickListener {
                if (onItemClickListener != null) {
                    onItemClickListener!!.onItemClick(holder.img, result.get(position).points)
                }
                // The listener runs before this removal, so result.get(position) still reads the
                // tapped entry. notifyDataSetChanged then rebinds every row, and each handler
                // picks up its new index: removing index 1 of 3 moves the old index 2 to index 1.
                result.removeAt(position)
                notifyDataSetChanged()
            }
        }else{
            holder.rllist1.visibility = View.VISIBLE
            holder.tvdigits1.text = result.get(position).digits
            holder.tvclosedigits1.text = result.get(position).digitsclose
            holder.tvpoints1.text = result.get(position).points+" "+"Points"
            holder.tvtime1.text = result.get(position).session

            // This is the same report-then-remove sequence for the second card, with img1 passed
            // to the listener as the clicked view.
            holder.img1.setOnClickListener {
                if (onItemClickListener != null) {
                    onItemClickListener!!.onItemClick(holder.img1, result.get(position).points)
                }
                result.removeAt(position)
                notifyDataSetChanged()
            }

        }
    }

    override fun getItemCount(): Int {
        return result.size
    }

    /**
     * Only one listener is kept; registering a new one replaces the previous one for all rows.
     */
    fun setItemClickListener(clickListener: ItemClickListener){
        this.onItemClickListener = clickListener
    }
    interface  ItemClickListener{
        fun onItemClick(view:View,points:String)
    }

    /**
     * Looks up the views of both cards once per inflated row; each id must exist in bitformlist,
     * or the cast throws when the holder is built.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var img = itemView.findViewById(R.id.img) as ImageView
        lateinit var mainlayout :LinearLayout
        var rl = itemView.findViewById(R.id.rl) as RelativeLayout
        var tvdigits = itemView.findViewById(R.id.tvdigits) as TextView
        var tvpoints = itemView.findViewById(R.id.tvpoints) as TextView
        var tvtime = itemView.findViewById(R.id.tvtime) as TextView
        var rllist = itemView.findViewById(R.id.rllist) as CardView


        var tvclosedigits1 = itemView.findViewById(R.id.tvclosedigits1) as TextView
        var tvdigits1 = itemView.findViewById(R.id.tvdigits1) as TextView
        var tvpoints1 = itemView.findViewById(R.id.tvpoints1) as TextView
        var tvtime1 = itemView.findViewById(R.id.tvtime1) as TextView
        var img1 = itemView.findViewById(R.id.img1) as ImageView
        var rllist1 = itemView.findViewById(R.id.rllist1) as CardView

    }
}

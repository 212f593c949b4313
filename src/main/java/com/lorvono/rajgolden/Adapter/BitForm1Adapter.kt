/*
 * Shows a list of BitformModel entries in a RecyclerView, inflating one bitformlist row per entry
 * and filling one of the two cards in that row. The constructor's typescreen picks the card: "1"
 * fills the rllist card with digits, points and session, and any other value fills the rllist1
 * card, which also shows digitsclose. Each bind reads the entry by index, and getItemCount returns
 * the list size, so whoever changes the list must notify the adapter.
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

class BitForm1Adapter(
    val context: Context,
    val result: ArrayList<BitformModel>,
    val typescreen: String
) : RecyclerView.Adapter<BitForm1Adapter.ViewHolder>() {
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

        // typescreen is fixed for the adapter's lifetime, so every row takes the same branch; only
        // the chosen card is made visible, and the other keeps whatever visibility the layout
        // gives it.
        if(typescreen.equals("1")){
            holder.rllist.visibility = View.VISIBLE
            holder.tvdigits.text = result.get(position).digits
            // A points value of "50" is shown as "50 Points".
            holder.tvpoints.text = result.get(position).points+" "+"Points"
            holder.tvtime.text = result.get(position).session
        }else{
            holder.rllist1.visibility = View.VISIBLE
            holder.tvdigits1.text = result.get(position).digits
            holder.tvclosedigits1.text = result.get(position).digitsclose
            holder.tvpoints1.text = result.get(position).points+" "+"Points"
            holder.tvtime1.text = result.get(position).session

        }
    }

    override fun getItemCount(): Int {
        return result.size
    }

    /**
     * Only one listener is held, and a later call replaces the earlier one.
     */
    fun setItemClickListener(clickListener: ItemClickListener){
        this.onItemClickListener = clickListener
    }
    interface  ItemClickListener{
        fun onItemClick(view:View,points:String)
    }

    /**
     * Holds both cards' views for one inflated row so binding does not search the view tree again;
     * every id must exist in bitformlist, or the non-null cast throws when the holder is created.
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

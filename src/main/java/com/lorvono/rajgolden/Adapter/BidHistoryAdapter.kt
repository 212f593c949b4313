/*
 * Shows a scrolling list of bid records, one row per BidHistoryModel in result, using the
 * bidresquesthistorylist layout. onCreateViewHolder inflates a row, and ViewHolder looks up its
 * views once. onBindViewHolder then fills the row, choosing the labels and which views are visible
 * from the record's pana, closedigits and session strings. A tap on a row's rl area passes that
 * record's bid_date to the listener given to setItemClickListener, if one has been set.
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

import com.lorvono.rajgolden.Model.BidHistoryModel
import com.lorvono.rajgolden.R

import java.util.ArrayList

class BidHistoryAdapter(val context: Context,
                        val result:ArrayList<BidHistoryModel>) : RecyclerView.Adapter<BidHistoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent:ViewGroup, viewType:Int):ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.bidresquesthistorylist, parent, false)
        return ViewHolder(v)
    }



    override fun onBindViewHolder(holder:ViewHolder, position:Int) {
        // The title joins the game name and the pana; for example game_name "A" with pana "Jodi
        // Digit" gives "A (Jodi Digit)".
        holder.tvnumber.text=result[position].game_name+" (" + result[position].pana + ")"
        holder.tvamount.text=result[position].points +" Points"

        // The label is chosen by an exact, case-sensitive match on pana: Single Digit, Jodi Digit
        // and Half Sangam all give "Digit:", Full Sangam gives "Open Paana:", and any other value,
        // including an empty one, falls through to "Paana:".
        if(result[position].pana == "Single Digit" || result[position].pana == "Jodi Digit"){
            holder.tvdigit.text="Digit: "+result[position].digits
        }else if(result[position].pana == "Half Sangam"){
            holder.tvdigit.text="Digit: "+result[position].digits
        }else if(result[position].pana == "Full Sangam"){
            holder.tvdigit.text="Open Paana: "+result[position].digits
        }else{
            holder.tvdigit.text="Paana: "+result[position].digits
        }
        // With no close digits, tvclosedigit holds the bid id instead of a paana, and tvtxid
        // is hidden.
        if(result[position].closedigits.equals("")){
            holder.tvclosedigit.visibility= View.VISIBLE
            holder.tvtxid.visibility= View.GONE
            holder.tvclosedigit.text="Bid#-" +result[position].bid_tx_id
        }else{
            holder.tvclosedigit.visibility= View.VISIBLE
            // Only Full Sangam shows both paanas, so its bid id moves to tvtxid; other types with
            // close digits show them as a paana and hide tvtxid.
            if(result[position].pana == "Full Sangam"){
                holder.tvclosedigit.text="Close Paana: "+result[position].closedigits
                holder.tvtxid.text="Bid#-" +result[position].bid_tx_id
                holder.tvtxid.visibility= View.VISIBLE
            }else{
                holder.tvtxid.visibility= View.GONE
                holder.tvclosedigit.text="Paana: "+result[position].closedigits
            }

        }

        // This runs after the close-digit block, so a non-empty session sets tvtxid to gone
        // whatever that block chose. rl1, tvdate1 and tvtxid get a visibility on every path, so a
        // recycled row keeps none of those settings from its previous record.
        if(result[position].session.equals("")){
            holder.rl1.visibility= View.GONE
            holder.tvdate1.visibility= View.VISIBLE
            holder.tvdate1.text=result[position].bid_date
            holder.tvdate.text=result[position].bid_date
        }else{
            holder.tvtxid.visibility= View.GONE
            holder.tvdate1.text=result[position].bid_date
            holder.tvdate.text=result[position].bid_date
            holder.tvdate1.visibility= View.GONE
            holder.rl1.visibility= View.VISIBLE
            // Half Sangam rows with a session show the bid id in tvtxid1; other types hide it.
            if(result[position].pana == "Half Sangam"){
                holder.tvtxid1.text="Bid#-" +result[position].bid_tx_id
                holder.tvtxid1.visibility= View.VISIBLE
            }else{
                holder.tvtxid1.visibility= View.GONE
            }

            holder.tvsession.text="Session: "+result[position].session
        }


        // The handler checks onItemClickListener when the row is tapped, not when it is bound, so
        // a listener set after binding still receives clicks.
        holder.rl.setOnClickListener{
            if (onItemClickListener != null) {
                // The listener receives bid_date. Clicks do nothing
                // until setItemClickListener has been called.
                onItemClickListener!!.onItemClick(holder.rl, result[position].bid_date)
            }
        }


    }

    override fun getItemCount(): Int {
        return result.size
    }

    /**
     * Holds each row's views, found once when the row is inflated so that later binds don't search
     * the view hierarchy again.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var mainlayout:LinearLayout
        var tvnumber:TextView
        var tvamount:TextView
        var tvdate:TextView
        var tvdigit:TextView
        var tvclosedigit:TextView
        var rl1:RelativeLayout
        var tvtxid1:TextView
        var tvsession:TextView
        var tvtxid:TextView
        var tvdate1:TextView
        var rl:RelativeLayout
        init {
            rl1=itemView.findViewById(R.id.rl1)
            tvtxid1=itemView.findViewById(R.id.tvtxid1)
            tvtxid=itemView.findViewById(R.id.tvtxid)
            tvdate1=itemView.findViewById(R.id.tvdate1)
           tvclosedigit=itemView.findViewById(R.id.tvclosedigit)
            rl=itemView.findViewById(R.id.rl)
           tvnumber=itemView.findViewById(R.id.tvnumber)
            tvamount=itemView.findViewById(R.id.tvamount)
            tvdate=itemView.findViewById(R.id.tvdate)
            tvsession=itemView.findViewById(R.id.tvsession)
            tvdigit=itemView.findViewById(R.id.tvdigit)


        }

    }

    private var onItemClickListener:ItemClickListener? = null

    interface ItemClickListener {

        fun onItemClick(view:View, bid_date:String?)
    }

    fun setItemClickListener(clickListener:ItemClickListener) {
        onItemClickListener = clickListener
    }
}

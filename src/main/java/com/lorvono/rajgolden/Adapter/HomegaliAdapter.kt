/*
 * Binds HomeModel rows into the homegalilist layout with the same rules as HomeStarAdapter: times
 * are prefixed "Open: " and "Close: ", msg_status decides the message text, colour and whether the
 * button works, and MainActivity.betting_status decides whether the message shows. RecyclerView
 * creates rows through onCreateViewHolder and fills them through onBindViewHolder. A single
 * listener, set with setItemClickListener, receives button taps.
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

import androidx.recyclerview.widget.RecyclerView

import com.lorvono.rajgolden.MainActivity
import com.lorvono.rajgolden.Model.HomeModel
import com.lorvono.rajgolden.R

class HomegaliAdapter(
    val context: Context,
    val result: ArrayList<HomeModel>,
) : RecyclerView.Adapter<HomegaliAdapter.ViewHolder>() {


    /**
     * Caches the row's views when it is inflated; each id must exist in homegalilist, or the
     * non-null fields throw on a missing view.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        lateinit var mainlayout: LinearLayout
        var rl1: RelativeLayout = itemView.findViewById(R.id.rl1)
        var tvtitle:TextView= itemView.findViewById(R.id.tvtitle)
        var tvopentime:TextView=itemView.findViewById(R.id.tvopentime)
        var tvclosetime:TextView=itemView.findViewById(R.id.tvclosetime)
        var tvmsg:TextView=itemView.findViewById(R.id.tvmsg)
        var imgbtn:ImageView=itemView.findViewById(R.id.imgbtn)
        var tvstar:TextView=itemView.findViewById(R.id.tvstar)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.homegalilist, parent, false)
        return HomegaliAdapter.ViewHolder(view)
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.tvtitle.setText(result.get(position).game_name)
        holder.tvopentime.setText("Open: "+result.get(position).open_time)
        holder.tvclosetime.setText("Close: "+result.get(position).close_time)


        // A value of "1" opens the row; anything else, including an empty string, shows the close
        // text in red and disables the button, which then passes no taps to the listener.
        if(result.get(position).msg_status.equals("1")){
            holder.imgbtn.setEnabled(true)
            holder.tvmsg.setText(holder.tvmsg.getResources().getText(R.string.bettingopen))
            holder.tvmsg.setTextColor(holder.imgbtn.getResources().getColor(R.color.greenhome))
        }
        else{
            holder.tvmsg.setText(holder.tvmsg.getResources().getText(R.string.bettingclose))
            holder.imgbtn.setEnabled(false)
            holder.tvmsg.setTextColor(holder.imgbtn.getResources().getColor(R.color.homered))
        }

        // MainActivity.betting_status is read on every bind. A change to it only affects rows that are
        // bound again afterwards.
        if(MainActivity.betting_status.equals("0")){
            holder.tvmsg.visibility= View.GONE
        }
        else{
            holder.tvmsg.visibility= View.VISIBLE
        }

        // Chooses the star text by which results are filled: none gives "***-*", any open_result
        // wins alone, and close_result by itself is appended to the mask, so "27" becomes
        // "***-*27".
        if(result.get(position).open_result.equals("")&&result.get(position).close_result.equals("")){

            holder.tvstar.setText("***-*")
        }
        else if(!result.get(position).open_result.equals("")&&!result.get(position).close_result.equals("")){
            holder.tvstar.setText(result.get(position).open_result)
        }
        else if(!result.get(position).open_result.equals("")){
            holder.tvstar.setText(result.get(position).open_result)
        }
        else{

            holder.tvstar.setText("***-*"+result.get(position).close_result)
        }



        holder.imgbtn.setOnClickListener(View.OnClickListener {

            // Reports rl1 plus game_id and game_name from the position this row was bound at.
            onItemClickListener?.onItemClick(holder.rl1,result.get(position).game_id,result.get(position).game_name)
        })

    }


    override fun getItemCount(): Int {
        return result.size
    }

    /**
     * Stays null until setItemClickListener runs, and each call replaces the earlier listener.
     */
    private var onItemClickListener: ItemClickListener? = null

    interface ItemClickListener {
        fun onItemClick(view: View, game_id: String, gamename: String)
    }

    fun setItemClickListener(clickListener: ItemClickListener) {
        onItemClickListener = clickListener
    }


}

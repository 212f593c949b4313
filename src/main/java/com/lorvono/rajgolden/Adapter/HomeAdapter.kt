/*
 * Binds a list of HomeModel rows to RecyclerView items from the homelist layout, showing the name,
 * the open and close times, a betting message and a ten-cell result strip. Each bind reads the
 * row's msg_status and the shared MainActivity.betting_status to enable the play button and to
 * show or hide the message. A tap on the calendar icon starts WebViewActivity with the row's chart
 * URL. A tap on the play button goes to whatever ItemClickListener was registered through
 * setItemClickListener.
 */
package com.lorvono.rajgolden.Adapter

import android.content.Context
import android.content.Intent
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
import com.lorvono.rajgolden.WebViewActivity

class HomeAdapter(
    private val context: Context,
    private val result: ArrayList<HomeModel>
) : RecyclerView.Adapter<HomeAdapter.ViewHolder>() {
    /**
     * Stays null until setItemClickListener is called, so imgbtn taps before then do nothing
     * because of the safe call.
     */
    private var onItemClickListener: ItemClickListener? = null

    interface ItemClickListener {
        /**
         * The view passed is the row's rl1 layout, not the tapped imgbtn.
         */
        fun onItemClick(view: View, game_id: String, gamename: String)
    }

    /**
     * Keeps only the latest listener. The click lambdas read this field at tap time, so setting it
     * after rows are bound still takes effect.
     */
    fun setItemClickListener(clickListener: ItemClickListener) {
        this.onItemClickListener = clickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        // Passing parent with attachToRoot false applies its layout params while leaving the
        // adding of the view to RecyclerView.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.homelist, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.tvtitle.text = result[position].game_name
        holder.tvopentime.text= "Open: "+result[position].open_time
        holder.tvclosetime.text= "Close: "+result[position].close_time

        // Only the exact value "1" enables the button. Any other value, including an empty one,
        // takes the closed branch and shows red text.
        if(result[position].msg_status.equals("1"))
        {
            holder.imgbtn.isEnabled=true
            holder.tvmsg.text=holder.tvmsg.resources.getText(R.string.bettingopen)
            holder.tvmsg.setTextColor(holder.imgbtn.resources.getColor(R.color.greenhome))
        }
        else
        {
            holder.tvmsg.text=holder.tvmsg.resources.getText(R.string.bettingclose)
            // Both branches set isEnabled because holders are recycled. Without that, a row bound
            // as open could pass its enabled button to a closed row.
            holder.imgbtn.isEnabled=false
            holder.tvmsg.setTextColor(holder.imgbtn.resources.getColor(R.color.homered))
        }

        // The global MainActivity.betting_status is read at bind time, so a change to it only shows on
        // rows bound after the change.
        if(MainActivity.betting_status.equals("0"))
        {
            holder.tvmsg.visibility=View.GONE
        }
        else
        {
            holder.tvmsg.visibility=View.VISIBLE
        }

        // Cells 3 and 6 are always "-". Open fills cells 0, 1, 2 and 4 from characters 0, 1, 2 and
        // 4 of open_result. Close fills cells 5, 7, 8 and 9 from characters 0, 2, 3 and 4 of
        // close_result. Any non-empty result therefore needs at least five characters, or
        // substring throws.
        if(result[position].open_result.equals("") && result[position].close_result.equals(""))
        {
            holder.tvstar.text="*"
            holder.tvstar1.text="*"
            holder.tvstar2.text="*"
            holder.tvstar3.text="-"
            holder.tvstar4.text="*"
            holder.tvstar5.text="*"
            holder.tvstar6.text="-"
            holder.tvstar7.text="*"
            holder.tvstar8.text="*"
            holder.tvstar9.text="*"
        }
        else if(!result[position].open_result.equals("") && !result[position].close_result.equals("")){
            // Tracing open_result "12345" and close_result "67890" gives cells 1 2 3 - 5 6 - 8 9
            // 0. Characters at index 3 of open and index 1 of close are not shown.
            holder.tvstar.text=result[position].open_result.substring(0,1)
            holder.tvstar1.text=result[position].open_result.substring(1,2)
            holder.tvstar2.text=result[position].open_result.substring(2,3)
            holder.tvstar3.text="-"
            holder.tvstar4.text=result[position].open_result.substring(4,5)
            holder.tvstar5.text=result[position].close_result.substring(0,1)
            holder.tvstar6.text="-"
            holder.tvstar7.text=result[position].close_result.substring(2,3)
            holder.tvstar8.text=result[position].close_result.substring(3,4)
            holder.tvstar9.text=result[position].close_result.substring(4,5)
        }
        else if(!result[position].open_result.equals("")){
            holder.tvstar.text=result[position].open_result.substring(0,1)
            holder.tvstar1.text=result[position].open_result.substring(1,2)
            holder.tvstar2.text=result[position].open_result.substring(2,3)
            holder.tvstar3.text="-"
            holder.tvstar4.text=result[position].open_result.substring(4,5)
            holder.tvstar5.text="*"
            holder.tvstar6.text="-"
            holder.tvstar7.text="*"
            holder.tvstar8.text="*"
            holder.tvstar9.text="*"
        }
        else{
            holder.tvstar.text="*"
            holder.tvstar1.text="*"
            holder.tvstar2.text="*"
            holder.tvstar3.text="-"
            holder.tvstar4.text="*"
            holder.tvstar5.text=result[position].close_result.substring(0,1)
            holder.tvstar6.text="-"
            holder.tvstar7.text=result[position].close_result.substring(2,3)
            holder.tvstar8.text=result[position].close_result.substring(3,4)
            holder.tvstar9.text=result[position].close_result.substring(4,5)
        }

        // Listeners are reattached on every bind. Each one captures this bind's position, so it
        // stays correct only while the list is not changed without a rebind.
        holder.tvcalender.setOnClickListener(View.OnClickListener {

            // The chart opens only when betting_status is not "0", the same condition that shows tvmsg;
            // the listener is still attached in every case.
            if(!MainActivity.betting_status.equals("0")) {
                val intent = Intent(context, WebViewActivity::class.java)
                // The chart URL travels under the extra key "id".
                intent.putExtra("id", result[position].web_chart_url)
                context.startActivity(intent)
            }
        })

        // As with the calendar listener, game_id and game_name come from the position captured at
        // bind time.
        holder.imgbtn.setOnClickListener {  onItemClickListener?.onItemClick(holder.rl1,result[position].game_id,result[position].game_name)}
    }

    override fun getItemCount(): Int {
        // Counts the same ArrayList that getResult hands out, so edits made through that reference
        // change the count once the adapter is notified.
        return result.size
    }

    fun getContext(): Context {
        return context
    }

    fun getResult(): ArrayList<HomeModel> {
        return result
    }

    /**
     * Looks up the child views once per holder so that each rebind only sets their contents.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        lateinit var mainlayout: LinearLayout
        lateinit var tvtitle: TextView
        lateinit var tvopentime: TextView
        lateinit var tvclosetime: TextView
        lateinit var tvmsg: TextView
        lateinit var imgbtn: ImageView
        lateinit var tvstar: TextView
        lateinit var tvstar1: TextView
        lateinit var tvstar2: TextView
        lateinit var tvstar3: TextView
        lateinit var tvstar4: TextView
        lateinit var tvstar5: TextView
        lateinit var tvstar6: TextView
        lateinit var tvstar7: TextView
        lateinit var tvstar8: TextView
        lateinit var tvstar9: TextView
        lateinit var tvcalender: ImageView
        lateinit var rl1:RelativeLayout

        /**
         * Each id must exist in R.layout.homelist, since onCreateViewHolder always inflates that
         * layout for this holder.
         */
        init {
            tvcalender = itemView.findViewById(R.id.tvcalender);
            rl1=itemView.findViewById(R.id.rl1)
            tvtitle = itemView.findViewById(R.id.tvtitle);
            tvopentime = itemView.findViewById(R.id.tvopentime);
            tvclosetime = itemView.findViewById(R.id.tvclosetime);
            tvmsg = itemView.findViewById(R.id.tvmsg);
            imgbtn = itemView.findViewById(R.id.imgbtn);
            tvstar = itemView.findViewById(R.id.tvstar);
            tvstar1 = itemView.findViewById(R.id.tvstar1);
            tvstar2 = itemView.findViewById(R.id.tvstar2);
            tvstar3 = itemView.findViewById(R.id.tvstar3);
            tvstar4 = itemView.findViewById(R.id.tvstar4);
            tvstar5 = itemView.findViewById(R.id.tvstar5);
            tvstar6 = itemView.findViewById(R.id.tvstar6);
            tvstar7 = itemView.findViewById(R.id.tvstar7);
            tvstar8 = itemView.findViewById(R.id.tvstar8);
            tvstar9 = itemView.findViewById(R.id.tvstar9);
        }
    }
}

/*
 * Shows a list of DarwerListCourse items as expandable rows, each with a heading and up to six
 * tappable entries that open other screens of the app. onCreateViewHolder inflates item_faq_list1,
 * and ViewHolder looks up its child views once. onBindViewHolder fills in the text, icon and
 * images, restores the row's expanded state, and attaches the click listeners. The shared
 * expandState map links the two sides: the expandable layout's open and close callbacks write to
 * it, and each bind reads it to set the row's expansion and arrow rotation.
 */
package com.lorvono.rajgolden.Adapter

import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.util.Log
import android.util.SparseBooleanArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.aakira.expandablelayout.ExpandableLayout
import com.github.aakira.expandablelayout.ExpandableLayoutListenerAdapter
import com.github.aakira.expandablelayout.ExpandableLinearLayout
import com.github.aakira.expandablelayout.Utils
import com.lorvono.rajgolden.AddFunds
import com.lorvono.rajgolden.BankDetail
import com.lorvono.rajgolden.Fundrequesthistory
import com.lorvono.rajgolden.ManageAddress
import com.lorvono.rajgolden.Model.DarwerListCourse
import com.lorvono.rajgolden.R
import com.lorvono.rajgolden.TransferPoints
import com.lorvono.rajgolden.UpiPayment
import com.lorvono.rajgolden.Wallet
import com.lorvono.rajgolden.WinnHistory
import com.lorvono.rajgolden.WithdrawPoint

class FAQRecyclertestAdapter(val context: Context, val result: List<DarwerListCourse>) : RecyclerView.Adapter<FAQRecyclertestAdapter.ViewHolder>() {
    /**
     * Maps each adapter position to whether that row is expanded. SparseBooleanArray.get returns
     * false for a position it has never stored, so every row starts collapsed.
     */
    private val expandState = SparseBooleanArray()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view: View = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_faq_list1, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val course = result.get(position)
        // The branches below only ever set sections VISIBLE and never hide them. Keeping this
        // holder out of the recycle pool stops sections that one row showed from appearing on
        // another row.
        holder.setIsRecyclable(false)
        holder.question.text = course.name

        // Only the first row gets the wallet icon; every other row gets the bank icon.
        if (position == 0) {
            holder.imgicon.setImageResource(R.drawable.ic_account_balance_wallet_black_24dp)
        } else {
            holder.imgicon.setImageResource(R.drawable.ic_account_balance_black_24dp)
        }


        // Each of the six slots is filled only when its label s1..s6 is non-empty. The slot's
        // image is loaded with Glide using DiskCacheStrategy.ALL, its section is made visible, and
        // its label is set. An empty label leaves that slot untouched.
        if (!course.s1.equals("")) {
            Glide.with(holder.img1.getContext()).load(result.get(position).img1).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img1)
            holder.rl1.setVisibility(View.VISIBLE)
            holder.tvdayS1.text = course.s1
        }
        if (!course.s2.equals("")) {
            holder.rl2.setVisibility(View.VISIBLE)
            Glide.with(holder.img2.getContext()).load(result.get(position).img2).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img2)
            holder.tvdaym1.text = course.s2
        }
        if (!course.s3.equals("")) {
            holder.rl3.setVisibility(View.VISIBLE)
            Glide.with(holder.img3.getContext()).load(result.get(position).img3).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img3)
            holder.tvdayt1.text = course.s3
        }
        if (!course.s4.equals("")) {
            holder.rl4.setVisibility(View.VISIBLE)
            Glide.with(holder.img4.getContext()).load(result.get(position).img4).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img4)
            holder.tvdayw1.text = course.s4
        }
        if (!course.s5.equals("")) {
            Glide.with(holder.img5.getContext()).load(result.get(position).img5).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img5)
            holder.rl5.setVisibility(View.VISIBLE)
            holder.tvdayth1.text = course.s5
        }
        if (!course.s6.equals("")) {
            Glide.with(holder.img6.getContext()).load(result.get(position).img6).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.img6)
            holder.rl6.setVisibility(View.VISIBLE)
            holder.tvdayf1.text = course.s6
        }

        holder.expandableLayout.setInRecyclerView(true)
        // The interpolator comes from the item itself, so each row can animate its expansion
        // differently.
        holder.expandableLayout.setInterpolator(course.interpolator)



        // The expansion is restored from the saved state by position. A row that was opened,
        // scrolled away and bound again comes back open.
        holder.expandableLayout.setExpanded(expandState.get(position))
        // The open and close callbacks rotate the arrow (0 to 180 degrees on open, back to 0 on
        // close) and record the new state under this position. The code at 93 and 105 reads that
        // state on the next bind.
        holder.expandableLayout.setListener(object : ExpandableLayoutListenerAdapter() {
            override fun onPreOpen() {
                createRotateAnimator(holder.buttonLayout, 0f, 180f).start()
                expandState.put(position, true)
            }
            override fun onPreClose() {
                createRotateAnimator(holder.buttonLayout, 180f, 0f).start()
                expandState.put(position, false)
            }
        })

        // The rotation is set directly, without animation, so a rebound row's arrow matches its
        // saved state at once.
        holder.buttonLayout.setRotation(if (expandState.get(position)) 180f else 0f)
        // Tapping the arrow button or the heading text both toggle the same expandable layout.
        holder.buttonLayout.setOnClickListener { view ->
            onClickButton(holder.expandableLayout)
        }
        holder.question.setOnClickListener { view -> onClickButton(holder.expandableLayout) }
        // Each entry compares its own id field with fixed codes to choose a screen. For example,
        // id1 "9" opens ManageAddress and "3" opens Wallet. Any other value, including an empty
        // one, does nothing. The position used is the one captured at bind time.
        holder.tvdayS1.setOnClickListener { view ->

            if (result.get(position).id1.equals("9")) {
                context.startActivity(Intent(context, ManageAddress::class.java))
            } else if (result.get(position).id1.equals("3")) {
                context.startActivity(Intent(context, Wallet::class.java))
            }


        }
        // This handler logs id1 but branches on id2: "4" opens AddFunds and "10" opens BankDetail.
        holder.tvdaym1.setOnClickListener { view ->
            Log.e("tvdayS1", "   wew  "+  result.get(position).id1)
            if (result.get(position).id2.equals("4")) {
                context.startActivity(Intent(context, AddFunds::class.java))
            } else if (result.get(position).id2.equals("10")) {
                context.startActivity(Intent(context, BankDetail::class.java))

            }
        }
        // Here id3 "5" opens WithdrawPoint, while "11" opens UpiPayment with upi_type "1". The
        // next two handlers follow the same pattern: codes "12" and "13" send upi_type "2" and
        // "3".
        holder.tvdayt1.setOnClickListener { view ->
            if (result.get(position).id3.equals("5")) {
                context.startActivity(Intent(context, WithdrawPoint::class.java))
            } else if (result.get(position).id3.equals("11")) {
                val intent = Intent(context, UpiPayment::class.java)
                intent.putExtra("upi_type", "1")
                context.startActivity(intent)
            }
        }
        holder.tvdayw1.setOnClickListener { view ->
            if (result.get(position).id4.equals("6")) {
                context.startActivity(Intent(context, Fundrequesthistory::class.java))
            } else if (result.get(position).id4.equals("12")) {
                val intent = Intent(context, UpiPayment::class.java)
                intent.putExtra("upi_type", "2")
                context.startActivity(intent)

            }
        }
        holder.tvdayth1.setOnClickListener { view ->
            if (result.get(position).id5.equals("7")) {
                context.startActivity(Intent(context, WinnHistory::class.java))
            } else if (result.get(position).id5.equals("13")) {
                val intent = Intent(context, UpiPayment::class.java)
                intent.putExtra("upi_type", "3")
                context.startActivity(intent)

            }
        }
        // The last entry handles only id6 "8", which opens TransferPoints.
        holder.tvdayf1.setOnClickListener { view ->
            if (result.get(position).id6.equals("8")) {
                context.startActivity(Intent(context, TransferPoints::class.java))
            }

        }


    }

    /**
     * toggle() flips the layout between open and closed. The listener attached in onBindViewHolder
     * then updates expandState and animates the arrow.
     */
    private fun onClickButton(expandableLayout: ExpandableLayout) {
        expandableLayout.toggle()
    }

    /**
     * The row count equals the list size, so an empty list shows no rows.
     */
    override fun getItemCount(): Int {
        return result.size
    }



    /**
     * Builds a 300 ms linear animation on the view's "rotation" property from one angle to
     * another. The caller must call start(), as both callbacks in onBindViewHolder do.
     */
    fun createRotateAnimator(target: View, from: Float, to: Float): ObjectAnimator {
        val animator: ObjectAnimator = ObjectAnimator.ofFloat(target, "rotation", from, to)
        animator.setDuration(300)
        animator.setInterpolator(Utils.createInterpolator(Utils.LINEAR_INTERPOLATOR))
        return animator
    }

    /**
     * Holds the looked-up child views of one row. buttonLayout is the view with id button, and it
     * carries the arrow that gets rotated.
     */
    class ViewHolder : RecyclerView.ViewHolder {
        var question: TextView
        var img1: ImageView
        var img2: ImageView
        var img3: ImageView
        var img4: ImageView
        var img5: ImageView
        var img6: ImageView
        var imgicon: ImageView
        var tvdayS1: TextView
        var tvdaym1: TextView
        var tvdayt1: TextView
        var tvdayw1: TextView
        var tvdayth1: TextView
        var tvdayf1: TextView
        var rl1: RelativeLayout
        var rl2: RelativeLayout
        var rl3: RelativeLayout
        var rl4: RelativeLayout
        var rl5: RelativeLayout
        var rl6: RelativeLayout
        var buttonLayout: RelativeLayout
        var expandableLayout: ExpandableLinearLayout

        /**
         * The views are found once when the holder is created, so each bind reuses these
         * references instead of searching the view tree again.
         */
        constructor(v: View) : super(v) {
            img1 = v.findViewById(R.id.img1)
            img2 = v.findViewById(R.id.img2)
            img3 = v.findViewById(R.id.img3)
            img4 = v.findViewById(R.id.img4)
            img5 = v.findViewById(R.id.img5)
            img6 = v.findViewById(R.id.img6)
            imgicon = v.findViewById(R.id.imgicon)
            rl1 = v.findViewById(R.id.rl1)
            rl2 = v.findViewById(R.id.rl2)
            rl3 = v.findViewById(R.id.rl3)
            rl4 = v.findViewById(R.id.rl4)
            rl5 = v.findViewById(R.id.rl5)
            rl6 = v.findViewById(R.id.rl6)

            question = v.findViewById(R.id.question)
            tvdayS1 = v.findViewById(R.id.tvdayS1)
            tvdaym1 = v.findViewById(R.id.tvdaym1)
            tvdayt1 = v.findViewById(R.id.tvdayt1)
            tvdayw1 = v.findViewById(R.id.tvdayw1)
            tvdayth1 = v.findViewById(R.id.tvdayth1)
            tvdayf1 = v.findViewById(R.id.tvdayf1)
            buttonLayout = v.findViewById(R.id.button)
            expandableLayout = v.findViewById(R.id.expandableLayout)
        }
    }
}

package com.lorvono.rajgolden.Adapter

import android.content.Context

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.lorvono.rajgolden.Fragment.AllFragment
import com.lorvono.rajgolden.Fragment.InFragment
import com.lorvono.rajgolden.Fragment.OutFragment

/**
 * Wallet's three transaction tabs: All, In and Out. Only the visible page is resumed, so each tab
 * loads its list when it is shown.
 */
class TrasactionslistAdapter(val context: Context, fm: FragmentManager) :
    FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    private val titles = arrayOf("All", "In", "Out")

    /**
     * Positions 0 and 1 give All and In, and any other position gives Out. getCount keeps
     * positions to 0-2, matching titles.
     */
    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> AllFragment()
            1 -> InFragment()
            else -> OutFragment()
        }
    }

    override fun getCount(): Int {
        return titles.size
    }

    /**
     * Indexes titles directly, so a position outside 0-2 throws.
     */
    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }
}

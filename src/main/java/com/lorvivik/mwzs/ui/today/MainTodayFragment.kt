/*
 * A fragment that shows two child list fragments, today's starting games and today's activities,
 * as swipeable pages. A TabLayout is linked to the pager to show the page titles.
 */
package com.lorvivik.mwzs.ui.today

import androidx.viewpager.widget.ViewPager
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ui.base.BaseFragment
import com.lorvivik.mwzs.ui.base.adapter.CommonPagerAdapter
import kotlinx.android.synthetic.main.fragment_main_today.*

class MainTodayFragment : BaseFragment() {

    companion object Factory {
        fun create():MainTodayFragment = MainTodayFragment()
    }

    override fun initView2() {
        val vp: ViewPager = view_pager

        //注意嵌套fragment需要使用childFragmentManager
        val todayStarting = TodayStartingFragment.create()
        val todayActivity=TodayActivityFragment.create()
        // The fragment list and the title list are matched by position, so both must stay in the
        // same order and have the same length.
        vp.adapter = CommonPagerAdapter(childFragmentManager, listOf(todayStarting, todayActivity), listOf(getString(R.string.today_starting), getString(R.string.today_activity)))
        // The tab labels come from the adapter's page titles, so the adapter has to be set before
        // this call.
        tab_layout.setupWithViewPager(vp)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId3(): Int = R.layout.fragment_main_today
}

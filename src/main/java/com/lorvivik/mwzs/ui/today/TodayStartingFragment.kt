package com.lorvivik.mwzs.ui.today

import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ui.base.BaseFragment

/**
 * 今日开服
 */
class TodayStartingFragment : BaseFragment() {
    companion object Factory {
        fun create():TodayStartingFragment = TodayStartingFragment()
    }
    override fun initData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId3(): Int = R.layout.fragment_today_starting

    override fun initView2() {
    }
}

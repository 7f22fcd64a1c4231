/*
 * Shows the user's collections as two swipeable pages, collected games first and collected topics
 * second, inside the base tab layout under a centered title.
 */
package com.lorvivik.mwzs.ui.mine.collect

import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.base.adapter.CommonPagerAdapter
import com.lorvivik.mwzs.utils.IndicatorHelper
import kotlinx.android.synthetic.main.activity_base_tab.*

class MineCollectActivity : BaseActivity() {

    override fun isBaseLayoutEnabled(): Boolean = true

    override fun initView2() {
        setCenterTitle("我的收藏")

        view_pager.adapter = CommonPagerAdapter(supportFragmentManager, listOf(
                MineCollectGameFragment(),
                MineCollectTopicFragment()
        ))

        // Titles are matched to pages by index, so this list must stay in the same order as the
        // fragments passed to the pager adapter above.
        IndicatorHelper.setupScaleTitles(mActivity, indicator, view_pager, listOf("游戏", "专题"), 14f)
    }

    override fun getLayoutId3(): Int = R.layout.activity_base_tab
}

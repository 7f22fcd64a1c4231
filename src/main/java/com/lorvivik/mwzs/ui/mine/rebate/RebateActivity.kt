/*
 * Hosts the rebate section as two tabs, one for applying and one for the application record, with
 * a title indicator bound to the pager. A header icon opens the help fragment inside a generic
 * titled container activity. The screen registers for event bus delivery and closes itself when a
 * logout event arrives.
 */
package com.lorvivik.mwzs.ui.mine.rebate

import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ext.show
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.base.adapter.CommonPagerAdapter
import com.lorvivik.mwzs.ui.base.FrgContainerTitleActivity
import com.lorvivik.mwzs.ui.mine.RebateHelpFragment
import com.lorvivik.mwzs.utils.IndicatorHelper
import kotlinx.android.synthetic.main.activity_base_tab.*

/**
 * @Desc 返利
 */
class RebateActivity : BaseActivity() {

    override fun isBaseLayoutEnabled(): Boolean = true

    override fun isEventBusEnabled(): Boolean = true

    override fun onEventBus(event: Event<Any>) {
        //登出
        if (event.isLogout) {
            finish()
        }
    }

    override fun getLayoutId3(): Int = R.layout.activity_base_tab

    override fun initView2() {
        setCenterTitle("返利申请")
        iv_right.show()
        iv_right.setImageResource(R.drawable.ic_rebate_desc)
        iv_right.setOnClickListener {
            FrgContainerTitleActivity.start(this, RebateHelpFragment::class.java.name, "返利助手")
        }
        view_pager.adapter = CommonPagerAdapter(supportFragmentManager, listOf(
                RebateFragment(),
                RebateRecordFragment()
        ))
        // Titles pair with pager pages by position, so this order must follow the fragment list
        // above.
        val titles = listOf("申请返利", "申请记录")
        IndicatorHelper.setupScaleTitles(this, indicator, view_pager, titles, 14f)
    }
}

/*
 * Hosts the answers and comments lists in a view pager under a scaled-title tab indicator. Each
 * fragment rewrites its own tab title with its count through updateTabTitle.
 */
package com.lorvivik.mwzs.ui.user.reply

import android.content.Context
import android.content.Intent
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.base.adapter.CommonPagerAdapter
import com.lorvivik.mwzs.ui.base.mvp.list.BaseListFragment
import com.lorvivik.mwzs.utils.IndicatorHelper
import kotlinx.android.synthetic.main.activity_common_tab.*

/**
 * @描述 我的回复
 */
class MineReplyActivity : BaseActivity() {

    // Passed to IndicatorHelper; updateTabTitle edits this list in place and then asks the
    // navigator to refresh.
    private val tabTitles = mutableListOf("我的回答", "我的评论")

    override fun isBaseLayoutEnabled(): Boolean {
        return true
    }

    override fun getLayoutId3(): Int {
        return R.layout.activity_common_tab
    }

    override fun initView2() {
        setCenterTitle("我的回复")
        // The fragment order must match the type indices in updateTabTitle: MineQuCmtFragment is
        // index 0.
        view_pager.adapter = CommonPagerAdapter(supportFragmentManager, listOf<BaseListFragment<*>>(MineQuCmtFragment.newInstance(), MineCmtReplyFragment.newInstance()))
        IndicatorHelper.setupScaleTitles(getSelf(), indicator, view_pager, tabTitles, 14f)
    }

    // Replaces the title at index type. A count of 0 gives the bare title, and 3 gives "我的评论(3)".
    // Any other type changes nothing but still refreshes the navigator.
    fun updateTabTitle(type: Int, count: Int) {
        when (type) {
            0 -> {
                tabTitles.removeAt(0)
                tabTitles.add(0, if (count == 0) "我的回答" else "我的回答($count)")
            }
            1 -> {
                tabTitles.removeAt(1)
                tabTitles.add(1, if (count == 0) "我的评论" else "我的评论($count)")
            }
        }
        indicator.navigator.notifyDataSetChanged()
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, MineReplyActivity::class.java))
        }
    }
}

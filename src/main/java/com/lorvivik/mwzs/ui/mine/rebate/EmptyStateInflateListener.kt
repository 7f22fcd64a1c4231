/*
 * Sets the empty-data page of a MultiStateView to a "no rebate requests" message, acting only on
 * state 10003 and ignoring every other inflated state.
 */
package com.lorvivik.mwzs.ui.mine.rebate

import android.view.View
import android.widget.TextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ui.witget.state.MultiStateView

object EmptyStateInflateListener : MultiStateView.OnInflateListener {

    override fun onInflate(state: Int, view: View) {
        when (state) {
            // 空数据状态页
            10003 -> {
                val textView = view.findViewById<TextView>(R.id.tv_empty)
                textView.text = "暂无返利申请"
            }
        }
    }
}

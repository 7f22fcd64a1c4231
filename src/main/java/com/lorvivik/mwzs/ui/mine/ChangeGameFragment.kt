/*
 * Shows a back button that finishes the host activity and fills tv_example with a fixed two-part
 * text template listing the fields for an old game and a new game; nothing is loaded or sent.
 */
package com.lorvivik.mwzs.ui.mine

import androidx.core.content.ContextCompat
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ui.base.BaseFragment
import com.lorvivik.mwzs.utils.SpanUtils
import kotlinx.android.synthetic.main.fragment_change_game.*

class ChangeGameFragment : BaseFragment() {


    override fun getLayoutId() = R.layout.fragment_change_game

    override fun initView() {

        iv_back.setOnClickListener { finishActivity() }
        // Each setForegroundColor call comes right after a heading segment and before that
        // heading's field list is appended.
        tv_example.text = SpanUtils.newBuilder("老游戏：\n")
                .setForegroundColor(ContextCompat.getColor(mActivity, R.color.text_color_main))
                .append("账号：\n大区：\n角色名：\n角色ID：\n累计充值金额：\n\n")
                .append("新游戏：\n")
                .setForegroundColor(ContextCompat.getColor(mActivity, R.color.text_color_main))
                .append("账号：\n大区：\n角色名：\n角色ID：\n充值金额：\n充值时间：\n备注：")
                .build()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}

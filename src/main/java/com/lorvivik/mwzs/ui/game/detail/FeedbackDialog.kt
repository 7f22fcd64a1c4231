/*
 * A dialog where the user ticks one or more reasons in a two-column grid of six checkboxes and may
 * type extra text before submitting. Each checkbox's change listener adds or removes a numeric
 * reason code in selectedReasonSet, which the inner adapter and initView share. On confirm, the
 * set becomes a comma-separated string that is handed with the trimmed text to the listener from
 * setOnSubmitListener, and then the dialog closes. Confirming with nothing ticked only shows a
 * toast.
 */
package com.lorvivik.mwzs.ui.game.detail

import android.content.Context
import android.view.View
import android.widget.CheckBox
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.dialog.BaseDialog
import kotlinx.android.synthetic.main.dialog_game_feedback.*

/**
 * 反馈问题
 */
class FeedbackDialog(
        context: Context
) : BaseDialog(context) {
    // 4 * 2 / 10 = 0.8, which getMDefaultWidth hands to BaseDialog as its default width.
    private val widthRatio = 4 * 2f / 10

    override fun getMDefaultWidth(): Float {
        return widthRatio
    }

    override fun onStart() {
        super.onStart()
        // A tap outside closes the dialog by that path, and the submit listener is not called.
        setCanceledOnTouchOutside(true)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_game_feedback
    }

    override fun initView() {
        recyclerView.apply {
            layoutManager = GridLayoutManager(context, 2)
            adapter = FeedbackReasonAdapter()
        }

        tv_cancel.setOnClickListener { dismiss() }
        tv_ok.setOnClickListener {
            // With no reason ticked, a toast asks for one and the dialog stays open.
            if (selectedReasonSet.size <= 0) {
                context.toast("请选择投诉反馈的原因")
                return@setOnClickListener
            }

            // The set prints as, say, "[1, 9]", and stripping the brackets leaves "1, 9". The
            // order follows the HashSet's iteration, not the order the boxes were ticked. With no
            // listener registered nothing is sent, but the dialog still closes.
            listener?.onSubmit(selectedReasonSet.toString()
                    .replace("[", "")
                    .replace("]", ""), et_content.text.toString().trim())
            dismiss()
        }
    }

    // Optional receiver of the submission; setOnSubmitListener returns the dialog so calls can be
    // chained.
    private var listener: OnFeedbackSubmitListener? = null
    fun setOnSubmitListener(l: OnFeedbackSubmitListener): FeedbackDialog {
        this.listener = l
        return this
    }

    // Holds the codes of the ticked reasons; because it is a set, ticking the same reason again
    // cannot add a duplicate.
    private val selectedReasonSet: MutableSet<Int> by lazy { HashSet<Int>() }

    // Binds the six label strings below to checkboxes in the grid.
    private inner class FeedbackReasonAdapter : BaseSingleItemAdapter<String>(
            R.layout.item_game_dialog_feedback,
            arrayOf(
                    "截图描述错误",
                    "游戏无法下载",
                    "游戏无法安装",
                    "数据包安装失败",
                    "游戏无法登陆",
                    "游戏无法充值")) {

        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.checkbox, item)
            helper.getView<View>(R.id.checkbox).apply {
                this as CheckBox
                // Each label must match a branch of this when exactly, and there is no else, so a
                // label without a branch records no code.
                setOnCheckedChangeListener { _, isChecked ->
                    when (item) {
                        "截图描述错误" -> {
                            if (isChecked) {
                                selectedReasonSet.add(REASON_SCREENSHOT_ERROR)
                            } else {
                                selectedReasonSet.remove(REASON_SCREENSHOT_ERROR)
                            }
                        }

                        "游戏无法下载" -> {
                            if (isChecked) {
                                selectedReasonSet.add(REASON_DOWNLOAD_FAILED)
                            } else {
                                selectedReasonSet.remove(REASON_DOWNLOAD_FAILED)
                            }
                        }

                        "游戏无法安装" -> {
                            if (isChecked) {
                                selectedReasonSet.add(REASON_INSTALL_FAILED)
                            } else {
                                selectedReasonSet.remove(REASON_INSTALL_FAILED)
                            }
                        }

                        "数据包安装失败" -> {
                            if (isChecked) {
                                selectedReasonSet.add(REASON_DATA_PACKAGE_FAILED)
                            } else {
                                selectedReasonSet.remove(REASON_DATA_PACKAGE_FAILED)
                            }
                        }

                        "游戏无法登陆" -> {
                            if (isChecked) {
                                selectedReasonSet.add(REASON_LOGIN_FAILED)
                            } else {
                                selectedReasonSet.remove(REASON_LOGIN_FAILED)
                            }
                        }

                        "游戏无法充值" -> {
                            if (isChecked) {
                                selectedReasonSet.add(REASON_RECHARGE_FAILED)
                            } else {
                                selectedReasonSet.remove(REASON_RECHARGE_FAILED)
                            }
                        }

                    }
                }
            }
        }
    }

    interface OnFeedbackSubmitListener {
        fun onSubmit(reasons: String, reasonContent: String)
    }

    // Reason codes that are joined into the submitted string; the six labels map to 1, 2, 3, 4, 9
    // and 10 in label order.
    companion object {
        private const val REASON_SCREENSHOT_ERROR = 1
        private const val REASON_DOWNLOAD_FAILED = 2
        private const val REASON_INSTALL_FAILED = 3
        private const val REASON_DATA_PACKAGE_FAILED = 4
        private const val REASON_LOGIN_FAILED = 9
        private const val REASON_RECHARGE_FAILED = 10
        private const val REASON_CODE_FIVE = 5
        private const val REASON_CODE_SIX = 6
        private const val REASON_CODE_SEVEN = 7
        private const val REASON_CODE_EIGHT = 8
    }
}

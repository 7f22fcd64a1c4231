/*
 * Shows a text input dialog pinned to the bottom of the screen for writing a reply. newInstance
 * stores the hint in the fragment arguments, and initView reads it back into the edit field.
 * setOnReplyListener is chained after newInstance to register the callback. Tapping the reply
 * button trims the text. If it is empty a toast is shown and the dialog stays open. Otherwise the
 * dialog is dismissed and the text is passed to the listener.
 */
package com.lorvivik.mwzs.ui.game.detail.qu.cmt.reply

import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import androidx.fragment.app.FragmentManager
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.ui.witget.BaseDialogFragment
import com.lorvivik.mwzs.utils.DensityUtils

/**
 * 评论回复弹窗
 */
class CmtReplyDialog : BaseDialogFragment() {
    /**
     * Stays null until setOnReplyListener is called, and in that case submitted text is dropped
     * after dismiss.
     */
    private var listener: CmtReplyDialog.OnReplyListener? = null

    companion object {
        /**
         * The hint goes into the arguments Bundle under "hint", the key that initView reads, so it
         * lives with the fragment instead of in a field.
         */
        fun newInstance(hint: String): CmtReplyDialog {
            val args = Bundle()
            args.putString("hint", hint)
            val fragment = CmtReplyDialog()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Returns this so the call can be chained straight after newInstance.
     */
    fun setOnReplyListener(listener: CmtReplyDialog.OnReplyListener): CmtReplyDialog {
        this.listener = listener
        return this
    }

    override fun show(manager: FragmentManager, tag: String?) {
        // Any exception from showing, such as a commit after state was saved, is caught and
        // printed, and the dialog simply does not appear.
        try {
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStart() {
        super.onStart()
        isCancelable = true
        dialog?.setCanceledOnTouchOutside(true)
        // Done in onStart because the dialog window exists by then; width becomes the full screen
        // width and height wraps the content.
        dialog?.window?.setLayout(DensityUtils.getScreenWidth(context), WindowManager.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    override fun initView() {
        val editText = requireView().findViewById<REditText>(R.id.et_content)
        editText.hint = arguments?.getString("hint")

        requireView().findViewById<RTextView>(R.id.tv_reply).setOnClickListener {
            // Text made only of whitespace trims to empty and gets the toast.
            val comment = requireView().findViewById<REditText>(R.id.et_content).text.toString().trim()
            if (comment.isEmpty()) {
                requireActivity().toast("请输入评论内容~")
            } else {
                dismiss()
                // The listener is called after dismiss, so it receives text from a dialog already
                // closing.
                listener?.onReply(comment)
            }
        }
    }

    override fun getLayoutId() = R.layout.dialog_cmt_reply

    override fun getStyleResId() = R.style.dialog_cmt_reply

    fun interface OnReplyListener {
        fun onReply(reply: String)
    }
}

/*
 * Shows a single-button notice dialog configured through MessageDialogBuilder, which is reached
 * via create. The builder stores the message, title, button text and an optional listener. show
 * constructs the dialog, and BaseDialog.onCreate then calls initView to bind those values.
 */
package com.lorvivik.mwzs.ui.base.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.TextView
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R

/**
 * The private constructor leaves the builder's show as the only way to create this dialog.
 */
class MessageDialog private constructor(context: Context, val builder: MessageDialogBuilder) :
        BaseDialog(context) {


    override fun getLayoutId() = R.layout.dialog_common_ok

    override fun initView() {
        findViewById<TextView>(R.id.tv_content).text = builder.message
        findViewById<TextView>(R.id.tv_title).text = builder.title
        findViewById<RTextView>(R.id.tv_ok).text = builder.okText
        // The dialog is dismissed before the listener runs, so the listener sees it already
        // closed.
        findViewById<RTextView>(R.id.tv_ok).setOnClickListener {
            dismiss()
            builder.okClickListener?.onClick(it)
        }

    }


    class MessageDialogBuilder(private val activity: Activity) {

        var message: String? = null
        var okText = "我知道了"
        var title = "魔玩提示"
        var okClickListener: View.OnClickListener? = null

        fun withOkClickListener(listener: View.OnClickListener?): MessageDialogBuilder {
            okClickListener = listener
            return this
        }

        fun withMessage(msg: String): MessageDialogBuilder {
            message = msg
            return this
        }

        fun withOkText(okMsg: String): MessageDialogBuilder {
            this.okText = okMsg
            return this
        }

        fun withTitle(title: String): MessageDialogBuilder {
            this.title = title
            return this
        }

        /**
         * Returns nothing, unlike the other builders, so the caller keeps no reference to dismiss
         * the dialog; nothing is shown if the activity is finishing.
         */
        fun show() {
            val dialog = MessageDialog(activity, this)
            if (!activity.isFinishing) {
                dialog.show()
            }
        }


    }

    companion object MessageDialogFactory {

        fun create(activity: Activity) = MessageDialogBuilder(activity)
    }
}

/*
 * Shows a two-button confirm dialog whose text, buttons and behaviour come from a
 * CommonDialogBuilder. Callers get the builder through create, chain with-methods that only store
 * values, and call show. The dialog reads those values in initView when it is first created, and
 * reads cancelable through the mCancelAble override in onStart. Each button dismisses the dialog
 * before calling its optional listener.
 */
package com.lorvivik.mwzs.ui.base.dialog

import android.app.Activity
import android.content.Context
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R

class CommonDialog(context: Context, val builder: CommonDialogBuilder) :
        BaseDialog(context) {


    override fun getLayoutId() = R.layout.dialog_common

    override fun initView() {
        // The message is parsed as HTML, so the length check below counts rendered characters, not
        // tags; rendered text longer than 20 characters is left-aligned, and shorter text keeps
        // the layout's gravity.
        findViewById<TextView>(R.id.tv_content).text = Html.fromHtml(builder.message)
        if (findViewById<TextView>(R.id.tv_content).text.length > 20) {
            findViewById<TextView>(R.id.tv_content).gravity = Gravity.LEFT
        }
        findViewById<TextView>(R.id.tv_title).text = builder.title
        findViewById<TextView>(R.id.tv_title).visibility = if (builder.showTitle) View.VISIBLE else View.GONE
        if (!builder.showTitle) {
            findViewById<TextView>(R.id.tv_content).setTextColor(ContextCompat.getColor(context, R.color.text_color_title))
        }
        findViewById<RTextView>(R.id.tv_ok).text = builder.okText
        findViewById<RTextView>(R.id.tv_cancel).text = builder.cancelText
        // Dismissing first means the listener runs with the dialog already closed.
        findViewById<RTextView>(R.id.tv_ok).setOnClickListener {
            dismiss()
            builder.okClickListener?.onClick(it)
        }

        findViewById<RTextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
            builder.cancelClickListener?.onClick(it)
        }

        // Highlighting swaps the usual emphasis: OK gets the cancel colour and Cancel gets the
        // blue accent.
        if (builder.highlightButtons) {
            findViewById<RTextView>(R.id.tv_ok).setTextColor(ContextCompat.getColor(context, R.color.text_color_cancel))
            findViewById<RTextView>(R.id.tv_cancel).setTextColor(ContextCompat.getColor(context, R.color.common_blue))
        }
    }

    /**
     * Set from the builder when the dialog is constructed, so it is ready before
     * BaseDialog.onStart reads it to set both cancel flags.
     */
    override val mCancelAble = builder.cancelable

    /**
     * Holds mutable settings with defaults; every with-method returns the same builder so calls
     * can be chained, and nothing reaches a dialog until show.
     */
    class CommonDialogBuilder(private val activity: Activity) {

        var message: String? = null
        var title = "温馨提示"
        var okClickListener: View.OnClickListener? = null
        var cancelClickListener: View.OnClickListener? = null
        var okText = "确定"
        var cancelText = "取消"
        var showTitle = true
        var cancelable = true
        var highlightButtons = false

        fun withOkClickListener(listener: View.OnClickListener?): CommonDialogBuilder {
            okClickListener = listener
            return this
        }

        fun withCancelClickListener(listener: View.OnClickListener?): CommonDialogBuilder {
            cancelClickListener = listener
            return this
        }

        fun withMessage(msg: String): CommonDialogBuilder {
            message = msg
            return this
        }

        fun withTitle(title: String): CommonDialogBuilder {
            this.title = title
            return this
        }

        fun withOkText(okMsg: String): CommonDialogBuilder {
            this.okText = okMsg
            return this
        }

        fun withCancelText(cancelMsg: String): CommonDialogBuilder {
            this.cancelText = cancelMsg
            return this
        }

        fun withShowTitle(showTitle: Boolean): CommonDialogBuilder {
            this.showTitle = showTitle
            return this
        }

        fun withCancelable(cancelable: Boolean): CommonDialogBuilder {
            this.cancelable = cancelable
            return this
        }

        fun withHighlightButtons(highlightButtons: Boolean): CommonDialogBuilder {
            this.highlightButtons = highlightButtons
            return this
        }

        /**
         * Each call builds a new dialog from the builder's current values; it is shown only if the
         * activity is not finishing, and it is returned either way so the caller can dismiss it
         * later.
         */
        fun show(): CommonDialog {
            val dialog = CommonDialog(activity, this)
            if (!activity.isFinishing && !dialog.isShowing) {
                dialog.show()
            }
            return dialog
        }
    }

    companion object CommonDialogFactory {

        /**
         * Reached as CommonDialog.create(activity).
         */
        fun create(activity: Activity) = CommonDialogBuilder(activity)
    }
}

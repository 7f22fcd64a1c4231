/*
 * Shows a dialog whose content view, theme, gravity, vertical offset, width ratio and cancel flags
 * all come from a FlexDialogBuilder. The builder inflates its layout lazily, once, and keeps that
 * view, so every dialog built from it shares the same view. onCreate detaches the view from any
 * old parent, sets it as content, then runs the inflate listener followed by the lambda block.
 * onStart applies window gravity, offset and width on each start, and dismiss can optionally reset
 * DialogStateTracker.
 */
package com.lorvivik.mwzs.ui.base.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StyleRes
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.DialogStateTracker
import com.lorvivik.mwzs.utils.DensityUtils

/**
 * 通过 Builder 配置布局、主题、位置和宽度的对话框
 */
class FlexDialog internal constructor(context: Context, val builder: FlexDialogBuilder) :
    Dialog(context, builder.themeRes) {
    /**
     * Copied once at construction, so changing the builder's ratio later does not resize this
     * dialog; gravity, offset and cancel flags are instead read from the builder on each onStart.
     */
    private val widthRatio = builder.widthRatio
    override fun onStart() {
        //设置position
        super.onStart()
        // Applied after super.onStart on every start, so the values are set again whenever the
        // dialog is shown again.
        applyWindowParams()
        setCancelable(builder.cancelable)
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (builder.contentView.parent as? ViewGroup)?.removeView(builder.contentView)
        setContentView(builder.contentView)
        // The builder's view is reused, so it is detached from any earlier dialog before being
        // set here.
        invokeInflateCallbacks()
    }

    /**
     * The tracker is cleared only after super.dismiss and only when the builder asked for it;
     * otherwise its state outlives the dialog.
     */
    override fun dismiss() {
        super.dismiss()
        if (builder.clearManagerOnDismiss) {
            DialogStateTracker.clear()
        }
    }

    private fun applyWindowParams() {
        window?.setGravity(builder.gravity)
        // A zero offset leaves the window attributes untouched; otherwise y is set and the
        // attributes object is assigned back to the window.
        if (builder.yOffset != 0) {
            val attributes = window?.attributes
            attributes?.y = builder.yOffset
            window?.attributes = attributes
        }
        // Width is the screen width times the ratio, truncated, with wrapped height, the same rule
        // BaseDialog uses.
        window?.setLayout(
            (DensityUtils.getScreenWidth(context) * widthRatio).toInt(),
            WindowManager.LayoutParams.WRAP_CONTENT
        )
    }

    private fun invokeInflateCallbacks() {
        builder.onInflateListener?.onInflate(this, builder.contentView)
        builder.block?.invoke(this, builder.contentView)
    }

    /**
     * Runs a caller's block against this dialog and the shared content view at any time, unlike
     * block, which runs once in onCreate.
     */
    fun runBlock(block: (DialogInterface, View) -> Unit) {
        block.invoke(this, builder.contentView)
    }

    class FlexDialogBuilder internal constructor(private val activity: Activity) {
        var widthRatio = .75F
        /**
         * Stays zero until withLayoutRes is called; it must be set before contentView is first
         * read, because lazy inflation uses the value current at that moment and never inflates
         * again.
         */
        var layoutRes = 0
        var themeRes = R.style.dialog_common
        var gravity = Gravity.CENTER
        var yOffset = 0

        //是否在dismiss时清除manager全部数据
        var clearManagerOnDismiss = false
        var cancelable = true
        var canceledOnTouchOutside = true
        var onInflateListener: DialogInflateListener? = null

        //lambda
        var block: ((DialogInterface, View) -> Unit)? = null

        fun withWidthRatio(ratio: Float): FlexDialogBuilder {
            widthRatio = ratio
            return this
        }

        fun withYOffsetDp(f: Float): FlexDialogBuilder {
            yOffset = DensityUtils.dp2px(f)
            return this
        }

        fun withGravity(gravity: Int): FlexDialogBuilder {
            this.gravity = gravity
            return this
        }

        fun withLayoutRes(@LayoutRes layoutRes: Int): FlexDialogBuilder {
            this.layoutRes = layoutRes
            return this
        }

        fun withThemeRes(@StyleRes themeRes: Int): FlexDialogBuilder {
            this.themeRes = themeRes
            return this
        }

        fun withCanceledOnTouchOutside(canceled: Boolean): FlexDialogBuilder {
            canceledOnTouchOutside = canceled
            return this
        }

        fun withCancelable(cancelable: Boolean): FlexDialogBuilder {
            this.cancelable = cancelable
            return this
        }

        fun withClearManagerOnDismiss(clear: Boolean): FlexDialogBuilder {
            clearManagerOnDismiss = clear
            return this
        }

        fun withInflateListener(listener: DialogInflateListener): FlexDialogBuilder {
            onInflateListener = listener
            return this
        }

        fun withBlock(block: (DialogInterface, View) -> Unit): FlexDialogBuilder {
            this.block = block
            return this
        }

        /**
         * Reading contentView here forces inflation, so withLayoutRes must come earlier in the
         * chain; the listener stays on the shared view for every dialog built later.
         */
        fun withClickListener(@IdRes id: Int, listener: View.OnClickListener): FlexDialogBuilder {
            contentView.findViewById<View>(id).setOnClickListener(listener)
            return this
        }

        /**
         * Inflated with a null parent, so the view has no parent until a dialog sets it as
         * content.
         */
        private val contentLazy: Lazy<View> =
            lazy { LayoutInflater.from(activity).inflate(layoutRes, null) }

        val contentView: View
            get() = contentLazy.value

        fun build(): FlexDialog {
            return FlexDialog(activity, this)
        }

        /**
         * Same as build but also shows the dialog unless the activity is finishing; the dialog is
         * returned in both cases.
         */
        fun show(): FlexDialog {
            val dialog = FlexDialog(activity, this)
            if (!activity.isFinishing && !dialog.isShowing) {
                dialog.show()
            }
            return dialog
        }

    }

    interface DialogInflateListener {
        fun onInflate(dialog: DialogInterface, view: View)
    }

}

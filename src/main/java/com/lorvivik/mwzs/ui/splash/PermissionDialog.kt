/*
 * Shows a dialog that cannot be cancelled, built from dialog_permission. Its tv_permission button
 * is the only way out: it runs the caller's listener and then dismisses the dialog.
 */
package com.lorvivik.mwzs.ui.splash

import android.content.Context
import android.view.View
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ui.base.dialog.BaseDialog

/**
 * 权限说明弹窗
 */
class PermissionDialog(
        context: Context,
        private val clickListener: View.OnClickListener?
) : BaseDialog(context) {

    override fun getLayoutId(): Int {
        return R.layout.dialog_permission
    }

    override fun getMDefaultWidth(): Float {
        return 0.82f
    }

    override fun onStart() {
        super.onStart()
        // Touching outside the dialog and pressing back are both turned off, so the click set up
        // in initView is the only way to dismiss it.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    override fun initView() {
        findViewById<RTextView>(R.id.tv_permission).setOnClickListener {
            clickListener?.onClick(it)
            dismiss()
        }
    }
}

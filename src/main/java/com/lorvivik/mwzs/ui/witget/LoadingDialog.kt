/*
 * Shows a modal loading dialog with a message and an optional title, giving BaseDialog its layout,
 * view setup and wrap-content width through overrides.
 */
package com.lorvivik.mwzs.ui.witget

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ui.base.dialog.BaseDialog

/**
 * Description:加载页面
 */
class LoadingDialog(
        context: Context, val msg: String, val title: String? = null
) : BaseDialog(context, R.style.dialog_loading) {
    /**
     * Runs on every start, so touches outside the dialog never close it.
     */
    override fun onStart() {
        super.onStart()
        setCanceledOnTouchOutside(false)
    }

    override fun initView() = findViewById<TextView>(R.id.mw_tv_msg).let {
        // The title view is filled and made visible only when title is non-null; otherwise it
        // keeps the visibility set in the layout.
        title?.let { title -> findViewById<TextView>(R.id.mw_tv_title).apply {
            text = title
            visibility = View.VISIBLE
        }
        }
        it.text = msg
    }
    override fun getLayoutId(): Int = R.layout.dialog_loading
    /**
     * Returns the WRAP_CONTENT constant rather than a pixel width.
     */
    override fun getScreenWidth(): Int {
       return ViewGroup.LayoutParams.WRAP_CONTENT
    }
}

/*
 * Supplies a dialog skeleton for subclasses: onCreate sets the layout from getLayoutId, then calls
 * initView before initData, so initData can rely on views already bound. onStart sizes the window
 * to a fraction of the screen width with wrapped height and applies one cancel flag to both back
 * press and outside touch.
 */
package com.lorvivik.mwzs.ui.base.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.utils.DensityUtils

abstract class BaseDialog constructor(context: Context, styleId: Int = R.style.dialog_common) :
        Dialog(context, styleId) {

    open val mCancelAble = true
    open fun getMDefaultWidth(): Float = .75F

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        initView()
        initData()
    }

    override fun onStart() {
        super.onStart()
        setWidthByScreen()
        setCancelable(mCancelAble)
        setCanceledOnTouchOutside(mCancelAble)
    }

    private fun setWidthByScreen() {
        window?.setLayout(getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * With the default ratio .75 and a screen width of 1080, the window gets 810; toInt drops any
     * fraction.
     */
    open fun getScreenWidth(): Int = (DensityUtils.getScreenWidth(context) * getMDefaultWidth()).toInt()

    @LayoutRes
    abstract fun getLayoutId(): Int

    protected abstract fun initView()

    open fun initData() {

    }
}

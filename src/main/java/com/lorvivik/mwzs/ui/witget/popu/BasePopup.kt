/*
 * A base popup window that inflates the given layout and closes on an outside touch. Subclasses
 * supply the layout id. dismiss sets the host Activity window's alpha back to 1, so the context
 * must be an Activity. The one-argument showAsDropDown stretches the popup from the anchor's
 * bottom down to the screen or visible-frame bottom before showing it. The offset overload goes
 * straight to the gravity variant.
 */
package com.lorvivik.mwzs.ui.witget.popu

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

abstract class BasePopup(val context: Context, layoutId: Int) : PopupWindow(context) {


    init {
        val inflate = View.inflate(context, layoutId, null)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        contentView = inflate
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        // Being focusable lets the popup take key input, such as back presses.
        isFocusable = true
    }

    override fun dismiss() {
        super.dismiss()
        // The cast throws ClassCastException if the popup was built with a non-Activity context.
        val window = (context as Activity).window
        val attributes = window.attributes
        attributes.alpha = 1f
        window.attributes = attributes
    }

    override fun showAsDropDown(anchor: View?) {
        // On API 24 the height runs to the screen bottom. Example: 1920 px screen, anchor bottom
        // 400, height 1520.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N){
            anchor?.let {
                val rect = Rect()
                anchor.getGlobalVisibleRect(rect)
                height = anchor.resources.displayMetrics.heightPixels - rect.bottom
            }

        }else if(Build.VERSION.SDK_INT >Build.VERSION_CODES.N){
            // Above API 24 the bottom of the window's visible display frame is used instead, which
            // leaves out areas such as a navigation bar.
            anchor?.let {
                val rect = Rect()
                anchor.getGlobalVisibleRect(rect)
                //获取window上的边界坐标
                val rect2 = Rect()
                val window = (anchor.context as Activity).window
                window.decorView.getWindowVisibleDisplayFrame(rect2)

                //计算得出popupWindow高度
                height = rect2.bottom - rect.bottom
            }
        }
        // Below API 24, or when anchor is null, the height stays at its last value, initially
        // WRAP_CONTENT.
        super.showAsDropDown(anchor)
    }

    override fun showAsDropDown(anchor: View, xoff: Int, yoff: Int) {
        // This path skips the height calculation above.
        showAsDropDown(anchor,xoff,yoff, Gravity.START or Gravity.TOP)
    }
}

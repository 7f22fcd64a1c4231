/*
 * A TagFlowLayout that ignores all touch input, so its tags are display-only.
 */
package com.lorvivik.mwzs.ui.witget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.zhy.view.flowlayout.TagFlowLayout

class TagLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : TagFlowLayout(context, attrs, defStyleAttr) {

    /**
     * Returning false without calling super means neither the layout nor its tags receive or
     * handle any touch event.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean = false

}

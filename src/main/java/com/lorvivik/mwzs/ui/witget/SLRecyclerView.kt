/*
 * A RecyclerView that doubles horizontal fling speed and leaves vertical flings unchanged.
 */
package com.lorvivik.mwzs.ui.witget

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * 描述：RecyclerView控件
 */

class SLRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        // Example: velocityX 1500 becomes 3000; toInt truncates the Double product.
        return super.fling((velocityX * 2.0).toInt(), velocityY)
    }
}

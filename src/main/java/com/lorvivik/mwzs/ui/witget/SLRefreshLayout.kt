/*
 * A SwipeRefreshLayout whose refresh spinner is drawn in the app's common_blue colour.
 */
package com.lorvivik.mwzs.ui.witget

import android.content.Context
import android.util.AttributeSet
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lorvivik.mwzs.R

/**
 * 描述：Refresh控件
 */

class SLRefreshLayout(context: Context, attrs: AttributeSet?) : SwipeRefreshLayout(context, attrs) {

    /**
     * Runs during construction, so instances inflated from XML get the colour with no extra call.
     */
    init {
        setColorSchemeColors(ContextCompat.getColor(context, R.color.common_blue))
    }
}

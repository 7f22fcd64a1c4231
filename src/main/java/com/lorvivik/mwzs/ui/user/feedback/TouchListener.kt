/*
 * Stops parent views from intercepting touches on the view during a gesture and releases them when
 * the finger lifts, leaving the event to the view itself.
 */
package com.lorvivik.mwzs.ui.user.feedback

import android.view.MotionEvent
import android.view.View

internal object TouchListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        v.parent.requestDisallowInterceptTouchEvent(true)
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
        }
        return false
    }
}

/*
 * Gives a view a quick pop: it scales to 1.3 over 120 ms, then back over 120 ms.
 */
package com.lorvivik.mwzs.utils

import android.view.View

object AnimUtils {

    /**
     * 点赞动画：放大到 1.3 倍再回到原大小
     */
    fun likeAnim(view: View) {
        view.animate().cancel()
        view.animate().scaleX(1.3f).scaleY(1.3f).setDuration(120).withEndAction {
            view.animate().scaleX(1f).scaleY(1f).setDuration(120).start()
        }.start()
    }
}

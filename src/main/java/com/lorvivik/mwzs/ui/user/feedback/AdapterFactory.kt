/*
 * Builds the feedback image grid adapter using the image-select item layout.
 */
package com.lorvivik.mwzs.ui.user.feedback

import com.lorvivik.mwzs.R

internal object AdapterFactory {

    fun createAdapter(): ImageAdapter {
        return ImageAdapter(R.layout.item_feed_back_img_select)
    }
}

/*
 * Binds each grid item, either a picked image path or the add-button drawable id, into the image
 * view, and registers child clicks on both the image and the close icon.
 */
package com.lorvivik.mwzs.ui.user.feedback

import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.loadUrlNotAnim
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import android.widget.ImageView

class ImageAdapter(layoutResId: Int) : BaseSingleItemAdapter<Any>(layoutResId) {
    override fun convert(helper: BaseViewHolder, item: Any) {
        val image: ImageView = helper.getView(R.id.image)
        image.loadUrlNotAnim(item)

        helper.addOnClickListener(R.id.iv_close)
                .addOnClickListener(R.id.image)
                .setVisible(R.id.iv_close, item != R.drawable.ic_feed_back_img_add)
    }

}

/*
 * Single-layout version of the multi-item adapter: an optional array becomes the data list through
 * asList, and both helpers shift list positions past the header views before notifying.
 */
package com.lorvivik.mwzs.ui.base.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * Description: 单布局适配器
 */
abstract class BaseSingleItemAdapter<T>(layoutResId: Int, data: Array<T>? = null) :
    BaseQuickAdapter<T, BaseViewHolder>(layoutResId, data?.asList()) {

    /**
     * @param position 目标项的位置（当前列表中的位置）
     */
    fun notifyItemChangedAt(position: Int) {
        super.notifyItemChanged(headerLayoutCount + position)
    }

    fun removeItemAt(position: Int) {
        super.notifyItemRemoved(headerLayoutCount + position)
    }
}

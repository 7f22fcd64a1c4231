/*
 * Wraps the multi-layout quick adapter so callers can use positions counted within the data list.
 * Each helper adds headerLayoutCount to reach the adapter position, so with one header, list
 * position 0 becomes adapter position 1.
 */
package com.lorvivik.mwzs.ui.base.adapter

import android.view.View
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * Description:多布局适配器
 */
abstract class BaseMultiItemAdapter<T : MultiItemEntity>(data: List<T>? = null) :
    BaseMultiItemQuickAdapter<T, BaseViewHolder>(data) {

    /**
     * @param position 目标项的位置（当前列表中的位置）
     */
    fun notifyItemChangedAt(position: Int) {
        super.notifyItemChanged(headerLayoutCount + position)
    }

    /**
     * Only sends a removal notification at the shifted position; the data list itself is not
     * changed here.
     */
    fun removeItemAt(position: Int) {
        super.notifyItemRemoved(headerLayoutCount + position)
    }

    /**
     * 方便外部获取HeaderView之后的项视图类型
     */
    fun getItemViewTypeAt(position: Int): Int {
        return getItemViewType(headerLayoutCount + position)
    }

    /**
     * 方便外部获取对应位置的View
     *
     * @param position 目标项的位置（当前列表中的位置）
     */
    fun getViewAt(position: Int, viewId: Int): View? {
        return getViewByPosition(headerLayoutCount + position, viewId)
    }
}

/*
 * A game list item whose adapter view type depends on its cover and orientation. The companion
 * constants are the two item types.
 */
package com.lorvivik.mwzs.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lorvivik.mwzs.common.isNotEmptyText

open class MopanEntity(
    val is_vertical: String = "0",
    var cover_pic: String = "",
    val jietu_list: MutableList<GameInfo.Thumb> = mutableListOf()
) : GameItemEntity(), MultiItemEntity {

    companion object {
        const val TYPE_ONE_IMG = 1 // 横版封面-1张图
        const val TYPE_THREE_IMG = 2 // 竖版封面-3张图
    }


    /**
     * Three images only when isNotEmptyText is false for cover_pic and is_vertical is "1". For
     * example, "1" with a cover still gives TYPE_ONE_IMG.
     */
    override fun getItemType(): Int {
        // 1 横版封面-1张图  2 竖版封面-3张图
        return if (!cover_pic.isNotEmptyText() && is_vertical == "1") TYPE_THREE_IMG else TYPE_ONE_IMG
    }
}

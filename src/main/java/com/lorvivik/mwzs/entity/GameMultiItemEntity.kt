/*
 * Picks the list layout for a game or MOD entry; getItemType checks the inherited isList flag
 * first, then chooses a three-image or one-image type, and isModList swaps either one for its MOD
 * variant.
 */
package com.lorvivik.mwzs.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lorvivik.mwzs.common.isNotEmptyText

/**
 * 游戏 复用条目
 */
data class GameMultiItemEntity(
        var cover_pic:String="",
        val is_vertical: String = "0",
        val jietu_list: List<GameInfo.Thumb> = ArrayList(),
        var isModList: Boolean = false//设置 游戏条目和 MOD条目 的布局  false:游戏条目  true:MOD条目
) : GameItemEntity(), MultiItemEntity {

    companion object {
        /**
         * Type ids run from 1 to 5 in declaration order, each one above the last.
         */
        const val TYPE_ONE_IMG = 0x01
        const val TYPE_THREE_IMG = TYPE_ONE_IMG + 1
        const val TYPE_LIST = TYPE_THREE_IMG + 1
        const val TYPE_MOD_ONE_IMG = TYPE_LIST + 1
        const val TYPE_MOD_THREE_IMG = TYPE_MOD_ONE_IMG + 1
    }

    override fun getItemType(): Int {
        return if (isList) {
            TYPE_LIST
        } else if (!cover_pic.isNotEmptyText() && is_vertical == "1") {
            // Reached only when cover_pic fails isNotEmptyText and is_vertical is "1"; an empty
            // cover with is_vertical "0" still gets a one-image type.
            if (isModList) TYPE_MOD_THREE_IMG else TYPE_THREE_IMG
        } else {
            if (isModList) TYPE_MOD_ONE_IMG else TYPE_ONE_IMG
        }
    }
}

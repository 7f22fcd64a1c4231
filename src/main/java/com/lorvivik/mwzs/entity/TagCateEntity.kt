/*
 * Describes one tag category and its tags; TYPE_MINE_ID marks the user's own category, which
 * RightEntity.isMine checks for.
 */
package com.lorvivik.mwzs.entity

data class TagCateEntity(val type_id: String = "", val type_name: String = "", val tag_pic: String = "",
                         val thumb: String = "", var tag_num: Int = 0, val thumb_mine: Int = 0,
                         val list: List<TagEntity>? = null) {
    companion object {
        const val TYPE_MINE_ID = "type_mine_id"
    }
}

/*
 * Models the rows of a sectioned list: a header row carries headerText, an item row carries a
 * RightEntity, and both values are passed to SectionEntity.
 */
package com.lorvivik.mwzs.entity

import com.chad.library.adapter.base.entity.SectionEntity

data class TagCateRightEntity(var isHead: Boolean = false, var headerText: String = "",
                              val rightEntity: RightEntity? = null) :
        SectionEntity<TagCateRightEntity.RightEntity>(isHead, headerText) {

    data class RightEntity(val type_id: String, val type_name: String, var tag_num: String,
                           var list: List<TagEntity>? = null) {
        /**
         * Uses the same marker as TagCateEntity to detect the user's own category.
         */
        fun isMine(): Boolean = type_id == TagCateEntity.TYPE_MINE_ID
    }
}

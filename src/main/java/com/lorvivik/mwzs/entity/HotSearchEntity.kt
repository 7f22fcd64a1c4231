/*
 * Holds a list of game items together with a list of tags.
 */
package com.lorvivik.mwzs.entity

data class HotSearchEntity(
    val list: List<GameItemEntity>,
    val hot_tag_list: List<TagEntity>
)

/*
 * Holds only a list of game items, with no tag list.
 */
package com.lorvivik.mwzs.entity

data class HotSearchEntityWrap(
    val list: List<GameItemEntity>
)

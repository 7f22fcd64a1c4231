package com.lorvivik.mwzs.entity

/**
 * 搜索结果
 */
data class SearchResultEntity(
        val has_more: Int,
        val tag_list: List<TagEntity>?,
        val list: List<GameItemEntity>
)

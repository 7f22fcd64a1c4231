package com.lorvivik.mwzs.entity.event

/**
 * @param gameId 游戏id
 * @param isCollect 是否收藏
 */
data class CollectGameData(
        val gameId: String,
        val isCollect: Boolean)

package com.lorvivik.mwzs.entity.event

/**
 * 跳到相应的排行榜
 */
data class ToRankData(val type: String)

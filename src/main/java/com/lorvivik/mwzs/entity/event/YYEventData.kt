package com.lorvivik.mwzs.entity.event

/**
 * 封装一个游戏的事件model
 */
data class YYEventData(val gameId: String, val isYY: Boolean)

package com.lorvivik.mwzs.entity.event

/**
 * 排行更新时间事件
 */
data class RankUpdateDateEntity(val position: Int, val updateDate: Long)

/*
 * Describes a collected game and formats when it was collected. collectTime uses updated_at, falls
 * back to created_at when that is null, and drops the year only when isSameYear(time) is true.
 */
package com.lorvivik.mwzs.entity

import com.lorvivik.mwzs.common.isSameYear
import com.lorvivik.mwzs.utils.DateFormatUtils

/**
 * 搜藏游戏列表
 */
data class CollectGameEntity(
        val id: String            ,
        val title: String         ,
        val thumb: String         ,
        val member_id: String     ,
        val download_id: String  ,
        val created_at: Long               ,
        val updated_at: Long?               ,
        val game_type: String        ,
        val status: String         ,
        val collect_time_cn: String,  //当时搜藏的时间
        var isCollect:Boolean=false
) {
    fun collectTime(): String {
        val time: Long = updated_at?.let { it } ?: created_at
        return DateFormatUtils.formatTimestamp(time, if (isSameYear(time)) "MM-dd" else "yyyy-MM-dd")
    }

    /**
     * isMod and isBT test game_type against "1" and "2", so any other value makes both false.
     */
    val isMod: Boolean
        get() {
            return game_type == "1"
        }


    val isBT: Boolean
        get() {
            return game_type == "2"
        }

}

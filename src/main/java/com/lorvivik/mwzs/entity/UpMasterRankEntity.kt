package com.lorvivik.mwzs.entity

/**
 * UP主排行榜
 */
data class UpMasterRankEntity(
    val special_id: String,
     // up大Title
    val anchor_title: String,
     // 背景icon
    val anchor_icon: String,
     // 副标题
    val anchor_attribute: String,
     // 更新频次
    val update_str: String,
    // 背景色
    val background_color: String,
    // 时间
    val game_input_time: String,
    //参与游戏
    val game_total: String,

    // 是否有排行榜
    val has_order: String,
    // 今天排名
    val today_sort: String,
    val show_sort: String,
    // 昨天排名
    val yesterday_sort: String


)

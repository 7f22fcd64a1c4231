/*
 * Holds one topic with its games and recommended topics. Its flag properties turn integer codes
 * into booleans, each true only for one exact value.
 */
package com.lorvivik.mwzs.entity

data class TopicEntity(
    val special_id: String,
    val title: String,
    val thumb: String,
    val banner: String,
    val description: String,
    val game_total: Int,
    val is_collect: Int,
    val liked_num: Int,
    val last_time: Long,
    val game_input_time: Long,
    val is_praise: Int,
    val stype: Int,
    val url: String,
    val background_color: String,
    val list: List<GameItemEntity>,
    val recommend_special_list: List<TopicEntity>
) {

    /**
     * 是否收藏
     */
    val isCollect: Boolean
        get() = is_collect == 1

    val hasLike: Boolean
        get() = is_praise == 1

    /**
     * True only when stype is exactly 2.
     */
    val isUpTopic: Boolean
        get() = stype == 2
}

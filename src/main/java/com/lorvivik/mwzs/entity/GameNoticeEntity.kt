/*
 * Holds one notice record and maps its integer type to a jump target: 0 web, 1 game detail, 2
 * rich-text web, 3 external web, 4 question list, 5 question detail, 6 isToGameDetailQu, 7 rank
 * list.
 */
package com.lorvivik.mwzs.entity

data class GameNoticeEntity(
        val id: String,
        val title: String,
        val content: String,
        val relation_type: String,
        val game_ids: String,
        val type: Int,
        val is_forever: String,
        val begin_time: Long,
        val end_time: Long,
        val status: String,
        val release_time: Long,
        val created_at: Long,
        val create_user: String,
        val is_yy: String,
        val game_type: String,
        val new_game_ids: String
) {
    /**
     * 是否跳转 web页面
     */
    fun isToWeb(): Boolean {
        // Each isTo check compares type to one distinct code, so at most one returns true, and a
        // type outside 0 to 7 matches none of them.
        return type == 0
    }

    /**
     * 是否跳转 gameInfoActivity
     */
    fun isToGameDetail(): Boolean {
        return type == 1
    }

    /**
     * 是否跳转 带有富文本的web页面
     */
    fun isToRichWeb(): Boolean {
        return type == 2
    }

    /**
     * 是否跳转到外部web页面
     */
    fun isToOutWeb(): Boolean {
        return type==3
    }

    /**
     * 是否跳转 问题列表页面
     */
    fun isToQuestionList(): Boolean {
        return type == 4
    }

    /**
     * 是否跳转 问题详情页面
     */
    fun isToQuestionDetail(): Boolean {
        return type == 5
    }
    /*是否是排行榜页面*/
    fun isToRank(): Boolean {
        return type == 7
    }

    fun isToGameDetailQu(): Boolean {
        return type == 6
    }
}

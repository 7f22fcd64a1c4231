/*
 * Holds one record's author, game, counters and comments, and turns its "1"/"0" string flags into
 * booleans. As a MultiItemEntity it tells a list adapter its item type. has_attention and
 * attention_num are its only mutable fields, so follow state can change in place.
 */
package com.lorvivik.mwzs.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.utils.DateFormatUtils

data class GameQuEntity(
    val moment_id: String,
    val member_id: String,
    val create_time: Long,
    val title: String,
    val content: String,
    val is_hot: String,
    val is_chosen: String,
    var has_attention: String,
    val status: String,
    val praise_num: String,
    val read_num: String,
    val comment_num: String,
    val last_reply_time: Long,
    var attention_num: Int,
    val nickname: String,
    val game_title: String,
    val game_id: String,
    val game_thumb: String,
    val head_portrait: String,
    val comment_list: List<GameQuCmtEntity>
) : MultiItemEntity, BaseEntity() {

    companion object {
        const val TYPE_QU = 1
        const val TYPE_QU_CMT = 2
    }

    /**
     * An empty comment_list gives TYPE_QU (1), and any comments give TYPE_QU_CMT (2), so the two
     * cases can use different item views.
     */
    override fun getItemType(): Int =
        if (comment_list.isEmpty()) TYPE_QU else TYPE_QU_CMT

    fun formatTimeStamp(): String {
        return DateFormatUtils.convertTimeToFormat(create_time)
    }

    /**
     * Read again on each access, so it compares with whichever user UserInfoManager holds at that
     * moment.
     */
    val isMine get() = member_id == UserInfoManager.getInstance().getUserInfo().id

    /**
     * Any value other than exactly "1", including "0" or an empty string, reads as false.
     */
    val isHot get() = is_hot == "1"

    val isNew get() = is_chosen == "1"

    /**
     * Writes "1" or "0" so isFollow reads back the same state.
     */
    var isFollow
        get() = has_attention == "1"
        set(isFollow) {
            has_attention = if (isFollow) "1" else "0"
        }
}

/*
 * Holds one reply with its game, author and parent comment. Like state is flipped locally by
 * setLikeReverse, while the deleted checks read the nested status fields, where 0 means not shown.
 */
package com.lorvivik.mwzs.entity

import com.lorvivik.mwzs.utils.DateFormatUtils

data class MineReplyEntity(
    val reply_id: String, // 回复id
    val member_id: String,    // 被回复人的用户id
    val reply_member_id: String, // 回复人的成员id
    val reply_target_id: String, // 回复目标id
    val create_time: Long, // 1578965354
    val content: String,  // 回复
    var praise_num: Int,  // 点赞数
    var is_praise: Int,   // 是否已点赞
    val status: Int,      // 是否展示  1 展示  0不展示

    val game_id: String,

    val game_title: String,

    val game_thumb: String,

    val member_nickname: String,

    val member_head_portrait: String,
    val commentReply: CmtReplyEntity?,
    val comment: CommentEntity

) {

    /**
     * The count is adjusted before is_praise flips, because both branches read isLike. For
     * example, is_praise 1 and praise_num 5 become 0 and 4, and then 1 and 5 again on a second
     * call.
     */
    fun setLikeReverse() {
        praise_num = if (isLike) {
            praise_num - 1
        } else {
            praise_num + 1
        }
        praise_num = praise_num
        is_praise = if (isLike) 0 else 1
    }

    val isLike: Boolean
        get() = is_praise == 1
    val isDeleteQuCmt: Boolean
        get() = comment.status == 0

    /**
     * A null commentReply counts as not deleted, so this is false when there is no comment reply.
     */
    val isDeleteQuCmtReply: Boolean
        get() = commentReply?.let { it.status == 0 } ?: false

    fun formatTimeStamp(): String {
        return DateFormatUtils.convertTimeToFormat(create_time)
    }

    data class CommentEntity(
        val comment_id: String, // 评论的id
        val content: String, // 文本信息
        val member_id: String, // 评论者的用户id
        val member_nickname: String,  //用户的昵称
        val member_head_portrait: String, // 用户的头像
        val status: Int           //   是否展示  1 展示  0不展示
    )
}

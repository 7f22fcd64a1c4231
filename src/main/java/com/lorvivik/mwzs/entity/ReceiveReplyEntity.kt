/*
 * Holds one received message, where type tells whether it concerns a circle post, comment or
 * reply, and a mutable status marks it read or deleted. setMsgRead writes 2 to status so
 * getMsgIsRead turns true. formatTimeStamp hands created_at to DateFormatUtils to get display
 * text.
 */
package com.lorvivik.mwzs.entity

import com.lorvivik.mwzs.utils.DateFormatUtils

data class ReceiveReplyEntity(
        /** 留言ID*/
        val id: String,
        /** 留言用户ID*/
        val member_id: String,
        /** 留言内容*/
        val content: String,
        /** 时间戳*/
        val created_at: Long,
        /** 1圈子，2评论，3回复*/
        val type: Int,
        /** 圈子&评论id号*/
        val target_id: String,
        /** 重定向id*/
        val redirect_id: String,
        val target_member_id: String,
        /** 回复内容*/
        val target_content: String,
        /** 操作类型*/
        val operate_type: Int,
        /** 2已读，-1删除*/
        var status: Int,
        /** 留言用户昵称*/
        val member_nickname: String,
        /** 点赞数*/
        var praise_num: String,

        val member_head_portrait: String
) {

    fun formatTimeStamp(): String {
        return DateFormatUtils.convertTimeToFormat(created_at)
    }

    fun isQu(): Boolean = type == 1

    fun isQuCmt(): Boolean = type == 2

    fun isQuCmtReply(): Boolean = type == 3

    fun setMsgRead() { status = 2 }

    fun getMsgIsRead(): Boolean = status == 2

    /**
     * Read and deleted test different status values, so a message with status -1 reports false
     * from getMsgIsRead.
     */
    fun getMsgIsDelete(): Boolean = status == -1
}

/*
 * Holds one reply under a comment and derives display, like and ownership flags from its fields.
 * The like state is mutable: setLikeReverse flips has_praise and moves praise_num by one, and
 * isLike reads has_praise back, so calling it twice restores both. isMine and replyIsMine compare
 * ids with the user that UserInfoManager returns at the moment they are read, so their results can
 * change when that user changes.
 */
package com.lorvivik.mwzs.entity

import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.utils.DateFormatUtils

data class CmtReplyEntity (
        val reply_id: String = ""                       ,
        val member_id: String = ""                          ,
        val reply_member_id: String = ""                ,
        val content: String                             ,
        val dev_sdk: String = ""                        ,
        val dev_model: String = ""                      ,
        var praise_num: Int =0                        ,
        val member_head_portrait: String = ""			,        // 头像
        val member_nickname: String                              ,
        var has_praise: Int =0    ,        // 0是没点赞 1是点赞了
        val status: Int = 1                   ,
        val is_display:Int=0,
        val create_time: Long = 0                     ,
        val reply_member_nickname: String = ""              ,
        val reply_member_head_portrait: String = ""  ,
        val cmt_id: String = "0"


): BaseEntity() {

    fun formatTimeStamp(): String {
        return DateFormatUtils.convertTimeToFormat(create_time)
    }

    val showModel: Boolean get() {
        return is_display==1
    }

    fun setLikeReverse() {
        // isLike is read before has_praise changes, so both lines see the old state. For example,
        // praise_num 5 with has_praise 1 gives 4 and 0.
        praise_num= if (isLike) praise_num - 1 else praise_num + 1
        has_praise= if (isLike) 0 else 1
    }

    /**
     * 是否是自己的回复
     */
    val isMine: Boolean get() {
        return member_id == UserInfoManager.getInstance().getUserInfo().id
    }

    val replyIsMine: Boolean get() {
        return reply_member_id == UserInfoManager.getInstance().getUserInfo().id
    }

    //被回复方是否为指定用户
    fun replyIsOwner(memberId: String): Boolean {
        return memberId == reply_member_id
    }

    //回复方是否为指定用户
    fun isOwner(memberId: String): Boolean {
        return memberId == member_id
    }

    val isLike: Boolean get() {
        return has_praise==1
    }

    val isReply: Boolean get() {
        // Only the exact string "0" makes this false, so the empty default for reply_member_id
        // yields true.
        return reply_member_id != "0"
    }
}

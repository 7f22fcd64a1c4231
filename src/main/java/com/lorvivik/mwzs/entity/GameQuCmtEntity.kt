package com.lorvivik.mwzs.entity

import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.utils.DateFormatUtils

/**
 *
 * @property comment_id String
 * @property moment_id String
 * @property content String
 * @property member_id String
 * @property media_list List<String>?
 * @property link_list List<LinkEntity>?
 * @property tag_list String
 * @property is_top Int
 * @property head_portrait String
 * @property is_profession Int
 * @property create_time Long
 * @property praise_num Int
 * @property reply_num Int
 * @property is_display Int
 * @property reply_list List<CmtReplyEntity>
 * @property nickname String
 * @property dev_model String
 * @property dev_sdk String
 * @property has_praise Int
 * @property isMine Boolean
 * @property showModel Boolean
 */
data class GameQuCmtEntity(
        val comment_id: String,
        val moment_id: String,
        val content: String,
        val member_id: String,
        val media_list: List<String>?,
        val link_list: List<LinkEntity>?,
        val tag_list: String,
        val is_top: Int,
        val head_portrait: String,
        val is_profession: Int,
        val create_time: Long,
        var praise_num: Int,
        var reply_num: Int,
        var is_display: Int,
        val reply_list: MutableList<CmtReplyEntity>,
        val nickname: String,
        val dev_model: String,
        val dev_sdk: String,
        var has_praise: Int
) : BaseEntity() {

        /**
         * Compares against the logged-in user's id on every read, so the result follows the
         * current login rather than being fixed when the entity was built.
         */
        val isMine: Boolean
                get() = member_id == UserInfoManager.getInstance().userInfo.id

        val isTop: Boolean
                get() = is_top == 1

        val isLike: Boolean
                get() = has_praise == 1

        val isProfession: Boolean
                get() = is_profession == 1

        /**
         * The flags below treat only the value 1 as true; any other value reads as false.
         */
        val showModel: Boolean
                get() = is_display == 1

        fun setLikeReverse() {
                // Both lines read isLike before has_praise changes, so the count and the flag move
                // together: liked with 5 praises becomes unliked with 4, unliked with 5 becomes
                // liked with 6. Swapping the two lines would flip the flag first and move the
                // count the wrong way.
                praise_num = if (isLike) praise_num - 1 else praise_num + 1
                has_praise = if (isLike) 0 else 1
        }

        fun addReplyNum() {
                // Only the local count changes; reply_list is left as it is.
                reply_num++
        }

        fun formatTimeStamp(): String {
                return DateFormatUtils.convertTimeToFormat(create_time)
        }
}

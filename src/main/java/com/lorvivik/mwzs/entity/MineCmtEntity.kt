/*
 * Holds one comment posted by the user, with a snapshot of the moment it belongs to, plus helpers
 * for like state, deletion status and display time.
 */
package com.lorvivik.mwzs.entity

import com.lorvivik.mwzs.utils.DateFormatUtils

data class MineCmtEntity(
  val comment_id: String,
  val moment_id: String,
  val create_time: Long,
  val content: String,
  val is_accept: String,
  var praise_num: Int,
  var is_praise: Int,
  val reply_num: String,
  val status: String,
  val media_list: List<String>?,
  val nickname: String,
  val head_portrait: String,
  val moment: MomentEntity
) {

  fun isLike(): Boolean {
    return is_praise == 1
  }
  val isLike @JvmName("isLikeValue") get() = isLike()
  val isDeleteQu @JvmName("isDeleteQuValue") get() = isDeleteQu()

  fun setLikeReverse() {
    // The count changes before is_praise flips, so both steps read the old state. For example,
    // is_praise 1 and praise_num 5 become 4 and 0.
    praise_num = if (isLike()) {
      praise_num.minus(1)
    } else {
      praise_num.plus(1)
    }

    is_praise = if (!isLike()) 1 else 0

  }

  // A moment status of 0 means the commented moment was deleted
  fun isDeleteQu(): Boolean {
    val temp = moment
    return temp.status == 0
  }

  data class MomentEntity(
    val moment_id: String,
    val title: String,
    val member_id: String,
    val member_nickname: String,
    val member_head_portrait: String,
    val status: Int,
    val game_id: String,
    val game_title: String,
    val game_thumb: String
  )

  fun formatTimeStamp(): String {
    var value = create_time
    var data = DateFormatUtils.convertTimeToFormat(value)

    return data
  }
}

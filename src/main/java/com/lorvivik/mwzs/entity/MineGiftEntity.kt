/*
 * Holds one gift pack entry for a game. A non-empty card marks the pack as obtained.
 */
package com.lorvivik.mwzs.entity

/**
 * @Description    礼包
 */
data class MineGiftEntity(
    val pid: String,
    val gamename: String,
    val game_id: String,
    val client_key: String,
    val pack_name: String,
    val pack_logo: String,
    val end_time: String,
    val create_time: String,
    var card: String ?= null
) {
    fun isGetGift(): Boolean{
      // A null card and an empty card both give false.
      return card?.run{ length > 0 } ?: false
    }
}

/*
 * Describes one gift pack for a game; only card is mutable, starting null until set.
 */
package com.lorvivik.mwzs.entity

data class GiftEntity(
    val id: String,
    val start_time: String,
    val end_time: Long,
    val logo: String,
    val game_id: String,
    val client_key: String,
    val android_pack: String,
    val android_url: String,
    val pack_name: String,
    val pack_counts: Int,
    val pack_used_counts: Int,
    val pack_logo: String,
    val pack_abstract: String,
    val pack_method: String,
    val pack_notice: String,
    var card: String? = null
) {
    /**
     * False when card is null or empty, true otherwise.
     */
    fun isGetGift() = card?.isNotEmpty() ?: false
}

package com.lorvivik.mwzs.entity.event

/**
 * @param giftId 礼包id
 * @param card 礼包卡号
 */
data class GetGiftData(
        val giftId: String,
        val card: String
)

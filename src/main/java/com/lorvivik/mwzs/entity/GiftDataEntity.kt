/*
 * Wraps a possibly null gift list with an independently supplied count.
 */
package com.lorvivik.mwzs.entity

data class GiftDataEntity(
    val list: List<GiftEntity>?,
    val count: Int
)

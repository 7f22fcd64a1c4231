/*
 * Wraps a single moment_id with no other data or behaviour.
 */
package com.lorvivik.mwzs.entity

data class GameQuNoticeEntity(
    val moment_id: String
)

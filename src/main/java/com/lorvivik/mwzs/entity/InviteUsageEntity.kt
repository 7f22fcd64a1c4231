/*
 * Pairs an integer total with an invite code string.
 */
package com.lorvivik.mwzs.entity

data class InviteUsageEntity(
    val total: Int,
    val invite_code: String
)

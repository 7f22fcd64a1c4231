/*
 * Pairs an integer avatar id with its URL string.
 */
package com.lorvivik.mwzs.entity

data class AvatarEntity(
    val id: Int,
    val url: String
)

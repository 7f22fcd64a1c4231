/*
 * Wraps a non-null list of avatar entries under the avatar_list field.
 */
package com.lorvivik.mwzs.entity

data class AvatarListEntity(
    val avatar_list: List<AvatarEntity>
)

/*
 * Bundles two nullable activity lists with a non-null integer count.
 */
package com.lorvivik.mwzs.entity

data class ActivityDataEntity(
    val list: List<ActivityEntity>?,
    val top: List<ActivityEntity>?,
    val count: Int
)

/*
 * Carries one activity's string fields plus an integer level, and is Serializable.
 */
package com.lorvivik.mwzs.entity

import java.io.Serializable

data class ActivityEntity(
    val id: String,
    val title: String,
    val add_time: String,
    val start_time: String,
    val level: Int,
    val content: String,
    val end_time: String
) : Serializable

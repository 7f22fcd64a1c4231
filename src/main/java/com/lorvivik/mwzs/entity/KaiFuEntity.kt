/*
 * Holds a server id and name, a Long start time and two strings.
 */
package com.lorvivik.mwzs.entity

data class KaiFuEntity(
    val server_id: String,
    val server_name: String,
    val start_time: Long,
    val ymd: String,
    val hi: String
)

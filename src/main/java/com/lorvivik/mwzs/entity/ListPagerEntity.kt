/*
 * Wraps a list of any type T, and every field except list defaults to zero.
 */
package com.lorvivik.mwzs.entity

data class ListPagerEntity<T>(
    val total: Int = 0,
    val no_read_total: Int = 0,
    val list: List<T>,
    val has_more: Int = 0,
    val update_date: Long = 0L
)

/*
 * Describes one foreign ranking entry that can be serialized. The three checks below pick a region
 * from the type code.
 */
package com.lorvivik.mwzs.entity

import java.io.Serializable

data class ForeignRankEntity(
        val type: String,
        val name: String,
        val is_free: String,
        val thumb: String,
        val sort_type: String
) : Serializable {
    /**
     * The check is an exact string comparison, so type "1" gives true and "01" gives false.
     */
    fun isUS(): Boolean {
        return type == "1"
    }

    fun isJapan(): Boolean {
        return type == "2"
    }

    fun isKorea(): Boolean {
        return type == "3"
    }
}

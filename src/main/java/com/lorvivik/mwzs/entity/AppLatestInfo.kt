/*
 * Describes an app release; isForce is true only when is_force equals "1".
 */
package com.lorvivik.mwzs.entity

data class AppLatestInfo(
    val version: String,
    val vc: Int,
    val url: String,
    val content: String,
    val update_time: String,
    val is_force: String
) {
    val isForce: Boolean
        get() = (is_force == "1")
}

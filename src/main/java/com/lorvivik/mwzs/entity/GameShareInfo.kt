/*
 * Holds share text, image and link, and isShowDialog is true only when share_jiasu is exactly 1.
 */
package com.lorvivik.mwzs.entity

data class GameShareInfo(
        val share_jiasu: Int,
        val share_title: String,
        val share_desc: String,
        val thumb: String,
        val share_url: String
) {

    val isShowDialog get() = share_jiasu == 1

}

/*
 * Holds four contact strings, and any of them may be null.
 */
package com.lorvivik.mwzs.entity

data class KFEntity(
    val qq: String?,
    val mobile: String?,
    val wechat: String?,
    val work_time: String?
)

package com.lorvivik.mwzs.entity.event

/**
 * @param id 游戏id
 * @param errorMsg 错误信息
 */
data class DownloadErrorData(
        val id: String,
        val errorMsg: String)

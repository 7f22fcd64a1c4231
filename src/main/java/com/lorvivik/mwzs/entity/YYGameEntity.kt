/*
 * Fills GameItemEntity's hooks for one game record, keyed by game_id and stored in the shared APK
 * folder.
 */
package com.lorvivik.mwzs.entity

import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.lorvivik.mwzs.utils.FileUtils
import com.lorvivik.mwzs.utils.MiscUtils

data class YYGameEntity(
        // 游戏id
        val game_id: String,
        // 电话
        val tel: String,
        // 时间
        val created_at: Long
) : GameItemEntity() {
    override fun getDBGameIdField(): String {
        return game_id
    }

    override fun path(): String {
        return FileUtils.getApkPath()
    }

    /**
     * Combines the encoded apk_url and the inherited path value, so the same URL and folder always
     * give the same id.
     */
    override fun getDownloadId(): Int {
        return FileDownloadUtils.generateId(MiscUtils.encodeUrl(apk_url), path)
    }
}

/*
 * Describes one downloadable package and derives a save path, a download id and a database task
 * from it. The path joins the directory set in init, the cleaned title and an extension taken from
 * apk_url. The id comes from the encoded URL plus that path, so changing title or filePath changes
 * the id.
 */
package com.lorvivik.mwzs.entity

import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.lorvivik.mwzs.ui.download.database.DownloadTask
import com.lorvivik.mwzs.utils.CommonUtils
import com.lorvivik.mwzs.utils.FileUtils
import java.io.File

data class TestSpeedEntity(
    val id: String = "",
    val apk_url: String = "",
    val thumb: String = "",
    var url: String = "",
    var title: String = "",
    val filesize: String = "",
    var filePath: String = "" // 文件存放路径
) : BaseEntity() {

    /**
     * Keyed by id and declared in the class body, so data-class equality and copy ignore it.
     */
    private val encodeUrls = HashMap<String, String>()

    init {
        // Overrides any filePath passed to the constructor.
        filePath = FileUtils.getApkPath()
    }

    /**
     * Returns bytes, or -1 if filesize contains no M, m or G or fails to parse; if removeChar
     * leaves 1.5 from "1.5M", this gives 1572864.
     */
    fun getFileTotalSize(): Long {
        val totalSize = -1L
        return try {
            when {
                filesize.contains("M") -> (CommonUtils.removeChar(filesize).toFloat() * 1024f * 1024f).toLong()
                filesize.contains("m") -> (CommonUtils.removeChar(filesize).toFloat() * 1024f * 1024f).toLong()
                filesize.contains("G") -> (CommonUtils.removeChar(filesize).toFloat() * 1024f * 1024f * 1024f).toLong()
                else -> totalSize
            }
        } catch (e: Exception) {
            totalSize
        }
    }

    fun getDownloadId(): Int {

        // 如果 id 已经获取过下载链接， 直接根据 id 返回
        val encodeUrl = encodeUrls[id]
        return if (encodeUrl != null) {
            FileDownloadUtils.generateId(encodeUrl, getPath())
        } else {
            val encodeUrl = CommonUtils.encodeUrl(apk_url)
            encodeUrls[id] = encodeUrl
            FileDownloadUtils.generateId(encodeUrl, getPath())
        }
    }

    /**
     * 获取需要下载的游戏的路径
     */
    fun getPath(): String {
        // ASCII and full-width colons both become "-", so title "A:B" with a .xapk URL gives
        // filePath/A-B.xapk.
        return filePath + File.separator + title.replace(":", "-").replace("：", "-") + getPathSuffix()
    }

    private fun getPathSuffix(): String {
        return if (apk_url.endsWith(".zip")) {
            ".zip"
        } else if (apk_url.endsWith(".xapk")) {
            ".xapk"
        } else if (apk_url.endsWith(".ppk")) {
            ".ppk"
        } else {
            ".apk"
        }
    }

    fun isZipFile(): Boolean = CommonUtils.isZipFile(apk_url)
    /**
     * JvmName avoids a JVM signature clash between these getters and the getDownloadId and getPath
     * methods.
     */
    val downloadId @JvmName("downloadIdValue") get() = getDownloadId()
    val path @JvmName("pathValue") get() = getPath()

    fun toDBTaskEntity(): DownloadTask = DownloadTask(
        downloadId = getDownloadId(), downloadUrl = CommonUtils.encodeUrl(apk_url), iconUrl = thumb, saveFile = getPath(), gameName = title, gameId = id, fileSize = filesize.toString()
    )
}

/*
 * Holds one game record from the server and turns it into a DownloadTask for the download
 * database. When apk_url is set, the file goes to the APK directory under a name built from the
 * title. Otherwise durl is placed under the external APK cache directory, but only if its
 * canonical path stays inside that directory. The download id comes from
 * FileDownloadUtils.generateId over the encoded url and the target path.
 */
package com.lorvivik.mwzs.entity

import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.lorvivik.mwzs.common.isNotEmptyText
import com.lorvivik.mwzs.ui.download.database.DownloadTask
import com.lorvivik.mwzs.utils.CommonUtils
import com.lorvivik.mwzs.utils.FileUtils
import java.io.File

data class GameInfoByPkEntity(
        val id: String,
        val catid: String,
        val title: String,
        val thumb: String,
        val filesize: String,
        val package_name: String,
        val game_type: Int,
        val apk_url: String,
        val version: String,
        val down_total: String,
        val yystatus: String,
        val durl: String,
        val stat_type: Int,
        val task_id: Int = 0
) {
    /**
     * True when either url is set; toDBTaskEntity only returns a filled task in that case.
     */
    fun urlNotEmpty() = apk_url.isNotEmptyText() || durl.isNotEmptyText()

    /**
     * Uses the same encoded url and path that toDBTaskEntity stores, so the id always matches the
     * task's download_url and download_path.
     */
    private fun getDownloadId(): Int {
        val url = CommonUtils.encodeUrl(apk_url)
        val path = getPath()
        return FileDownloadUtils.generateId(url, path)
    }

    // Colons (ASCII and full-width) and path separators are replaced so the title is usable as a file name
    private fun getPath(): String {

        return FileUtils.getApkDir()+
                File.separator +
                "${titleFileName()}.apk"
    }

    private fun titleFileName(): String =
            title.replace(":", "-").replace("：", "-").replace("/", "-").replace("\\", "-")

    /**
     * Canonical paths resolve ".." and links. The appended separator stops a sibling such as
     * "/a/cache2" from matching the base "/a/cache", and it also rejects the base directory
     * itself.
     */
    private fun isInsideDir(base: String, path: String): Boolean {
        val baseDir = File(base).canonicalPath
        val target = File(path).canonicalPath
        return target.startsWith(baseDir + File.separator)
    }

    fun toDBTaskEntity(): DownloadTask {

        if(apk_url.isNotEmptyText()){
            return DownloadTask(
                    download_id = getDownloadId(),
                    download_url = CommonUtils.encodeUrl(apk_url),
                    download_path = FileUtils.getApkDir() + File.separator + titleFileName().plus(".apk"),
                    name = title,
                    icon = thumb,
                    id = id,
                    cat_id = catid,
                    type = game_type.toString(),
                    package_name = package_name,
                    size = filesize.toString()
            )
        }else if(durl.isNotEmptyText()){
            val cacheDir = FileUtils.getExternalApkCacheDir()
            // durl is joined as a relative path, so a value like "../x.apk" resolves outside the
            // cache directory and fails the check below.
            val path = cacheDir +
                    File.separator +
                    durl
            if (isInsideDir(cacheDir, path)) {
                return DownloadTask(
                        download_id = FileDownloadUtils.generateId(CommonUtils.encodeUrl(durl), path),
                        download_url = CommonUtils.encodeUrl(durl),
                        download_path = path,
                        name = durl
                )
            }
        }

            // Reached when both urls are empty or when durl escapes the cache directory. The
            // caller then gets a DownloadTask built from its defaults.
            return DownloadTask()
        }
    }

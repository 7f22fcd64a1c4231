/*
 * Sizes and empties the app's internal and external cache folders, walking each tree and reporting
 * the byte total through FileUtils.formatFileSize.
 */
package com.lorvivik.mwzs.utils

import android.content.Context
import java.io.File

/**
 * 应用缓存：内部与外部缓存目录的大小和清理
 */
object CacheUtils {

    @JvmStatic
    fun getCacheSize(context: Context): String =
        FileUtils.formatFileSize(dirs(context).sumOf { size(it) })

    @JvmStatic
    fun clearAppCache(context: Context) {
        // Only the contents are deleted; the cache folders themselves stay.
        dirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun dirs(context: Context): List<File> = listOfNotNull(context.cacheDir, context.externalCacheDir)

    private fun size(file: File): Long = if (file.isDirectory) (file.listFiles()?.sumOf { size(it) } ?: 0L) else file.length()
}

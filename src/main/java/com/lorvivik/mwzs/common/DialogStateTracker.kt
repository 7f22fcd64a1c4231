/*
 * Keeps four named flags in one process-wide set; each flag has a has, add and remove call, and
 * clear drops them all. add returns true only when the flag was not yet set, and remove returns
 * true only when it was.
 */
package com.lorvivik.mwzs.common

import java.util.concurrent.CopyOnWriteArraySet

object DialogStateTracker {

    /**
     * A copy-on-write set, created on first use, so calls from different threads need no extra
     * locking.
     */
    private val tagSet by lazy { CopyOnWriteArraySet<String>() }

    private const val SIGN_ERROR_TAG = "tag_sign_error"

    private const val DOWNLOAD_ERROR_TAG = "tag_download_error"

    private const val UNZIP_ERROR_TAG = "tag_unzip_error"

    private const val UNZIP_PROGRESS_TAG = "tag_unzip_progress"

    fun hasSignError(): Boolean {
        return tagSet.contains(SIGN_ERROR_TAG)
    }

    fun addSignError() = tagSet.add(SIGN_ERROR_TAG)

    fun removeSignError() = tagSet.remove(SIGN_ERROR_TAG)

    fun hasDownloadError(): Boolean {
        return tagSet.contains(DOWNLOAD_ERROR_TAG)
    }

    fun addDownloadError() = tagSet.add(DOWNLOAD_ERROR_TAG)

    fun removeDownloadError() = tagSet.remove(DOWNLOAD_ERROR_TAG)

    fun hasUnzipError(): Boolean {
        return tagSet.contains(UNZIP_ERROR_TAG)
    }

    fun addUnzipError() = tagSet.add(UNZIP_ERROR_TAG)

    fun removeUnzipError() = tagSet.remove(UNZIP_ERROR_TAG)

    fun hasUnzipProgress(): Boolean {
        return tagSet.contains(UNZIP_PROGRESS_TAG)
    }

    fun addUnzipProgress() = tagSet.add(UNZIP_PROGRESS_TAG)

    fun removeUnzipProgress() = tagSet.remove(UNZIP_PROGRESS_TAG)

    fun clear() = tagSet.clear()
}

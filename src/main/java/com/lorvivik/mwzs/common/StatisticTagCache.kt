package com.lorvivik.mwzs.common

import java.util.concurrent.CopyOnWriteArraySet

/**
 * @Description: Tags for marking is statistic or not.
 */
object StatisticTagCache {

    private const val INSTALLED_TAG = "tag_statistic_installed"

    private const val MOD_INSTALLED_TAG = "tag_statistic_mod_installed"

    private const val SUBMIT_DOWNLOAD_ERROR_TAG = "tag_submit_download_error_info"

    /**
     * Copy-on-write set so flags can be read and changed from any thread without extra locking.
     */
    private val tagSet by lazy { CopyOnWriteArraySet<String>() }

    /**
     * @return [Boolean] Is a install record.
     */
    fun hasInstalled(): Boolean {
        return tagSet.contains(INSTALLED_TAG)
    }

    /**
     * @return [Boolean] Is should put Tag.
     */
    fun addInstalled() = tagSet.add(INSTALLED_TAG)

    /**
     * @return [Boolean] Is should remove Tag.
     */
    fun removeInstalled() = tagSet.remove(INSTALLED_TAG)

    /**
     * @return [Boolean] Is a mod install record.
     */
    fun hasModInstalled(): Boolean {
        return tagSet.contains(MOD_INSTALLED_TAG)
    }

    /**
     * @return [Boolean] Is should put Tag.
     */
    fun addModInstalled() = tagSet.add(MOD_INSTALLED_TAG)

    /**
     * @return [Boolean] Is should remove Tag.
     */
    fun removeModInstalled() = tagSet.remove(MOD_INSTALLED_TAG)

    /**
     * @return [Boolean] Is a submit download error info record.
     */
    fun hasSubmitDownloadErrorInfo(): Boolean {
        return tagSet.contains(SUBMIT_DOWNLOAD_ERROR_TAG)
    }

    /**
     * @return [Boolean] Is should put Tag.
     */
    fun addSubmitDownloadErrorInfo() = tagSet.add(SUBMIT_DOWNLOAD_ERROR_TAG)

    /**
     * @return [Boolean] Is should remove Tag.
     */
    fun removeSubmitDownloadErrorInfo() = tagSet.remove(SUBMIT_DOWNLOAD_ERROR_TAG)

}

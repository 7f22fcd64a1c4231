/*
 * Holds one download task row, maps it to the table columns named in its companion, and offers
 * three positional constructors that order the same fields differently from the primary one.
 * isChecked has no column, so it is never stored and is false on every entity read back from the
 * DAO. The remaining helpers classify the game_type text and look up where an unzip left its apk.
 */
package com.lorvivik.mwzs.ui.download.database

import android.content.ContentValues
import com.lorvivik.mwzs.entity.BaseEntity
import com.lorvivik.mwzs.ui.game.service.UnzipIntentService
import com.lorvivik.mwzs.utils.CommonUtils

/** The download row: callers name it DownloadTask. */
typealias DownloadTask = DownloadTaskEntity

data class DownloadTaskEntity(
    var download_id: Int = 0,
    var url: String = "",
    var package_name: String = "",
    var game_icon: String = "",
    var path: String = "",
    var game_name: String = "",
    var game_id: String = "",
    var game_cat_id: String = "",
    var game_type: String = "",
    var size: String = "",
    var isChecked: Boolean = false
) : BaseEntity() {

    /** Callers build the row under these names too; the leading String keeps positional calls on the primary constructor. */
    constructor(downloadUrl: String, downloadId: Int, iconUrl: String = "", saveFile: String = "", gameName: String = "", gameId: String = "", fileSize: String = "") :
            this(downloadId, downloadUrl, "", iconUrl, saveFile, gameName, gameId, "", "", fileSize)

    /**
     * The third positional argument becomes path, and icon comes fifth, unlike in the primary
     * constructor.
     */
    constructor(download_url: String, download_id: Int, download_path: String, name: String = "", icon: String = "", id: String = "", cat_id: String = "", type: String = "", package_name: String = "", size: String = "") :
            this(download_id, download_url, package_name, icon, download_path, name, id, cat_id, type, size)

    /**
     * thumb becomes game_icon, title becomes game_name and type_id becomes game_cat_id, with
     * download_id in third place.
     */
    constructor(url: String, thumb: String, id: Int, title: String, path: String, package_name: String, fileSize: String, game_type: String, type_id: String, game_id: String) :
            this(id, url, package_name, thumb, path, title, game_id, type_id, game_type, fileSize)

    /**
     * These are read-only views of the snake_case fields, and id here means download_id, not the
     * table's autoincrement id.
     */
    val id get() = download_id
    val downloadId get() = download_id
    val gameName get() = game_name
    val gameIcon get() = game_icon
    val packageName get() = package_name
    val gameId get() = game_id
    val gameCatId get() = game_cat_id
    val gameType get() = game_type

    companion object {
        /**
         * Each string is both a column name in the CREATE statement and the key used for
         * ContentValues and cursor lookups, so a value can only change together with the schema
         * version.
         */
        const val COLUMN_DOWNLOAD_ID = "download_id"
        const val URL = "url"
        const val PACKAGE_NAME = "package_name"
        const val PATH = "path"
        const val GAME_ICON = "game_icon"
        const val GAME_NAME = "game_name"
        const val GAME_ID = "game_id"
        const val GAME_CAT_ID = "game_cat_id"
        const val GAME_TYPE = "game_type"
        const val SIZE = "size"
    }

    /**
     * These checks compare the stored text exactly, so a value such as "01" or " 1" matches none
     * of them.
     */
    fun isTypeOne(): Boolean {
        return game_type == "1"
    }

    fun isTypeTwo(): Boolean {
        return game_type == "2"
    }

    fun isTypeEight(): Boolean {
        return game_type == "8"
    }

    fun isZipDownload(): Boolean {
        return CommonUtils.isZipFile(url)
    }

    fun getUnzipApkName(): String? {
        // The apk path an unzip left for this download id, null when none.
        return UnzipIntentService.zipPaths[download_id]
    }

    /**
     * Puts every column except isChecked, including download_id, so an update through the DAO can
     * also rewrite the id the row is matched by.
     */
    fun toContentValues(): ContentValues {
        val values = ContentValues()
        values.put(COLUMN_DOWNLOAD_ID, download_id)
        values.put(URL, url)
        values.put(PACKAGE_NAME, package_name)
        values.put(PATH, path)
        values.put(GAME_ICON, game_icon)
        values.put(GAME_NAME, game_name)
        values.put(GAME_ID, game_id)
        values.put(GAME_CAT_ID, game_cat_id)
        values.put(GAME_TYPE, game_type)
        values.put(SIZE, size)
        return values
    }
}

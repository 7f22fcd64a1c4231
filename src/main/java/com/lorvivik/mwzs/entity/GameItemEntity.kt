/*
 * Holds one game entry's listing data and turns it into local download details. Flag fields stored
 * as ints or strings are read through small boolean helpers. The APK file path is built from
 * filePath, the title or package name, and the apk_url extension. That path and the encoded
 * apk_url give the FileDownloader id. getZipApkPath and toDBTaskEntity both rely on that id.
 */
package com.lorvivik.mwzs.entity

import android.text.TextUtils
import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.lorvivik.mwzs.ui.download.database.DownloadTask
import com.lorvivik.mwzs.ui.game.service.UnzipIntentService
import com.lorvivik.mwzs.utils.CommonUtils
import com.lorvivik.mwzs.utils.FileUtils
import java.io.File

open class GameItemEntity(
        var id: String = "",
        val apk_url: String = "",
        val title: String = "",
        val system_version: String = "",
        val net_status: String = "",
        val package_name: String = "",
        val thumb: String = "",
        var url: String = "",
        var apk_discount: Float = 0f,
        val game_type: String = "",
        val filesize: String = "",
        val language: String = "",
        var version: String = "",
        var onedesc: String = "",
        val version_code: String = "",
        val game_tips: String = "",
        val mopan_mod: Int = 0,
        val tag_list: List<TagEntity> = mutableListOf(),
        val posid: String = "",
        //app简介
        val description: String = "",
        val catid: String = "",
        val listorder: String = "",
        var yystatus: String = "",
        var firstInstallTime: Long = 0L,
        var filePath: String = "",
        var oldVersion: String = "",

        var oldVersionCode: Int = 0,

        var today_sort: Int = 0,

        var yesterday_sort: Int = 0,

        var has_gift: Int = 0,

        var show_sort: Int = 0,

        var has_order: Int = 0,

        var install_toast: Int = 0,

        var is_new: Int = 0,

        var updatetime: Long = 0L,

        val game_open_tips: String = "",

        val game_download_tips: String = "",

        val external_address: ArrayList<ExternalAddressEntity> = ArrayList(),

        var updated_instruction: String = "",

        val is_mowan_sign: String = "",

        val special_title: String = "",

        //是否是list 页面的item
        var isList: Boolean = true,
//  展开游戏包更新数据
        var showMoreUpdateContent: Boolean = false,

//  是否显示空白反馈
        var showEmptyFeedback:Boolean = false
) : BaseEntity() {


    init {
        // This replaces any filePath passed to the constructor, so every new instance starts in
        // the APK directory that FileUtils gives.
        filePath = FileUtils.getApkPath()

    }

    companion object {
        //游戏首页一张图
        const val TYPE_ONE_IMG = 1
        //游戏首页三张图
        const val TYPE_THREE_IMG = 2
        //游戏列表
        const val TYPE_LIST = 3
    }

    fun isNew() = is_new == 1

    fun getHasGift() = has_gift == 1

    fun isMoWanSign() = is_mowan_sign == "1"

    fun getInstallToast(): Boolean = install_toast == 1

    fun getInstallSkipSign() = is_mowan_sign == "0"

    fun isNeedGoogleFrame() = net_status.contains("4")

    fun setYyGame(isYYGame: Boolean) {
        has_order = if (isYYGame) 1 else 0
    }

    fun isYYGame() = has_order == 1

    fun isDiscount() = apk_discount > 0

    fun getShowSort() = show_sort == 1

    // 上升
    fun isRankUp() = yesterday_sort != 0 && today_sort - yesterday_sort < 0
    // 下降
    fun isRankDown() = yesterday_sort != 0 && today_sort - yesterday_sort > 0
    // 新
    fun isRankNew() = yesterday_sort == 0
    // 不变
    fun isRankNoChange() = yesterday_sort == today_sort
    // 排名变化值
    fun getSortNum() = "${Math.abs(today_sort - yesterday_sort)}"

    fun isReservation(): Boolean {
        return yystatus == "1"
    }

    fun isNotCopyright(): Boolean {
        return yystatus == "5"
    }

    // A reservation shows the size even when filesize is empty or the literal "未知";
    // isShowListFileSize drops that exception.
    fun isShowFileSize(): Boolean {
        return isReservation() || (filesize != "未知" && !TextUtils.isEmpty(filesize))
    }

    fun isShowListFileSize(): Boolean {
        return (filesize != "未知" && !TextUtils.isEmpty(filesize))
    }

    // Whatever CommonUtils.removeChar leaves is parsed as a Float. If it gives "1.5" from "1.5G",
    // the result is 1610612736. "M" is tested before "G", and a lowercase "g" falls through. A
    // failed parse or an unknown unit returns -1, and the Float math can round large sizes.
    fun getFileTotalSize(): Long {
        try {
            val size: Float
            when {
                filesize.contains("M") -> size = CommonUtils.removeChar(filesize).toFloat() * 1024 * 1024
                filesize.contains("m") -> size = CommonUtils.removeChar(filesize).toFloat() * 1024 * 1024
                filesize.contains("G") -> size = CommonUtils.removeChar(filesize).toFloat() * 1024 * 1024 * 1024
                else -> return -1L
            }
            return size.toLong()
        } catch (e: Exception) {
        }
        return -1L
    }

    val isMod: Boolean
        get() = game_type == "1"//1:mod;8:摸盘

    val isMopan: Boolean
        get() = game_type == "8"

    val isBT: Boolean
        get() = game_type == "2"

    val mopanShowModLabel: Boolean
        get() = mopan_mod == 1

    // Caches the encoded apk_url per id, so repeated id lookups skip re-encoding. @Transient keeps
    // the cache out of serialized data.
    @delegate:Transient private val encodeUrls: HashMap<String, String> by lazy {
        HashMap<String, String>()
    }

    // FileDownloadUtils.generateId hashes the URL together with the target path. Changing
    // filePath, the title or the package name therefore yields a different id for the same
    // download.
    open fun getDownloadId(): Int {
        return if (encodeUrls[id] != null) FileDownloadUtils.generateId(encodeUrls[id], getPath()) else {
            val encodeUrl = CommonUtils.encodeUrl(apk_url)
            encodeUrls[id] = encodeUrl
            FileDownloadUtils.generateId(encodeUrl, getPath())
        }
    }

    open fun path(): String = filePath

    open fun getDBGameIdField(): String {
        return id
    }

    fun getPath(): String {
        // Zip-type downloads are named by package_name, other downloads by title. Both ASCII and
        // full-width colons become "-". For example, a title "A:B/C" with an .apk URL gives
        // "<filePath>/A-B-C.apk".
        return "${path()}${File.separator}${if (isZipFile) fileNamePart(package_name) else fileNamePart(title.replace(":", "-").replace("：", "-"))}$pathSuffix"
    }

    // Path separators in the name would create subfolders, so they are flattened to "-".
    private fun fileNamePart(name: String): String {
        return name.replace("/", "-").replace("\\", "-").replace(File.separator, "-")
    }

    fun getZipApkPath(): String {
        // The lookup only finds an entry stored under the same download id, so apk_url and the
        // path must match what they were when the unzip recorded it.
        return UnzipIntentService.zipPaths[getDownloadId()]
    }

    // Any apk_url ending other than the three archive types is saved with ".apk".
    private val pathSuffix: String
        get() = if (apk_url.endsWith(".zip")) ".zip" else if (apk_url.endsWith(".xapk")) ".xapk" else if (apk_url.endsWith(".ppk")) ".ppk" else ".apk"


    val isZipFile: Boolean
        get() = CommonUtils.isZipFile(apk_url)

    // Uses the same id and path as the downloader, so the stored row matches the running task.
    fun toDBTaskEntity() = DownloadTask(getDownloadId(), CommonUtils.encodeUrl(apk_url), package_name, thumb, getPath(), title, getDBGameIdField(), catid, game_type, filesize.toString())

    // Property and call forms of the members above, as callers use them.
    val isNew @JvmName("isNewValue") get() = isNew()
    // Each getter gets its own JVM name, because the default name (for example getHasGift or
    // isNew) would clash with the function of the same signature above.
    val hasGift @JvmName("hasGiftValue") get() = getHasGift()
    val isMoWanSign @JvmName("isMoWanSignValue") get() = isMoWanSign()
    val installToast @JvmName("installToastValue") get() = getInstallToast()
    val isYYGame @JvmName("isYYGameValue") get() = isYYGame()
    // Only the setter is renamed, since setYyGame(Boolean) already exists; the getter's JVM name
    // isYyGame differs in case from isYYGame.
    var isYyGame: Boolean
        get() = isYYGame()
        @JvmName("setYyGameValue") set(value) = setYyGame(value)
    val isDiscount @JvmName("isDiscountValue") get() = isDiscount()
    val showSort @JvmName("showSortValue") get() = getShowSort()
    val isRankUp @JvmName("isRankUpValue") get() = isRankUp()
    val isRankDown @JvmName("isRankDownValue") get() = isRankDown()
    val isRankNew @JvmName("isRankNewValue") get() = isRankNew()
    val isRankNoChange @JvmName("isRankNoChangeValue") get() = isRankNoChange()
    val sortNum @JvmName("sortNumValue") get() = getSortNum()
    val isReservation @JvmName("isReservationValue") get() = isReservation()
    val isNotCopyright @JvmName("isNotCopyrightValue") get() = isNotCopyright()
    val isShowFileSize @JvmName("isShowFileSizeValue") get() = isShowFileSize()
    val fileTotalSize @JvmName("fileTotalSizeValue") get() = getFileTotalSize()
    val downloadId @JvmName("downloadIdValue") get() = getDownloadId()
    val path @JvmName("pathValue") get() = getPath()
    val zipApkPath @JvmName("zipApkPathValue") get() = getZipApkPath()
    // The function is renamed because the isZipFile property getter already takes the JVM name
    // isZipFile().
    @JvmName("isZipFileFn") fun isZipFile() = isZipFile
    @JvmName("getMopanShowModLabelFn") fun getMopanShowModLabel() = mopanShowModLabel
}

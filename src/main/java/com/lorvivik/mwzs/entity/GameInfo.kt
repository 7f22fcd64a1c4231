/*
 * Describes one game's detail record and derives everything the download flow needs from it: flag
 * checks that read coded number or text fields, a byte size parsed from the size text, a local
 * file path, and a download id built from the encoded URL plus that path. getPath, getDownloadId,
 * getZipApkPath and toDBTaskEntity form a chain, so anything that changes the path also changes
 * the id and the unzip lookup. Nested types model the version lists, icons, screenshots and
 * videos, and TitleUrlEntity builds its own path and id the same way.
 */
package com.lorvivik.mwzs.entity

import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.lorvivik.mwzs.ui.download.database.DownloadTask
import com.lorvivik.mwzs.ui.game.service.UnzipIntentService
import com.lorvivik.mwzs.utils.CommonUtils
import com.lorvivik.mwzs.utils.FileUtils
import java.io.File

/**
 * 游戏详情模型
 */
data class GameInfo(
    val id: String,
    val catid: String,
    val sdk_client_key: String,
    val sdk_game_id: String,
    val onedesc: String,
    val updated_instruction: String,
    val vip_price: String, //vip价格
    val title: String,
    val thumb: String,
    val keywords: String,
    val updatetime: String,
    val net_status: String,
    val version: String,
    val vc: String,
    val stars: String,
    val filesize: String,
    val right_age_tips: String,
    val package_name: String,
    val game_type: Int,
    val game_tips: String = "",
    val language: String,
    val system_version: String,
    val publisher: String,
    val authorName: String,
    val content: String,
    val other_str: String,
    val apk_url: String,
    val game_feature: String,
    val rebateContent: String,
    val down_total: String,
    val share_jiasu: Int,
    val yystatus: String,
    var has_order: Int,//是否预约游戏 1 是 0 否
    val share_title: String,
    val share_desc: String,
    var apk_discount: Float, //折扣信息
    var is_collect: Int,
    val install_toast: Int,//是否需要安装提示 1 是
    val moment_num: Int,//动态数量
    val mopan_mod: Int,//是否显示是否Mod标签 1是 0否
    val share_url: String,
    val kf_qq: String,
    val is_mowan_sign: String, //1是，0否
    val original_edition: List<GameInfo.TitleUrlEntity>,
    val mod_edition: List<GameInfo.TitleUrlEntity>,
    val new_icon_list: List<GameInfo.Info>,
    val jietu_list: List<GameInfo.Thumb>,
    val video_list: List<GameInfo.Video>,
    val similar_list: List<GameItemEntity>,
    val tag_list: List<TagEntity>,
    val game_open_tips: String,
    val game_download_tips: String,
    val external_address: ArrayList<ExternalAddressEntity>  //外链下载模型
) : BaseEntity() {

    /* 是否需要安装提示 */
    fun getInstallToast() = install_toast == 1

    /* 文件总大小（字节），无法解析时返回 -1 */
    fun getFileTotalSize(): Long {
        // Any exception raised while parsing the number is caught here, so bad size text yields -1
        // instead of a crash.
        return try {
            when {
                // The "M" test runs before the "G" test, so text containing both letters is
                // treated as megabytes. Example: if the stripped text is "1.5", the result is 1.5
                // × 1048576 = 1572864 bytes, with the fraction cut off by toLong.
                filesize.contains("M") -> (CommonUtils.removeChar(filesize).toFloat() * 1024 * 1024).toLong()
                // For gigabytes the float is multiplied by 1024³ before toLong. Size text with
                // neither letter, for example a "K" value, falls to the else branch and returns
                // -1.
                filesize.contains("G") -> (CommonUtils.removeChar(filesize).toFloat() * 1024 * 1024 * 1024).toLong()
                else -> -1
            }
        } catch (e: Exception) {
            -1
        }
    }

    /* 设置has_order */
    fun setYyGame(isYYGame: Boolean) {
        // has_order is a var, so this changes the reservation state that isYyGame reads on the
        // same object.
        has_order = if (isYYGame) 1 else 0
    }

    // Only the exact text "1" counts. "0", an empty string or anything else reads as false.
    fun isMowanSign(): Boolean {
        return is_mowan_sign == "1"
    }

    /* net_status 含 4 时需要 Google 框架 */
    fun isNeedGoogleFrame() = net_status.contains("4")

    /* 返回是否是收藏 */
    fun isCollect() = is_collect == 1

    /* 是否是Mod游戏 */
    fun isMod() = game_type == 1

    /* BT游戏 */
    fun isBT() = game_type == 2

    /* 是否是mopan资源 */
    fun isMopanRes() = game_type == 8

    /* 根据mopan字段判断是否显示mod标签 */
    fun getMopanShowModLabel() = mopan_mod == 1

    /* 返回预约状态 */
    fun isReservation(): Boolean = yystatus == "1"

    /* 是否无版权 */
    fun isNotCopyright() = yystatus == "5"

    /* 是否支持预约 */
    fun isYyGame() = has_order == 1

    /* 是否显示折扣标签 */
    fun isDiscount() = apk_discount > 0

    /** 返回是否为zip 包 */
    fun isZipFile(): Boolean {
        // getPath and getRealPath branch on this check, so it decides both the file name and which
        // path is reported.
        return CommonUtils.isZipFile(apk_url)
    }

    /* 本地路径 */
    fun getPath(): String {
        // Zip packages are named by package_name, while other files are named by title with ASCII
        // and full-width colons turned into dashes.
        val fileName = when (isZipFile()) {
            true -> package_name
            false -> title.replace(":", "-").replace("：", "-")
        }
        val name = FileUtils.getApkDir() + File.separator
        // Slashes and backslashes become dashes so the name stays one file inside the apk folder.
        // Example: title "A:B/C" with an .apk URL gives apkDir/A-B-C.apk.
        return "$name${fileName.replace("/", "-").replace("\\", "-")}${getPathSuffix()}"
    }

    /* 文件后缀名 */
    private fun getPathSuffix(): String {
        return when {
            // The suffix checks are case-sensitive, and any URL that does not end in one of the
            // three listed endings gets ".apk".
            apk_url.endsWith(".zip") -> ".zip"
            apk_url.endsWith(".xapk") -> ".xapk"
            apk_url.endsWith(".ppk") -> ".ppk"
            else -> ".apk"
        }
    }

    /* 获取Zip 解压文件路径 */
    fun getZipApkPath(): String {
        // The id is recomputed from the current URL and path, so it only matches the key the unzip
        // service stored if neither has changed since.
        val id = getDownloadId()
        return UnzipIntentService.zipPaths[id]
    }

    /* 下载id */
    fun getDownloadId() = FileDownloadUtils.generateId(CommonUtils.encodeUrl(apk_url), getPath())

    /* 真实路径 */
    fun getRealPath(): String {
        // For zip downloads the real path is the one the unzip service recorded, not the path of
        // the downloaded archive.
        return when (isZipFile()) {
            true -> getZipApkPath()
            false -> getPath()
        }
    }

    // The id and the url field both use the same encoded URL and getPath result, which keeps the
    // stored task consistent with getDownloadId.
    fun toDBTaskEntity(): DownloadTask {
        return DownloadTask(
                id = getDownloadId(),
                url = CommonUtils.encodeUrl(apk_url),
                thumb = thumb,
                title = title,
                path = getPath(),
                package_name = package_name,
                fileSize = filesize.toString(),
                game_type = game_type.toString(),
                type_id = catid,
                game_id = id
        )
    }

    /* 是否显示下载速度 */
    fun isShowSpeed() = share_jiasu == 1

    // Property forms of the members above, as callers read them.
    val installToast @JvmName("installToastValue") get() = getInstallToast()
    // Each JvmName gives the property getter a different JVM name, because the default getter
    // name, such as getFileTotalSize, would clash with the method of the same name.
    val fileTotalSize @JvmName("fileTotalSizeValue") get() = getFileTotalSize()
    val isMowanSign @JvmName("isMowanSignValue") get() = isMowanSign()
    val isCollect @JvmName("isCollectValue") get() = isCollect()
    val isMod @JvmName("isModValue") get() = isMod()
    val isBT @JvmName("isBTValue") get() = isBT()
    val isMopanRes @JvmName("isMopanResValue") get() = isMopanRes()
    val mopanShowModLabel @JvmName("mopanShowModLabelValue") get() = getMopanShowModLabel()
    val isReservation @JvmName("isReservationValue") get() = isReservation()
    val isNotCopyright @JvmName("isNotCopyrightValue") get() = isNotCopyright()
    // The setter sends writes through setYyGame, so assigning true or false stores 1 or 0 in
    // has_order.
    var isYyGame: Boolean
        @JvmName("isYyGameValue") get() = isYyGame()
        @JvmName("setYyGameValue") set(value) = setYyGame(value)
    val isDiscount @JvmName("isDiscountValue") get() = isDiscount()
    val isZipFile @JvmName("isZipFileValue") get() = isZipFile()
    val path @JvmName("pathValue") get() = getPath()
    val zipApkPath @JvmName("zipApkPathValue") get() = getZipApkPath()
    val downloadId @JvmName("downloadIdValue") get() = getDownloadId()
    val realPath @JvmName("realPathValue") get() = getRealPath()
    val isShowSpeed @JvmName("isShowSpeedValue") get() = isShowSpeed()

    data class Info(val name: String, val icon: String) : BaseEntity()

    data class Thumb(val url: String, val alt: String, val isVideo: Boolean = false, val video_list: List<Video>? = null) : BaseEntity() {
        // The JvmName renames this function because the property isVideo already compiles to a JVM
        // getter named isVideo().
        @JvmName("isVideoFn") fun isVideo() = isVideo
    }

    data class Video(val url:String,  val cover_pic:String, val video_type: Int) : BaseEntity() {
        /**
         * A video_type of 1 means the video opens in an outside web page, and every other value
         * returns false.
         */
        fun isToOutWeb(): Boolean {
            return video_type == 1
        }
    }

    data class TitleUrlEntity(val url: String, val size: String, val title: String, var game_type: String?) : BaseEntity() {

        /* 转换数据模型 */
        fun toDBTaskEntity(gameId: String, catId: String, thumb: String, packageName:String, game_type:String): DownloadTask {
            // Inside this call, game_type means the function parameter, which shadows the nullable
            // property, so the caller's value is what gets stored.
            return DownloadTask(
                    id = getDownloadId(),
                    url = CommonUtils.encodeUrl(url),
                    thumb = thumb,
                    title = title,
                    path = getPath(),
                    package_name = packageName,
                    fileSize = size,
                    game_type = game_type,
                    type_id = catId,
                    game_id = gameId
            )
        }

        /** 返回是否为zip 包 */
        fun isZipFile(): Boolean {
            return CommonUtils.isZipFile(url)
        }

        /* 本地路径 */
        private fun getPath(): String {
            // Unlike GameInfo.getPath, this uses only the title and does not replace slashes, so a
            // title containing "/" creates a path with a subfolder.
            return FileUtils.getApkDir() + File.separator +
                    title.replace(":", "-").replace("：", "-") + getPathSuffix()
        }

        /* 文件后缀名 */
        private fun getPathSuffix(): String {
            // The same case-sensitive suffix rule as GameInfo applies here, applied to this
            // entry's url.
            return when {
                url.endsWith(".zip") -> ".zip"
                url.endsWith(".xapk") -> ".xapk"
                url.endsWith(".ppk") -> ".ppk"
                else -> ".apk"
            }
        }

        /* 下载id */
        fun getDownloadId() = FileDownloadUtils.generateId(CommonUtils.encodeUrl(url), getPath())
    }
}

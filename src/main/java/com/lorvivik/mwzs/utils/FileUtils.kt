/*
 * Every folder getter resolves a path under getAppRootDir, a cache folder or a pictures folder,
 * creates it through ensureDir and returns its absolute path as a string, so callers can use the
 * result directly. The free-space checks read the volume that holds the root folder. formatSize
 * turns byte counts into labels in steps of 1024, and the speed label reuses it, while the
 * signature helper goes through the package manager.
 */
package com.lorvivik.mwzs.utils

import android.content.pm.PackageManager
import android.os.Environment
import com.lorvivik.mwzs.SLApp
import java.io.File
import java.security.MessageDigest
import java.util.Locale

/**
 * The app's download folders, free space and size labels. Folders live in the app's external
 * files area (internal files when no external storage is mounted) and are created on first use.
 */
object FileUtils {

    /**
     * mkdirs also creates any missing parent folders.
     */
    private fun ensureDir(dir: File): String {
        if (!dir.exists()) {
            dir.mkdirs()
        }
        return dir.absolutePath
    }

    /** The app's own root folder, e.g. .../Android/data/<pkg>/files. */
    fun getAppRootDir(): String {
        val context = SLApp.context
        // getExternalFilesDir gives null when shared storage is not available, hence the fallback.
        return ensureDir(context.getExternalFilesDir(null) ?: context.filesDir)
    }

    /** Where games are downloaded to. */
    fun getApkDir(): String = ensureDir(File(getAppRootDir(), "apk"))

    fun getApkPath(): String = getApkDir()

    /** Cache folder for packages fetched through deep links. */
    fun getExternalApkCacheDir(): String {
        val context = SLApp.context
        return ensureDir(File(context.externalCacheDir ?: context.cacheDir, "apk"))
    }

    /** Saved preview images. */
    fun getImageDownloadDir(): String {
        val context = SLApp.context
        return ensureDir(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: File(context.filesDir, "pictures"))
    }

    /** Screen captures for sharing. */
    fun getScreenCaptureDir(): String = ensureDir(File(getAppRootDir(), "screenshot"))

    /**
     * This is the space on whatever volume holds the root folder, counted as the bytes this app
     * may still write there.
     */
    private fun usableSpace(): Long = File(getAppRootDir()).usableSpace

    fun getFormattedUsableSpace(): String = formatFileSizeTwoDecimals(usableSpace())

    /**
     * Room to unpack an archive of the given size next to the downloads.
     */
    fun hasEnoughSpace(requiredBytes: Long): Boolean = usableSpace() > requiredBytes

    fun isSpaceEnough(requiredBytes: Long): Boolean = hasEnoughSpace(requiredBytes)

    /** Deletes a file or a folder with everything in it; a missing file is ignored. */
    fun deleteFilesRecursively(file: File) {
        if (!file.exists()) {
            return
        }
        // Children go first because File.delete does not remove a folder that still has entries.
        if (file.isDirectory) {
            file.listFiles()?.forEach { deleteFilesRecursively(it) }
        }
        file.delete()
    }

    private fun formatSize(bytes: Long, digits: Int): String {
        if (bytes < 0) {
            return "0B"
        }
        val units = arrayOf("B", "KB", "MB", "GB", "TB")
        var value = bytes.toDouble()
        var unit = 0
        // The value is divided by 1024 until it is under 1024 or the unit is TB: 1572864 gives
        // 1536 KB, then 1.5 MB.
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        // Plain bytes have no decimals: 512 gives "512B".
        if (unit == 0) {
            return "${bytes}B"
        }
        // Locale.US keeps the decimal separator a dot whatever the device language.
        return String.format(Locale.US, "%.${digits}f", value) + units[unit]
    }

    /** 1572864 gives "1.50MB". */
    fun formatFileSize(bytes: Long): String = formatSize(bytes, 2)

    /** 1572864 gives "1.5MB". */
    fun formatFileSizeOneDecimal(bytes: Long): String = formatSize(bytes, 1)

    /** 1572864 gives "1.50MB". */
    fun formatFileSizeTwoDecimals(bytes: Long): String = formatSize(bytes, 2)

    /**
     * The downloader reports speed in KB/s: 512 gives "512.0KB/s", 1536 gives "1.5MB/s".
     */
    fun formatSpeed(speedKb: Int): String = formatSize(speedKb.toLong() * 1024, 1) + "/s"

    /**
     * MD5 of the first signing certificate of the apk file, in the same form as
     * AppUtils.getAppSignature gives for an installed package; "" when the file can't be read.
     */
    fun getApkSignatureMd5(path: String): String {
        @Suppress("DEPRECATION")
        val info = try {
            // getPackageArchiveInfo gives null for a file it cannot parse, which also ends in the
            // empty result.
            SLApp.context.packageManager.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES)
        } catch (e: Exception) {
            null
        }
        @Suppress("DEPRECATION")
        val signature = info?.signatures?.firstOrNull() ?: return ""
        val digest = MessageDigest.getInstance("MD5").digest(signature.toByteArray())
        // Masking with 0xff turns a negative byte into two hex digits, e.g. -1 gives "ff".
        return digest.joinToString("") { String.format("%02x", it.toInt() and 0xff) }
    }

    fun getApkSignature(path: String): String = getApkSignatureMd5(path)
}

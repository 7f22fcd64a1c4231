/*
 * Reads device identifiers and build properties through SLApp.context rather than a passed
 * context. Each value has a getter and a property that calls it, so nothing is cached between
 * reads.
 */
package com.lorvivik.mwzs.utils

import android.Manifest
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import androidx.annotation.RequiresPermission
import com.lorvivik.mwzs.SLApp

/**
 * 设备信息工具类
 *
 */
object DeviceInfoUtils {

    @JvmField
    val instance = this

    // Property forms of the getters below, as callers read them.
    val deviceId3: String @JvmName("deviceId3") get() = getDeviceId3()
    val androidId: String @JvmName("androidId") get() = getAndroidId()
    val md5AndroidId: String @JvmName("md5AndroidId") get() = getMd5AndroidId()
    val model: String @JvmName("model") get() = getModel()
    val manufacturer: String @JvmName("manufacturer") get() = getManufacturer()
    val osVersion: String @JvmName("osVersion") get() = getOsVersion()

    /**
     * 获得设备信息,具有READPHONESTATE的权限才能获取
     * @return device id
     */
    @RequiresPermission(Manifest.permission.READ_PHONE_STATE)
    fun getDeviceId3(): String {
        // The permission is also checked at run time, so without it the result is an empty string
        // instead of a SecurityException. A TelephonyManager failure or a null id also gives an
        // empty string.
        if (PermissionUtils.hasPermissions(Manifest.permission.READ_PHONE_STATE)) {
            try {
                val telephonyManager =
                    SLApp.context
                        .getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                val szImei = telephonyManager.deviceId
                return szImei ?: ""

            } catch (e: Exception) {
                return ""
            }
        }
        return ""
    }

    /**
     * 获取设备的ANDROID_ID。不需要READ_PHONE_STATE权限
     * @return android id
     */
    fun getAndroidId(): String {
        // A null or empty lookup falls back to a fixed constant, so the !! below never throws.
        var androidId: String? =
            Settings.System.getString(SLApp.context.contentResolver, Settings.Secure.ANDROID_ID)

        if (TextUtils.isEmpty(androidId)) {
            androidId = "00000000"
        }

        return androidId!!
    }

    /**
     * 获得该设备AndroidId的md5值
     * @return 获取设备的ANDROID_ID的MD5数值
     */
    fun getMd5AndroidId(): String = MD5Util.MD5(getAndroidId())

    /**
     * 获取设备型号
     * @return 设备型号
     */
    fun getModel(): String = android.os.Build.MODEL

    /**
     * 获取设备生产商
     * @return 设备生产商
     */
    fun getManufacturer(): String = android.os.Build.MANUFACTURER

    /**
     * 获取操作系统版本
     * @return 获取操作系统版本
     */
    fun getOsVersion(): String = android.os.Build.VERSION.RELEASE
}

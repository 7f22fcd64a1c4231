/*
 * Holds one app's name, package, version, install time and optional ids; every field defaults,
 * allowing a no-argument constructor.
 */
package com.lorvivik.mwzs.entity

data class LocalAppInfo(
    var appName: String = "",
    var packageName: String = "",
    var versionName: String = "",
    var versionCode: Int = 0,
    var firstInstallTime: Long = 0,
    var icon: String? = "",
    var size: String? = "",
    var id: String? = "",
    var catId: String? = "",
)

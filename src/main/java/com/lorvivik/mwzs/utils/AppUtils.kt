/*
 * Wraps PackageManager, ActivityManager and Intent calls into helpers for checking, listing,
 * launching, installing, uninstalling and fingerprinting apps, and for opening chats, links and
 * the dialer. The launchers build an Intent and hand it to startActivity inside a try block, so a
 * missing handler ends in a toast or a log line instead of a crash. Signature lookup runs
 * getAppSignature, then getSignatures, then md5Hex. The short-named functions at the end only
 * forward to the longer ones, and instance refers to the object itself for Java callers.
 */
package com.lorvivik.mwzs.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.LocalAppInfo
import java.io.File
import java.security.MessageDigest

/**
 * app相关工具类
 */
@Suppress("unused")
object AppUtils {

    /**
     * 判断App是否处于后台
     *
     * @param context context
     * @return `true`: 后台<br></br>`false`: 前台
     */
    fun isAppInBackground(context: Context): Boolean {
        // Starts as false, so if no running process matches this package name the app counts as
        // being in the foreground.
        var isInBackground = false
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (runningProcess in manager.runningAppProcesses) {
            if (runningProcess.processName == context.packageName) {
                Logger2.info(
                    "isBackground",
                    "此appimportace =" + runningProcess.importance + ",context.getClass().getName()=" + context.javaClass.name
                )
                // Any importance other than IMPORTANCE_FOREGROUND, such as visible or service,
                // counts as background. Only the first process whose name equals the package name
                // is checked, because of the break below.
                if (runningProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    //后台运行
                    Logger2.info("isBackground", "处于后台" + runningProcess.processName)
                    isInBackground = true
                } else {
                    //处于前台
                    Logger2.info("isBackground", "处于前台" + runningProcess.processName)
                }
                break
            }
        }
        return isInBackground
    }

    /**
     * 通过QQ群的key加群
     *
     * @param context  context
     * @param QQkey     QQ群的key
     */
    fun openQqQrLink(context: Context, QQkey: String) {
        try {
            val intent = Intent()
            // The group key is appended unescaped to an inner url that is already URL-encoded, so
            // the key must not contain characters that would need encoding.
            intent.data = "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D$QQkey".toUri()
            context.startActivity(intent)
        } catch (e: Exception) {
            //未安装手Q或安装的版本不支持
            toast(context, "未安装手Q或安装的版本不支持")
        }

    }

    fun openQqChat(context: Context, qq: String?) {
        try {
            Logger2.info("QQNumber", qq.toString())
            // A null or empty number does nothing and shows no toast. Only a failed start, such as
            // no app handling the mqqwpa scheme, reaches the catch.
            if (qq != null && qq.isNotEmpty()) {
                val qqIntent = Intent(
                    Intent.ACTION_VIEW,
                    "mqqwpa://im/chat?chat_type=wpa&uin=$qq&version=1".toUri()
                )
                qqIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(qqIntent)
            }

        } catch (e: Exception) {
            //未安装手Q或安装的版本不支持
            toast(context, "未安装手Q或安装的版本不支持");
        }

    }

    /**
     * 启动一个App。
     *
     * @param packageName 包名
     */
    fun launchApp(context: Context, packageName: String?) {

        try {
            if (packageName != null) {
                // The catch covers both a package with no launch intent and a failed start.
                // Neither case is reported to the user; the stack trace is only printed.
                context.startActivity(context.packageManager.getLaunchIntentForPackage(packageName))
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * 判断某个App是否安装。
     *
     * @param packageName 包名。
     * @return
     */
    fun isAppInstalled(context: Context, packageName: String?): Boolean {
        // Null and empty names return false without querying PackageManager.
        if (TextUtils.isEmpty(packageName)) {
            return false
        }
        return try {
            // GET_UNINSTALLED_PACKAGES also matches packages that were removed with their data
            // kept, so such a package counts as installed. Only NameNotFoundException means not
            // installed.
            context.packageManager.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    /**
     * 卸载某个App
     *
     * @param packageName 包名
     */
    fun uninstallApp(context: Context, packageName: String?) {
        Logger2.info("uninstallApp", packageName)
        try {
            // This only opens the system uninstall screen and returns before any removal happens;
            // the user confirms the removal there.
            context.startActivity(Intent(Intent.ACTION_DELETE, "package:$packageName".toUri()))
        } catch (e: Exception) {
            e.printStackTrace()
            Logger2.info("uninstallApp", e.message)
        }

    }

    /**
     * 获取该手机上所安装的所有应用列表
     *
     * @return
     */
    fun getInstalledApps(context: Context): List<LocalAppInfo> {
        /**当前手机上安装应用的集合  */
        val allAppList = mutableListOf<LocalAppInfo>()
        // 获取应用信息
        val packageManager = context.packageManager
        // The returned list is sorted newest first because the comparator swaps its parameters.
        // For example, an app installed at time 200 comes before one installed at 100.
        val installedPackages = packageManager.getInstalledPackages(0)
        for (i in installedPackages.indices) {
            val packInfo = installedPackages[i]
            // This one package name is left out of the list regardless of its flags.
            if (packInfo.packageName == "com.lorvivik.mwgame") {
                continue
            }
            val appBean = LocalAppInfo()
            //获得应用名称
            appBean.appName = packInfo.applicationInfo.loadLabel(context.packageManager).toString()
            appBean.packageName = packInfo.packageName
            // Packages with no versionName are skipped entirely, including user-installed ones.
            if (packInfo.versionName == null) {
                continue
            }
            appBean.versionName = packInfo.versionName
            appBean.versionCode = packInfo.versionCode
            appBean.firstInstallTime = packInfo.firstInstallTime
            // Only packages without FLAG_SYSTEM are kept, so preinstalled system apps drop out.
            // Updated system apps still carry the flag, so they are dropped as well.
            if (packInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM == 0) {
                Logger2.info(
                    "packageName",
                    packInfo.packageName + ";" + appBean.appName + packInfo.versionCode + ";first:" + packInfo.firstInstallTime + ";vc:" + packInfo.versionCode
                )
                allAppList.add(appBean)
            }
        }
        //按安装时间排序
        return allAppList.sortedWith(Comparator { b, a -> a.firstInstallTime.compareTo(b.firstInstallTime) })
    }

    /**
     * 获取AppInfo
     */
    fun getAppInfo(packageName: String?): LocalAppInfo {
        // getPackageInfo throws NameNotFoundException for an unknown package, and nothing here
        // catches it, so callers must pass an installed package name. The lookup uses
        // SLApp.context, not a passed context.
        val info = SLApp.context.packageManager.getPackageInfo(packageName, 0)
        val appInfo = LocalAppInfo()
        appInfo.appName = info.applicationInfo.loadLabel(SLApp.context.packageManager).toString()
        appInfo.packageName = info.packageName
        appInfo.versionName = info.versionName
        appInfo.versionCode = info.versionCode
        appInfo.firstInstallTime = info.firstInstallTime
        return appInfo
    }

    /**
     * 判断手机QQ是否安装
     * @return true 安装
     */
    fun isQqInstalled(context: Context): Boolean {
        val packageManager = context.packageManager
        // Scans every installed package instead of asking for a single one, so the cost grows with
        // the number of installed apps. It returns true on the first exact name match.
        val pInfo = packageManager.getInstalledPackages(0)
        if (pInfo != null) {
            for (i in pInfo.indices) {

                if (pInfo[i].packageName == "com.tencent.mobileqq") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 判断微信是否安装
     * @return true 安装
     */
    fun isWeChatInstalled(context: Context): Boolean {
        val packageManager = context.packageManager
        // This is the same linear scan as isQqInstalled, but for the WeChat package name.
        val pInfo = packageManager.getInstalledPackages(0)
        if (pInfo != null) {
            for (i in pInfo.indices) {

                if (pInfo[i].packageName == "com.tencent.mm") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 打开网页
     * @param activity Context
     * @param link 要跳转的链接
     */
    fun openLink(activity: Context, link: String?, isNewTask: Boolean = false) {
        // The link is logged before the empty check, so null and empty values also appear in the
        // log.
        Logger2.info("AppUtils", "link:$link")
        if (!TextUtils.isEmpty(link)) {
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // Uri.parse does not validate its input. A malformed link only fails when no
                // activity handles it, which lands in the catch and shows its toast.
                intent.data = Uri.parse(link)
                // Callers that hold a non-Activity context pass isNewTask = true, because starting
                // an activity from such a context needs FLAG_ACTIVITY_NEW_TASK.
                if (isNewTask) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                activity.startActivity(intent)

            } catch (e: Exception) {
                toast(activity, "链接异常~")
                e.printStackTrace()
            }

        } else {

            toast(activity, "链接为空~")
        }
    }

    /**
     * 打开电话拨号, 不需要权限
     * @param activity Activity
     * @param phone 要拨打的电话号码
     */
    fun callPhone(activity: Activity, phone: String?) {
        if (!TextUtils.isEmpty(phone)) {
            Logger2.info("toCallPhone", phone)
            try {
                // ACTION_DIAL only fills in the number on the dialer, so no CALL_PHONE permission
                // is needed. An empty number is skipped silently, with no toast.
                val intent = Intent(Intent.ACTION_DIAL, "tel:$phone".toUri())
                // Assigning flags replaces any flags already on the intent rather than adding to
                // them.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivity(intent)

            } catch (e: Exception) {
                e.printStackTrace()
                Logger2.info("toCallPhone", e.message)
            }

        }
    }

    /**
     * 安装APK
     * @param response File
     */
    fun installApk(context: Context, response: File) {
        Logger2.info("installApk", "apk:${response.absolutePath}")
        // prepareInstall runs before the file check, so it runs even when the APK is missing.
        AccessibilityUtils.prepareInstall(context)
        if (response.exists()) {
            try {
                val intent = Intent()
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.action = Intent.ACTION_VIEW
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    //  Android 7.0 共享文件需要通过 FileProvider 添加临时权限，否则出现解析异常。
                    val contentUri = FileProvider.getUriForFile(
                        context,
                        context.packageName + ".fileprovider",
                        response
                    )
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
                    // Gives the installer temporary read access to the content Uri; without it the
                    // installer cannot open the file.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                } else {
                    //小于7.0
                    val uri = Uri.fromFile(response)
                    intent.setDataAndType(uri, "application/vnd.android.package-archive")
                }
                context.startActivity(intent)

            } catch (e: Exception) {
                // Failures here are only logged, and the user gets no message, unlike the
                // missing-file case.
                Logger2.info("installApk", e.message)

            }

        } else {

            // The toast is posted to the main looper so it can still be shown when installApk is
            // called off the main thread.
            Handler(Looper.getMainLooper()).post(InstallFileMissingTask)
        }
    }


    /**
     * 当下载文件缺失时，启动一个任务，给用户提示
     */
    private object InstallFileMissingTask : Runnable {


        /**
         * Uses the application context, because this singleton holds no other context.
         */
        override fun run() {
            toast(SLApp.context, "安装包文件不存在~")
        }
    }

    /**
     * 获取App签名的MD5值
     *
     * @param pkgName 包名
     *
     * @return 签名的MD5值
     */
    fun getAppSignature(context: Context, pkgName: String?): String? {
        val signArray = getSignatures(context, pkgName)
        if (signArray != null && signArray.isNotEmpty()) {
            // Only the first signature is hashed. For a package with several signers, the others
            // are ignored.
            val data = signArray[0].toByteArray()

            // md5Hex returns 32 lowercase hex characters, or null if MD5 is unavailable, and that
            // null is returned unchanged.
            val signResult = md5Hex(data)
            Logger2.info("getAppSign", "packageName:$pkgName:$signResult")
            return signResult
        }

        return null
    }

    private fun getSignatures(context: Context, packageName: String?): Array<Signature>? {
        // Null or empty names, unknown packages and a null signatures field all come back as null,
        // which getAppSignature treats as having no signature.
        if (packageName == null || packageName.isEmpty()) {
            return null
        }
        val pm = context.packageManager
        var pi: PackageInfo? = null
        try {
            pi = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES)
        } catch (e: PackageManager.NameNotFoundException) {
            return null
        }

        return if (pi == null) {
            null
        } else pi.signatures

    }

    private fun md5Hex(data: ByteArray): String? {


        val hex = charArrayOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f')

        var hash: ByteArray? = null

        try {
            val md = MessageDigest.getInstance("MD5")
            md.update(data)
            hash = md.digest()
            val numDig = hash!!.size

            // Each byte yields two characters, high nibble first. For example, 0x3A becomes '3'
            // then 'a', so a 16-byte MD5 digest gives 32 characters.
            val str = CharArray(numDig * 2)
            var k = 0
            for (i in 0 until numDig) {
                val b = hash[i]
                // Shifting with ushr and then masking with 0xf keeps only the upper four bits. A
                // negative byte such as 0xF0 (-16) therefore maps to 'f' instead of producing an
                // out-of-range index.
                str[k++] = hex[b.toInt() ushr 4 and 0xf]
                str[k++] = hex[b.toInt() and 0xf]
            }
            return String(str)
        } catch (ignored: Exception) {
            return null
        }

    }

    /**
     * Returns the raw 16-byte digest, or null if MessageDigest has no MD5 provider.
     */
    private fun md5Bytes(data: ByteArray): ByteArray? {
        var hash: ByteArray? = null

        try {
            val md = MessageDigest.getInstance("MD5")
            md.update(data)
            hash = md.digest()
        } catch (ignored: Exception) {
        }

        return hash
    }

    // The names callers use, on top of the functions above.

    @JvmField
    val instance = this

    /**
     * These forwarders add no behaviour of their own; each one calls the function in its body with
     * the same arguments.
     */
    fun isInstalled(context: Context, packageName: String?): Boolean = isAppInstalled(context, packageName)

    fun openQQ(context: Context, qq: String?) = openQqChat(context, qq)

    fun startQQChat(context: Context, qq: String?) = openQqChat(context, qq)

    /**
     * openBrowser and openUrl leave isNewTask false, so FLAG_ACTIVITY_NEW_TASK is never added when
     * a link is opened through them.
     */
    fun openBrowser(context: Context, link: String?) = openLink(context, link)

    fun openUrl(context: Context, link: String?) = openLink(context, link)

    /**
     * Both return the same lowercase MD5 hex string as getAppSignature, or null in the same cases.
     */
    fun getSignature(context: Context, pkgName: String?): String? = getAppSignature(context, pkgName)

    fun getSignatureMd5(context: Context, pkgName: String?): String? = getAppSignature(context, pkgName)
}

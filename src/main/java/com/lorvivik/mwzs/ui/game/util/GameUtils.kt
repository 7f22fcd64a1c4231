/*
 * Routes game launches and downloads through a chain of dialogs before a task reaches
 * DownloadManager. startDownload handles each supplied GameInfo or GameItemEntity on its own: an
 * optional install-toast dialog comes first, then either a low-Android-version warning or the
 * game's download tips, and then dispatchDownload. checkAndDownload adds a confirm dialog when
 * download confirmation is enabled and Wi-Fi is off, then runs the listener, logs an analytics
 * event and starts the download. Each later step runs inside the callback given to the earlier
 * dialog. launchGame works the same way, showing launch tips or opening the app directly.
 */
package com.lorvivik.mwzs.ui.game.util

import android.content.Context
import androidx.core.content.ContextCompat
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.isWifiConnected
import com.lorvivik.mwzs.entity.GameInfo
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.ui.download.DownloadManager
import com.lorvivik.mwzs.utils.AppUtils
import com.lorvivik.mwzs.utils.CommonUtils
import com.lorvivik.mwzs.utils.DeviceInfoUtils
import com.lorvivik.mwzs.utils.DialogUtils
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.SpanUtils

/**
 * 游戏相关工具类
 */
object GameUtils {

    private const val TAG = "GameUtils"
    /**
     * Both tips are joined into one spanned message, with an orange foreground colour set on this
     * first part before the risk sentence is appended.
     */
    private const val LOW_VERSION_TIP = "检测到你的手机安卓版本低于此游戏最低兼容版本，请谨慎下载。"
    private const val DOWNLOAD_RISK_TIP = "如若下载可能会出现机型不兼容导致的游戏问题。"

    /**
     * 启动游戏
     */
    fun launchGame(context: Context, gameId: String, packageName: String, launchGameTips: String?) {
        // HTML tags are stripped only for the emptiness test, so tips that hold nothing but markup
        // count as empty; the raw, tagged tips still go to the dialog.
        val strippedTips = CommonUtils.removeHTMLTag(launchGameTips)
        // The tips dialog needs both non-empty text and the per-game setting keyed by gameId in
        // appCache; otherwise the app is opened at once.
        if (strippedTips.isNotEmpty() && SLApp.appCache.isLaunchTipEnabled(gameId)) {
            // 显示启动提示弹窗
            DialogUtils.showLaunchTips(context, launchGameTips, packageName, gameId)
        } else {
            // 直接启动游戏
            AppUtils.launchApp(context, packageName)
        }
    }

    /**
     * 根据传入版本比较，判断低于该版本是否为 true
     * @param str String
     * @return Boolean
     */
    private fun isSdkVersionLower(str: String): Boolean {
        // Any parse failure returns false, which counts as "not lower", so the warning is skipped
        // and the download goes ahead normally.
        return try {
            // Only the major number is compared. For example, osVersion "8.1.0" gives "8" and a
            // required "9.0" gives "9", so 8 < 9 is true; "10" against "5.0" is false.
            val phoneVersion = if (DeviceInfoUtils.osVersion.contains("."))
                DeviceInfoUtils.osVersion.split(".")[0]
            else DeviceInfoUtils.osVersion

            val requestVersionTemp = if (str.contains("."))
                str.split(".")[0]
            else str

            // A non-numeric or empty part makes toInt throw, which ends in the catch below.
            phoneVersion.toInt() < requestVersionTemp.toInt()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Calls through dispatchDownload pass exactly one of gameInfo and gameItem as non-null. Both
     * branches keep the same order: listener, then analytics, then startDownload, either at once
     * or from the confirm dialog's callback.
     */
    private fun checkAndDownload(context: Context, gameInfo: GameInfo? = null, gameItem: GameItemEntity? = null, pageUrl: String? = null, listener: () -> Unit) {
        gameInfo?.let {
            // The confirm dialog appears only when the setting is on and the device is not on
            // Wi-Fi; otherwise the download starts immediately.
            if (SLApp.appCache.isDownloadConfirmEnabled() && !context.isWifiConnected()) {
                DialogUtils.showConfirm(context) {
                    listener()
                    logClickEvents(context, it, gameItem)
                    DownloadManager.getInstance().startDownload(it.toDBTaskEntity(), pageUrl)
                }
            } else {
                listener()
                logClickEvents(context, it, gameItem)
                DownloadManager.getInstance().startDownload(it.toDBTaskEntity(), pageUrl)
            }
        }

        gameItem?.let {
            if (SLApp.appCache.isDownloadConfirmEnabled() && !context.isWifiConnected()) {
                DialogUtils.showConfirm(context) {
                    listener()
                    logClickEvents(context, gameInfo, it)
                    DownloadManager.getInstance().startDownload(it.toDBTaskEntity(), pageUrl)
                }
            } else {
                listener()
                logClickEvents(context, gameInfo, it)
                DownloadManager.getInstance().startDownload(it.toDBTaskEntity(), pageUrl)
            }
        }
    }

    /**
     * Splitting the call means checkAndDownload always sees one source with the other null, so
     * logClickEvents records only that source's event.
     */
    private fun dispatchDownload(context: Context, gameInfo: GameInfo? = null, gameItem: GameItemEntity? = null, pageUrl: String? = null, startDownloadListener: () -> Unit) {
        gameInfo?.let { checkAndDownload(context, it, null, pageUrl, startDownloadListener) }
        gameItem?.let { checkAndDownload(context, null, it, pageUrl, startDownloadListener) }
    }

    private fun logClickEvents(context: Context, gameInfo: GameInfo? = null, gameItem: GameItemEntity? = null) {
        // Separate event names tell a download started from a GameInfo apart from one started from
        // a GameItemEntity.
        gameInfo?.let { UMengHelper.onEvent(context, "detail_game_d") }
        gameItem?.let { UMengHelper.onEvent(context, "list_game_d") }
    }

    /**
     * gameInfo and gameItem each run their own chain, and the listener defaults to a no-op. The
     * listener runs just before the download starts, not when this method returns.
     */
    fun startDownload(context: Context, gameInfo: GameInfo? = null, gameItem: GameItemEntity? = null, pageUrl: String? = null, startDownloadListener: () -> Unit = {}) {
        gameInfo?.let { game ->
            val requestVersion = CommonUtils.removeChineseChars(game.system_version)
            Logger2.info(TAG, "DeviceInfoUtils.osVersion:" + DeviceInfoUtils.osVersion)
            Logger2.info(TAG, "requestVersion:$requestVersion")
            // This logs the result of the version comparison, not the version string itself.
            Logger2.info(TAG, "requestVersion:" + isSdkVersionLower(requestVersion))
            // The install-toast dialog is shown only if both the game's own flag and the global
            // setting are on. Its callback then repeats the same version and tips checks used in
            // the else branch.
            if (game.installToast && SLApp.appCache.isInstallToastEnabled()) {
                // 显示安装提示
                DialogUtils.showInstallToast(context) {
                    // When the phone is older, the warning is shown along with the game's tips.
                    // Otherwise the tips dialog appears only if the tips are non-empty once HTML
                    // is stripped.
                    if (isSdkVersionLower(requestVersion)) {
                        val tips = SpanUtils.newBuilder(LOW_VERSION_TIP)
                                .setForegroundColor(ContextCompat.getColor(context, R.color.orange))
                                .append(DOWNLOAD_RISK_TIP)
                                .build()
                        DialogUtils.showTips(context, tips, game.game_download_tips) {
                            dispatchDownload(context, game, gameItem, pageUrl, startDownloadListener)
                        }
                    } else {
                        val strippedTips = CommonUtils.removeHTMLTag(game.game_download_tips)
                        if (strippedTips.isNotEmpty()) {
                            DialogUtils.showTips(context, tips = game.game_download_tips) {
                                dispatchDownload(context, game, gameItem, pageUrl, startDownloadListener)
                            }
                        } else {
                            dispatchDownload(context, game, gameItem, pageUrl, startDownloadListener)
                        }
                    }
                }
            } else {
                if (isSdkVersionLower(requestVersion)) {
                    val tips = SpanUtils.newBuilder(LOW_VERSION_TIP)
                            .setForegroundColor(ContextCompat.getColor(context, R.color.orange))
                            .append(DOWNLOAD_RISK_TIP)
                            .build()
                    DialogUtils.showTips(context, tips, game.game_download_tips) {
                        dispatchDownload(context, game, gameItem, pageUrl, startDownloadListener)
                    }
                } else {
                    val strippedTips = CommonUtils.removeHTMLTag(game.game_download_tips)
                    if (strippedTips.isNotEmpty()) {
                        DialogUtils.showTips(context, tips = game.game_download_tips) {
                            dispatchDownload(context, game, gameItem, pageUrl, startDownloadListener)
                        }
                    } else {
                        dispatchDownload(context, game, gameItem, pageUrl, startDownloadListener)
                    }
                }
            }
        }

        // This mirrors the gameInfo chain but reads system_version, installToast and
        // game_download_tips from the list item.
        gameItem?.let { item ->
            val requestVersion = CommonUtils.removeChineseChars(item.system_version)
            Logger2.info(TAG, "DeviceInfoUtils.osVersion:" + DeviceInfoUtils.osVersion)
            Logger2.info(TAG, "requestVersion:$requestVersion")
            Logger2.info(TAG, "requestVersion:" + isSdkVersionLower(requestVersion))

            // Same gating as for gameInfo: the per-item flag and the global install-toast setting
            // must both be on.
            if (item.installToast && SLApp.appCache.isInstallToastEnabled()) {
                DialogUtils.showInstallToast(context) {
                    if (isSdkVersionLower(requestVersion)) {
                        val tips = SpanUtils.newBuilder(LOW_VERSION_TIP)
                                .setForegroundColor(ContextCompat.getColor(context, R.color.orange))
                                .append(DOWNLOAD_RISK_TIP)
                                .build()
                        DialogUtils.showTips(context, tips, item.game_download_tips) {
                            dispatchDownload(context, gameInfo, item, pageUrl, startDownloadListener)
                        }
                    } else {
                        val strippedTips = CommonUtils.removeHTMLTag(item.game_download_tips)
                        if (strippedTips.isNotEmpty()) {
                            DialogUtils.showTips(context, tips = item.game_download_tips) {
                                dispatchDownload(context, gameInfo, item, pageUrl, startDownloadListener)
                            }
                        } else {
                            dispatchDownload(context, gameInfo, item, pageUrl, startDownloadListener)
                        }
                    }
                }
            } else {
                // Without the install toast, the version warning or tips dialog is the first
                // dialog the user sees.
                if (isSdkVersionLower(requestVersion)) {
                    val tips = SpanUtils.newBuilder(LOW_VERSION_TIP)
                            .setForegroundColor(ContextCompat.getColor(context, R.color.orange))
                            .append(DOWNLOAD_RISK_TIP)
                            .build()
                    DialogUtils.showTips(context, tips, item.game_download_tips) {
                        dispatchDownload(context, gameInfo, item, pageUrl, startDownloadListener)
                    }
                } else {
                    val strippedTips = CommonUtils.removeHTMLTag(item.game_download_tips)
                    if (strippedTips.isNotEmpty()) {
                        DialogUtils.showTips(context, tips = item.game_download_tips) {
                            dispatchDownload(context, gameInfo, item, pageUrl, startDownloadListener)
                        }
                    } else {
                        // With no install toast, no version warning and empty tips, the download
                        // goes straight to dispatchDownload.
                        dispatchDownload(context, gameInfo, item, pageUrl, startDownloadListener)
                    }
                }
            }
        }
    }
}

/*
 * Keeps the app's settings, one-time dialog and guide flags, counters, game id lists and the
 * signed-in UserInfo in one private SharedPreferences file. Every setter writes one key through
 * the shared editor and then passes that editor to EditorCommitHelper.apply. Every getter reads
 * prefs directly and supplies its own default, so a key that was never set reads as that default.
 * UserInfo is stored as Gson JSON, and the game id lists are stored as comma-joined strings. The
 * members after the first block are aliases, and several of them share one key, so a write through
 * any alias changes what all the others read.
 */
package com.lorvivik.mwzs.utils

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.lorvivik.mwzs.entity.UserInfo

/**
 * Each instance opens its own editor once, when it is built, but the file behind it is the same
 * for every instance made from any Context of the app.
 */
class AppPreferences(context: Context) {

    companion object {
        /**
         * Name of the preferences file; changing it points every getter at a new, empty file, so
         * every read falls back to its default.
         */
        private const val PREFS_NAME = "mowan"
    }

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
    /**
     * One editor serves every setter, and each setter applies right after its put, so no change
     * waits for a later call; a put left without its apply would instead be saved by whichever
     * setter applied next.
     */
    private val editor = prefs.edit()


    fun setServiceVersionCode(code: Int) {
        editor.putInt("ServiceVersionCode", code)
        EditorCommitHelper.apply(editor)
    }

    fun getServiceVersionCode(): Int {
        // Reads 0 until a version code has been stored.
        return prefs.getInt("ServiceVersionCode", 0)
    }

    fun setDeviceId(searchHistory: String) {
        editor.putString("device_id", searchHistory)
        EditorCommitHelper.apply(editor)
    }

    fun getDeviceId(): String? {
        // Returns "" rather than null when no id is stored; the nullable return type comes from
        // getString.
        return prefs.getString("device_id", "")
    }


    fun setRebatePayTime(rebatePayTime: String) {
        editor.putString("rebatePayTime", rebatePayTime)
        EditorCommitHelper.apply(editor)
    }

    fun getRebatePayTime(): String {
        // The elvis turns a null from getString into "", so callers always get a non-null String.
        return prefs.getString("rebatePayTime", "") ?: ""
    }

    fun isShowUserAgreementDialog(): Boolean {
        // The key is spelled isShowUseragreementDialog in both getter and setter, and
        // isShowStartDialog and setAgreePrivacy below use it too; it reads true until false is
        // stored.
        return prefs.getBoolean("isShowUseragreementDialog", true)
    }

    fun setShowUserAgreementDialog(isShow: Boolean) {
        editor.putBoolean("isShowUseragreementDialog", isShow)
        EditorCommitHelper.apply(editor)
    }

    fun isShowPermissionDialog(): Boolean {
        return prefs.getBoolean("isShowPermissionDialog", true)
    }

    fun setShowPermissionDialog(isShow: Boolean) {
        editor.putBoolean("isShowPermissionDialog", isShow)
        EditorCommitHelper.apply(editor)
    }

    /**
     * Returns a new UserInfo() when the key is missing or empty, and also when Gson throws on the
     * stored text; in that case the failure is logged through Logger2 and its stack trace is
     * printed.
     */
    fun getUserInfo(): UserInfo {
        val userInfo = prefs.getString("user_info", "")
        if (userInfo != null) {
            // The stored JSON goes to Logger2.info, which writes only when BuildConfig.Log_Switch
            // is on.
            Logger2.info("getUserInfo", userInfo.toString())
        }
        return if (userInfo == null || userInfo.isEmpty()) UserInfo() else try {
            Gson().fromJson(userInfo, UserInfo::class.java)
        } catch (e: Exception) {
            Logger2.info("getUserInfo", e.message.toString())
            e.printStackTrace()
            UserInfo()
        }
    }

    fun setUserInfo(userInfo: UserInfo) {
        // Stores the whole UserInfo as one JSON string under user_info, which getUserInfo parses
        // back.
        val info = Gson().toJson(userInfo)
        editor.putString("user_info", info)
        EditorCommitHelper.apply(editor)
    }

    fun clearUserInfo() {
        // After removal, getUserInfo returns a new UserInfo() until setUserInfo runs again.
        editor.remove("user_info")
        EditorCommitHelper.apply(editor)
    }

    //下载
    fun setOnlyWifiDownload(isOnlyWifi: Boolean) {
        // This is the same key that isOnlyWifiDownload and the Wi-Fi and mobile-net tip aliases
        // below read and write.
        editor.putBoolean("only_wifi_download", isOnlyWifi)
        EditorCommitHelper.apply(editor)
    }
    fun isOnlyWifiPlayVideo(): Boolean {
        // This key is separate from only_wifi_download and defaults to true;
        // isMobileDataTipEnabled reads it.
        return prefs.getBoolean("only_wifi_play_video", true)
    }

    fun setOnlyWifiPlayVideo(isOnlyWifi: Boolean) {
        editor.putBoolean("only_wifi_play_video", isOnlyWifi)
        EditorCommitHelper.apply(editor)
    }

    fun isOnlyWifiDownload(): Boolean {
        // Defaults to true, so Wi-Fi-only downloading is on until false is stored.
        return prefs.getBoolean("only_wifi_download", true)
    }

    fun clearOnlyWifiDownload() {
        // Removing the key instead of writing false returns the getter to its default of true.
        editor.remove("only_wifi_download")
        EditorCommitHelper.apply(editor)
    }

    fun setDelDownloadApk(isDel: Boolean) {
        editor.putBoolean("del_download_apk", isDel)
        EditorCommitHelper.apply(editor)
    }

    fun isDelDownloadApk(): Boolean {
        // Defaults to true; isDeleteApk and isAutoDeleteFile both read this same key.
        return prefs.getBoolean("del_download_apk", true)
    }

    fun clearAll() {
        // Wipes every key in the file, including user_info, both channels and the id lists, so
        // afterward every getter reads its default.
        editor.clear()
        EditorCommitHelper.apply(editor)
    }

    fun setNotUpdateTimestamp() {
        // Stores the current epoch milliseconds as a decimal string, so a reader must parse it
        // before comparing; the getter returns "" before the first call.
        editor.putString("not_update_timestamp", System.currentTimeMillis().toString())
        EditorCommitHelper.apply(editor)
    }

    fun getNotUpdateTimestamp(): String {
        return prefs.getString("not_update_timestamp", "") ?: ""
    }

    fun setFirst(isFirst: Boolean) {
        editor.putBoolean("is_first", isFirst)
        EditorCommitHelper.apply(editor)
    }

    fun isFirst(): Boolean {
        // Reads true until setFirst(false) or setShowGuide(false) is stored.
        return prefs.getBoolean("is_first", true)
    }

    fun setGameDetailGuide(isGuide: Boolean) {
        editor.putBoolean("game_detail_guide", isGuide)
        EditorCommitHelper.apply(editor)
    }

    fun isGameDetailGuide(): Boolean {
        return prefs.getBoolean("game_detail_guide", true)
    }

    fun setGameDetailTipsGuide(isGuide: Boolean) {
        editor.putBoolean("game_detail_tips_guide", isGuide)
        EditorCommitHelper.apply(editor)
    }

    fun isGameDetailTipsGuide(): Boolean {
        return prefs.getBoolean("game_detail_tips_guide", true)
    }

    fun setShowRedPoint(isShow: Boolean) {
        editor.putBoolean("show_red_point", isShow)
        EditorCommitHelper.apply(editor)
    }

    fun isShowRedPoint(): Boolean {
        // Defaults to false; setHasDownloadTask, setDownloading and four read aliases below all go
        // through this one key.
        return prefs.getBoolean("show_red_point", false)
    }

    /**
     * Appends ",id" to the stored list unless the id text already occurs in it, using a plain
     * substring test on the whole string. Starting from an empty store, adding "12" and then "34"
     * stores ",12,34".
     */
    fun addSpeedGameId(gameId: String) {
        val string = getSpeedGameIds()
        if (string.contains(gameId)) {
            return
        }
        editor.putString("speed_game_id", "$string,$gameId")
        EditorCommitHelper.apply(editor)
    }

    fun removeSpeedGameId(gameId: String) {
        val speedGameIds = getSpeedGameIds()
        if (speedGameIds.contains(gameId)) {
            // replace removes every occurrence of the id text but leaves its comma, so removing
            // "12" from ",12,34" stores ",,34".
            editor.putString("speed_game_id", speedGameIds.replace(gameId, ""))
            EditorCommitHelper.apply(editor)
        }
    }

    private fun getSpeedGameIds(): String {
        return prefs.getString("speed_game_id", "") ?: ""
    }

    fun containsSpeedGameId(gameId: String): Boolean {
        // Reads the same speed_game_id string as getSpeedGameIds and logs it before the substring
        // test.
        val speedGameIds = prefs.getString("speed_game_id", "") ?: ""
        Logger2.info("isContainSpeedGameId", "isContainSpeedGameId:" + speedGameIds)
        return speedGameIds.contains(gameId)
    }

    fun setCountChannel(counted: Boolean) {
        // The key is spelled is_count_chanel, and the getter and setter must keep the same
        // literal.
        editor.putBoolean("is_count_chanel", counted)
        EditorCommitHelper.apply(editor)
    }

    fun isCountChannel(): Boolean {
        return prefs.getBoolean("is_count_chanel", false)
    }

    fun setStaticGameBundleChannel(counted: Boolean) {
        editor.putBoolean("is_static_game_bundle_chanel", counted)
        EditorCommitHelper.apply(editor)
    }

    fun isStaticGameBundleChannel(): Boolean {
        return prefs.getBoolean("is_static_game_bundle_chanel", false)
    }

    fun setShowShareDialogTimestamp() {
        // Stores epoch milliseconds as a Long; adCode compares its calendar day with today's.
        editor.putLong("show_share_dialog_timestamp", System.currentTimeMillis())
        EditorCommitHelper.apply(editor)
    }

    fun getShowShareDialogTimestamp(): Long {
        return prefs.getLong("show_share_dialog_timestamp", 0)
    }

    fun incrementShowShareDialogTime() {
        // The count is read, increased by one and written back. Because the getter defaults to 1,
        // the first increment on a new store writes 2.
        editor.putInt("show_share_dialog_time", getShowShareDialogTime() + 1)
        EditorCommitHelper.apply(editor)
    }

    fun getShowShareDialogTime(): Int {
        // Defaults to 1, not 0; clearShowShareDialogTime and resetAdCount both bring it back to 1.
        return prefs.getInt("show_share_dialog_time", 1)
    }

    fun clearShowShareDialogTime() {
        editor.remove("show_share_dialog_time")
        EditorCommitHelper.apply(editor)
    }

    fun setSearchHistory(searchHistory: String) {
        editor.putString("search_history", searchHistory)
        EditorCommitHelper.apply(editor)
    }

    fun getSearchHistory(): String? {
        return prefs.getString("search_history", "")
    }

    fun clearSearchHistory() {
        editor.remove("search_history")
        EditorCommitHelper.apply(editor)
    }

    fun clearInterestGameTags() {
        editor.remove("interest_game_tas")
        EditorCommitHelper.apply(editor)
    }

    fun setLaunchInterestGameTag(interestGameTagChecked: Boolean) {
        editor.putBoolean("is_launch_interest_game_tag", interestGameTagChecked)
        EditorCommitHelper.apply(editor)
    }

    fun isLaunchInterestGameTag(): Boolean {
        return prefs.getBoolean("is_launch_interest_game_tag", true)
    }

    fun isInviteSuccess(): Boolean {
        // Defaults to true. resetInviteSuccess writes false, and nothing in this class writes true
        // back, so only clearAll restores the default.
        return prefs.getBoolean("invite_success", true)
    }

    fun resetInviteSuccess() {
        editor.putBoolean("invite_success", false)
        EditorCommitHelper.apply(editor)
    }

    fun isNotShowDownloadErrorDialog(): Boolean {
        return prefs.getBoolean("is_not_show_download_error_dialog", false)
    }

    fun setNotShowDownloadErrorDialog() {
        // This class only ever writes true here, so clearAll is the one way back to the default of
        // false.
        editor.putBoolean("is_not_show_download_error_dialog", true)
        EditorCommitHelper.apply(editor)
    }

    fun isNotShowUnzipErrorDialog(): Boolean {
        return prefs.getBoolean("is_not_show_unzip_error_dialog", false)
    }

    fun setNotShowUnzipErrorDialog() {
        // NotTipsClickListener calls this, and only clearAll clears it again.
        editor.putBoolean("is_not_show_unzip_error_dialog", true)
        EditorCommitHelper.apply(editor)
    }


    fun isShowRefreshDialogGuide(): Boolean {
        return prefs.getBoolean("isShowRefreshDialogGuide", true)
    }

    fun setShowRefreshDialogGuide(refreshDialogGuide: Boolean) {
        editor.putBoolean("isShowRefreshDialogGuide", refreshDialogGuide)
        EditorCommitHelper.apply(editor)
    }

    fun isShowNicknameCheckFailed(): Boolean {
        return prefs.getBoolean("isShowNicknameCheckFailed", true)
    }

    fun setShowNicknameCheckFailed(isShow: Boolean) {
        editor.putBoolean("isShowNicknameCheckFailed", isShow)
        EditorCommitHelper.apply(editor)
    }

    fun isGameNotInLaunchTips(gameId: String): Boolean {
        // True when the id text does not occur in the launch-tips list, including when the list is
        // empty.
        return !getGameLaunchTips().contains(gameId)
    }

    fun addGameLaunchTips(gameId: String) {
        // Appends with no duplicate check, unlike addSpeedGameId, so adding "7" twice to an empty
        // store gives ",7,7".
        editor.putString("isShowGameLaunchTips", getGameLaunchTips()+","+gameId)
        EditorCommitHelper.apply(editor)
    }

    fun removeGameLaunchTips(gameId: String) {
        // Writes even when the id is absent, and replace drops every copy but keeps the commas, so
        // ",7,7" becomes ",,".
        editor.putString("isShowGameLaunchTips", getGameLaunchTips().replace(gameId, ""))
        EditorCommitHelper.apply(editor)
    }

    private fun getGameLaunchTips(): String {
        return prefs.getString("isShowGameLaunchTips", "") ?: ""
    }

    fun getChannel(): String {
        // This key is separate from sdk_channel below, and both read "" when unset.
        return prefs.getString("channel", "") ?: ""
    }

    fun setChannel(channel: String) {
        editor.putString("channel", channel)
        EditorCommitHelper.apply(editor)
    }

    fun getSdkChannel(): String{
        return prefs.getString("sdk_channel", "") ?: ""
    }

    fun setSdkChannel(channel: String){
        editor.putString("sdk_channel", channel)
        EditorCommitHelper.apply(editor)
    }

    fun setStatisticAppInstall(b: Boolean) {
        editor.putBoolean("isStatisticAppInstall", b)
        EditorCommitHelper.apply(editor)
    }

    fun isStatisticAppInstall(): Boolean {
        // Defaults to false until setStatisticAppInstall(true) is stored.
        return prefs.getBoolean("isStatisticAppInstall", false)
    }

    fun setShowHomeGoodGameGuide(value: Boolean) {
        editor.putBoolean("show_home_good_game_guide", value)
        EditorCommitHelper.apply(editor)
    }

    fun isShowHomeGoodGameGuide(): Boolean {
        return prefs.getBoolean("show_home_good_game_guide", true)
    }

    fun setShowModGameListStyleGuide(value: Boolean){
        editor.putBoolean("ShowModGameListStyleGuide", value)
        EditorCommitHelper.apply(editor)
    }

    fun isShowModGameListStyleGuide(): Boolean{
        return prefs.getBoolean("ShowModGameListStyleGuide", true)
    }

    /**
     * 是否显示下载Toast
     */
    fun isShowDownloadToast(): Boolean {
        // Defaults to true; isInstallToastEnabled reads this key, and OnlyWifiSwitchListener
        // writes it.
        return prefs.getBoolean("ShowDownloadToast", true)
    }

    /**
     * 设置显不显示下载Toast
     */
    fun setShowDownloadToast(value: Boolean) {
        editor.putBoolean("ShowDownloadToast", value)
        EditorCommitHelper.apply(editor)
    }

    fun setShowMainRankUpTips(value: Boolean) {
        editor.putBoolean("ShowMainRankUpTips", value)
        EditorCommitHelper.apply(editor)
    }

    fun isShowMainRankUpTips(): Boolean {
        return prefs.getBoolean("ShowMainRankUpTips", true)
    }

    // Names the callers use, on top of the members above.

    fun saveUserInfo(userInfo: UserInfo) = setUserInfo(userInfo)

    fun save(rebatePayTime: String) = setRebatePayTime(rebatePayTime)

    fun saveSearchHistory(searchHistory: String) = setSearchHistory(searchHistory)

    /**
     * setAgreePrivacy writes this same key, so whatever it stores is what this returns.
     */
    fun isShowStartDialog(): Boolean = isShowUserAgreementDialog()

    fun setAgreePrivacy(isShow: Boolean) = setShowUserAgreementDialog(isShow)

    /**
     * isShowGuide and setShowGuide share is_first with isFirst and setFirst.
     */
    fun isShowGuide(): Boolean = isFirst()

    fun setShowGuide(isShow: Boolean) = setFirst(isShow)

    fun isShowDetailGuide(): Boolean = isGameDetailGuide()

    fun setShowDetailGuide(isShow: Boolean) = setGameDetailGuide(isShow)

    /**
     * Writes game_detail_tips_guide, the key that isGameDetailTipsGuide reads.
     */
    fun setShowDownloadTip(isShow: Boolean) = setGameDetailTipsGuide(isShow)

    fun isShowListStyleGuide(): Boolean = isShowModGameListStyleGuide()

    fun setShowListStyleGuide(isShow: Boolean) = setShowModGameListStyleGuide(isShow)

    fun getLatestVersionCode(): Int = getServiceVersionCode()

    fun setLatestVersionCode(code: Int) = setServiceVersionCode(code)

    fun isDeleteApk(): Boolean = isDelDownloadApk()

    fun setDeleteApk(isDel: Boolean) = setDelDownloadApk(isDel)

    /**
     * Reads the same del_download_apk key as isDeleteApk, so the two always agree.
     */
    fun isAutoDeleteFile(): Boolean = isDelDownloadApk()

    /**
     * The download red point shows while there are download tasks.
     */
    fun setHasDownloadTask(has: Boolean) = setShowRedPoint(has)

    /**
     * setHasDownloadTask and setDownloading write the same key, so whichever was called last
     * decides what every red-point reader sees.
     */
    fun setDownloading(downloading: Boolean) = setShowRedPoint(downloading)

    fun isShowDownloadRedPoint(): Boolean = isShowRedPoint()

    fun hasRedPoint(): Boolean = isShowRedPoint()

    fun showRedPoint(): Boolean = isShowRedPoint()

    /**
     * Also reads show_red_point, so it returns true whenever a download alias last stored true.
     */
    fun hasUnreadMessage(): Boolean = isShowRedPoint()

    // The confirm before a download on mobile data follows the Wi-Fi-only switch.
    fun isWifiDownloadOnly(): Boolean = isOnlyWifiDownload()

    /**
     * Every Wi-Fi and mobile-net tip alias from here down to setWifiTipEnabled reads or writes
     * only_wifi_download, so each of their setters also changes isOnlyWifiDownload.
     */
    fun isDownloadConfirmEnabled(): Boolean = isOnlyWifiDownload()

    fun isMobileNetTip(): Boolean = isOnlyWifiDownload()

    fun setMobileNetTip(enabled: Boolean) = setOnlyWifiDownload(enabled)

    fun isNotWifiTipEnabled(): Boolean = isOnlyWifiDownload()

    fun setNotWifiTipEnabled(enabled: Boolean) = setOnlyWifiDownload(enabled)

    val isWifiTipEnabled: Boolean
        get() = isOnlyWifiDownload()

    fun setWifiTipEnabled(enabled: Boolean) = setOnlyWifiDownload(enabled)

    /**
     * Reads only_wifi_play_video, not the download key that the neighbouring tip aliases use.
     */
    fun isMobileDataTipEnabled(): Boolean = isOnlyWifiPlayVideo()

    fun isMobileDownloadTipShown(): Boolean {
        // Reads its own key and defaults to false.
        return prefs.getBoolean("mobile_download_tip_shown", false)
    }

    /**
     * Reads ShowDownloadToast, which OnlyWifiSwitchListener sets to the inverse of its switch.
     */
    fun isInstallToastEnabled(): Boolean = isShowDownloadToast()

    fun isDownloadErrorDialogDisabled(): Boolean = isNotShowDownloadErrorDialog()

    fun isUnzipErrorDialogDisabled(): Boolean = isNotShowUnzipErrorDialog()

    // With the error dialog turned off, a toast tells about the failure instead.
    fun isShowDownloadErrorToast(): Boolean = isNotShowDownloadErrorDialog()

    /**
     * Reads is_not_show_download_error_dialog, the same flag as isDownloadErrorDialogDisabled.
     */
    val isShowServiceTip: Boolean
        get() = isNotShowDownloadErrorDialog()

    /**
     * Reads is_not_show_unzip_error_dialog, which NotTipsClickListener sets to true.
     */
    val isFactoryBuild: Boolean
        get() = isNotShowUnzipErrorDialog()

    /**
     * Runs the same substring test on speed_game_id as containsSpeedGameId.
     */
    fun isSpeedUpGame(gameId: String): Boolean = containsSpeedGameId(gameId)

    fun addSpeedUpGame(gameId: String) = addSpeedGameId(gameId)

    /**
     * removeDownloadGame and clearDownloadCache both remove the id from the speed_game_id list.
     */
    fun removeDownloadGame(gameId: String) = removeSpeedGameId(gameId)

    fun clearDownloadCache(gameId: String) = removeSpeedGameId(gameId)

    /**
     * Unlike the speed list, this duplicate check splits on commas and compares whole tokens. From
     * an empty store, splitting gives [""], so adding "5" stores ",5". Adding "5" again splits to
     * ["", "5"], finds the id and writes nothing.
     */
    fun addInstalledGameId(gameId: String) {
        val ids = prefs.getString("installed_game_id", "") ?: ""
        if (!ids.split(",").contains(gameId)) {
            editor.putString("installed_game_id", "$ids,$gameId")
            EditorCommitHelper.apply(editor)
        }
    }

    fun addInstalledGame(gameId: String) = addInstalledGameId(gameId)

    /**
     * addInstalledGame and onGameInstalled are other names for addInstalledGameId.
     */
    fun onGameInstalled(gameId: String) = addInstalledGameId(gameId)

    /**
     * True when the id is not in the launch-tips list.
     */
    fun isLaunchTipEnabled(gameId: String): Boolean = isGameNotInLaunchTips(gameId)

    val lastIgnoreVersionTime: String
        get() = getNotUpdateTimestamp()

    fun ignoreVersion() = setNotUpdateTimestamp()

    /**
     * Reads and writes isShowNicknameCheckFailed, which defaults to true.
     */
    var isNicknameTipPending: Boolean
        get() = isShowNicknameCheckFailed()
        set(value) = setShowNicknameCheckFailed(value)

    val isInviteSuccessPending: Boolean
        get() = isInviteSuccess()

    fun clearInviteSuccessPending() = resetInviteSuccess()

    /**
     * The share dialog is offered at most twice a day: adCode is the day it was last shown, or ""
     * when that was not today.
     */
    val adCode: String
        get() {
            // Zero means the dialog was never shown, or that clearAdCache removed the timestamp.
            val timestamp = getShowShareDialogTimestamp()
            // Both dates are formatted as yyyyMMdd in the default locale and time zone, so the
            // test compares local calendar days. A new formatter on each read means no
            // SimpleDateFormat instance is shared between threads.
            val format = java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.getDefault())
            val day = format.format(java.util.Date(timestamp))
            // The timestamp > 0 test sends an unset store straight to "". A match returns that
            // day's yyyyMMdd text.
            return if (timestamp > 0 && day == format.format(java.util.Date())) day else ""
        }

    val adShowCount: Int
        get() = getShowShareDialogTime()

    /**
     * Resets the count to 1 but keeps the timestamp, so adCode still reports today.
     */
    fun resetAdCount() = clearShowShareDialogTime()

    fun clearAdCache() {
        // Removes only the timestamp, so adCode turns "" while adShowCount keeps its value.
        editor.remove("show_share_dialog_timestamp")
        EditorCommitHelper.apply(editor)
    }

    /**
     * Stamps the current time and then adds one to the count, and each step applies on its own. On
     * a new store this leaves adShowCount at 2 and adCode at today's day.
     */
    fun markAdShown() {
        setShowShareDialogTimestamp()
        incrementShowShareDialogTime()
    }
}

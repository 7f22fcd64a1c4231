/*
 * Shows the app's modal prompts by building dialogs: builder dialogs bound to a layout and a
 * binder or inline block, message dialogs, common dialogs and fragment dialogs. Most entry points
 * take a Context and first check that it is an Activity, though some cast it without checking.
 * Error and progress prompts also require the Activity to be on top of its task.
 * DialogStateTracker is shared state: a prompt checks its has-flag and sets it with add before
 * showing, so a repeated call is ignored while the flag stays set. The second half of the object
 * is aliases that forward to these methods, sometimes dropping or reordering arguments.
 */
package com.lorvivik.mwzs.utils

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.ActivityManager2
import com.lorvivik.mwzs.common.DialogStateTracker
import com.lorvivik.mwzs.common.activityOnTaskTop
import com.lorvivik.mwzs.entity.ExternalAddressEntity
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog
import com.lorvivik.mwzs.ui.base.dialog.FlexDialog
import com.lorvivik.mwzs.ui.base.dialog.MessageDialog
import com.lorvivik.mwzs.ui.game.detail.info.GameInfoCouponDialog
import com.lorvivik.mwzs.ui.game.service.UnzipProgressDialog

/**
 * Dialog工具类
 */
object DialogUtils {


    /**
     * 双按钮弹框
     */
    fun showClearedTwoButtonDialog(
        activity: Context,
        negClickListener: () -> Unit = {},
        posClickListener: (View) -> Unit = {}
    ) {
        // The context is cast to Activity, so a non-Activity Context throws ClassCastException.
        // The layout is dialog_common2 at width ratio 0.8, and the two listeners go to the binder
        // in negative-then-positive order.
        FlexDialog
            .FlexDialogBuilder(activity as Activity)
            .withLayoutRes(R.layout.dialog_common2)
            .withWidthRatio(0.8f)
            .withBlock(ClearedTwoButtonDialogBinder(negClickListener, posClickListener))
            .show()
    }

    /**
     * 下载兼容性提示弹框
     */
    fun showDownloadCompatibilityDialog(
        activity: Context,
        content_title: CharSequence? = null,
        content: String,
        negClickListener: () -> Unit = {},
        posClickListener: (View) -> Unit = {}
    ) {
        // The same cast precondition applies. The nullable title and the content reach the binder
        // unchanged, so how a null title is handled is up to CompatibilityDialogBinder.
        FlexDialog
            .FlexDialogBuilder(activity as Activity)
            .withLayoutRes(R.layout.dialog_download_compatibility)
            .withWidthRatio(0.8f)
            .withBlock(
                CompatibilityDialogBinder(
                    content_title,
                    content,
                    negClickListener,
                    posClickListener
                )
            )
            .show()
    }

    /**
     * 普通弹框
     */
    fun showCommonDialog(
        activity: Context,
        cancelClickListener: (View) -> Unit = { },
        okClickListener: (View) -> Unit
    ) {
        // The binder receives the ok listener first and the cancel listener second, the reverse of
        // this method's parameter order. The cancel default does nothing here.
        FlexDialog
            .FlexDialogBuilder(activity as Activity)
            .withLayoutRes(R.layout.dialog_common)
            .withWidthRatio(0.8f)
            .withBlock(NetworkDownloadDialogBinder(okClickListener, cancelClickListener))
            .show()
    }

    /**
     * 协议弹框
     */
    fun showUserAgreementDialog(activity: Activity, okClickListener: (View) -> Unit) {
        // Both cancel options are turned off, so closing depends on the controls that the
        // PrivacyPolicyDialog block binds.
        FlexDialog.FlexDialogBuilder(activity)
            .withLayoutRes(R.layout.dialog_userareement)
            .withCancelable(false)
            .withCanceledOnTouchOutside(false)
            .withWidthRatio(0.82F)
            .withBlock(PrivacyPolicyDialog(activity, okClickListener))
            .show()
    }

    /**
     * 存储空间不足弹窗
     */
    fun showNoSpaceDialog(activity: Activity) {
        // Reads its text through the given Activity, while the two variants below read it from
        // SLApp.context.
        MessageDialog
            .create(activity)
            .withTitle("存储空间不足")
            .withMessage(activity.getString(R.string.not_space_tips))
            .show()
    }

    /**
     * 解压空间不足弹窗
     */
    fun showNoSpaceUnzipDialog() {
        // Hosts the dialog on whatever ActivityManager2 reports as the top activity and reads text
        // from the app context, so callers need no Context. This is why the no-argument aliases
        // below route here.
        MessageDialog
            .create(
                ActivityManager2.getInstance().top()
            )
            .withTitle("存储空间不足")
            .withMessage(SLApp.context.getString(R.string.not_space_unzip_tips))
            .show()
    }

    /**
     * 存储空间不足弹窗
     */
    fun showNoSpaceDialogIfActivity(context: Context?) {
        // The is check already rules out null, so a null or non-Activity context shows nothing
        // instead of throwing.
        if (context != null && context is Activity) {
            MessageDialog
                .create(context)
                .withTitle("存储空间不足")
                .withMessage(SLApp.context.getString(R.string.not_space_tips))
                .show()
        }
    }

    /**
     * 权限提示
     */
    fun showLocationPermissionDialog(context: Context?, cancelListener: () -> Unit) {
        // Forwards the caller's cancel callback. The message is fixed text naming the path to the
        // permission screen.
        showPermissionTipDialog(
            context, "需要开启定位权限才能正常使用：" +
                    "进入“权限”管理界面->开启“定位”权限", cancelListener
        )
    }

    /**
     * 权限提示
     */
    fun showStoragePermissionDialog(context: Context?, preText: String = "下载游戏") {
        // preText is joined directly, with no separator, in front of the fixed requirement
        // sentence; the default gives the download phrase followed by that sentence.
        showPermissionTipDialog(
            context, preText + "需要开启存储权限才能正常使用：" +
                    "进入“权限”管理界面->开启“存储”权限"
        )
    }

    /**
     * 权限提示
     */
    private fun showPermissionTipDialog(
        context: Context?,
        message: String,
        cancelListener: (() -> Unit) = {}
    ) {
        // Does nothing for a null or non-Activity context. Otherwise it builds an untitled confirm
        // dialog: the positive button opens the app detail screen through PermissionUtils and the
        // negative button runs cancelListener, each after showConfirmDialog requests dismissal.
        if (null != context && (context is Activity)) {
            showConfirmDialog(
                context, false, message,
                posText = "去开启",
                negClickListener = {
                    cancelListener.invoke()
                }, posClickListener = {
                    PermissionUtils.jumpToAppDetail()
                }
            )
        }
    }

    /**
     * 确认弹框
     */
    fun showConfirmDialog(
        activity: Activity,
        showTitle: Boolean = true,
        message: CharSequence,
        posText: String = "确定",
        negText: String = "取消",
        showNegative: Boolean = true,
        gravity: Int = Gravity.CENTER,
        title: String? = null,
        negClickListener: ((View) -> Unit) = {},
        posClickListener: ((View) -> Unit) = {}
    ): FlexDialog {
        // Returns the shown FlexDialog so callers can attach listeners. All view setup happens in
        // the block, which is given the dialog and its root view.
        return FlexDialog
            .FlexDialogBuilder(activity)
            .withLayoutRes(R.layout.dialog_common2)
            .withWidthRatio(0.8f)
            .withBlock { dialog, view ->
                view.findViewById<TextView>(R.id.tv_title)
                    .visibility = if (showTitle) View.VISIBLE else View.GONE
                view.findViewById<TextView>(R.id.tv_title)
                    .visibility = if (showTitle) View.VISIBLE else View.GONE
                // A null title keeps whatever text the layout provides. Only showTitle decides
                // visibility, so a title passed with showTitle false stays hidden.
                if (title != null) {
                    view.findViewById<TextView>(R.id.tv_title).text =
                        title
                }
                // message is a CharSequence, so spans such as those built by showTips are kept.
                // The gravity applies to the message view only.
                view.findViewById<TextView>(R.id.tv_msg).text =
                    message
                view.findViewById<TextView>(R.id.tv_msg).gravity =
                    gravity
                view.findViewById<RTextView>(R.id.tv_pos).text = posText
                // With showNegative false, the negative button is hidden but still gets its text
                // and listener, so only the positive button remains clickable.
                view.findViewById<RTextView>(R.id.tv_neg)
                    .visibility = if (showNegative) View.VISIBLE else View.GONE
                view.findViewById<RTextView>(R.id.tv_neg).text = negText
                // Each button requests dismissal before calling its listener with the clicked
                // view, so a listener that opens another dialog does so after this one is told to
                // close.
                view.findViewById<RTextView>(R.id.tv_neg).setOnClickListener {
                    dialog.dismiss()
                    negClickListener(it)
                }
                view.findViewById<RTextView>(R.id.tv_pos).setOnClickListener {
                    dialog.dismiss()
                    posClickListener(it)
                }
            }
            .show()
    }

    /**
     * 无版权时的外部地址弹窗
     */
    fun showExternalLinksDialog(
        context: Context?,
        externalAddress: java.util.ArrayList<ExternalAddressEntity>
    ) {
        // A null or non-Activity context shows nothing. The list goes to the binder as is, so an
        // empty list still shows the dialog.
        if (context != null && (context is Activity)) {
            FlexDialog.FlexDialogBuilder(context)
                .withWidthRatio(0.82F)
                .withLayoutRes(R.layout.dialog_no_copyright)
                .withBlock(ExternalLinksDialogBinder(context, externalAddress))
                .show()
        }
    }

    /**
     * 展示签名异常弹框
     */
    fun showSignErrorUninstallDialog(
        activity: Activity,
        packageName: String,
        name: String,
        listener: View.OnClickListener? = null
    ) {
        // Check-then-add: the flag is set before showing, so a call made while DialogStateTracker
        // still reports a sign error returns without a second dialog. The flag stays set until
        // something removes it.
        if (!DialogStateTracker.hasSignError()) {
            DialogStateTracker.addSignError()
            // The message is the tips string formatted with name as its argument. The ok button
            // gets a ClickWithCallbackListener carrying the package and the optional listener.
            CommonDialog
                .create(activity)
                .withOkText("卸载")
                .withMessage(String.format(activity.getString(R.string.dialog_sign_error_uninstall_tips), name))
                .withOkClickListener(ClickWithCallbackListener(activity, packageName, listener))
                .show().setOnDismissListener(OnDismissCleanupListener)
        }
    }

    /**
     * 展示更新失败的签名异常弹窗
     */
    fun showUpdateSignErrorDialog(
        activity: Activity,
        packageName: String,
        listener: View.OnClickListener? = null
    ) {
        // Unlike showSignErrorUninstallDialog, this sets the flag without checking it, so it shows
        // on every call. Its dismiss listener calls removeSignError.
        DialogStateTracker.addSignError()
        CommonDialog
            .create(activity)
            .withOkText("卸载")
            .withMessage(
                String.format(
                    activity.getString(R.string.dialog_update_sign_error_uninstall_tips)
                )
            )
            .withOkClickListener(ClickWithCallbackListener(activity, packageName, listener))
            .show().setOnDismissListener { DialogStateTracker.removeSignError() }
    }


    /**
     * 下载错误弹窗
     */
    fun showDownloadErrorDialog(context: Context) {
        // The guards run in order: a debug switch, the tracker flag, the context's Activity being
        // on top of its task, and the Activity type. If any guard fails, the method returns with
        // no flag set and no dialog.
        if (!SLApp.getDebugFlagLazy().isDownloadErrorDialogDisabled()) {
            if (!DialogStateTracker.hasDownloadError()) {
                if (context.activityOnTaskTop()) {
                    if (context is Activity) {
                        // The flag is set only after all guards pass, so a context that fails a
                        // check does not block a later call. The sheet is bottom-anchored at width
                        // ratio 0.9 and raised 20 dp, ignores outside touches, and binds its
                        // layout through an inflate listener rather than a block.
                        DialogStateTracker.addDownloadError()
                        FlexDialog.FlexDialogBuilder(context)
                            .withGravity(Gravity.BOTTOM)
                            .withWidthRatio(0.9f)
                            .withCanceledOnTouchOutside(false)
                            .withYOffsetDp(20f)
                            .withThemeRes(R.style.dialog_from_in_bottom)
                            .withLayoutRes(R.layout.dialog_download_error)
                            .withInflateListener(FeedbackDialogBinder(context))
                            .show()
                            .setOnDismissListener(SignDialogDismissListener)
                    }
                }
            }
        }
    }


    /**
     * 解压错误弹窗
     */
    fun showUnzipErrorDialog(context: Context) {
        // Mirrors showDownloadErrorDialog but uses its own debug switch and its own unzip-error
        // flag, which is separate from the download-error flag.
        if (!SLApp.getDebugFlagLazy().isUnzipErrorDialogDisabled()) {
            if (!DialogStateTracker.hasUnzipError()) {
                if (context.activityOnTaskTop()) {
                    if (context is Activity) {
                        // The flag is set right before building, and the dismiss listener is
                        // DismissRefreshListener.
                        DialogStateTracker.addUnzipError()
                        FlexDialog.FlexDialogBuilder(context)
                            .withLayoutRes(R.layout.dialog_unzip_error)
                            .withGravity(Gravity.BOTTOM)
                            .withWidthRatio(0.9F)
                            .withYOffsetDp(20f)
                            .withCanceledOnTouchOutside(false)
                            .withThemeRes(R.style.dialog_from_in_bottom)
                            .withInflateListener(ServiceDialogBinder(context))
                            .show()
                            .setOnDismissListener(DismissRefreshListener)
                    }
                }

            }
        }
    }

    /**
     * A null context shows nothing, but a non-null context that is not an Activity throws
     * ClassCastException at the cast.
     */
    fun showInstallToast(
        context: Context?,
        okClickListener: (View) -> Unit
    ) {
        if (context != null) {
            FlexDialog
                .FlexDialogBuilder(context as Activity)
                .withLayoutRes(R.layout.dialog_install_toast)
                .withWidthRatio(0.85f)
                .withBlock(CheckboxDialogBinder(okClickListener))
                .show()
        }
    }

    /**
     * 签名异常导致无法启动，弹框提示卸载
     */
    fun showLaunchErrorDialog(activity: Activity, name: String, packageName: String) {
        // Shown on every call, with no tracker check. Both buttons get listeners built from the
        // activity and package name, with highlighted buttons enabled.
        CommonDialog
            .create(activity)
            .withOkText("果断卸载")
            .withMessage(String.format(activity.getString(R.string.dialog_sign_error_launch_app_tips), name))
            .withCancelText("继续游戏")
            .withHighlightButtons(true)
            .withOkClickListener(UnloadSignClickListener(activity, packageName))
            .withCancelClickListener(ResumeSignClickListener(activity, packageName))
            .show()
    }

    fun showUnzipProgressDialog(
        activity: Context,
        gameId: String,
        gameName: String
    ) {
        // Logs whether the progress flag is clear before any guard runs, so the log line appears
        // even when nothing is shown.
        Logger2.info("showUnzipProgressDialog", (!DialogStateTracker.hasUnzipProgress()).toString())
        if (activity.activityOnTaskTop()) {
            // An AppCompatActivity is needed because the dialog is a fragment shown through
            // supportFragmentManager. The flag is checked last and set only when the dialog will
            // actually be shown.
            if (activity is AppCompatActivity) {
                if (!DialogStateTracker.hasUnzipProgress()) {
                    DialogStateTracker.addUnzipProgress()
                    val dialog = UnzipProgressDialog.newInstance(gameId, gameName)
                    dialog.showDialog((activity).supportFragmentManager)
                }
            }
        }
    }

    /**
     * 游戏启动提示弹层
     */
    fun showLaunchTipsDialog(activity: Context, name: String?, packageName: String, gameId: String) {
        // A null name becomes an empty string before reaching the binder, and a non-Activity
        // context shows nothing.
        if (activity is Activity) {
            FlexDialog.FlexDialogBuilder(activity)
                .withLayoutRes(R.layout.dialog_game_launch_tips)
                .withWidthRatio(0.8f)
                .withBlock(LaunchDialogBinder(activity, packageName, name ?: "", gameId))
                .show()
        }
    }

    /**
     * 优惠券弹窗
     */
    fun showGameInfoCouponDialog(activity: AppCompatActivity) {
        // Shown as a fragment on the activity's supportFragmentManager, with no tracker guard.
        GameInfoCouponDialog()
            .show(activity.supportFragmentManager)
    }

    // The names callers use, on top of the dialogs above.

    fun show(activity: Activity, okClickListener: (View) -> Unit) = showUserAgreementDialog(activity, okClickListener)

    /**
     * Both of these permission aliases keep the caller's preText, while the no-argument permission
     * aliases below use the default download prefix.
     */
    fun showPermissionDialog(context: Context?, preText: String = "下载游戏") = showStoragePermissionDialog(context, preText)

    fun showPermissionDeniedDialog(context: Context?, preText: String = "下载游戏") = showStoragePermissionDialog(context, preText)

    fun showPermissionDenied(context: Context?) = showStoragePermissionDialog(context)

    fun showPermissionSettingDialog(context: Context?) = showStoragePermissionDialog(context)

    fun showStoragePermissionTip(context: Context?) = showStoragePermissionDialog(context)

    fun showStorageDialog(context: Context?) = showStoragePermissionDialog(context)

    /**
     * Overload resolution matters here: showNoSpaceDialog() with no argument goes to the unzip
     * variant on the top activity, while showNoSpaceDialog(activity) above shows the storage text
     * on the given Activity.
     */
    fun showNoSpaceDialog() = showNoSpaceUnzipDialog()

    fun showSpaceNotEnoughTip() = showNoSpaceUnzipDialog()

    fun showStorageNotEnoughDialog() = showNoSpaceUnzipDialog()

    fun showLowStorage() = showNoSpaceUnzipDialog()

    /**
     * All four of these names show the same bottom download-error sheet, under the same guards and
     * flag.
     */
    fun showDownloadFailDialog(context: Context) = showDownloadErrorDialog(context)

    fun showDownloadFailTip(context: Context) = showDownloadErrorDialog(context)

    fun showNetworkErrorTip(context: Context) = showDownloadErrorDialog(context)

    fun showRetryDialog(context: Context) = showDownloadErrorDialog(context)

    /**
     * All three names forward to the same unzip-error sheet.
     */
    fun showUnzipError(context: Context) = showUnzipErrorDialog(context)

    fun showUnziperrorDialog(context: Context) = showUnzipErrorDialog(context)

    fun showDialogUnzipError(context: Context) = showUnzipErrorDialog(context)

    /**
     * These five names, including the warning and game-tip ones, all open the unzip progress
     * dialog with the given id and name.
     */
    fun showUnzipDialog(context: Context, gameId: String, gameName: String) = showUnzipProgressDialog(context, gameId, gameName)

    fun showUnzipStart(context: Context, gameId: String, gameName: String) = showUnzipProgressDialog(context, gameId, gameName)

    fun showDialogWarning(context: Context, gameId: String, gameName: String) = showUnzipProgressDialog(context, gameId, gameName)

    fun showGameTip(context: Context, gameId: String, gameName: String) = showUnzipProgressDialog(context, gameId, gameName)

    fun showGameTipDialog(context: Context, gameId: String, gameName: String) = showUnzipProgressDialog(context, gameId, gameName)

    /**
     * tips is forwarded as the name argument, so a null value becomes an empty string there.
     */
    fun showLaunchTips(context: Context, tips: String?, packageName: String, gameId: String) =
        showLaunchTipsDialog(context, tips, packageName, gameId)

    fun showExternalAddressDialog(context: Context?, externalAddress: java.util.ArrayList<ExternalAddressEntity>) =
        showExternalLinksDialog(context, externalAddress)

    fun showSignConflictDialog(activity: Activity, packageName: String, name: String, listener: View.OnClickListener? = null) =
        showSignErrorUninstallDialog(activity, packageName, name, listener)

    fun showSignatureDialog(activity: Activity, packageName: String, name: String, listener: View.OnClickListener? = null) =
        showSignErrorUninstallDialog(activity, packageName, name, listener)

    fun showSignatureTip(activity: Activity, packageName: String, name: String, listener: View.OnClickListener? = null) =
        showSignErrorUninstallDialog(activity, packageName, name, listener)

    /**
     * Drops the listener, so the ok button's ClickWithCallbackListener receives null.
     */
    fun showInstallFailedDialog(activity: Activity, packageName: String, name: String) =
        showSignErrorUninstallDialog(activity, packageName, name)

    /**
     * Takes name before packageName and swaps them back into showSignErrorUninstallDialog's order,
     * also without a listener.
     */
    fun showModInstallDialog(activity: Activity, name: String, packageName: String) =
        showSignErrorUninstallDialog(activity, packageName, name)

    /**
     * Both uninstall aliases go through the unchecked sign-error path, so each call shows a
     * dialog.
     */
    fun showUninstallDialog(activity: Activity, packageName: String) = showUpdateSignErrorDialog(activity, packageName)

    fun showDialogGameUninstallFirst(activity: Activity, packageName: String) = showUpdateSignErrorDialog(activity, packageName)

    /**
     * Download on mobile data: the ok button turns the Wi-Fi-only switch off and goes on.
     */
    fun showMobileNetDialog(context: Context, onConfirm: () -> Unit) = showCommonDialog(context) { onConfirm() }

    /**
     * Like showMobileNetDialog, the callback is wrapped as the ok listener and the view argument
     * is ignored. Cancel uses showCommonDialog's empty default.
     */
    fun showNotWifiDialog(context: Context, onConfirm: () -> Unit) = showCommonDialog(context) { onConfirm() }

    fun showWifiTip(context: Context, onConfirm: () -> Unit) = showCommonDialog(context) { onConfirm() }

    fun showDownloadConfirmDialog(context: Context, callback: () -> Unit) = showCommonDialog(context) { callback() }

    /**
     * The ok listener is empty, so neither button runs caller code at this level.
     */
    fun showWifiOnlyDialog(context: Context) = showCommonDialog(context) { }

    /**
     * Without content this is the mobile-data download confirm; with content, a confirm dialog
     * showing it (an empty title hides the title).
     */
    fun showConfirm(
        context: Context,
        content: CharSequence? = null,
        title: String? = null,
        gravity: Int = Gravity.CENTER,
        confirmText: String = "确定",
        callback: () -> Unit
    ) {
        // A null content takes the common dialog path, which casts without checking the type. In
        // that path title, gravity and confirmText are ignored.
        if (content == null) {
            showCommonDialog(context) { callback() }
        } else if (context is Activity) {
            // Non-null content with a non-Activity context shows nothing. A title of "" hides the
            // title row, while null keeps it visible with the layout's text, and an empty
            // confirmText falls back to the default label.
            showConfirmDialog(
                context, showTitle = title != "", message = content, title = title, gravity = gravity,
                posText = confirmText.ifEmpty { "确定" }, posClickListener = { callback() }
            )
        }
    }

    /**
     * Download tips before a download; the ok button goes on with it. Plain strings are HTML.
     */
    fun showTips(context: Context, tips: CharSequence, dlTips: String? = null, callback: () -> Unit) {
        // A non-Activity context shows nothing.
        if (context is Activity) {
            // Only String tips are parsed as HTML; any other CharSequence, such as an existing
            // Spanned, is copied as is. The builder allows the second part to be appended.
            val message = android.text.SpannableStringBuilder(if (tips is String) android.text.Html.fromHtml(tips) else tips)
            // dlTips is appended after a newline, and parsed as HTML, only when it is non-null and
            // non-empty. For example, tips "a" with dlTips "b" becomes "a" and "b" on two lines.
            if (!dlTips.isNullOrEmpty()) {
                message.append("\n").append(android.text.Html.fromHtml(dlTips))
            }
            // Uses showConfirmDialog's defaults: the title is shown, the labels are the defaults,
            // and the negative button is visible with an empty listener.
            showConfirmDialog(context, message = message, posClickListener = { callback() })
        }
    }
}

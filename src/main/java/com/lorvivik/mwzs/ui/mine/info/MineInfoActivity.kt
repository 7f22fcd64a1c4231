/*
 * Shows the signed-in user's profile from UserInfoManager and lets the user change the gender,
 * avatar, nickname, password, mobile binding and real-name status. Gender and avatar edits go
 * through postUserInfo; on success each handler writes the changed field back into UserInfoManager
 * and posts MODIFY_USER_INFO_EVENT. Nickname review state first comes from the launch extra and is
 * then refreshed by fetchNicknameCheck. Both feed applyNicknameStatus, which shares the isFlowing
 * flag with the nickname click handler and onActivityResult. onResume redraws the password and
 * mobile rows on every return, and a logout event closes the screen.
 */
package com.lorvivik.mwzs.ui.mine.info

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.ext.gone
import com.lorvivik.mwzs.ext.show
import com.lorvivik.mwzs.ext.toRequestBody
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.loadUrl
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.ModifyUserInfoEntity
import com.lorvivik.mwzs.entity.UserInfoCheckEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.client.RetrofitClient
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.dialog.FlexDialog
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.user.AvatarPickerPopup
import com.lorvivik.mwzs.ui.user.login.SetPwdActivity
import com.lorvivik.mwzs.ui.user.login.bind.BindMobileActivity
import com.lorvivik.mwzs.ui.user.login.pwd.modify.ModifyPwdActivity
import com.lorvivik.mwzs.utils.DensityUtils
import com.lorvivik.mwzs.utils.DialogUtils
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.LogUtils
import com.lorvivik.mwzs.utils.MD5Util
import com.lorvivik.mwzs.utils.SpannableStringUtils
import kotlinx.android.synthetic.main.activity_mine_info.*
import java.io.Serializable
import okhttp3.RequestBody

class MineInfoActivity : BaseMVPActivity<InfoPresenter>(), UnBindMobileDialog.UnbindListener, InfoContract.View {

    /**
     * Evaluated on first access. It is null when the extra is missing or is not a
     * UserInfoCheckEntity, because of the safe cast; Launcher.start is what puts it.
     */
    private val userInfoCheck: UserInfoCheckEntity? by lazy {
        intent.getSerializableExtra("user_info_check") as? UserInfoCheckEntity
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    /**
     * Only logout events act here; any other event is ignored.
     */
    override fun onEventBus(event: Event<Any>) {
        if (event.isLogout) {
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_mine_info
    }

    /**
     * Fills the fields that are set once. The password label and mobile row are drawn in onResume
     * instead, so changes made in the screens launched from here show up on return.
     */
    override fun initView() {
        setCenterTitle("个人资料")
        div_title.show()
        val userInfo = UserInfoManager.getInstance().userInfo

        tv_username.text = userInfo.username
        tv_nickname.text = userInfo.nickname
        iv_avatar.loadUrl(userInfo.head_portrait)

        // The codes 1–3 are the same values showSexSelectDialog sends to the server; anything
        // else, such as 0, shows "未设置".
        val gender = UserInfoManager.getInstance().userInfo.gender
        tv_sex.text = when (gender) {
            1 -> "男"
            2 -> "女"
            3 -> "保密"
            else -> "未设置"
        }

        ll_avatar.setOnClickListener { showAvatarPicker() }

        ll_sex.setOnClickListener {
            showSexSelectDialog()
        }

        // isSetPwd is read at click time, so the route follows the cached state at that moment
        // rather than the state at screen creation.
        ll_modify_pwd.setOnClickListener {
            if (UserInfoManager.getInstance().userInfo.isSetPwd) {
                self.startActivity(Intent(self, ModifyPwdActivity::class.java))
            } else {
                SetPwdActivity.toAct(self, false)
            }
        }

        // Applies the review state passed in at launch right away; fetchNicknameCheck later
        // overwrites it with the server's answer.
        userInfoCheck?.let {
            applyNicknameStatus(it)
        }
        // isFlowing is true while a nickname review is pending, whether that came from the server
        // status or from a just-returned edit.
        ll_nickname.setOnClickListener {
            if (isFlowing) {
                toast("昵称审核中，请审核通过后再修改")
                return@setOnClickListener
            }
            ModifyNicknameActivity.start(this, tv_nickname.text.toString())
        }

        // The mobile row gets a listener only for accounts that did not log in by mobile; onResume
        // hides the matching arrow for those accounts.
        if (!userInfo.isMobileLogin) {
            ll_mobile.setOnClickListener {
                // With no mobile bound the row opens binding; otherwise it asks to unbind.
                if (UserInfoManager.getInstance().userInfo.mobile.isEmpty()) {
                    BindMobileActivity.toAct(this, false)
                } else {
                    showUnbindMobileDialog()
                }
            }
        }

        // Verified accounts get a fixed label and no listener. For others, submitRealName removes
        // the listener after a successful verification.
        if (userInfo.isRealName) {
            tv_real_name_tips.text = "已实名"
            iv_real_name_arrow.gone()
        } else {
            ll_real_name.setOnClickListener {
                showRealNameDialog()
            }
        }

    }


    /**
     * Starts the server check of the nickname review; its result goes through applyNicknameStatus
     * just like the launch extra.
     */
    override fun initViews() {
        fetchNicknameCheck()
    }

    /**
     * requestCode is not checked, so any RESULT_OK is taken as a submitted nickname. The new name
     * is shown as pending and isFlowing blocks further edits. A missing "nickname" extra leaves
     * the text empty.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            tv_nickname.text = data?.getStringExtra("nickname")
            tv_nickname_check.visibility = View.VISIBLE
            // 6 dp is converted to pixels for the current screen density.
            tv_nickname_check.setPadding(0, 0, 0, DensityUtils.dpToPx(self, 6f))
            tv_nickname_check.text = "昵称审核中"
            isFlowing = true
        }
    }

    /**
     * The subscription is held in disposables. Only a delivered entity reaches
     * applyNicknameStatus.
     */
    private fun fetchNicknameCheck() {
        disposables.add(
                RetrofitHelper.userApi.sdkApi.checkUserInfo()
                        .compose(RxTransformers.errorHandler())
                        .compose(RxTransformers.schedulerTransformer())
                        .subscribeWith(object : DataObserver<UserInfoCheckEntity>() {
                            override fun onData(t: UserInfoCheckEntity) {
                                applyNicknameStatus(t)
                            }
                        })
        )
    }

    /**
     * The branches are checked in order and the first true one wins. Success stores new_nickname
     * in the cache. Checking shows new_nickname with the tag. Failed changes only the tag. Any
     * other state shows entity.nickname.
     */
    private fun applyNicknameStatus(entity: UserInfoCheckEntity) {
        when {
            entity.getNicknameCheckSuccess() -> {
                // The user info is fetched, changed and assigned back so that UserInfoManager
                // holds the new nickname; the same pattern is used for gender and avatar below.
                val userInfo = UserInfoManager.getInstance().userInfo
                userInfo.nickname = entity.new_nickname
                UserInfoManager.getInstance().userInfo = userInfo
                tv_nickname.text = entity.new_nickname
            }

            entity.getNicknameChecking() -> {
                isFlowing = true

                tv_nickname_check.visibility = View.VISIBLE
                tv_nickname_check.setPadding(0, 0, 0, DensityUtils.dpToPx(self, 6f))

                tv_nickname.text = entity.new_nickname
            }

            entity.getNicknameCheckFailed() -> {
                // The flag is cleared after the first showing, so the failure note appears once
                // until the app cache sets the flag again.
                if (SLApp.appCache.isNicknameTipPending) {
                    tv_nickname_check.text = "昵称审核未通过"
                    tv_nickname_check.visibility = View.VISIBLE
                    SLApp.appCache.isNicknameTipPending = false

                    tv_nickname_check.setPadding(0, 0, 0, DensityUtils.dpToPx(self, 6f))
                }
            }

            else -> {
                tv_nickname.text = entity.nickname
            }
        }
    }

    /**
     * Runs on every return to the screen, which picks up a password set or a mobile bound in the
     * activities started from here.
     */
    override fun onResume() {
        super.onResume()
        LogUtils.i("onResume", "onResume")
        val userInfo = UserInfoManager.getInstance().userInfo
        // 是否设置过密码
        tv_modify_pwd.text = if (userInfo.isSetPwd) "修改密码" else "设置密码"

        val mobile = userInfo.mobile
        val color = ContextCompat.getColor(self, if (mobile.isNotEmpty()) R.color.text_color_option_light else R.color.common_blue)
        tv_mobile.setTextColor(color)
        // The mask expects a number of at least 7 characters. For example, "13812345678" becomes
        // "138" + "****" + "5678": the first three characters, then everything from index 7.
        val span = if (mobile.isNotEmpty()) mobile.substring(0, 3) + "****" + mobile.subSequence(7, mobile.length) else "未绑定"
        tv_mobile.text = span
        // The arrow is hidden for mobile-login accounts, which is the same case in which initView
        // attaches no listener.
        iv_mobile_arrow.visibility = (if (userInfo.isMobileLogin) View.GONE else View.VISIBLE)
    }

    /**
     * A full-width bottom sheet. Each option dismisses the sheet before posting, then on success
     * sets the label, the cached gender and the change event. Only the success callback touches
     * the UI.
     */
    private fun showSexSelectDialog() {
        FlexDialog.FlexDialogBuilder(this).withWidthRatio(1.0f).withGravity(Gravity.BOTTOM)
                .withLayoutRes(R.layout.dialog_sex_select)
                .withThemeRes(R.style.dialog_in_bottom)
                .withInflateListener(object : FlexDialog.DialogInflateListener {
                    override fun onInflate(d: DialogInterface, v: View) {
                        v.findViewById<TextView>(R.id.tv_man).setOnClickListener {
                            d.dismiss()
                            val params = hashMapOf("gender" to "1".toRequestBody())

                            postUserInfo(params) {
                                tv_sex.text = "男"
                                val userInfo = UserInfoManager.getInstance().userInfo
                                userInfo.gender = 1
                                UserInfoManager.getInstance().userInfo = userInfo
                                toast("修改成功")
                                EventBusHelper.postEvent(Event(Event.MODIFY_USER_INFO_EVENT))
                            }
                        }
                        v.findViewById<TextView>(R.id.tv_woman).setOnClickListener {
                            d.dismiss()
                            val params = hashMapOf("gender" to "2".toRequestBody())
                            postUserInfo(params) {
                                tv_sex.text = "女"
                                val userInfo = UserInfoManager.getInstance().userInfo
                                userInfo.gender = 2
                                UserInfoManager.getInstance().userInfo = userInfo
                                toast("修改成功")
                                EventBusHelper.postEvent(Event(Event.MODIFY_USER_INFO_EVENT))
                            }
                        }
                        v.findViewById<TextView>(R.id.tv_secret).setOnClickListener {
                            d.dismiss()
                            val params = hashMapOf("gender" to "3".toRequestBody())
                            postUserInfo(params) {
                                tv_sex.text = "保密"
                                val userInfo = UserInfoManager.getInstance().userInfo
                                userInfo.gender = 3
                                UserInfoManager.getInstance().userInfo = userInfo
                                EventBusHelper.postEvent(Event(Event.MODIFY_USER_INFO_EVENT))
                                toast("修改成功")
                            }
                        }
                        v.findViewById<RTextView>(R.id.tv_cancel).setOnClickListener {
                            d.dismiss()
                        }
                    }
                })
                .show()
    }

    /**
     * Sends the map as form fields to updateUserInfo. The callback runs only when LoadingObserver
     * delivers data, and it receives the response's head_portrait; the callers here ignore that
     * argument.
     */
    private fun postUserInfo(params: HashMap<String, RequestBody>, callback: (String) -> Unit) {
        disposables.add(
                RetrofitHelper.userApi.sdkApi.updateUserInfo(params)
                        .compose(RxTransformers.errorHandler())
                        .compose(RxTransformers.schedulerTransformer())
                        .subscribeWith(object : LoadingObserver<ModifyUserInfoEntity>() {
                            override fun onDataReady(t: ModifyUserInfoEntity) {
                                callback.invoke(t.head_portrait)
                            }
                        })
        )
    }

    /**
     * Holds the most recently created picker so dismissAvatarPicker can close it; it stays null
     * until the avatar row is tapped.
     */
    private var avatarPopup: AvatarPickerPopup? = null

    private fun dismissAvatarPicker() {
        avatarPopup?.run {
            dismiss()
        }

    }

    /**
     * A new popup is built on each tap. A null url is ignored. On success the picked url, not the
     * server's returned value, is shown and cached.
     */
    private fun showAvatarPicker() {
        avatarPopup = AvatarPickerPopup(this)
                .setListener(object : AvatarPickerPopup.AvatarPickerListener {
                    override fun onAvatarPicked(url: String?) {
                        url?.let {
                            val params = hashMapOf(
                                    "avatar_url" to it.toRequestBody()
                            )
                            postUserInfo(params) {
                                iv_avatar.loadUrl(url)
                                val userInfo = UserInfoManager.getInstance().userInfo
                                userInfo.head_portrait = url
                                UserInfoManager.getInstance().userInfo = userInfo
                                EventBusHelper.postEvent(Event(Event.MODIFY_USER_INFO_EVENT))

                                showMessage("头像修改成功")
                            }
                        }
                    }
                }).showPopup()
    }

    /**
     * Builds the prompt with the number masked like the mobile row, with the masked number
     * coloured orange. Confirming opens UnBindMobileDialog, whose UnbindListener this activity
     * implements.
     */
    private fun showUnbindMobileDialog() {
        val userInfo = UserInfoManager.getInstance().userInfo
        val mobile = userInfo.mobile
        val spannable = SpannableStringUtils.getBuilder("确定要解除与").append("“" + mobile.substring(0, 3))
                .setForegroundColor(ContextCompat.getColor(this, R.color.orange))
                .append("****").setForegroundColor(ContextCompat.getColor(this, R.color.orange))
                .append(mobile.substring(7, mobile.length) + "”（手机号）")
                .setForegroundColor(ContextCompat.getColor(this, R.color.orange))
                .append("的关联?解绑后将无法使用该手机号登录。").create()
        DialogUtils.showConfirm(this, content = spannable, title = "解绑手机号", gravity = Gravity.START, confirmText = "解绑") {
            UnBindMobileDialog().show(supportFragmentManager)
        }
    }

    /**
     * Only the visible row changes here; the cached user info is not touched.
     */
    override fun onUnbindSuccess() {
        tv_mobile.setTextColor(ContextCompat.getColor(this, R.color.common_blue))
        tv_mobile.text = "未绑定"
    }

    /**
     * The verify button reads and trims both fields on each tap. Since submitRealName returns
     * early on empty input, the dialog stays open for correction.
     */
    private fun showRealNameDialog() {
        FlexDialog.FlexDialogBuilder(this)
                .withLayoutRes(R.layout.dialog_real_name)
                .withWidthRatio(0.85f)
                .withBlock { d, v ->
                    v.findViewById<RTextView>(R.id.tv_verify).setOnClickListener {
                        val name = v.findViewById<EditText>(R.id.et_name).text.toString().trim()
                        val cardId = v.findViewById<EditText>(R.id.et_card_id).text.toString().trim()
                        submitRealName(d, name, cardId)
                    }
                }.show()
    }

    /**
     * Name is checked before ID number, so when both are empty only the name prompt appears.
     */
    private fun submitRealName(dialog: DialogInterface, name: String, idCard: String) {
        if (name.isEmpty()) {
            toast("请输入真实姓名")
            return
        }
        if (idCard.isEmpty()) {
            toast("请输入身份证号")
            return
        }

        // The request is signed with the MD5 of these fields
        val sign = "uid=${UserInfoManager.getInstance().userInfo.sdk_user_id}&real_name=$name&id_card=${idCard}"

        // For example, uid 42, name "Li" and ID "123" give "uid=42&real_name=Li&id_card=123".
        // Field values go into the string as typed, without encoding, and the digest goes as the
        // third argument.
        disposables.add(
                RetrofitClient.getApiService()
                        .realName(name, idCard, MD5Util.MD5(sign))
                        .compose(RxTransformers.errorHandler())
                        .compose(RxTransformers.schedulerTransformer())
                        .subscribeWith(object : LoadingObserver<Any>() {
                            // On success the UI changes the same way as initView's verified
                            // branch. Clearing the listener stops the dialog from being opened
                            // again.
                            override fun onPreSuccess() {
                                toast("实名认证成功")

                                dialog.dismiss()
                                tv_real_name_tips.text = "已实名"
                                iv_real_name_arrow.gone()
                                ll_real_name.setOnClickListener(null)
                            }
                        })
        )
    }

    /**
     * Shared by applyNicknameStatus, onActivityResult and the nickname click handler. Once set,
     * nothing in this class clears it.
     */
    private var isFlowing = false

    override fun createPresenter(): InfoPresenter {
        return InfoPresenter()
    }

    override fun isBaseLayoutEnabled(): Boolean {
        return true
    }

    companion object Launcher {
        /**
         * entity may be null; the lazy field then stays null and only fetchNicknameCheck sets the
         * nickname state.
         */
        fun start(context: Context, entity: UserInfoCheckEntity?) {
            context.startActivity(Intent(context, MineInfoActivity::class.java)
                    .putExtra("user_info_check", entity as Serializable?)
            )
        }
    }
}

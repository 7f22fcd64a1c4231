/*
 * Lets the user edit their nickname, gender and avatar, and sends only the changed fields to the
 * server. The nickname review state comes from the launching intent or, if none was passed, from a
 * checkUserInfo request, and is applied to the nickname field through applyCheckEntity. Gender and
 * a picked avatar URL are held in fields until submitProfile builds a multipart map of the
 * changes. On success the cached user info is updated, a modify event is posted and the screen
 * closes. Back presses go through hasUnsavedChanges, which compares the same fields against the
 * cached user info.
 */
package com.lorvivik.mwzs.ui.user

import android.content.DialogInterface
import android.content.Context
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.TextView

import com.github.florent37.viewanimator.ViewAnimator
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.isNotEmptyText
import com.lorvivik.mwzs.common.loadAvatar
import com.lorvivik.mwzs.common.loadUrl
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.ModifyUserInfoEntity
import com.lorvivik.mwzs.entity.UserInfoCheckEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog
import com.lorvivik.mwzs.ui.base.dialog.FlexDialog
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.DensityUtils
import com.lorvivik.mwzs.utils.EventBusHelper

import kotlinx.android.synthetic.main.activity_mine_info_edit.*

import okhttp3.MediaType
import okhttp3.RequestBody

class MineInfoEditActivity : BaseActivity() {

    /**
     * Nickname review state; it stays null until it comes from the intent or the server, and while
     * null the nickname is left out of the unsaved-change check.
     */
    private var checkEntity: UserInfoCheckEntity? = null
    /**
     * Non-null only after the picker returns an URL, so its presence alone marks the avatar as
     * changed.
     */
    private var avatarUrl: String? = null
    private var avatarPicker: AvatarPickerPopup? = null

    /**
     * Starts from the cached gender, so a difference from the cache means the user picked a new
     * value in the sex dialog.
     */
    private var gender = UserInfoManager.getInstance().userInfo.gender

    override fun getLayoutId(): Int = R.layout.activity_mine_info_edit
    override fun isBaseLayoutEnabled(): Boolean = true
    override fun getMultiStateView(): SimpleMultiStateView = stateView


    companion object Launcher {
        private const val EXTRA_USER_INFO_CHECK = "key_user_info_check"
        /**
         * A null entity is still put in the extra; initView then reads null and loads the review
         * state from the server.
         */
        fun start(context: Context, entity: UserInfoCheckEntity?) {
            context.startActivity(Intent(context, MineInfoEditActivity::class.java).apply {
                putExtra(EXTRA_USER_INFO_CHECK, entity)
            })
        }
    }

    private fun applyCheckEntity(entity: UserInfoCheckEntity) {
        // Branch order matters: a successful check wins over a pending one, and only the success
        // branch writes the new nickname into the cached user info.
        when {
            entity.nicknameCheckSuccess -> {
                val userInfo = UserInfoManager.getInstance().userInfo
                userInfo.nickname = entity.new_nickname
                UserInfoManager.getInstance().userInfo = userInfo
                et_nickname.setText(entity.new_nickname)
            }
            entity.nicknameChecking -> {
                // While a new nickname is under review, the field is disabled and shows the
                // pending name instead of the current one.
                et_nickname.isEnabled = false
                tv_nickname_check.visibility = View.VISIBLE
                tv_nickname_check.setPadding(0, 0, 0, DensityUtils.dp2px(self, 6f))
                et_nickname.setText(entity.new_nickname)
            }
            else -> {
                et_nickname.setText(entity.nickname)
            }
        }
    }

    private fun initMultiStateView() {
        // The save button stays invisible until this request returns data, so an edit cannot be
        // submitted before the review state is known.
        disposables.add(RetrofitHelper.getInstance().sdkApi.checkUserInfo()
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : DataObserver<UserInfoCheckEntity>() {
                    override fun onData(t: UserInfoCheckEntity) {
                        showContent()
                        tv_right.visibility = View.VISIBLE
                        checkEntity = t
                        applyCheckEntity(t)
                    }

                    // Hides the loading state before the base observer handles the error;
                    // stateView's reload listener calls this method again.
                    override fun onError(e: Throwable) {
                        hideLoading()
                        super.onError(e)
                    }
                }))
    }

    override fun initView() {
        setCenterTitle("个人资料")
        tv_right.visibility = View.INVISIBLE
        tv_right.text = "保存"
        tv_right.setOnClickListener { submitProfile() }


        et_nickname.requestFocus()
        et_nickname.isFocusable = true
        et_nickname.isFocusableInTouchMode = true
        stateView.setOnReLoadListener { initMultiStateView() }
        // A missing extra or one of another type becomes null through the safe cast, which leads
        // to the server request below.
        checkEntity = intent.getSerializableExtra(EXTRA_USER_INFO_CHECK) as? UserInfoCheckEntity
        if (checkEntity != null) {
            tv_right.visibility = View.VISIBLE
            showContent()
            applyCheckEntity(checkEntity!!)
        } else {
            // 没有传入 entity，从服务器加载
            initMultiStateView()
        }
        et_nickname.setSelection(et_nickname.getText().length) //将光标移至文字末尾

        var mobile = UserInfoManager.getInstance().userInfo.mobile
        // Masks the mobile by keeping the first three and the characters from index 7 on, for
        // example 13812345678 becomes 138****5678. A number shorter than seven characters, such as
        // the empty one of an account without a mobile, is shown as it is.
        tv_mobile.text = if (mobile.length < 7) mobile else StringBuilder(mobile.substring(0, 3)).append("****").append(mobile.substring(7, mobile.length))
        iv_avatar.loadAvatar(UserInfoManager.getInstance().userInfo.head_portrait)

        tv_sex.setOnClickListener { showSexDialog() }
        // Codes 1 and 2 map to the two named genders; 3 and any other value show the "secret"
        // label.
        tv_sex.text = when (gender) {
            1 -> "男"
            2 -> "女"
            else -> "保密"
        }

        iv_avatar.setOnClickListener { showAvatarPicker() }
    }


    private fun submitProfile() {
        val editName = et_nickname.text.toString().trim()
        if (editName.isEmpty()) {
            toast(this, "昵称不能为空！")
            return
        } else if(!"[\\u4E00-\\u9FA5a-zA-Z0-9_]*".toRegex().matches(editName)) {
            toast(this, "昵称只能以中英文数字以及下划线组成！")
            return
        }
        val map = HashMap<String, RequestBody>()

        // Each field goes into the map only when it differs from the cached user info, so an
        // unchanged profile yields an empty map and no request.
        if (gender != UserInfoManager.getInstance().userInfo.gender) {
            map["gender"] = paramsToRequestBody(gender.toString())
        }
        if (editName != UserInfoManager.getInstance().userInfo.nickname) {
            map["new_nickname"] = paramsToRequestBody(editName)
        }
        avatarUrl?.let {
            map["avatar_url"] = paramsToRequestBody(it)
        }
        if (map.isEmpty()) {
            toast(this, "没有修改任何信息！")
            return
        }
        disposables.add(RetrofitHelper.getInstance().sdkApi.modifyUserInfo(map)
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : LoadingObserver<ModifyUserInfoEntity>() {
                    override fun onDataReady(t: ModifyUserInfoEntity) {
                        handleModifySuccess(t)
                    }
                })
        )
    }


    private fun handleModifySuccess(entity: ModifyUserInfoEntity) {
        // Only gender and a non-empty returned head_portrait are written to the cache; the
        // nickname is left as it was.
        UserInfoManager.getInstance().userInfo = UserInfoManager.getInstance().userInfo.apply {
            this.gender = this@MineInfoEditActivity.gender
            if (isNotEmptyText(entity.head_portrait)) {
                this.head_portrait = entity.head_portrait
            }
        }
        val userNick = UserInfoManager.getInstance().userInfo.nickname
        val editName = et_nickname.text.toString().trim()
        // A changed nickname with a loaded review state that is not pending gets the "approved
        // after review" message; for example cached "a", field "b", nicknameChecking false. In
        // every other case the plain success message is shown.
        if ((userNick != editName && checkEntity != null && !checkEntity!!.nicknameChecking)) {
            toast(this, "修改成功，审核通过后将直接更新")
        } else {
            toast(this, "修改成功")
        }
        // Posted before finish so that other screens can refresh from the updated cache.
        EventBusHelper.postEvent(Event(Event.MODIFY_USER_INFO_EVENT))
        finish()
    }


    private fun paramsToRequestBody(value: String): RequestBody {
        // Each value becomes a plain-text UTF-8 part of the modifyUserInfo multipart map.
        return RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"), value)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the checkUserInfo and modifyUserInfo subscriptions, so their callbacks cannot
        // touch views after destruction.
        disposables.dispose()
    }

    override fun goBack() {
        // Routes the title-bar back action through onBackPressed, so it also gets the
        // unsaved-changes prompt.
        onBackPressed()
    }

    override fun onBackPressed() {
        if (hasUnsavedChanges()) {
            // The dialog cannot be cancelled; only its OK button closes the screen, and only that
            // confirmation discards the edits.
            CommonDialog.create(this)
                    .withCancelable(false)
                    .withMessage("是否确定退出编辑?")
                    .withOkClickListener(View.OnClickListener { finish() })
                    .show()
        } else {
            super.onBackPressed()
        }
    }

    private fun hasUnsavedChanges(): Boolean {
        return avatarUrl != null || gender != UserInfoManager.getInstance().userInfo.gender ||
                (checkEntity != null && !checkEntity!!.nicknameChecking &&
                        et_nickname.text.toString().trim() != UserInfoManager.getInstance().userInfo.nickname)
    }


    private fun showAvatarPicker() {
        // An existing popup is shown again; only the first call builds the picker.
        if (avatarPicker == null || avatarPicker!!.showPopup() == null) {
            createAvatarPicker()
        }
    }

    private fun createAvatarPicker() {
        // avatarPicker receives the value returned by showPopup at the end of the chain, not the
        // popup object built here.
        avatarPicker = AvatarPickerPopup(this)
                .setListener(object : AvatarPickerPopup.AvatarPickerListener {
                    override fun onAvatarPicked(avatarUrl: String?) {
                        // A null URL is ignored, so avatarUrl keeps any earlier pick.
                        if (avatarUrl != null) {
                            this@MineInfoEditActivity.avatarUrl = avatarUrl
                            iv_avatar.loadUrl(avatarUrl)
                        }
                    }
                })
                .showPopup()
    }


    private fun showSexDialog() {

        // Turns the arrow 180 degrees while the dialog is open; the dismiss listener turns it back
        // from 180 to 0.
        ViewAnimator.animate(iv_sex_arrow)
                .rotation(180f)
                .duration(200)
                .start()
        FlexDialog.FlexDialogBuilder(this)
                .withWidthRatio(1f)
                .withGravity(Gravity.BOTTOM)
                .withLayoutRes(R.layout.dialog_sex_select)
                .withThemeRes(R.style.dialog_in_bottom)
                .withInflateListener(object : FlexDialog.DialogInflateListener { override fun onInflate(dialog: DialogInterface, view: View) {

                    view.findViewById<TextView>(R.id.tv_man).setOnClickListener {
                        dialog.dismiss()
                        // Only the field and label change here; the server gets the new value when
                        // the user saves, and back press treats it as unsaved.
                        gender = 1
                        tv_sex.text = "男"
                    }

                    view.findViewById<TextView>(R.id.tv_woman).setOnClickListener {
                        dialog.dismiss()
                        gender = 2
                        tv_sex.text = "女"
                    }

                    view.findViewById<TextView>(R.id.tv_secret).setOnClickListener {
                        dialog.dismiss()
                        gender = 3
                        tv_sex.text = "保密"
                    }

                    view.findViewById<RTextView>(R.id.tv_cancel)
                            .setOnClickListener { dialog.dismiss() }

                }})
                .show()
                .setOnDismissListener {
                    ViewAnimator.animate(iv_sex_arrow)
                            .rotation(180f, 0f)
                            .duration(200)
                            .start()
                }

    }

}

/*
 * Verifies the logged-in user's phone by SMS code before a new password can be set, reusing the
 * forget-password presenter. Sending a code starts a 60-second countdown that disables the
 * get-code button and shows the seconds left, and the finish callback re-enables it. A successful
 * verification opens the set-password screen with the mobile and the typed code. This screen
 * closes itself when a set-password event arrives on the event bus.
 */
package com.lorvivik.mwzs.ui.user.login.pwd.modify

import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.user.login.pwd.forget.CheckSuccessSetPwdActivity
import com.lorvivik.mwzs.ui.user.login.pwd.forget.ForgetPwdContract
import com.lorvivik.mwzs.ui.user.login.pwd.forget.ForgetPwdPresenterImpl
import com.lorvivik.mwzs.utils.AppUtils
import kotlinx.android.synthetic.main.activity_modify_pwd_by_mobile.*

/**
 * ===============================
 * 修改密码 - 手机验证
 * ===============================
 */
class ModifyPwdByMobileActivity : BaseMVPActivity<ForgetPwdContract.ForgetPwdPresenter>(), ForgetPwdContract.ForgetPwdView {
    override
            /**
             * 是否启用 EventBus
             */
    fun isEventBusEnabled(): Boolean
        = true

    val isAutoHideKeyboard: Boolean
        get() = true

    override fun getLayoutId()= R.layout.activity_modify_pwd_by_mobile

    override fun createPresenter() = ForgetPwdPresenterImpl()

    // Any event for which isSetPwdEvent() is true finishes this screen, and all other events are
    // ignored.
    override fun onEventBus(event: Event<Any>) {
        if (event.isSetPwdEvent()) {
            finish()
        }
    }

    override fun initView() {
        setCenterTitle("手机号验证")

        val userInfo = UserInfoManager.getInstance().userInfo
        // Masks the middle digits, so an 11-digit number such as 13812345678 shows as 138****5678,
        // while an empty mobile shows the bind prompt instead.
        tv_mobile.text = if (userInfo.mobile.isNotEmpty()) userInfo.mobile.substring(0, 3) + "****" + userInfo.mobile.subSequence(7, userInfo.mobile.length) else "去绑定"
        et_code.requestFocus()
        et_code.isFocusable = true
        et_code.isFocusableInTouchMode = true
        tv_verify.setOnClickListener {
            val code = et_code.text.toString().trim()
            // Input that is blank after trimming gets a toast here, and no verify request is sent.
            if (code.isEmpty()) {
                toast(this, "请输入短信验证码")
                return@setOnClickListener
            }

            // Sends the stored full mobile, not the masked text shown in tv_mobile.
            presenter.verifyCode(UserInfoManager.getInstance().userInfo.mobile, code)
        }

        tv_get_code.setOnClickListener {
            presenter.sendCode(UserInfoManager.getInstance().userInfo.mobile)
        }
        tv_to_kf.setOnClickListener {
            // 联系客服
            AppUtils.openQqChat(this, "123456789")
        }
    }


    override
            /**
             * 校验短信验证码 成功后, 用户跳转到设置密码页面
             */
    fun openSetPwdPage() {
        // Reads and trims the code field again at this point, so it passes whatever the field
        // holds when verification succeeds.
        CheckSuccessSetPwdActivity.start(this, UserInfoManager.getInstance().userInfo.mobile, et_code.text.toString().trim(), false)
    }

    override fun onCodeSent() {
        toast(this, "短信验证码已发送到您的手机，请注意查收")
        // The countdown length is 60, and the presenter then drives the three countdown callbacks
        // below.
        presenter.startCountDown(60)
    }

    override fun showCountdownText(millisInFuture: String) {
        tv_get_code.text = millisInFuture + "s"
    }

    override fun onCountdownFinish() {
        tv_get_code.isEnabled = true
        tv_get_code.text = "获取验证码"
    }

    override fun onCountdownStart() {
        tv_get_code.isEnabled = false
    }
}

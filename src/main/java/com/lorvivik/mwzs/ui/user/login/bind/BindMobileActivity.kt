/*
 * Binds a phone number to the account in two steps. The get-code button sends the trimmed number
 * to the presenter; once the view is told the code was sent, it asks for a 60-second countdown
 * that disables and relabels that button until it finishes. The bind button sends the number and
 * the SMS code together, and closeView lets the presenter end the screen. The is_from_login extra,
 * true by default, picks the hint text, its colour and whether the later button is shown.
 */
package com.lorvivik.mwzs.ui.user.login.bind

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.ext.isValidMobile
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import kotlinx.android.synthetic.main.activity_bind_mobile.*

/**
 * [BindMobileActivity]绑定手机号
 */
class BindMobileActivity : BaseMVPActivity<BindMobileContract.BindPresenter>(), BindMobileContract.BindView {

    // Read once on first use and then cached; a missing extra counts as coming from login.
    private val isFromLoginLazy by lazy { intent.getBooleanExtra("is_from_login", true) }

    companion object BindMobileLauncher {

        /**
         * [isFromLogin] 登录时绑定传true，默认true
         */
        fun start(context: Context, isFromLogin: Boolean = true) {
            val intent = Intent(context, BindMobileActivity::class.java)
            intent.putExtra("is_from_login", isFromLogin)
            context.startActivity(intent)
        }

        fun toAct(context: Context, isFromLogin: Boolean = true) = start(context, isFromLogin)

        fun launch(context: Context, isFromLogin: Boolean = true) = start(context, isFromLogin)

        /**
         * Refers to the companion object itself, so launcher.start(...) is the same call as
         * start(...).
         */
        val launcher = BindMobileLauncher
    }

    override fun createPresenter() = BindMobilePresenter()

    fun isSwipeEnabled() = true

    override fun getLayoutId() = R.layout.activity_bind_mobile

    override fun initView() {
        setCenterTitle("绑定手机号")
        // From login it shows a prompt to finish the binding; otherwise it shows the current
        // username from UserInfoManager.
        tv_tips.text = if (isFromLogin()) "为了您的账号安全，请先完善手机号绑定验证" else "当前账号：${UserInfoManager.getInstance().userInfo.username}"
        tv_tips.setTextColor(ContextCompat.getColor(this, if (isFromLogin()) R.color.text_color_option_light else R.color.text_color_main))
        tv_later.visibility = if (isFromLogin()) View.VISIBLE else View.GONE
        tv_later.setOnClickListener {
            finish()
        }
        et_mobile.requestFocus()
        et_mobile.isFocusable = true
        et_mobile.isFocusableInTouchMode = true
        tv_get_code.setOnClickListener {
            submitMobile()
        }
        tv_bind.setOnClickListener {
            submitCode()
        }
    }

    private fun submitMobile() {
        val mobile = et_mobile.text.toString().trim()
        // An invalid number stops here and nothing is sent.
        if (mobile.isValidMobile()) {
            mPresenter.sendCode(mobile)
        }
    }

    private fun submitCode() {
        val mobile = et_mobile.text.toString().trim()
        if (mobile.isValidMobile()) {
            val code = et_code.text.toString().trim()
            // The number is checked first, then an empty code gets a toast; only a valid number
            // with a non-empty code reaches bindMobile.
            if (code.isEmpty()) {
                toast(this, "请输入短信验证码")
                return
            }
            mPresenter.bindMobile(mobile, code)
        }
    }

    override fun closeView() {
        finish()
    }

    override fun onCodeSent() {
        showMessage("验证码已发送到您的手机，请注意查收")
        // The countdown starts only after the presenter reports the code as sent.
        mPresenter.startCountDown(60)
    }

    override fun onCountdownStart() {
        tv_get_code.isEnabled = false
    }

    override fun showCountdownText(millisInFuture: String) {
        // Shows the presenter's value with an "s" suffix, so "42" becomes "42s".
        tv_get_code.text = "${millisInFuture}s"
    }

    // Re-enables the button and restores its original label so a new code can be requested.
    override fun onCountdownFinish() {
        tv_get_code.isEnabled = true
        tv_get_code.text = "获取验证码"
    }

    private fun isFromLogin(): Boolean {
        return isFromLoginLazy
    }

}

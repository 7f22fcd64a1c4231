/*
 * Runs the mobile-number registration screen: it prefills the number from the "mobile" extra, asks
 * the presenter to send an SMS code, and registers with number and code. After a code is sent, the
 * presenter's countdown calls onCountdownStart, showCountdownText and onCountdownFinish to lock,
 * label and then unlock the get-code button. Registration needs a legal number, a non-empty code
 * and the agreement box ticked, checked in that order. On success it posts a login event, opens
 * SetPwdActivity and finishes. Each exit goes through the overridden finish, which returns the
 * trimmed number to the caller with RESULT_OK.
 */
package com.lorvivik.mwzs.ui.user.login.register

import android.app.Activity
import android.content.Intent
import android.text.method.LinkMovementMethod
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ext.checkMobileLegal
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.user.login.SetPwdActivity
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.ui.mine.setting.WebViewActivity
import com.lorvivik.mwzs.ui.user.login.mobile.LoginByMobileActivity
import kotlinx.android.synthetic.main.activity_mobile_register.*

/**
 * @Desc 用户注册
 */
class MobileRegisterActivity : BaseMVPActivity<RegisterContract.RegisterPresenter>(), RegisterContract.RegisterView {

    // Whether the user agreed to the registration agreement and privacy policy
    private var agreed = false

    private var countdownStarted = false

    fun setTitle() = ""

    override fun getLayoutId() = R.layout.activity_mobile_register

    override fun initView() {
        et_mobile.setText(intent.getStringExtra("mobile"))
        // Places the cursor after any prefilled digits so typing continues the number.
        et_mobile.setSelection(et_mobile.length())
        et_mobile.requestFocus()
        et_mobile.isFocusable = true
        et_mobile.isFocusableInTouchMode = true

        iv_back.setOnClickListener { finish() }
        tv_user_agreement.setOnClickListener {
            WebViewActivity.open(self, "", "", showMore = false)
        }
        tv_policy.setOnClickListener {
            WebViewActivity.open(self, "", "", showMore = false)
        }

        // LinkMovementMethod lets link spans inside the agreement text respond to taps, while a
        // tap on the text itself also toggles agreement.
        tv_agreement.movementMethod = LinkMovementMethod()
        tv_agreement.setOnClickListener {
            // Both this handler and the icon's handler flip the same flag and redraw the same
            // icon, so they stay in step.
            agreed = !agreed
            iv_agreement.setImageResource(if (agreed) R.drawable.ic_cb_checked else R.drawable.ic_cb_nor)
        }
        iv_agreement.setOnClickListener {
            agreed = !agreed
            iv_agreement.setImageResource(if (agreed) R.drawable.ic_cb_checked else R.drawable.ic_cb_nor)
        }

        tv_register.setOnClickListener {
            submitRegistration()
        }

        tv_get_code.setOnClickListener {
            submitMobile()
        }

        tv_to_login.setOnClickListener {
            // Carries the typed number over to the login screen; the following finish also hands
            // it back as this screen's result.
            LoginByMobileActivity.start(self, et_mobile.text.toString().trim())
            finish()
        }
    }

    override fun createPresenter(): RegisterPresenterImpl {
        return RegisterPresenterImpl()
    }

    override fun finish() {
        val intent = Intent()
        // Runs for back, switch-to-login and successful registration alike, so the caller gets
        // RESULT_OK with the current number even when nothing was registered.
        intent.putExtra("mobile", et_mobile.text.toString().trim { it <= ' ' })
        setResult(Activity.RESULT_OK, intent)
        super.finish()
    }

    override fun onRegisterSuccess() {
        toast(this, "注册成功")
        EventBusHelper.postEvent(Event<Any>(Event.LOGIN_SUCCESS_EVENT))
        SetPwdActivity.start(this, true)

        finish()
    }

    override fun onSendCodeSuccess() {
        toast(this, "短信验证码已发送到您的手机，请注意查收")
        // The presenter then drives the countdown callbacks below, starting from 60.
        presenter.startCountDown(60)
    }

    override fun showCountdownText(millisInFuture: String) {
        // Appends "s" to the value the presenter supplies, so "59" is shown as "59s".
        tv_get_code.text = "${millisInFuture}s"
    }

    override fun onCountdownStart() {
        // Keeps the button disabled while the countdown runs, so a second code cannot be
        // requested.
        tv_get_code.isEnabled = false
    }

    override fun onCountdownFinish() {
        tv_get_code.isEnabled = true
        tv_get_code.text = "获取验证码"
    }

    private fun submitMobile() {
        val mobile = et_mobile.text.toString().trim { it <= ' ' }
        // An illegal number stops here without calling the presenter.
        if (!mobile.checkMobileLegal()) {
            return
        }
        presenter.sendCode(mobile)
    }

    private fun submitRegistration() {
        val mobile = et_mobile.text.toString().trim { it <= ' ' }
        if (!mobile.checkMobileLegal()) {
            return
        }

        val code = et_code.text.toString().trim { it <= ' ' }
        if (code.isEmpty()) {
            toast(this, "请输入验证码!")
            return
        }
        // Checked last, so a missing code is reported before missing agreement.
        if (!agreed) {
            toast(this, "请先同意用户注册协议和隐私政策！")
            return
        }

        presenter.register(mobile, code)
    }

    override fun onUserExists() {
        countdownStarted = true
    }


    companion object {
        const val REQUEST_CODE = 100

        /**
         * The caller receives the result in onActivityResult under REQUEST_CODE; a null mobile is
         * passed through as given.
         * @param context Activity
         * @param mobile 手机号码
         */
        fun start(context: Activity, mobile: String?) {
            val intent = Intent(context, MobileRegisterActivity::class.java)
                .apply {
                    putExtra("mobile", mobile)
                }
            // The result is delivered to the caller's onActivityResult under REQUEST_CODE (100).
            context.startActivityForResult(intent, REQUEST_CODE)
        }

    }
}

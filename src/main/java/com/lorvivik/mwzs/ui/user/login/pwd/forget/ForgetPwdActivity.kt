/*
 * Runs the phone-verification step of password recovery. The user types a mobile number and an SMS
 * code, and the two buttons hand them to the presenter through sendCode and verifyCode. The
 * presenter answers through onCodeSent, which starts a 60-second countdown, and openSetPwdPage,
 * which opens the next screen. A set-password event on the event bus closes this screen.
 */
package com.lorvivik.mwzs.ui.user.login.pwd.forget

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ext.isValidMobile
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.utils.AppUtils
import kotlinx.android.synthetic.main.activity_forget_pwd_verify.*

class ForgetPwdActivity : BaseMVPActivity<ForgetPwdContract.ForgetPwdPresenter>(),
    ForgetPwdContract.ForgetPwdView {

    override fun isBaseLayoutEnabled(): Boolean = true

    override fun isEventBusEnabled(): Boolean = true

    // Any event that passes isSetPwdEvent finishes this activity, so the verify page does not stay
    // under the later screens.
    override fun onEventBus(event: Event<Any>) {
        if (event.isSetPwdEvent()) {
            finish()
        }
    }

    override fun createPresenter(): ForgetPwdPresenterImpl {
        return ForgetPwdPresenterImpl()
    }

    override fun initView2() {
        setCenterTitle("手机号验证")
        et_mobile.requestFocus()
        et_mobile.addTextChangedListener(EmptyTextWatcher())
        et_mobile.onFocusChangeListener = MobileFocusListener
        et_code.onFocusChangeListener = CodeFocusListener
        tv_get_code.setOnClickListener {
            sendCode()
        }
        tv_verify.setOnClickListener {
            submitVerify()
        }
        tv_to_kf.setOnClickListener {
            AppUtils.openQqChat(this, "123456789")
        }
    }

    private fun submitVerify() {
        val mobile = et_mobile.text.toString().trim()
        // An invalid number returns here without a toast from this method, so the presenter is
        // never called.
        if (!mobile.isValidMobile()) {
            return
        }
        val code = et_code.text.toString().trim()
        if (code.isEmpty()) {
            toast("请输入短信验证码")
            return
        }
        // Only a valid mobile and a non-empty trimmed code reach the presenter.
        presenter.verifyCode(mobile, code)
    }

    override fun getLayoutId() = R.layout.activity_forget_pwd_verify

    private fun sendCode() {
        val mobile = et_mobile.text.toString().trim()
        if (!mobile.isValidMobile()) {
            return
        }
        presenter.sendCode(mobile)
    }

    override fun openSetPwdPage() {
        // The fields are read again when the callback arrives, so any edit made while the request
        // was pending is what the next screen receives.
        val mobile = et_mobile.text.toString().trim()
        val code = et_code.text.toString().trim()
        CheckSuccessSetPwdActivity.start(this, mobile, code)
    }

    override fun onCodeSent() {
        toast("短信验证码已发送到您的手机，请注意查收")
        // The countdown starts only after the code is confirmed as sent, not when the button is
        // tapped.
        presenter.startCountDown(60)
    }

    private object MobileFocusListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {

        }
    }

    private object CodeFocusListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View?, hasFocus: Boolean) {
        }
    }

    private class EmptyTextWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable) {

        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }
    }

    override fun showCountdownText(millisInFuture: String) {
        // The presenter's string gets "s" added, so "42" shows as "42s".
        tv_get_code.text = millisInFuture + "s"
    }

    override fun onCountdownFinish() {
        // The button stays disabled from onCountdownStart until this runs, so a new code can be
        // requested only after the countdown ends.
        tv_get_code.isEnabled = true
        tv_get_code.text = "获取验证码"
    }

    override fun onCountdownStart() {
        tv_get_code.isEnabled = false
    }
}

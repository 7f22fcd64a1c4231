/*
 * Defines the registration contract between screen and presenter, and both sides also extend the
 * countdown contract. The presenter registers with a mobile and SMS code and sends codes, and the
 * view gets callbacks for a sent code, a finished registration and a user who is already
 * registered.
 */
package com.lorvivik.mwzs.ui.user.login.register

import com.lorvivik.mwzs.ui.base.mvp.countdown.CountDownContract

/**
 * ===============================
 * 注册
 * ===============================
 */
interface RegisterContract {
    interface RegisterPresenter : CountDownContract.CountDownPresenter {
        /**
         * 注册
         */
        fun register(mobile: String, code: String)

        /**
         * 获取验证码
         */
        fun sendCode(mobile: String)
    }

    interface RegisterView : CountDownContract.CountDownView {
        /**
         * 获取验证码成功
         */
        fun onSendCodeSuccess()

        /**
         * 注册成功
         */
        fun onRegisterSuccess()

        /**
         * 用户已注册
         */
        fun onUserExists()
    }
}

/*
 * Pairs the presenter and view of the verification screen, and both extend the countdown contract,
 * so one presenter also drives the resend timer.
 */
package com.lorvivik.mwzs.ui.user.login.pwd.forget

import com.lorvivik.mwzs.ui.base.mvp.countdown.CountDownContract

interface ForgetPwdContract {

    interface ForgetPwdPresenter : CountDownContract.CountDownPresenter {
        fun sendCode(mobile: String)
        fun verifyCode(mobile: String, code: String)
    }

    interface ForgetPwdView : CountDownContract.CountDownView {
        fun onCodeSent()
        fun openSetPwdPage()
    }
}

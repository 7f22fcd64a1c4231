/*
 * Pairs the bind-phone screen with its presenter; both extend the countdown contract, so the
 * presenter can drive the timer on the get-code button.
 */
package com.lorvivik.mwzs.ui.user.login.bind

import com.lorvivik.mwzs.ui.base.mvp.countdown.CountDownContract

/**
 * 绑定手机号的 View 与 Presenter 接口
 */
interface BindMobileContract {

    interface BindView : CountDownContract.CountDownView {

        fun closeView()

        fun onCodeSent()

    }

    interface BindPresenter : CountDownContract.CountDownPresenter {

        fun sendCode(mobile: String)

        fun bindMobile(mobile: String, code: String)

    }

}

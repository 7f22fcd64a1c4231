/*
 * Pairs the username login screen with its presenter. The presenter answers through
 * onLoginSuccess, onLoginError or showTagMergeDialog, and the view resolves that dialog with
 * mergeTags or syncTags.
 */
package com.lorvivik.mwzs.ui.user.login.username

import com.lorvivik.mwzs.ui.base.mvp.MvpContract

interface LoginContract {

    interface LoginView : MvpContract.MvpView {
        /**
         * 登录成功
         */
        fun onLoginSuccess()
        /**
         * 显示标签合并提示框
         */
        fun showTagMergeDialog()
        /**
         * 登录出现错误
         */
        fun onLoginError()
    }

    interface LoginPresenter : MvpContract.MvpPresenter {
        /**
         * 标签合并
         */
        fun mergeTags(tag: String)
        /**
         * 登录
         */
        fun login(phone: String, pwd: String)
        /**
         * 同步用户标签
         */
        fun syncTags()
    }
}

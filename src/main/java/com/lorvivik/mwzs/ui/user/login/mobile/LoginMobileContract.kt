package com.lorvivik.mwzs.ui.user.login.mobile

import com.lorvivik.mwzs.ui.base.mvp.countdown.CountDownContract

interface LoginMobileContract {
    /**
     * Extends the countdown presenter so the view can start the resend timer after a code is sent.
     */
    interface Presenter : CountDownContract.CountDownPresenter {
        fun requestCode(mobile: String)

        fun login(mobile: String, code: String)

        /**
         * tags is a comma-joined list of tag ids, or "0" when none are kept locally.
         */
        fun mergeTags(tags: String)

        fun skipMerge()
    }

    interface View2 : CountDownContract.CountDownView {

        fun showTagDialog()
        fun onCodeSent()
        fun onBindSuccess()
        fun onLoginSuccess()

        /**
         * The server asks for an invite code before this number can log in.
         */
        fun onToInviteCode(mobile: String, code: String)
    }
}

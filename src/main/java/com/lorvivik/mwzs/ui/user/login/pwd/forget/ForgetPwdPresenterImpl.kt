/*
 * Sends and checks password-reset SMS codes through the user API, tagging both calls "pwd_reset",
 * and reports the results back to the view.
 */
package com.lorvivik.mwzs.ui.user.login.pwd.forget

import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.base.mvp.countdown.CountDownPresenterImpl

class ForgetPwdPresenterImpl : CountDownPresenterImpl<ForgetPwdContract.ForgetPwdView>(),
    ForgetPwdContract.ForgetPwdPresenter {

    override fun sendCode(mobile: String) {
        request<Any> {
            // sendCode reacts in onSuccess and verifyCode in onNext, and with view?. a detached
            // view gets no callback.
            onSuccess {
                view?.onCodeSent()
            }
            execute {
                RetrofitHelper.getUserApi().sdkApi.sendCode(mobile, "pwd_reset")
            }
        }
    }

    override fun verifyCode(mobile: String, code: String) {
        request<Any> {
            onNext {
                view?.openSetPwdPage()
            }
            execute {
                RetrofitHelper.getUserApi().sdkApi.verifyCode(mobile, code, "pwd_reset")
            }
        }
    }

}

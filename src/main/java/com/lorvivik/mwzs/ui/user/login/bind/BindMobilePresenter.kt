/*
 * Drives the mobile-binding screen: sendCode asks the user service for an SMS code of type
 * "mobile_bind", and bindMobile submits the number and code. Both calls go through the inherited
 * request helper and report back to the BindView.
 */
package com.lorvivik.mwzs.ui.user.login.bind

import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.base.mvp.countdown.CountDownPresenterImpl

class BindMobilePresenter : CountDownPresenterImpl<BindMobileContract.BindView>(), BindMobileContract.BindPresenter {

    override fun sendCode(mobile: String) {
        request<Any> {
            onSuccess {
                // A response that carries data has its msg shown instead of signalling onCodeSent.
                if (it?.data != null) {
                    view?.showMessage(it.msg)
                } else {
                    view?.onCodeSent()
                }
            }
            execute { RetrofitHelper.getInstance().userService.sendSmsCode(mobile, "mobile_bind") }
        }
    }

    override fun bindMobile(mobile: String, code: String) {
        request<Any> {
            onSuccess {
                // Writes the new number into the cached user, then assigns that object back
                // through the manager before the view closes.
                val userInfo = UserInfoManager.getInstance().userInfo
                userInfo.mobile = mobile
                UserInfoManager.getInstance().userInfo = userInfo
                view?.closeView()
                view?.showMessage("绑定成功")
            }
            execute { RetrofitHelper.getInstance().userService.bindMobile(mobile, code, 1) }
        }
    }
}

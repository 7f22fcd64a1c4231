/*
 * Carries out registration on top of the countdown presenter, building each call with the base
 * request block and its success and error handlers. Registration logs in the returned member with
 * the response's access token, records a registration analytics event and then tells the view.
 * Sending a code reports success to the view, and an API error with code "501" becomes the
 * already-registered callback.
 */
package com.lorvivik.mwzs.ui.user.login.register

import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.entity.MemberEntity
import com.lorvivik.mwzs.entity.UserInfo
import com.lorvivik.mwzs.network.exception.ApiException
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.base.mvp.countdown.CountDownPresenterImpl

/**
 * ===============================
 * 注册
 * ===============================
 */
class RegisterPresenterImpl : CountDownPresenterImpl<RegisterContract.RegisterView>(), RegisterContract.RegisterPresenter {
    /**
     * 注册
     */
    override fun register(mobile: String, code: String) {
        request<MemberEntity<UserInfo>> {
            onNext {
                val userInfo = it.member!!
                // The token comes next to the member in the response, so it is copied onto the
                // member before login stores it.
                userInfo.access_token = it.access_token

                UserInfoManager.getInstance().login(userInfo)

                UMengHelper.onEvent(SLApp.instance, "app_registered")

                view?.onRegisterSuccess()
            }
            execute { RetrofitHelper.instance.sdkApi.register(mobile, code) }
        }
    }

    /**
     * 获取验证码
     */
    override fun sendCode(mobile: String) {
        request<Any> {
            onSuccess {
                view?.onSendCodeSuccess()
            }
            execute {
                RetrofitHelper.instance.sdkApi.sendSmsCode(mobile, "register")
            }
            onError {
                // Only an ApiException whose code is "501" reaches the view, and any other error
                // gets no view callback here.
                if (it is ApiException && it.code == "501")
                    view?.onUserExists()
            }
        }
    }
}

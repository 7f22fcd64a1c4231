/*
 * Shared onError for the app's RxJava observers: API errors flagged unauthorized or
 * session-invalid log the user out and open the username login screen, other API errors toast
 * their own message, and any other throwable toasts a fixed generic message. Subclasses supply
 * onNext and onComplete.
 */
package com.lorvivik.mwzs.network.base

import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.ActivityManager2
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.network.exception.ApiException
import com.lorvivik.mwzs.ui.user.login.username.LoginByUsernameActivity
import com.lorvivik.mwzs.utils.Logger2
import io.reactivex.observers.DisposableObserver

/**
 * @description onError相同的错误处理 公共操作
 */
abstract class BaseObserver<T> : DisposableObserver<T>() {

    override fun onError(e: Throwable) {

        if (e is ApiException) {
            Logger2.info("BaseObserver", "code" + e.code)
            // Codes 401, 1003 and 1004 take this branch; any other code, including the empty
            // default, only gets a toast.
            if (e.isUnauthorized || e.isSessionInvalid) {

                toast(SLApp.context.applicationContext, e.msg)

                UserInfoManager.getInstance().logout()

                LoginByUsernameActivity.start(ActivityManager2.getInstance().top())

            } else {
                toast(SLApp.context.applicationContext, e.msg)
            }
        } else {
            toast(SLApp.context.applicationContext, "数据获取失败，请稍候再试~")
        }
    }
}

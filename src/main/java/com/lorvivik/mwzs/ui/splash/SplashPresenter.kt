/*
 * Fetches the init config through the shared Retrofit API service. It forwards app_ad_type and
 * exclude_ad_type to the view, or reports the failure to it.
 */
package com.lorvivik.mwzs.ui.splash

import com.lorvivik.mwzs.entity.InitConfigEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter

/**
 * Description: 闪屏页Presenter
 */
class SplashPresenter : BasePresenter<SplashContract.View2>(), SplashContract.Presenter {

    override fun loadInitConfig() {
        subscribe2(RetrofitHelper.getInstance().getApiService().getInitConfig(), object : DataObserver<InitConfigEntity>() {
            override fun onData(t: InitConfigEntity) {
                handleResponse(t)
            }

            override fun onError(e: Throwable) {
                // view is null-checked, so when no view is attached the result is simply dropped.
                view?.onConfigLoadFailed()
            }
        })
    }

    /**
     * Declared as a DataObserver extension, so it can only be called with an observer as receiver,
     * as in onData.
     */
    private fun DataObserver<InitConfigEntity>.handleResponse(t: InitConfigEntity) {
        view?.onAdConfigLoaded(t.app_ad_type, t.exclude_ad_type)
    }
}

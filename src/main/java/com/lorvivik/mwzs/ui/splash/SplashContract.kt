/*
 * Defines the splash screen MVP pair. The presenter's loadInitConfig answers through the view's
 * onAdConfigLoaded, with the ad type and the excluded types, or through onConfigLoadFailed.
 */
package com.lorvivik.mwzs.ui.splash

import com.lorvivik.mwzs.ui.base.mvp.MvpContract

/**
 * Description:    闪屏页和启动页契约
 */
interface SplashContract {
    interface View2 : MvpContract.MvpView {
        /**
         * 初始化配置加载完成
         */
        fun onAdConfigLoaded(adType: Int, excludeAdTypeList: List<Int>)

        /**
         * 加载配置失败
         */
        fun onConfigLoadFailed()
    }

    interface Presenter : MvpContract.MvpPresenter {
        /**
         * 加载初始化配置
         */
        fun loadInitConfig()
    }
}

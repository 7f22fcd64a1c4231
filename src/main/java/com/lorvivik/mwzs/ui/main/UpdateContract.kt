/*
 * Pairs the update-check presenter, which fetches release info, with a view that receives it
 * through showUpdate only after the presenter's filters pass.
 */
package com.lorvivik.mwzs.ui.main

import com.lorvivik.mwzs.entity.AppLatestInfo
import com.lorvivik.mwzs.ui.base.mvp.MvpContract

/**
 * 检查更新合约模块
 */
interface UpdateContract {

    /**
     * 更新视图
     */
    interface View2 : MvpContract.MvpView {

        fun showUpdate(appLatestInfo: AppLatestInfo)
    }

    /**
     * 检查更新Presenter
     */
    interface Presenter : MvpContract.MvpPresenter {

        fun checkUpdate()
    }
}

/*
 * Fetches the latest release info when the presenter starts and passes it to the attached view
 * only when a prompt is warranted. The request is registered through addDisposable and passes
 * through the shared error-handling and scheduler transformers before reaching the observer.
 * onData then applies two filters in order: a hard-coded version threshold, then the force and
 * ignore rules in needsUpdate.
 */
package com.lorvivik.mwzs.ui.main

import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.isSameDay
import com.lorvivik.mwzs.entity.AppLatestInfo
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter

/**
 * 检查更新
 */
class UpdateCheckPresenter : BasePresenter<UpdateContract.View2>(), UpdateContract.Presenter {

    override fun checkUpdate() {
        addDisposable(RetrofitHelper.instance.create().getApkLatestInfo()
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : DataObserver<AppLatestInfo>(false) {
                    // Example: vc 105 with isForce false and an ignore time from an earlier day
                    // reaches showUpdate, while vc 104 never does. view is nullable, so if the
                    // view has detached the result is dropped.
                    override fun onData(t: AppLatestInfo) {
                        // 仅当服务端版本号大于当前版本号(104)时提示
                        if (104 < t.vc && needsUpdate(t)) {
                            view?.showUpdate(t)
                        }
                    }
                }))
    }

    private fun needsUpdate(info: AppLatestInfo): Boolean {
        if (info.isForce) {
            return true
        }
        val lastIgnoreVersionTime = SLApp.appCache.lastIgnoreVersionTime
        // A forced update always prompts. Otherwise the prompt is suppressed only when a stored
        // ignore timestamp exists and isSameDay reports it as today. An empty stored value means
        // nothing was ignored, so the prompt shows.
        return !(lastIgnoreVersionTime.isNotEmpty() && isSameDay(lastIgnoreVersionTime.toLong()))
    }

    override fun onStart() {
        checkUpdate()
    }
}

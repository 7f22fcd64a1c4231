/*
 * Loads the main rank tab list for a RankContract view and reports content, error or loading state
 * back to it.
 */
package com.lorvivik.mwzs.ui.rank

import com.lorvivik.mwzs.entity.MainRankTabEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter

class RankPresenterImpl : BasePresenter<RankContract.RankView>(), RankContract.RankPresenter {

    override fun loadRankTabs() {
        // Nothing is requested when checkNetwork returns false.
        if (checkNetwork()) {
            // Errors pass through errorHandler, and threads are set by schedulerTransformer before
            // DataObserver gets the list; the subscription is registered through addDisposable.
            val disposable = RetrofitHelper.instance.getUserApi().getMainRankTabs()
                    .compose(RxTransformers.errorHandler())
                    .compose(RxTransformers.schedulerTransformer())
                    .subscribeWith(object : DataObserver<List<MainRankTabEntity>>() {

                        override fun onData(data: List<MainRankTabEntity>) {
                            // A null view drops the result.
                            view?.run {
                                // An empty list is shown as an error, while a non-empty list
                                // switches to content before the tabs are handed over.
                                if (data.isNotEmpty()) {
                                    showContent3()
                                    showRankTabs(data)
                                } else {
                                    showError()
                                }
                            }
                        }

                        override fun onError(throwable: Throwable) {
                            // Runs the base error handling, then only hides loading.
                            super.onError(throwable)
                            view?.hideLoading()
                        }

                    })
            addDisposable(disposable)
        }
    }
}

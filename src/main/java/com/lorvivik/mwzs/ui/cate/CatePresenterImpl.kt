/*
 * Loads the main category data from the user API when the presenter starts and hands it to the
 * attached CateView. The request's disposable goes to the presenter through addDisposable.
 */
package com.lorvivik.mwzs.ui.cate

import com.lorvivik.mwzs.entity.MainCateEntity
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter
import com.lorvivik.mwzs.ui.cate.CateContract.CatePresenter
import com.lorvivik.mwzs.ui.cate.CateContract.CateView

class CatePresenterImpl : BasePresenter<CateView>(), CatePresenter {


    override fun onStart() {
        loadCates()
    }

    override fun loadCates() {
        // When checkNetwork() returns false, no request is sent and the view gets no callback from
        // this method.
        if (!checkNetwork()) return

        RetrofitHelper.instance.userApi.getMainCate()
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : DataObserver<MainCateEntity>() {
                    override fun onData(data: MainCateEntity) {

                        view?.run {
                            showContent3()
                            showCates(data)
                        }
                    }

                    override fun onError(e: Throwable) {
                        // The base onError runs first and the loading indicator is then hidden.
                        // showContent3 is not called on failure.
                        super.onError(e)
                        view?.run {
                            hideLoading()

                        }
                    }
                }).apply { addDisposable(this) }


    }
}

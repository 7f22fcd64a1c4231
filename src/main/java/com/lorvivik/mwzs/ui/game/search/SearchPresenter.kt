/*
 * Drives the game search screen. search and loadHotWords each call the user API through the shared
 * scheduler and error transformers, pass the result to the attached view, and register the
 * subscription with the base presenter. submitFeedback instead routes the keyword through
 * KeywordSearchAction and request.
 */
package com.lorvivik.mwzs.ui.game.search

import com.lorvivik.mwzs.entity.HotSearchEntity
import com.lorvivik.mwzs.entity.SearchResultEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter

class SearchPresenter : BasePresenter<SearchContract.View2>(), SearchContract.Presenter {

    override fun search(keyword: String) {
        // Always asks for page 1, because this method takes no paging argument.
        val disposable = RetrofitHelper.instance.userApi
            .searchGame(1, keyword)
            .compose(RxTransformers.schedulerTransformer())
            .compose(RxTransformers.errorHandler())
            .subscribeWith(object : DataObserver<SearchResultEntity>() {
                override fun onData(entity: SearchResultEntity) {
                    // The view is nullable, so results that arrive after it detaches are dropped.
                    view?.showSearchResult(entity.list)
                }

                override fun onError(e: Throwable) {

                }

            })
        // Registering the disposable hands ownership of the subscription to the base presenter.
        addDisposable(disposable)
    }

    override fun submitFeedback(keyword: String) {
        request(KeywordSearchAction(keyword))
    }

    override fun loadHotWords() {
        val disposable = RetrofitHelper.instance.userApi
            .searchInit
            .compose(RxTransformers.schedulerTransformer())
            .compose(RxTransformers.errorHandler())
            .subscribeWith(object : DataObserver<HotSearchEntity>() {
                override fun onData(entity: HotSearchEntity) {
                    view?.showHotSearch(entity)
                }

                override fun onError(e: Throwable) {

                }

            })
        addDisposable(disposable)
    }
}

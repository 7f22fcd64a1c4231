/*
 * Drives the home screen through two independent requests. refresh turns a fetched game list into
 * the set of its game_id values for the view. loadData fetches the home entity and shows it.
 * hasLoaded carries state from one loadData call to the next, so a failure shows the error state
 * only until a load has succeeded once. Each subscription is passed to addDisposable.
 */
package com.lorvivik.mwzs.ui.home

import com.lorvivik.mwzs.entity.MainHomeEntity
import com.lorvivik.mwzs.entity.YYGameEntity
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.base.ListObserver
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter

/**
 * Description: 首页 Presenter
 */
class HomePresenter : BasePresenter<HomeContract.HomeView>(), HomeContract.HomePresenter {

    /**
     * Set only after a successful home load while a view is attached, and never reset.
     */
    private var hasLoaded = false

    /**
     * A getter, so view is re-read on every access rather than captured once; the ?. calls below
     * do nothing while it is null.
     */
    private val mView get() = view

    override fun refresh() {
        val disposable = RetrofitHelper.instance
            .getUserApi()
            .yyGameList()
            .compose(RxTransformers.errorHandler())
            .compose(RxTransformers.schedulerTransformer())
            .subscribeWith(object : ListObserver<YYGameEntity>() {
                override fun onList(t: List<YYGameEntity>) {
                    // A set drops repeated ids, so entries with ids a, b, a give {a, b}.
                    mView?.showCollectedIds(HashSet<String>().apply {
                        t.forEach {
                            this.add(it.game_id)
                        }
                    })
                }

                // Errors are ignored here
                override fun onError(e: Throwable) {
                }
            })
        addDisposable(disposable)
    }

    override fun loadData() {
        // Without network no request is made, and only showLoading5 runs.
        if (!checkNetwork()) {
            mView?.showLoading5()
            return
        }
        val disposable = RetrofitHelper.instance
            .getUserApi()
            .mainHome()
            .compose(RxTransformers.schedulerTransformer())
            .compose(RxTransformers.errorHandler())
            .subscribeWith(object : DataObserver<MainHomeEntity>() {
                override fun onData(o: MainHomeEntity) {
                    onMainHome(o as MainHomeEntity)
                }

                // apply runs only when the view is non-null, so with no view hasLoaded is not set
                // either.
                fun onMainHome(t: MainHomeEntity) = mView?.apply {
                    hasLoaded = true
                    showHome(t)
                    showLoading5()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // hasLoaded stays true after any earlier success, so a failed reload keeps the
                    // home content visible instead of showing the retry state.
                    if (!hasLoaded) {
                        mView?.showError()
                    }
                    // Runs whether or not the error state was shown.
                    mView?.showLoading5()
                }
            })
        addDisposable(disposable)
    }
}

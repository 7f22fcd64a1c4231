/*
 * Subscribes to a page Observable supplied by the fragment, applies the shared scheduler and error
 * transformers, and turns the result into calls on the ListView2. It keeps its own one-based page
 * counter: requestFirstPage resets it to 1, and each non-empty page increments it and pushes the
 * new value to the view through setPageIndex. Each callback reaches the view through getView()
 * with a safe call, so nothing is shown when that returns null.
 */
package com.lorvivik.mwzs.ui.base.mvp.list.sdk

import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.exception.ApiException
import com.lorvivik.mwzs.network.base.ListObserver
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter
import com.lorvivik.mwzs.ui.base.mvp.list.ListContract
import io.reactivex.Observable

class SdkListPresenter<Entity> : BasePresenter<ListContract.ListView2<Entity>>(), ListContract.ListPresenter<Entity> {
    /**
     * Returns the same counter as getPage.
     */
    override fun getPageSize(): Int {
        return page
    }

    fun setPage(page:Int){
        this.page = page
    }

    fun getPage():Int{
        return page
    }

    /**
     * The next page to request: 1 before any load, 2 after a non-empty first page, and 3 after one
     * more non-empty page.
     */
    private var page = 1

    override fun requestFirstPage(observable: Observable<DataResp<ListPagerEntity<Entity>>>) {
        // With no network no request is made, and the spinner is stopped so pull-to-refresh does
        // not keep spinning; the shown rows stay as they were.
        if (!checkNetwork()) {
            getView()?.hideRefreshing()
            return
        }
        // Reset before subscribing, so a refresh after several load-mores counts from 1 again; for
        // example, a counter at 4 becomes 1, then 2 on success.
        page = 1
        val disposable = observable.compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : ListObserver<Entity>() {
                    override fun onList(list: List<Entity>) {
                        getView()?.apply {
                            hideRefreshing()
                            // Called even for an empty list, so it clears rows left from an
                            // earlier load.
                            showFirstPage(list)
                            if (list.isEmpty()) {
                                // An empty first page shows the empty state unless header views
                                // exist, in which case the content stays shown so the headers
                                // stay visible.
                                if (isCustomLayout()) {
                                    showEmpty()
                                } else if (getHeaderCount() > 0) {
                                    showContent3()
                                } else {
                                    showEmpty()
                                }
                            } else {
                                showContent3()
                                // After a non-empty page 1 the counter becomes 2, and the fragment
                                // stores that for its next onLoadMore.
                                page++
                                setPageIndex(page)
                                onLoadMoreComplete()
                            }
                        }
                    }

                    // The total, the unread count and the has-more flag are only forwarded;
                    // onStateChanged, onErrorCode and onLoadingChanged are empty in
                    // BaseSdkListFragment.
                    override fun onTotal(total: Int) {
                        getView()?.onStateChanged(total)
                    }

                    override fun onNoReadTotal(num: Int) {
                        getView()?.onErrorCode(num)
                    }

                    override fun onHasMore(hasMore: Boolean) {
                        getView()?.onLoadingChanged(hasMore)
                        // A false flag stops load-more even when the page had rows.
                        if (!hasMore) getView()?.onLoadMoreEnd()
                    }

                    override fun onError(e: Throwable) {
                        // The base ListObserver handling runs first, and only then is the view
                        // state chosen.
                        super.onError(e)
                        getView()?.apply {
                            // An unauthorized error shows the no-login state; other errors
                            // only stop the spinner when rows already exist, or show the error
                            // state when the list is empty.
                            if (e is ApiException && e.isUnauthorized) {
                                showNoLogin()
                            } else {
                                if (getDataCount() > 0) {
                                    hideRefreshing()
                                } else {
                                    hideRefreshing()
                                    showError()
                                }
                            }
                        }

                    }
                })
        addDisposable(disposable)
    }

    /**
     * Has no network check and never resets the counter; the counter moves forward only on a
     * non-empty page.
     */
    override fun requestMorePage(observable: Observable<DataResp<ListPagerEntity<Entity>>>) {
        val disposable = observable.compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : ListObserver<Entity>() {
                    override fun onList(list: List<Entity>) {
                        getView()?.apply {
                            if (list.isEmpty()) {
                                // An empty page ends load-more without advancing the counter.
                                onLoadMoreEnd()
                            } else {
                                page++
                                setPageIndex(page)
                                showMoreData(list)
                                onLoadMoreComplete()
                            }
                        }
                    }

                    override fun onHasMore(hasMore: Boolean) {
                        if (!hasMore) getView()?.onLoadMoreEnd()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // The counter is left unchanged on failure, so a retried load-more
                        // requests the same page again.
                        getView()?.onLoadMoreFail()
                    }
                })
        addDisposable(disposable)
    }
}

/*
 * Drives a paged list for a ListView2. requestFirstPage reloads from page 1, and requestMorePage
 * appends the next page. Each one subscribes a ListObserver to the given Observable after the
 * scheduler and error transformers. currentPage is the shared counter: every non-empty page bumps
 * it and pushes it to the view through setPageIndex, and the view builds its next load-more
 * request from that index. A refresh disposes the pending load-more subscription first.
 */
package com.lorvivik.mwzs.ui.base.mvp.list

import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.exception.ApiException
import com.lorvivik.mwzs.network.base.ListObserver
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * @Description:    加载分页列表数据
 */
class ListPresenter<Entity> : BasePresenter<ListContract.ListView2<Entity>>(), ListContract.ListPresenter<Entity> {

  /**
   * Next page to request. It is reset to 1 on refresh and rises once per non-empty page, so a
   * non-empty first page makes it 2 and a non-empty second page makes it 3.
   */
  var currentPage: Int = 1

  /**
   * Latest load-more subscription, kept so a refresh can cancel it.
   */
  private var moreSubscriber: Disposable? = null

  override fun getPageSize(): Int {
    return currentPage
  }

  /**
   * 加载第一页，下拉刷新
   */
  override fun requestFirstPage(observable: Observable<DataResp<ListPagerEntity<Entity>>>) {
    // Without network the request is skipped and only the pull-to-refresh spinner is stopped.
    if (!checkNetwork()) {
      view?.hideRefreshing()
      return
    }
    // Disposing the in-flight load-more stops an older page from being appended after the list is
    // replaced by the fresh first page.
    moreSubscriber?.dispose()
    currentPage = 1
    val subscriber = observable.compose(RxTransformers.schedulerTransformer())
        .compose(RxTransformers.errorHandler())
        .subscribeWith(object : ListObserver<Entity>() {
          override fun onUpdateDate(updateTime: Long) {
            view?.onCountdownTick(updateTime)
          }

          override fun onTotal(total: Int) {
            view?.onStateChanged(total)
          }

          override fun onNoReadTotal(code: Int) {
            view?.onErrorCode(code)
          }

          override fun onHasMore(hasMore: Boolean) {
            view?.onLoadingChanged(hasMore)
            if (!hasMore) {
              view?.onLoadMoreEnd()
            }
          }

          override fun onList(list: List<Entity>) {
            view?.also {
              it.hideRefreshing()
              it.showFirstPage(list)
              // An empty first page shows the empty layout when the view uses a custom layout or
              // has no headers; with headers present the content stays shown so they stay visible.
              if (list.isEmpty()) {
                if (it.isCustomLayout()) {
                  it.showEmpty()
                } else if (it.getHeaderCount() <= 0) {
                  it.showEmpty()
                } else {
                  it.showContent3()
                }
              } else {
                // A non-empty page shows the content, as the empty-with-headers case does.
                it.showContent3()
                // The prefix increment hands the view the page after this one, so it gets 2 after
                // a first page.
                it.setPageIndex(++currentPage)
                it.onLoadMoreComplete()
              }
            }
          }

          override fun onError(e: Throwable) {
            // ListObserver's own error handling runs before the view is updated.
            super.onError(e)
            view?.also {
              // Unauthorized errors show the no-login state; otherwise already-listed data only
              // stops the refresh spinner, and an empty list shows the error state.
              if (e is ApiException && e.isUnauthorized) {
                it.showNoLogin()
              } else if (it.getDataCount() > 0) {
                it.hideRefreshing()
              } else {
                it.hideRefreshing()
                it.showError()
              }
            }
          }
        })
    addDisposable(subscriber)
  }

  /**
   * 加载更多，分页
   */
  override fun requestMorePage(observable: Observable<DataResp<ListPagerEntity<Entity>>>) {
    val subscriber = observable.compose(RxTransformers.schedulerTransformer())
        .compose(RxTransformers.errorHandler())
        .subscribeWith(object : ListObserver<Entity>() {
          override fun onList(list: List<Entity>) {
            view?.also {
              // An empty page ends load-more without touching currentPage, so the index stays at
              // the page after the last one that had data.
              if (list.isEmpty()) {
                it.onLoadMoreEnd()
              } else {
                it.setPageIndex(++currentPage)
                it.showMoreData(list)
                it.onLoadMoreComplete()
              }
            }
          }

          override fun onHasMore(hasMore: Boolean) {
            if (!hasMore) {
              view?.also {
                it.onLoadMoreEnd()
              }
            }
          }

          // A failed page leaves currentPage unchanged, so a retry asks for the same page again.
          override fun onError(e: Throwable) {
            super.onError(e)
            view?.also {
              it.onLoadMoreFail()
            }
          }
        })
    // Stored only so that the next requestFirstPage can dispose it.
    moreSubscriber = subscriber
    addDisposable(subscriber)
  }
}

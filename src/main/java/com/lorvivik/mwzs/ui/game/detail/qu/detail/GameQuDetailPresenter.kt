/*
 * Presents one question, fixed by id, with its paged comment list. onStart and retry fetch the
 * question detail. getCmtList restarts the comments from page 1, and loadMoreCmtList appends the
 * next page. Both share page, which advances only after a non-empty page arrives. Follow and
 * delete update the view in onPreSuccess. Every subscription is passed to addDisposable through
 * the addTo extension.
 */
package com.lorvivik.mwzs.ui.game.detail.qu.detail

import com.lorvivik.mwzs.entity.GameQuCmtEntity
import com.lorvivik.mwzs.entity.GameQuEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.base.ListObserver
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter
import io.reactivex.disposables.Disposable

class GameQuDetailPresenter(
        val id: String
) : BasePresenter<GameQuDetailContract.View>(), GameQuDetailContract.Presenter {

    /**
     * Next comment page to request: e.g. getCmtList fetches 1, gets rows, sets it to 2, and
     * loadMoreCmtList then asks for 2.
     */
    private var page: Int = 1

    /**
     * Lets each subscribeWith chain end in .addTo(), handing its Disposable to addDisposable.
     */
    private fun Disposable.addTo() = addDisposable(this)

    override fun onStart() {
        super.onStart()
        // The detail is fetched on every onStart, not just the first.
        getQuDetail()
    }

    override fun retry() = getQuDetail()

    override fun getQuDetail() {
        RetrofitHelper.instance.userApi.getGameQuDetail(id)
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : DataObserver<GameQuEntity>() {

                    override fun onData(t: GameQuEntity) {
                        view?.showQuDetail(t)
                        view?.showContent3()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // The error state is left showing until retry calls getQuDetail again.
                        view?.showError()
                    }
                }).addTo()
    }

    /**
     * The parameter id shadows the class property id, so the list request uses the argument passed
     * in, not the question id.
     */
    override fun getCmtList(id: String, sort: String) {
        page = 1
        RetrofitHelper.instance.userApi.getGameQuCmtList(id, page, sort)
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : ListObserver<GameQuCmtEntity>() {

                    override fun onList(list: List<GameQuCmtEntity>) {
                        view?.getCmtAdapter()?.run {
                            // setNewData replaces all rows; an empty first page shows the empty
                            // state and leaves page at 1.
                            setNewData(list)
                            if (list.isNotEmpty()) {
                                view?.hideCmtEmpty()
                                loadMoreComplete()
                                page++
                            } else
                                view?.showCmtEmpty()
                            // Runs in both branches, but only when the view and its adapter are
                            // non-null.
                            view?.stopRefresh()
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view?.stopRefresh()
                    }

                    override fun onTotal(code: Int) {
                        // A non-zero total is shown as the comment count.
                        if (code != 0)
                            view?.showCmtNum(code)
                    }

                    override fun onHasMore(isEnd: Boolean) {
                        // loadMoreEnd runs only when the flag is false; true leaves the state that
                        // onList set.
                        if (!isEnd)
                            view?.getCmtAdapter()?.loadMoreEnd()
                    }
                }).addTo()
    }

    /**
     * Uses the current page without resetting it. Calling this before getCmtList requests page
     * 1.
     */
    override fun loadMoreCmtList(id: String, sort: String) {
        // page is not reset here, so it continues from the last successful call.
        RetrofitHelper.instance.userApi.getGameQuCmtList(id, page, sort)
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : ListObserver<GameQuCmtEntity>() {

                    override fun onList(list: List<GameQuCmtEntity>) {
                        view?.getCmtAdapter()?.run {
                            if (list.isNotEmpty()) {
                                // Rows are appended; an empty page ends loading and leaves page
                                // unchanged.
                                addData(list)
                                loadMoreComplete()
                                page++
                            } else
                                loadMoreEnd()
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // A failed page also ends loading, so the list offers no further
                        // load-more.
                        view?.getCmtAdapter()?.loadMoreEnd()
                    }

                    override fun onHasMore(isEnd: Boolean) {
                        if (!isEnd)
                            view?.getCmtAdapter()?.loadMoreEnd()
                    }
                }).addTo()
    }

    override fun follow(isLiked: Boolean) {
        // "2" is sent when the question is already followed, "1" otherwise.
        RetrofitHelper.instance.userApi.likeGameQu(id, if (isLiked) "2" else "1")
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : DataObserver<Any>() {

                    // The view is updated as soon as the request starts, before any reply arrives.
                    // onError calls onFollowFailed so the view can revert.
                    override fun onPreSuccess() {
                        view?.onFollowSuccess()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view?.onFollowFailed()
                    }
                }).addTo()
    }

    /**
     * position is captured and handed back unchanged; this chain applies errorHandler before the
     * scheduler transformer, the reverse of the others.
     */
    override fun deleteCmt(position: Int, cmtId: String) {
        RetrofitHelper.instance.userApi.deleteGameQuCmt(cmtId)
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : LoadingObserver<Any>() {

                    override fun onPreSuccess() {
                        // There is no onError override, so a failed delete makes no view call from
                        // this presenter.
                        view?.onDeleteCmtSuccess(position)
                    }
                }).addTo()
    }
}

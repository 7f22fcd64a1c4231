package com.lorvivik.mwzs.ui.game.detail.qu.detail

import com.lorvivik.mwzs.entity.GameQuCmtEntity
import com.lorvivik.mwzs.entity.GameQuEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.base.ListObserver
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter

/**
 * id identifies the question. Comment paging keeps its state in page.
 */
class GameQuDetailPresenter(
        val id: String
) : BasePresenter<GameQuDetailContract.View>(), GameQuDetailContract.Presenter {

    /**
     * Next page to request. It starts at 1 and goes up by one only after a non-empty page. For
     * example, after the first load returns rows it is 2, so load-more asks for page 2.
     */
    private var page: Int = 1

    override fun onStart() {
        super.onStart()
        loadGameQu()
    }

    override fun loadGameQu() {
        RetrofitHelper.instance.userApi.getGameQuDetail(id)
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : DataObserver<GameQuEntity>() {

                    override fun onData(t: GameQuEntity) {
                        view?.showGameQu(t)
                        view?.showEmpty()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view?.hideLoading()
                    }
                }).addTo()
    }

    override fun loadComments(id: String, sort: String) {
        // Reset before the request, so a refresh or a sort change always fetches the first page
        // again.
        page = 1
        RetrofitHelper.instance.userApi.getGameQuCmtList(id, page, sort)
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : ListObserver<GameQuCmtEntity>() {

                    override fun onList(list: MutableList<GameQuCmtEntity>) {
                        view?.commentAdapter?.run {
                            // The adapter data is replaced even for an empty result, so rows from
                            // an earlier sort are cleared.
                            setNewData(list)
                            if (list.isNotEmpty()) {
                                view?.showComments()
                                loadMoreComplete()
                                page++
                            } else
                                view?.showNoComments()
                            view?.hideRefreshing()
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view?.hideRefreshing()
                    }

                    override fun onTotal(code: Int) {
                        // A non-zero code is passed to the view as is.
                        if (code != 0)
                            view?.showErrorCode(code)
                    }

                    override fun onHasMore(isEnd: Boolean) {
                        if (!isEnd)
                            view?.commentAdapter?.loadMoreEnd()
                    }
                }).addTo()
    }

    /**
     * Uses the current page without resetting it. Calling this before loadComments requests page
     * 1.
     */
    override fun loadMoreComments(id: String, sort: String) {
        RetrofitHelper.instance.userApi.getGameQuCmtList(id, page, sort)
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : ListObserver<GameQuCmtEntity>() {

                    override fun onList(list: MutableList<GameQuCmtEntity>) {
                        view?.commentAdapter?.run {
                            if (list.isNotEmpty()) {
                                addData(list)
                                loadMoreComplete()
                                // Advanced only when rows arrive, so an empty page is requested
                                // again on the next load-more.
                                page++
                            } else
                                loadMoreEnd()
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Load-more is ended on error, so the footer does not keep loading
                        // forever.
                        view?.commentAdapter?.loadMoreEnd()
                    }

                    override fun onHasMore(isEnd: Boolean) {
                        if (!isEnd)
                            view?.commentAdapter?.loadMoreEnd()
                    }
                }).addTo()
    }

    override fun likeGameQu(isLiked: Boolean) {
        // "2" is sent when the question is already liked, "1" otherwise.
        RetrofitHelper.instance.userApi.likeGameQu(id, if (isLiked) "2" else "1")
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : DataObserver<Any>() {

                    // The view is updated as soon as the request starts, before any reply arrives.
                    // onError calls onLikeFailed so the view can revert.
                    override fun onRequestStart() {
                        view?.onLikeSuccess()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view?.onLikeFailed()
                    }
                }).addTo()
    }

    override fun deleteComment(position: Int, cmtId: String) {
        RetrofitHelper.instance.userApi.deleteGameQuCmt(cmtId)
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : LoadingObserver<Any>() {

                    // The row is removed only in onPreSuccess, so a failed delete leaves the list
                    // unchanged.
                    override fun onPreSuccess() {
                        view?.onCommentDeleted(position)
                    }
                }).addTo()
    }
}

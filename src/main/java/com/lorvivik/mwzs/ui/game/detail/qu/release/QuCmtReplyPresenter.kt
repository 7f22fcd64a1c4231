package com.lorvivik.mwzs.ui.game.detail.qu.release

import com.lorvivik.mwzs.entity.CmtReplyEntity
import com.lorvivik.mwzs.entity.GameQuCmtEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.exception.ApiException
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.base.ListObserver
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter
import com.lorvivik.mwzs.ui.game.detail.qu.cmt.reply.CmtReplyContract

class QuCmtReplyPresenter(private val cmtId: String) : BasePresenter<CmtReplyContract.ReplyView>(), CmtReplyContract.ReplyPresenter {


    private var page = 1
    private var firstLoad = true
    override fun loadCmtReplies(pageSize: Int) {
        val disposable = RetrofitHelper.instance.userApi.getCommentReplyList(cmtId, page, pageSize).a(RxTransformers.schedulerTransformer()).a(RxTransformers.errorHandler()).f(object : ListObserver<CmtReplyEntity>() {
            override fun onHasMore(hasMore: Boolean) {
                if (!hasMore) {
                    view?.adapter?.loadMoreEnd()
                }
            }

            override fun onList(list: List<CmtReplyEntity>) {
                view?.let {
                    if (list.isNotEmpty()) {
                        it.adapter.addData(list)
                        it.adapter.loadMoreComplete()
                        // The page advances only after a non-empty page, so the next load-more
                        // asks for the page after the last one that returned data.
                        page++
                    } else {
                        it.adapter.loadMoreEnd()
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Ending load-more on error stops the adapter's loading footer; no further pages
                // are requested automatically.
                view?.adapter?.loadMoreEnd()
            }
        })
        addDisposable(disposable)
    }

    override fun loadInitial() {
        loadMoreReplies()
        // Comment detail is requested first, then the first reply page; the pageSize of 0 is
        // passed through to the reply list request unchanged.
        deleteReply(0)
    }

    override fun deleteReply(pageSize: Int) {
        // Resetting to page 1 makes this a fresh load, so the results replace the adapter data
        // through setNewData instead of being appended.
        page = 1
        val disposable = RetrofitHelper.instance.userApi.getCommentReplyList(cmtId, page, pageSize).a(RxTransformers.schedulerTransformer()).a(RxTransformers.errorHandler()).f(object : ListObserver<CmtReplyEntity>() {
            override fun onHasMore(hasMore: Boolean) {
                if (!hasMore) {
                    view?.adapter?.loadMoreEnd()
                }
            }

            override fun onTotal(total: Int) {
                // A total of zero leaves the view's current count untouched.
                if (total != 0) {
                    view?.showLikeResult(total)
                }
            }

            override fun onList(list: List<CmtReplyEntity>) {
                view?.let {
                    if (list.isNotEmpty()) {
                        it.adapter.setNewData(list)
                        it.adapter.loadMoreComplete()
                        it.showReplyList()

                        page++
                    } else {
                        it.showErrorState()
                    }
                    // This runs for both empty and non-empty results, so the view always hears
                    // that loading finished after a successful response.
                    it.onRepliesLoaded()
                    // only on the first successful load
                    if (firstLoad) {
                        view?.showEmptyState()
                        firstLoad = false
                    }
                }

            }

            override fun onError(e: Throwable) {
                super.onError(e)
                // Errors also report loading as finished, so the refresh state does not stay
                // stuck.
                view?.onRepliesLoaded()

            }
        })
        addDisposable(disposable)
    }

    override fun loadMoreReplies() {
        // Without a network connection no request is made and the view gets no callback.
        if (!checkNetwork()) return
        val disposable = RetrofitHelper.instance.userApi.getCommentDetail(cmtId).a(RxTransformers.schedulerTransformer()).a(RxTransformers.errorHandler()).f(object : DataObserver<GameQuCmtEntity>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                // API errors with a code other than "200" get their own error view
                if (e is ApiException && e.code != "200") {
                    view?.showCmtError()
                } else {
                    view?.hideLoading()
                }
            }

            override fun onData(data: GameQuCmtEntity) {
                view?.showGameQu(data)
                view?.showEmpty()

            }
        })
        addDisposable(disposable)
    }

    override fun refreshReplies() {
        // The view is notified from onPreSuccess, so it is only called once the request has
        // succeeded.
        val disposable = RetrofitHelper.instance.userApi.deleteComment(cmtId).a(RxTransformers.errorHandler()).a(RxTransformers.schedulerTransformer()).f(object : LoadingObserver<Any>() {
            override fun onPreSuccess() {
                view?.onReplyFailed()

            }
        })
        addDisposable(disposable)
    }

    override fun likeReply(position: Int, replyId: String, like: Boolean) {
        // The view is notified in onRequestStart, before the server answers. The second argument
        // is "1" when like is false and "2" when it is true; this call passes "3" as the third
        // argument, while submitReply passes "2".
        val disposable = RetrofitHelper.instance.userApi.praiseMoment(replyId, if (!like) "1" else "2", "3").a(RxTransformers.errorHandler()).a(RxTransformers.schedulerTransformer()).f(object : DataObserver<Any>() {
            override fun onRequestStart() {
                view?.onReplyDeleted(position)
            }
        })
        addDisposable(disposable)
    }

    override fun submitReply(cmtId: String, like: Boolean) {
        val disposable = RetrofitHelper.instance.userApi.praiseMoment(cmtId, if (!like) "1" else "2", "2").a(RxTransformers.errorHandler()).a(RxTransformers.schedulerTransformer()).f(object : DataObserver<Any>() {
            override fun onRequestStart() {
                view?.onCancelled()
            }
        })
        addDisposable(disposable)
    }

    override fun loadReplyPage(position: Int, replyId: String) {
        val disposable = RetrofitHelper.instance.userApi.deleteReply(replyId).a(RxTransformers.errorHandler()).a(RxTransformers.schedulerTransformer()).f(object : LoadingObserver<Any>() {
            override fun onPreSuccess() {
                view?.onLikeChanged(position)

            }
        })
        addDisposable(disposable)
    }

    override fun addCmtReply(content: String, reply: CmtReplyEntity?, anonymous: Boolean) {
        // With no reply target, "0" is sent as the reply id, so the reply goes to the comment
        // itself.
        val replyId = reply?.reply_id ?: "0"
        // The anonymous flag is sent as "1" or "0". The view is updated when the request starts,
        // before the server confirms it.
        val disposable = RetrofitHelper.instance.userApi.createReply(cmtId, content, replyId, if (anonymous) "1" else "0").a(RxTransformers.schedulerTransformer()).a(RxTransformers.errorHandler()).f(object : DataObserver<Any>() {
            override fun onRequestStart() {
                view?.onReplyAdded(content, reply)
            }
        })
        addDisposable(disposable)
    }

}

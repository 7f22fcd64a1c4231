/*
 * Acts as the presenter for one comment's detail screen. It loads the comment and pages of its
 * replies from the user API, and sends like, delete and reply actions. Each request is wrapped in
 * the scheduler and error-handling transformers and registered with addDisposable. Its observers
 * call the view only when one is attached. The page and firstLoad fields are shared by the two
 * list loaders. loadReplies resets paging and replaces the list, and loadCmtReplies appends the
 * following page, so loadReplies should run first for the pages to line up.
 */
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

/**
 * cmtId is fixed for the presenter's lifetime and keys the reply list, detail, comment delete and
 * new-reply requests.
 */
class QuCmtReplyPresenter(private val cmtId: String) : BasePresenter<CmtReplyContract.ReplyView>(), CmtReplyContract.Presenter {


    /**
     * page is the next page to request. It starts at 1, loadReplies resets it to 1, and either
     * loader raises it only after a non-empty page. For example, a non-empty first page makes it
     * 2, so the next loadCmtReplies asks for page 2.
     */
    private var page = 1
    /**
     * firstLoad stays true until loadReplies first delivers a list while a view is attached, so
     * scrollToReplies runs at most once per presenter.
     */
    private var firstLoad = true
    /**
     * Appends the page at the current value of page. The adapter's load-more is ended when hasMore
     * is false, when the list is empty, or when the request fails.
     */
    override fun loadCmtReplies(pageSize: Int) {
        val disposable = RetrofitHelper.instance.userApi.getCommentReplyList(cmtId, page, pageSize).compose(RxTransformers.schedulerTransformer()).compose(RxTransformers.errorHandler()).subscribeWith(object : ListObserver<CmtReplyEntity>() {
            override fun onHasMore(hasMore: Boolean) {
                if (!hasMore) {
                    view?.getAdapter()?.loadMoreEnd()
                }
            }

            override fun onList(list: List<CmtReplyEntity>) {
                view?.let {
                    if (list.isNotEmpty()) {
                        it.getAdapter().addData(list)
                        it.getAdapter().loadMoreComplete()
                        // page is not advanced on an empty or failed page, so the next call asks
                        // for the same page again.
                        page++
                    } else {
                        it.getAdapter().loadMoreEnd()
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.getAdapter()?.loadMoreEnd()
            }
        })
        addDisposable(disposable)
    }

    override fun refreshReplies() {
        loadCmtDetail()
        // Comment detail is requested first, then the first reply page; the sort type 0 (latest) is
        // passed through to the reply list request unchanged.
        loadReplies(0)
    }

    override fun loadReplies(pageSize: Int) {
        // Paging restarts here, so this request always asks for page 1, whatever earlier calls
        // left in page.
        page = 1
        val disposable = RetrofitHelper.instance.userApi.getCommentReplyList(cmtId, page, pageSize).compose(RxTransformers.schedulerTransformer()).compose(RxTransformers.errorHandler()).subscribeWith(object : ListObserver<CmtReplyEntity>() {
            override fun onHasMore(hasMore: Boolean) {
                if (!hasMore) {
                    view?.getAdapter()?.loadMoreEnd()
                }
            }

            override fun onTotal(total: Int) {
                // A total of zero leaves any count the view already shows unchanged.
                if (total != 0) {
                    view?.showReplyCount(total)
                }
            }

            override fun onList(list: List<CmtReplyEntity>) {
                view?.let {
                    if (list.isNotEmpty()) {
                        // setNewData replaces the adapter's contents, whereas loadCmtReplies calls
                        // addData and appends.
                        it.getAdapter().setNewData(list)
                        it.getAdapter().loadMoreComplete()
                        it.hideNoReplies()

                        page++
                    } else {
                        it.showNoReplies()
                    }
                    // onRepliesLoaded is called for empty and non-empty lists, and again in
                    // onError, so the view hears that loading finished on every outcome.
                    it.onRepliesLoaded()
                    // only on the first successful load
                    if (firstLoad) {
                        view?.scrollToReplies()
                        // The flag is cleared inside view?.let, so it stays true if no view was
                        // attached when the list arrived.
                        firstLoad = false
                    }
                }

            }

            override fun onError(e: Throwable) {
                super.onError(e)
                view?.onRepliesLoaded()

            }
        })
        addDisposable(disposable)
    }

    private fun loadCmtDetail() {
        // With no network the method returns without a request or any view callback. None of the
        // other requests in this class make this check.
        if (!checkNetwork()) return
        val disposable = RetrofitHelper.instance.userApi.getCommentDetail(cmtId).compose(RxTransformers.schedulerTransformer()).compose(RxTransformers.errorHandler()).subscribeWith(object : DataObserver<GameQuCmtEntity>() {
            override fun onError(e: Throwable) {
                super.onError(e)
                // API errors with a code other than "200" get their own error view
                if (e is ApiException && e.code != "200") {
                    view?.showCmtMissing()
                } else {
                    view?.showError()
                }
            }

            override fun onData(data: GameQuCmtEntity) {
                view?.showGameQu(data)
                // Content is switched in only after showGameQu has received the comment data.
                view?.showContent3()

            }
        })
        addDisposable(disposable)
    }

    override fun deleteCmt() {
        val disposable = RetrofitHelper.instance.userApi.deleteComment(cmtId).compose(RxTransformers.errorHandler()).compose(RxTransformers.schedulerTransformer()).subscribeWith(object : LoadingObserver<Any>() {
            override fun onPreSuccess() {
                // The view learns of the deletion only in onPreSuccess. A failed call leaves it
                // unaware.
                view?.onCmtDeleted()

            }
        })
        addDisposable(disposable)
    }

    override fun likeReply(position: Int, replyId: String, like: Boolean) {
        // The view is notified in onPreSuccess, once the server has taken it. The second argument
        // is "1" when like is false and "2" when it is true; this call passes "3" as the third
        // argument, while likeCmt passes "2".
        val disposable = RetrofitHelper.instance.userApi.praiseMoment(replyId, if (!like) "1" else "2", "3").compose(RxTransformers.errorHandler()).compose(RxTransformers.schedulerTransformer()).subscribeWith(object : DataObserver<Any>() {
            override fun onPreSuccess() {
                view?.onLikeChanged(position)
            }
        })
        addDisposable(disposable)
    }

    /**
     * This cmtId parameter shadows the class field, so the like is sent for the id passed in and
     * not for the presenter's comment.
     */
    override fun likeCmt(cmtId: String, like: Boolean) {
        val disposable = RetrofitHelper.instance.userApi.praiseMoment(cmtId, if (!like) "1" else "2", "2").compose(RxTransformers.errorHandler()).compose(RxTransformers.schedulerTransformer()).subscribeWith(object : DataObserver<Any>() {
            override fun onPreSuccess() {
                view?.onCmtLikeChanged()
            }
        })
        addDisposable(disposable)
    }

    override fun deleteReply(position: Int, replyId: String) {
        val disposable = RetrofitHelper.instance.userApi.deleteReply(replyId).compose(RxTransformers.errorHandler()).compose(RxTransformers.schedulerTransformer()).subscribeWith(object : LoadingObserver<Any>() {
            override fun onPreSuccess() {
                // position is passed on unchanged and not checked here, so the view must map it to
                // the adapter row.
                view?.onReplyDeleted(position)

            }
        })
        addDisposable(disposable)
    }

    override fun submitReply(content: String, reply: CmtReplyEntity?, anonymous: Boolean) {
        // A top-level reply, where reply or its reply_id is null, sends "0" as the reply id.
        val replyId = reply?.reply_id ?: "0"
        // The anonymous flag is sent as "1" or "0". The view is updated once the server has
        // accepted the reply.
        val disposable = RetrofitHelper.instance.userApi.createReply(cmtId, content, replyId, if (anonymous) "1" else "0").compose(RxTransformers.schedulerTransformer()).compose(RxTransformers.errorHandler()).subscribeWith(object : DataObserver<Any>() {
            override fun onPreSuccess() {
                // onReplyAdded receives the original reply object, which may be null for a
                // top-level reply.
                view?.onReplyAdded(content, reply)
            }
        })
        addDisposable(disposable)
    }

}

package com.lorvivik.mwzs.ui.game.detail.qu.cmt.reply

import com.lorvivik.mwzs.entity.CmtReplyEntity
import com.lorvivik.mwzs.entity.GameQuCmtEntity
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.MvpContract

/**
 * 评论回复契约类
 */
interface CmtReplyContract {

    /**
     * The paged reply list is driven through the adapter from ReplyView.getAdapter.
     */
    interface ReplyPresenter : MvpContract.MvpPresenter {

        /**
         * 重新加载回复列表数据
         */
        fun refreshReplies()

        /**
         * 加载更多回复数据
         */
        fun loadMoreReplies()

        /**
         * 加载评论回复列表
         */
        fun loadCmtReplies(pageNum: Int)

        /**
         * 加载指定页回复数据
         */
        fun loadReplyPage(pageNum: Int, path: String)

        /**
         * 添加回复
         */
        fun submitReply(path: String, isCmt: Boolean)

        /**
         * repliedReply is null for a reply to the comment itself. Otherwise it is the reply being
         * answered.
         */
        fun addCmtReply(reply: String, repliedReply: CmtReplyEntity? = null, isCmt: Boolean)

        /**
         * position is the row index in the adapter returned by getAdapter. onReplyDeleted reports
         * the same index back.
         */
        fun deleteReply(position: Int)

        /**
         * isCmt chooses whether the id refers to the top-level comment or to a reply.
         */
        fun likeReply(position: Int, id: String, isCmt: Boolean)
    }

    interface ReplyView : MvpContract.MvpView {

        fun onRepliesLoaded()

        fun onReplyFailed()

        fun onReplyDeleted(position: Int)

        fun showReplyLoading()

        fun hideReplyLoading()

        fun showEmptyState()

        fun showErrorState()

        /**
         * path is echoed back from the request so the view can tell which list the new reply
         * belongs to.
         */
        fun onReplyAdded(path: String, reply: CmtReplyEntity)

        fun showGameQu(bean: GameQuCmtEntity)

        fun onLikeChanged(position: Int)

        fun showLikeResult(type: Int)

        fun onCancelled()

        fun getAdapter(): BaseSingleItemAdapter<CmtReplyEntity>
    }
}

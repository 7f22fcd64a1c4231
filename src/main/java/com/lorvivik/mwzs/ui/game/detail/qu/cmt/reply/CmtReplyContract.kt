/*
 * Declares the two sides of a screen for one comment and its replies. The presenter loads the
 * comment and pages of replies, likes or deletes the comment and its replies, and submits new
 * replies. The view is told the outcome through the callbacks, and it exposes the adapter that
 * holds the reply rows.
 */
package com.lorvivik.mwzs.ui.game.detail.qu.cmt.reply

import com.lorvivik.mwzs.entity.CmtReplyEntity
import com.lorvivik.mwzs.entity.GameQuCmtEntity
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.MvpContract

/**
 * 评论回复契约类
 */
interface CmtReplyContract {

    interface Presenter : MvpContract.MvpPresenter {

        /**
         * 加载评论详情和第一页回复
         */
        fun refreshReplies()

        /**
         * 重新加载回复列表数据（第一页）
         */
        fun loadReplies(sortType: Int)

        /**
         * 加载更多回复数据
         */
        fun loadCmtReplies(sortType: Int)

        /**
         * 点赞/取消点赞评论
         */
        fun likeCmt(cmtId: String, isLike: Boolean)

        /**
         * 删除评论
         */
        fun deleteCmt()

        /**
         * position and replyId travel together, and the view's onReplyDeleted and onLikeChanged
         * take a position of the same kind.
         */
        fun deleteReply(position: Int, replyId: String)

        /**
         * 点赞/取消点赞回复
         */
        fun likeReply(position: Int, replyId: String, isLike: Boolean)

        /**
         * repliedReply defaults to null, but isCmt has no default, so a caller that skips
         * repliedReply must pass isCmt by name.
         */
        fun submitReply(reply: String, repliedReply: CmtReplyEntity? = null, isCmt: Boolean)
    }

    interface ReplyView : MvpContract.MvpView {

        fun onRepliesLoaded()

        /**
         * 评论已删除
         */
        fun onCmtDeleted()

        fun onReplyDeleted(position: Int)

        fun scrollToReplies()

        /**
         * Pairs with hideNoReplies to toggle the empty state for the reply list.
         */
        fun showNoReplies()

        fun hideNoReplies()

        fun showReplyCount(count: Int)

        /**
         * 评论不存在或已删除
         */
        fun showCmtMissing()

        /**
         * The content is echoed back from the request so the view can build the new reply.
         */
        fun onReplyAdded(content: String, replyTo: CmtReplyEntity?)

        fun showGameQu(cmtEntity: GameQuCmtEntity)

        fun onLikeChanged(position: Int)

        /**
         * 评论点赞状态已改变
         */
        fun onCmtLikeChanged()

        /**
         * The list adapter typed to CmtReplyEntity, the same type passed as replyTo in
         * onReplyAdded.
         */
        fun getAdapter(): BaseSingleItemAdapter<CmtReplyEntity>
    }
}

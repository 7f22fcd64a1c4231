/*
 * Uses the same layout and view ids as QuLoadMoreView, so both footers look alike; the adapter
 * toggles the three views as loading proceeds, fails or ends.
 */
package com.lorvivik.mwzs.ui.game.detail.qu.cmt.reply

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.lorvivik.mwzs.R

/**
 * 回答的评论列表加载更多布局：加载中、加载失败（点击重试）、没有更多
 */
class CustomLoadMoreView : LoadMoreView() {

    override fun getLayoutId(): Int = R.layout.view_qu_load_more

    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}

/*
 * Supplies the layout and view ids the list adapter's load-more footer switches between while
 * loading, after a failure and at the end.
 */
package com.lorvivik.mwzs.ui.base.mvp.list

import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.lorvivik.mwzs.R

/**
 * 列表加载更多布局：加载中、加载失败（点击重试）、没有更多
 */
class SdkLoadMoreView : LoadMoreView() {

    override fun getLayoutId(): Int = R.layout.brvah_quick_view_load_more

    override fun getLoadingViewId(): Int = R.id.load_more_loading_view

    override fun getLoadFailViewId(): Int = R.id.load_more_load_fail_view

    override fun getLoadEndViewId(): Int = R.id.load_more_load_end_view
}

/*
 * A paged list of the games that open servers today, built on BaseListFragment. The list comes
 * from the game service's today-new-game request. Rows use GameVerAdapter, and tapping one opens
 * the game's detail screen. The adapter is cast to DownloadAdapter so it can be registered against
 * the activity in initView2 and unregistered in onDestroyView.
 */
package com.lorvivik.mwzs.ui.today

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.base.mvp.list.BaseListFragment
import com.lorvivik.mwzs.ui.download.game.DownloadAdapter
import com.lorvivik.mwzs.ui.game.adapter.GameVerAdapter
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import io.reactivex.Observable

/**
 * 今日开服: the games that start today
 */
class TodayStartingFragment : BaseListFragment<GameItemEntity>() {
    companion object Factory {
        fun create():TodayStartingFragment = TodayStartingFragment()
    }
    override fun initData() {
        super.initData()
    }

    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<GameItemEntity>>>
            = RetrofitHelper.instance.getGameService().getTodayNewGameList(page)

    /**
     * The cast in initView2 and onDestroyView needs this adapter to be a DownloadAdapter.
     */
    override fun createAdapter(): BaseQuickAdapter<GameItemEntity, BaseViewHolder> = GameVerAdapter().apply {
        // The position indexes the adapter's data, which supplies the id and catid of the tapped
        // game.
        setOnItemClickListener { _, _, position -> GameDetailActivity.start(mActivity, data[position].id, data[position].catid) }
    }

    override fun onDestroyView() {
        // This pairs with the register call in initView2, so the registration ends when the view
        // goes away.
        super.onDestroyView()
        (adapter as DownloadAdapter<*>).unregister(mActivity)
    }

    override fun getLayoutId3(): Int = R.layout.fragment_today_starting

    override fun initView2() {
        super.initView2()
        (adapter as DownloadAdapter<*>).register(mActivity)
    }
}

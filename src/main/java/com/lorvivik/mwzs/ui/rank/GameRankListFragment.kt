/*
 * Lists the game ranking for one type through GameListFragment, requesting each page by page
 * number and type. It also reports countdown ticks to the rank page over the event bus, tagged
 * with its tab position. Events it receives go to EventDispatcher along with its adapter, and
 * overscroll is turned off on its list.
 */
package com.lorvivik.mwzs.ui.rank

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.RankUpdateDateEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.game.GameListFragment
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.EventDispatcher
import io.reactivex.Observable

open class GameRankListFragment : GameListFragment() {

    companion object {
        const val KEY_TYPE3 = "key_type"
        private const val KEY_POSITION = "key_position"

        fun newInstance(type: String = "0", position: Int, umEventId: String = "") =
            GameRankListFragment()
                .apply {
                    val args = Bundle()
                    args.putString(KEY_TYPE3, type)
                    args.putInt(KEY_POSITION, position)
                    // This literal equals the value of
                    // ForeignGameRankListFragment.KEY_UM_EVENT_ID2.
                    args.putString("key_um_event_id", umEventId)
                    arguments = args
                }
    }

    override fun createAdapter(): BaseQuickAdapter<GameItemEntity, BaseViewHolder> = createVerAdapter()

    private val typeLazy: String by lazy {
        arguments?.getString(KEY_TYPE3) ?: "0"
    }

    /**
     * Tells the rank page when this list was last updated, by its tab position.
     */
    override fun onCountdownTick(count: Long) {
        // A tick of zero or below posts nothing, and a missing position argument reports tab 0.
        if (count > 0) EventBusHelper.postEvent(Event(Event.RANK_UPDATE_DATE_EVENT, RankUpdateDateEntity(arguments?.getInt(KEY_POSITION) ?: 0, count)))
    }

    override fun onEventBus(event: Event<Any>) {
        EventDispatcher.dispatch(mActivity, mAdapter, event)
    }

    override fun initView2() {
        // super.initView2 runs first so the base setup is done before the RecyclerView is changed.
        // view!! expects the fragment's view to exist by this point.
        super.initView2()
        view!!.findViewById<RecyclerView>(R.id.recyclerView).overScrollMode = View.OVER_SCROLL_NEVER
    }


    /**
     * Subclasses can override this to supply another adapter; the value of tryLazyLoad() is passed
     * as the adapter's umEventId.
     */
    open fun createVerAdapter(): GameRankVerAdapter = GameRankVerAdapter(tryLazyLoad())

    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<GameItemEntity>>> =
        RetrofitHelper.getInstance().apiService.getRankGameList(page, typeLazy)
}

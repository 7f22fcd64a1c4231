/*
 * Shows a lazily loaded, paged list of games. The query values (type, tag id, sort type, discount
 * flag) and an analytics event id come from fragment arguments written by create or buildBundle,
 * and loadPageData passes the query values to the game service. Event-bus messages update rows in
 * place: deleted downloads rebind rows, unzip progress drives dialogs and download buttons,
 * reservation changes toggle the reserved state, and logout clears reservation marks. Login
 * success refetches the reserved games and marks the matching rows. initView2 wires item clicks to
 * analytics and the detail screen, and registers a download adapter that onDestroyView
 * unregisters.
 */
package com.lorvivik.mwzs.ui.game

import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwgame.R
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.YYGameEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.UnzipEventData
import com.lorvivik.mwzs.entity.event.YYEventData
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.ListObserver
import com.lorvivik.mwzs.ui.base.mvp.list.BaseLazyLoadListFragment
import com.lorvivik.mwzs.ui.download.game.DownloadAdapter
import com.lorvivik.mwzs.ui.download.game.DownloadViewUtils
import com.lorvivik.mwzs.ui.game.adapter.GameVerAdapter
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.witget.DownloadButton
import com.lorvivik.mwzs.utils.DialogUtils
import io.reactivex.Observable

/**
 * @ClassName GameListFragment
 */
open class GameListFragment : BaseLazyLoadListFragment<GameItemEntity>() {

    companion object {

        const val KEY_TYPE = "key_type"
        private const val KEY_TAG_ID = "key_tag_id"
        const val KEY_SORT_TYPE = "key_sort_type"
        const val KEY_IS_DISCOUNT = "key_is_discount"
        const val KEY_UM_EVENT_ID = "key_um_event_id"

        const val VALUE_1 = "1"
        const val VALUE_2 = "2"
        const val VALUE_3 = "3"
        const val VALUE_EMPTY = ""
        const val VALUE_0 = "0"

        /**
         * Builds the fragment with all five arguments set, using defaults type "0", tag "0", sort
         * "2", discount "0" and an empty event id. A null sortType or isDiscount is stored as null
         * and replaced by its default when read back.
         */
        fun create(type: String = VALUE_0, tagId: String = VALUE_0, sortType: String? = VALUE_2, isDiscount: String? = VALUE_0, umEventId: String = VALUE_EMPTY): GameListFragment {
            return GameListFragment().apply {
                arguments = Bundle().apply {
                    putString(KEY_TYPE, type)
                    putString(KEY_IS_DISCOUNT, isDiscount)
                    putString(KEY_TAG_ID, tagId)
                    putString(KEY_SORT_TYPE, sortType)
                    putString(KEY_UM_EVENT_ID, umEventId)
                }
            }
        }

        /**
         * Writes the same keys and defaults as create, for callers that attach the arguments to a
         * fragment themselves.
         */
        fun buildBundle(type: String = VALUE_0, tagId: String = VALUE_0, sortType: String? = VALUE_2, isDiscount: String? = VALUE_0, umEventId: String = VALUE_EMPTY): Bundle {
            return Bundle().apply {
                putString(KEY_TYPE, type)
                putString(KEY_TAG_ID, tagId)
                putString(KEY_IS_DISCOUNT, isDiscount)
                putString(KEY_SORT_TYPE, sortType)
                putString(KEY_UM_EVENT_ID, umEventId)
            }
        }
    }

    /**
     * Each reader resolves its argument once, on first access. A missing arguments bundle or a
     * null value falls back to the same default that create uses.
     */
    private val typeArgReader by lazy { arguments?.getString(KEY_TYPE) ?: VALUE_0 }
    private val type: String get() = typeArgReader

    private val tagIdArgReader by lazy { arguments?.getString(KEY_TAG_ID) ?: VALUE_0 }
    private val tagId: String get() = tagIdArgReader

    /** 排序类型 */
    private val sortTypeArgReader by lazy { arguments?.getString(KEY_SORT_TYPE) ?: VALUE_2 }
    private val sortType: String get() = sortTypeArgReader


    private val isDiscountArgReader by lazy { arguments?.getString(KEY_IS_DISCOUNT) ?: VALUE_0 }
    private val isDiscount: String get() = isDiscountArgReader

    private val umEventIdArgReader by lazy { arguments?.getString(KEY_UM_EVENT_ID) ?: "" }
    /**
     * Returns the analytics event id, which is empty when none was supplied. An empty id turns off
     * event reporting in the click handler.
     */
    fun tryLazyLoad() = umEventIdArgReader

    /**
     * Converts a zero-based position to a one-based display index, so position 0 gives 1;
     * subclasses may override this.
     */
    open fun getDisplayIndex(position: Int): Int {
        return position + 1
    }

    override fun isLazyEnabled(): Boolean {
        return true
    }

    /**
     * Adapter positions include header rows, so every data index is offset by headerLayoutCount;
     * with one header, data index 2 becomes adapter position 3.
     */
    override fun onEventBus(event: Event<Any>) {
        if (event.isDeleteDownloadEvent) {
            @Suppress("UNCHECKED_CAST")
            val deleteDataList = event.eventData as ArrayList<String>
            for ((index, entity) in mAdapter.data.withIndex()) {
                if (deleteDataList.contains(entity.id)) {
                    mAdapter.notifyItemChanged(mAdapter.headerLayoutCount + index)
                }
            }
        } else if (event.isUnzipEvent) {
            val data = event.eventData as UnzipEventData
            val unzipState = data.unzipState

            when (unzipState) {
                UnzipEventData.UnzipState.START -> {
                    // The dialog is shown before the row search, so it appears even when no row
                    // matches.
                    DialogUtils.showUnzipDialog(mActivity, data.gameId, data.gameName)

                    for ((index, entity) in mAdapter.data.withIndex()) {
                        if (entity.downloadId == data.downloadId) {
                            val pos = index + mAdapter.headerLayoutCount
                            // A null view (the row is not currently bound) ends the search, and
                            // only the first matching row is updated.
                            val btnDownload = mAdapter.getViewByPosition(pos, R.id.btn_download) as? DownloadButton

                                    ?: break
                            DownloadViewUtils.updateUnzipping(btnDownload, "")
                            break
                        }
                    }
                }
                // Complete and error both restore the completed button state. Here continue skips
                // unbound rows and keeps checking every row with the same download id.
                UnzipEventData.UnzipState.COMPLETE, UnzipEventData.UnzipState.ERROR -> {
                    for ((index, entity) in mAdapter.data.withIndex()) {
                        if (entity.downloadId == data.downloadId) {
                            val pos = index + mAdapter.headerLayoutCount
                            val btnDownload = mAdapter.getViewByPosition(pos, R.id.btn_download) as? DownloadButton

                                    ?: continue
                            DownloadViewUtils.updateCompleted(btnDownload)
                        }
                    }

                    // The error dialog appears only when the event itself asks for it.
                    if (unzipState == UnzipEventData.UnzipState.ERROR && data.showUnzipErrorDialog) {
                        DialogUtils.showUnzipErrorDialog(mActivity)
                    }
                }
                else -> {
                }
            }
        } else if (event.isYyGameEvent) {
            val data = event.eventData as YYEventData
            val gameId = data.gameId

            for ((index, item) in mAdapter.data.withIndex()) {
                if (item.id == gameId) {
                    // The entity flag is set before the view lookup, so the state is kept even
                    // when the button view is not found.
                    item.setYyGame(data.isYY)
                    val holder = mAdapter.getViewByPosition(index + mAdapter.headerLayoutCount, R.id.btn_download) as? DownloadButton
                            ?: break
                    if (data.isYY)
                        DownloadViewUtils.updateReserved(holder)
                    else
                        DownloadViewUtils.updateReservable(holder)
                    break
                }
            }
        } else if (event.isLogout) {
            for ((index, item) in mAdapter.data.withIndex()) {
                // Only reservation games without an apk url that are currently marked reserved are
                // reset and rebound.
                if (item.isReservation && item.apk_url.isEmpty() && item.isYYGame()) {
                    item.setYyGame(false)
                    mAdapter.notifyItemChanged(mAdapter.headerLayoutCount + index)
                }
            }
        } else if (event.isLoginSuccess) {
            // After login the reserved list is fetched again so rows can be re-marked.
            loadYyGames()
        }
    }

    protected fun loadYyGames() {

        // The subscription is added to disposables alongside the fragment's other requests.
        disposables.add(RetrofitHelper.instance.getGameService()
                .getYyGamePageList()
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : ListObserver<YYGameEntity>() {
                    override fun onList(t: List<YYGameEntity>) {
                        // Ids are collected into a set so markYyGames can look each row up
                        // quickly; duplicate ids collapse into one entry.
                        val yyIdSet = HashSet<String>()
                        for (item in t) {
                            yyIdSet.add(item.game_id)
                        }

                        markYyGames(yyIdSet)
                    }

                    // On failure no row is changed.
                    override fun onError(e: Throwable) {
                        // failures are ignored silently
                    }
                }))


    }

    /**
     * 标记游戏状态为预约游戏
     */
    open fun markYyGames(yyIdSet: HashSet<String>) {
        // This uses the same reservation and empty apk url test as the logout reset, so only games
        // that logout would clear get marked.
        for ((i, item) in mAdapter.data.withIndex()) {
            if (yyIdSet.contains(item.id) && item.isReservation && item.apk_url.isEmpty()) {
                item.setYyGame(true)
                mAdapter.notifyItemChanged(mAdapter.headerLayoutCount + i)
            }
        }
    }

    override fun initView2() {
        super.initView2()
        // The analytics event name is the id plus "_" plus the display index, so id "home" at
        // position 0 gives "home_1". The detail source string joins them without a separator,
        // giving "home1", or just "1" when the id is empty.
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            if (tryLazyLoad().isNotEmpty()) {
                UMengHelper.onEvent(mActivity, tryLazyLoad() + "_" + getDisplayIndex(position))
            }
            val item = mAdapter.data[position]
            GameDetailActivity.launch(mActivity, item.id, item.catid, tryLazyLoad() + "" + getDisplayIndex(position) + "")
        }
        // Registration happens only for a DownloadAdapter; onDestroyView repeats the same check,
        // so each register is paired with an unregister.
        if (mAdapter is DownloadAdapter<*>) {
            (mAdapter as DownloadAdapter<GameItemEntity>).register(mActivity)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (mAdapter is DownloadAdapter<*>) {
            (mAdapter as DownloadAdapter<GameItemEntity>).unregister(mActivity)
        }
    }

    override fun createAdapter(): BaseQuickAdapter<GameItemEntity, BaseViewHolder> {
        // The adapter receives the same analytics event id used for clicks.
        return GameVerAdapter(umEventId = tryLazyLoad())
    }

    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<GameItemEntity>>> {
        // The page number is sent together with the tag id, type, sort type and discount flag read
        // from the arguments.
        return RetrofitHelper.instance.getGameService().getGameList(page, tagId, type, sortType, isDiscount)
    }

}

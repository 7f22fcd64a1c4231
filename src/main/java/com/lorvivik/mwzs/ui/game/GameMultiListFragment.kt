/*
 * Abstract lazily loaded list of multi-type game items. All event-bus messages are handed to
 * EventDispatcher together with the activity and adapter. Item clicks report an analytics event
 * and open the detail screen with a source tag built from the event id and display index. A
 * download adapter is registered in initView2 and unregistered in onDestroyView.
 */
package com.lorvivik.mwzs.ui.game

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.entity.GameMultiItemEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ui.base.mvp.list.BaseLazyLoadListFragment
import com.lorvivik.mwzs.ui.download.game.DownloadAdapter
import com.lorvivik.mwzs.ui.game.adapter.GameMultiAdapter
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.utils.EventDispatcher

/**
 * @ClassName GameMultiListFragment
 */
abstract class GameMultiListFragment : BaseLazyLoadListFragment<GameMultiItemEntity>() {

    companion object {

        private const val KEY_TAG_ID = "key_tag_id"
        const val KEY_TYPE = "key_type"
        const val KEY_SORT_TYPE = "key_sort_type"
        const val KEY_IS_DISCOUNT = "key_is_discount"
        const val KEY_UM_EVENT_ID = "key_um_event_id"

        const val VALUE_1 = "1"
        const val VALUE_2 = "2"
        const val VALUE_3 = "3"
        const val VALUE_4 = "4"
        const val VALUE_0 = "0"

    }

    /**
     * Read once on first access; it is empty when the argument is absent, and then no analytics
     * event is sent on click.
     */
    private val umEventIdArgReader by lazy { arguments?.getString(KEY_UM_EVENT_ID) ?: "" }
    private fun tryLazyLoad() = umEventIdArgReader

    open fun getDisplayIndex(position: Int): Int {
        return position + 1
    }

    override fun isLazyEnabled(): Boolean {
        return true
    }

    override fun onEventBus(event: Event<Any>) {
        // All event handling is delegated, so row updates depend entirely on the dispatcher.
        EventDispatcher.dispatch(mActivity, mAdapter, event)
    }

    override fun initView2() {
        super.initView2()
        mAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            if (tryLazyLoad().isNotEmpty()) {
                UMengHelper.onEvent(mActivity, tryLazyLoad() + "_" + getDisplayIndex(position))
            }
            val item = mAdapter.data[position]
            // The source tag has the form id_index_d, so id "rank" at position 2 gives "rank_3_d",
            // and an empty id gives "_3_d".
            GameDetailActivity.launch(mActivity, item.id, item.catid, tryLazyLoad() + "_" + getDisplayIndex(position) + "_d")
        }
        // Registered only for a DownloadAdapter, matched by the same check in onDestroyView.
        if (mAdapter is DownloadAdapter<*>) {
            (mAdapter as DownloadAdapter<GameMultiItemEntity>).register(mActivity)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (mAdapter is DownloadAdapter<*>) {
            (mAdapter as DownloadAdapter<GameMultiItemEntity>).unregister(mActivity)
        }
    }

    override fun createAdapter(): BaseQuickAdapter<GameMultiItemEntity, BaseViewHolder> {
        // Always supplies a GameMultiAdapter.
        return GameMultiAdapter()
    }

}

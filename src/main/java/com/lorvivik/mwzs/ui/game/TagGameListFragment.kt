/*
 * Loads paged game lists for one tag through getTagGameListItems. The tag id and sort type come
 * from the arguments that createArgs writes. Each is read lazily on first use and then cached,
 * falling back to "0" and "2" when the arguments or keys are missing.
 */
package com.lorvivik.mwzs.ui.game

import android.os.Bundle
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import io.reactivex.Observable

/**
 * 标签游戏列表页 Fragment
 */
open class TagGameListFragment : GameListFragment() {

    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<GameItemEntity>>> {
        // getType and getSortType hand back the cached lazy strings, so any change to arguments
        // after the first load is not seen.
        return RetrofitHelper.getInstance().getUserApi().getTagGameListItems(page, type = getType(), apiSort = getSortType())
    }

    /** 游戏标签 Id */
    private val tagIdProvider by lazy(TagIdProvider())
    private val sortTypeProvider by lazy(SortTypeProvider())

    /**
     * Serves as the lazy initializer. As an inner class it reads the fragment's arguments at first
     * access, not when the fragment is constructed.
     */
    private inner class TagIdProvider : () -> String {
        override fun invoke(): String {
            return arguments?.getString(TAG_ID_KEY) ?: "0"
        }
    }

    private inner class SortTypeProvider : () -> String {
        override fun invoke(): String {
            return arguments?.getString(SORT_TYPE_KEY) ?: "2"
        }
    }


    private fun getType() = tagIdProvider
    private fun getSortType() = sortTypeProvider

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * 标签 Id 参数的 Key
         */
        private const val TAG_ID_KEY = "key_tag_id"

        /**
         * 排序参数的 Key
         */
        private const val SORT_TYPE_KEY = "key_sort_type"

        /**
         * 埋点事件 Id 参数的 Key
         */
        private const val UM_EVENT_ID_KEY = "key_um_event_id"

        /**
         * 快速构建 TagGameListFragment 参数
         *
         * @param tagId 标签类型Id
         */
        fun createArgs(tagId: String = "0", sortType: String = "2", umEventId: String = "") = Bundle().apply {
            // Uses the same keys the providers read. umEventId is stored with an empty-string
            // default.
            putString(TAG_ID_KEY, tagId)
            putString(SORT_TYPE_KEY, sortType)
            putString(UM_EVENT_ID_KEY, umEventId)
        }
    }
}

/*
 * Shows a paged game list for one tag id taken from the fragment arguments, narrowed by platform,
 * region, price and genre filter indices kept by the base class. createArgs builds those
 * arguments. onSetupExtra turns them into a list style, a sortType of "1" (latest) or "2" (hot)
 * and a checked radio button. refresh derives sortOrder from the filters before delegating, and
 * loadPageData sends it, the sort type and the filters with each page request.
 */
package com.lorvivik.mwzs.ui.game.cate

import android.os.Bundle
import android.widget.RadioButton
import androidx.core.os.bundleOf
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameMultiItemEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.game.BaseGameFilterListFragment
import io.reactivex.Observable

class TagGameFilterListFragment : BaseGameFilterListFragment() {

    /**
     * Read once on first use; missing arguments or a missing key give false, which selects the hot
     * sort.
     */
    private val sortLatest by lazy {
        arguments?.getBoolean(sortLatestKey) == true
    }
    /**
     * Is 0 while any filter is set, and refresh sets it back to 1 once all filters are cleared.
     */
    private var sortOrder = 1

    private fun toggleListStyle(): Boolean {
        return sortLatest
    }

    /**
     * 添加额外的配置
     * 设置标签列表的样式, 默认为 2
     * 根据 key_sort_latest 设置排序类型
     * 设置UI
     */
    override fun onSetupExtra() {
        // The 2 fallback applies only when arguments is null, because Bundle.getInt returns 0 for
        // a missing key.
        listStyle = arguments?.getInt(listTypeKey) ?: 2
        sortType = if (toggleListStyle()) "1" else "2"
        (if (toggleListStyle()) {
            // view!! throws unless this runs after the fragment view exists.
            view!!.findViewById<RadioButton>(R.id.rb_latest)
        } else {
            view!!.findViewById<RadioButton>(R.id.rb_hot)
        }).isChecked = true
    }

    override fun refresh() {
        // 只要有一个筛选条件, sortOrder 置为 0
        if (filterPlatformIndex > 0 || filterRegionIndex > 0 || filterPriceIndex > 0 || filterGenreIndex > 0) {
            sortOrder = 0
        } else {
            sortOrder = 1
        }
        // sortOrder is set first so that any page the base refresh loads already carries the new
        // value.
        super.refresh()
    }

    /**
     * 加载分页数据
     */
    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<GameMultiItemEntity>>> {
        // Filter indices go straight into the request: the platform index becomes lazyType and the
        // region index becomes typeCode.
        return RetrofitHelper.getInstance()
            .userApi
            .getGameList(
                page = page,
                lazyType = filterPlatformIndex,
                sortType = sortType,
                tagId = arguments?.getString(tagIdKey) ?: "",
                typeCode = filterRegionIndex,
                price = filterPriceIndex,
                sortOrder = sortOrder,
                category = filterGenreIndex
            )
    }

    companion object {
        private const val tagIdKey = "key_tag_id"
        private const val listTypeKey = "key_list_type"
        private const val sortLatestKey = "key_sort_latest"

        /**
         * Example: createArgs("7") gives list style 2 and sortLatest true, so the fragment sends
         * sortType "1" and checks rb_latest.
         */
        fun createArgs(
            tagId: String,
            listType: Int = 2,
            sortLatest: Boolean = true
        ): Bundle {
            return bundleOf(
                tagIdKey to tagId,
                listTypeKey to listType,
                sortLatestKey to sortLatest
            )
        }
    }
}

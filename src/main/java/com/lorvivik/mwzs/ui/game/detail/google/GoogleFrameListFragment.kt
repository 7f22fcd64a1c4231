/*
 * Shows a paged list of game entries fetched from the API's Google frame list endpoint, reusing
 * the paging and display logic of the parent list fragment. Every page, first or later, has each
 * entry's isList flag cleared before the parent renders it, and after view setup the list gets the
 * common background colour.
 */
package com.lorvivik.mwzs.ui.game.detail.google

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameMultiItemEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.game.GameMultiListFragment
import io.reactivex.Observable

class GoogleFrameListFragment : GameMultiListFragment() {

    override fun initView2() {
        super.initView2()
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .setBackgroundColor(ContextCompat.getColor(mActivity, R.color.common_bg))
    }

    companion object {
        private const val FRAME_GAME_ID = "211"
    }

    fun tryLazyLoad(): GoogleFrameListFragment {
        return GoogleFrameListFragment()
    }

    /**
     * The flags are changed in place on the received entities before super is called, so the
     * parent only ever receives them already set to false.
     */
    override fun showFirstPage(firstPageData: List<GameMultiItemEntity>) {
        firstPageData.forEach {
            it.isList = false
        }
        super.showFirstPage(firstPageData)
    }

    override fun showMoreData(moreListData: List<GameMultiItemEntity>) {
        moreListData.forEach {
            it.isList = false
        }
        super.showMoreData(moreListData)
    }

    /**
     * The page number is passed straight through to the request, and the second argument is always
     * the same fixed value.
     */
    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<GameMultiItemEntity>>> {
        return RetrofitHelper.instance.apiService.getGoogleFrameList(page, "")
    }
}

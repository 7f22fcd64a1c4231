/*
 * Shows a titled two-column grid of game details from the tag category list request, and is opened
 * through start with the title as an extra. The base list activity asks this class for a layout
 * manager, an adapter and a page source. This class returns one shared grid, a TagCateAdapter and
 * a single fixed request.
 */
package com.lorvivik.mwzs.ui.home.good

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ext.show
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GoodGameEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.base.mvp.list.BaseListActivity
import com.lorvivik.mwzs.ui.witget.recyclerview.decoration.SpacesItemDecoration
import io.reactivex.Observable

class TagCateListActivity : BaseListActivity<GoodGameEntity.Detail>() {

    companion object {

        /**
         * Stores the title under the "title" key, which initView2 reads back.
         */
        fun start(context: Context, title: String,) {
            val intent = Intent(context, TagCateListActivity::class.java)
            intent.putExtra("title", title)
            context.startActivity(intent)
        }


    }

    /**
     * Returned by isLoadMoreEnabled; it starts false and nothing in this class changes it.
     */
    private var isTagMode = false


    /**
     * Created on first use, so every getLayoutManager call returns the same two-column manager.
     */
    private val gridLayoutLazy by lazy {
        GridLayoutManager(this, 2)
    }

    /**
     * GridLayoutManager extends LinearLayoutManager, so the grid fits this return type.
     */
    override fun getLayoutManager(): LinearLayoutManager? {
        return requestMorePage()
    }

    override fun initView2() {
        super.initView2()
        findViewById<View>(R.id.div_title).show()
        val title = intent.getStringExtra("title")
        setCenterTitle(title)
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            SpacesItemDecoration(
                14,
                14,
            )
        )
    }

    override fun isLoadMoreEnabled(): Boolean {
        return isTagMode
    }


    override fun createAdapter(): BaseQuickAdapter<GoodGameEntity.Detail, BaseViewHolder> =
        TagCateAdapter()

    /**
     * The page argument is not passed to the request.
     */
    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<GoodGameEntity.Detail>>> {
        return RetrofitHelper.userApi.apiService().tagCateGameList()
    }


    fun requestMorePage(): GridLayoutManager? {
        return gridLayoutLazy
    }

}

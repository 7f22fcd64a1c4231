/*
 * Shows all topics as a paged two-column grid of thumbnails, and tapping a thumbnail opens a topic
 * detail screen. The base list activity drives the screen through getLayoutManager, createAdapter
 * and loadPageData, and loadPageData passes the page number straight to the topic list request.
 * Each tap picks one of two detail screens based on the item's isUpTopic flag.
 */
package com.lorvivik.mwzs.ui.home.good

import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ext.loadUrl
import com.lorvivik.mwzs.ext.show
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.TopicEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.list.BaseListActivity
import com.lorvivik.mwzs.ui.game.topic.TopicDetailActivity
import com.lorvivik.mwzs.ui.game.topic.UpTopicDetailActivity
import com.lorvivik.mwzs.ui.witget.recyclerview.decoration.SpacesItemDecoration
import io.reactivex.Observable

class TopicListActivity : BaseListActivity<TopicEntity>() {


    /**
     * Built on first access and reused by every getLayoutManager call.
     */
    private val gridLayoutLazy by lazy {
        GridLayoutManager(this, 2)
    }

    override fun getLayoutManager(): LinearLayoutManager? {
        return requestMorePage()
    }

    override fun initView2() {
        super.initView2()
        findViewById<View>(R.id.div_title).show()
        setCenterTitle("全部专题")
        findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(
            SpacesItemDecoration(
                14,
                14,
            )
        )
    }


    override fun createAdapter(): BaseQuickAdapter<TopicEntity, BaseViewHolder> =
        object : BaseSingleItemAdapter<TopicEntity>(R.layout.item_topic) {

            init {
                // Finds the tapped item by its position in the adapter's data list. Both branches
                // pass special_id and background_color, and the ordinary detail screen takes two
                // null arguments between them.
                this.setOnItemClickListener { adapter, view, position ->
                    if (data[position].isUpTopic) {
                        UpTopicDetailActivity.start(self, data[position].special_id, data[position].background_color)
                    } else {
                        TopicDetailActivity.startActivity(self, data[position].special_id,null,null, data[position].background_color)
                    }
                }
            }

            override fun convert(holder: BaseViewHolder, entity: TopicEntity) {
                convertTopic(holder, entity)
            }

            // Binds only the thumbnail, passing a placeholder drawable along with the thumb URL.
            protected fun convertTopic(helper: BaseViewHolder, item: TopicEntity) {
                helper.loadUrl(R.id.image, item.thumb, R.drawable.placeholder_common_big_image)
            }
        }

    /**
     * The page number received here is forwarded unchanged to topicList.
     */
    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<TopicEntity>>> {
        return RetrofitHelper.userApi.apiService().topicList(page)
    }


    fun requestMorePage(): GridLayoutManager? {
        return gridLayoutLazy
    }

}

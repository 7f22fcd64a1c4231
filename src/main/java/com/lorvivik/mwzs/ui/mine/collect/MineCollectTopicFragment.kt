/*
 * Shows the user's collected topics as a two-column grid of thumbnail images, loaded page by page
 * from the user API. Tapping a topic opens one of two detail screens, chosen by its isUpTopic
 * flag.
 */
package com.lorvivik.mwzs.ui.mine.collect

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ext.loadUrl
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.TopicEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.list.BaseLazyLoadListFragment
import com.lorvivik.mwzs.ui.game.topic.TopicDetailActivity
import com.lorvivik.mwzs.ui.game.topic.UpTopicDetailActivity
import com.lorvivik.mwzs.ui.witget.recyclerview.decoration.SpacesItemDecoration
import io.reactivex.Observable

class MineCollectTopicFragment : BaseLazyLoadListFragment<TopicEntity>() {

    /**
     * The manager is created on first access and reused after that, so every getLayoutManager call
     * returns the same two-column instance. A layout manager can be attached to only one
     * RecyclerView at a time.
     */
    private val gridLayout: GridLayoutManager by lazy { GridLayoutManager(mActivity, 2) }

    override fun getLayoutManager(): GridLayoutManager = gridLayout

    override fun initView2() {
        super.initView2()
        // Adds a SpacesItemDecoration to the grid's RecyclerView, with 14 passed for both
        // arguments.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addItemDecoration(SpacesItemDecoration(14, 14))
    }

    override fun createAdapter(): BaseQuickAdapter<TopicEntity, BaseViewHolder> {
        val adapter = object : BaseSingleItemAdapter<TopicEntity>(R.layout.item_topic) {
            override fun convert(helper: BaseViewHolder, item: TopicEntity) {
                // Each cell binds only the topic thumbnail, passing the large common placeholder
                // image to loadUrl.
                helper.loadUrl(R.id.image, item.thumb, R.drawable.placeholder_common_big_image)
            }
        }
        adapter.setOnItemClickListener { adapterTemp, _, position ->
            var topic = adapterTemp.data[position] as TopicEntity
            // Both branches pass special_id and background_color; only the target screen and the
            // way it is launched differ.
            if (topic.isUpTopic) {
                UpTopicDetailActivity.launcher.start(mActivity, topic.special_id, topic.background_color)
            } else {
                TopicDetailActivity.startActivity(mActivity, topic.special_id, bgColor = topic.background_color)
            }
        }
        return adapter
    }

    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<TopicEntity>>> {

        return RetrofitHelper.instance.userApi.getMineCollectTopics(page)
    }
}

/*
 * Shows one page of home games as a two-column grid of cover images, each with a name and up to
 * three coloured tags. newInstance stores the games, the page index and an analytics event prefix
 * in the arguments. initView2 reads the list back into a single-item adapter and sets up click
 * tracking. This adapter keeps no download state, so nothing is registered with the activity, and
 * onDestroyView only defers to the base class.
 */
package com.lorvivik.mwzs.ui.home

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.inflate
import com.lorvivik.mwzs.entity.GoodGameEntity
import com.lorvivik.mwzs.entity.TagEntity
import com.lorvivik.mwzs.ext.loadUrl
import com.lorvivik.mwzs.ui.base.BaseFragment
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.witget.TagLayout
import com.lorvivik.mwzs.ui.witget.recyclerview.decoration.SpacesItemDecoration
import com.lorvivik.mwzs.utils.RecyclerViewHelper
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.common_recyclerview.*

/**
 * 首页两列网格展示的游戏
 */
class TwoRowColumnGameFragment : BaseFragment() {

    companion object {
        fun newInstance(list: List<GoodGameEntity.Detail>, position: Int, umEventId: String) =
                TwoRowColumnGameFragment()
                        .apply { this.arguments = bundleOf("list" to list, "father_position" to position, "umEventId" to umEventId) }
    }

    // Set after the first initView2 call, so that a rebuilt view reattaches the existing adapter
    // instead of calling bindToRecyclerView again.
    private var mAdapterBound = false

    private val mAdapter = object : BaseSingleItemAdapter<GoodGameEntity.Detail>(R.layout.item_two_row_column) {

        override fun convert(helper: BaseViewHolder, item: GoodGameEntity.Detail) {
            helper.setText(R.id.tv_name, item.title)
            helper.loadUrl(R.id.iv_cover, item.cover_pic, R.drawable.placeholder_common_big_image)

            val tagLayout = helper.getView<View>(R.id.tag_layout) as TagLayout
            // at most the first three tags are shown
            tagLayout.setAdapter(object : TagAdapter<TagEntity>(if (item.tag_list.size > 3) item.tag_list.subList(0, 3) else item.tag_list) {
                override fun getView(parent: FlowLayout, position: Int, tagEntity: TagEntity): View {
                    val tv = parent.inflate(R.layout.item_tag_2) as TextView
                    tv.text = tagEntity.tag_name
                    // Tag colours and backgrounds follow the tag's index: 0 is yellow, 1 is green
                    // and 2 is blue.
                    tv.setTextColor(ContextCompat.getColor(mContext, when (position) {
                        1 -> R.color.green_tag
                        2 -> R.color.common_blue
                        else -> R.color.yellow
                    }))
                    tv.background = ContextCompat.getDrawable(mContext, when (position) {
                        1 -> R.drawable.bg_tag_green
                        2 -> R.drawable.bg_tag_blue
                        else -> R.drawable.bg_tag_yellow
                    })
                    return tv
                }
            })
        }
    }

    override fun initView2() {
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        // Two games per row, with a spacing of 14 passed for both values of SpacesItemDecoration.
        recyclerView.layoutManager = GridLayoutManager(mActivity, 2)
        recyclerView.addItemDecoration(SpacesItemDecoration(14, 14))
        if (mAdapterBound) recyclerView.adapter = mAdapter else mAdapter.bindToRecyclerView(recyclerView)
        mAdapterBound = true

        RecyclerViewHelper.bindRecyclerViewImageFluency(recyclerView)
        @Suppress("UNCHECKED_CAST")
        val list = arguments?.getSerializable("list") as ArrayList<GoodGameEntity.Detail>
        mAdapter.setNewData(list)
        mAdapter.setOnItemClickListener { _, _, position ->
            val umEventId = arguments?.getString("umEventId") ?: ""
            val fatherPosition = arguments?.getInt("father_position") ?: 0
            // Rows are numbered across pages as if each earlier page held four games:
            // fatherPosition 1 and position 2 give "<prefix>_game_7". The detail screen receives
            // the same id with "_d" added.
            UMengHelper.onEvent(mActivity, "${umEventId}_game_${position + 1 + fatherPosition * 4}")
            GameDetailActivity.launcher(mActivity, mAdapter.data[position].id, eventId = "${umEventId}_game_${position + 1 + fatherPosition * 4}_d")
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId(): Int = R.layout.common_recyclerview

}

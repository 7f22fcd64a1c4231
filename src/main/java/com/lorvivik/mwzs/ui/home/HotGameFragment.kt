/*
 * Shows one page of recommended games as a vertical list inside the home screen. newInstance packs
 * the game list, the page's index and an analytics event prefix into the arguments. initView2
 * reads the list back, hands it to the download-aware adapter and wires item clicks. Row, click
 * and detail-screen event ids all come from the prefix and page index, so both must be in the
 * arguments before the view is created. The adapter is registered with the activity in initView2
 * and unregistered in onDestroyView, so the two calls stay paired each time the view is rebuilt.
 */
package com.lorvivik.mwzs.ui.home

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.inflate
import com.lorvivik.mwzs.entity.GoodGameEntity
import com.lorvivik.mwzs.entity.TagEntity
import com.lorvivik.mwzs.ext.loadGameLogo
import com.lorvivik.mwzs.ui.base.BaseFragment
import com.lorvivik.mwzs.ui.download.game.DownloadAdapter
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.witget.TagLayout
import com.lorvivik.mwzs.ui.witget.recyclerview.decoration.SpacesItemDecoration
import com.lorvivik.mwzs.utils.RecyclerViewHelper
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.common_recyclerview.*

/**
 * 首页热门游戏
 */
class HotGameFragment : BaseFragment() {

    companion object {
        /**
         * initView2 casts the stored list back to an ArrayList, so the list given here must be
         * one. fatherPosition is the page index used when numbering rows in event ids.
         */
        fun newInstance(list: List<GoodGameEntity.Detail>, fatherPosition: Int, umEventId: String) =
                HotGameFragment()
                        .apply { this.arguments = bundleOf("list" to list, "father_position" to fatherPosition, "umEventId" to umEventId) }
    }

    // Falls back to an empty prefix when no arguments were set, which gives event ids that begin
    // with "_game_".
    private val umEventId: String by lazy { arguments?.getString("umEventId") ?: "" }

    private val fatherPosition by lazy { arguments?.getInt("father_position") ?: 0 }

    // Records whether bindToRecyclerView has already run. When the fragment's view is rebuilt,
    // initView2 reattaches the same adapter with a plain setAdapter instead of binding it a second
    // time.
    private var mAdapterBound = false

    // The eventId lambda numbers rows across pages as if each earlier page held three games:
    // fatherPosition 2 and position 0 give "<prefix>_game_7_d".
    private val mAdapter = object : DownloadAdapter<GoodGameEntity.Detail>(R.layout.item_game_vertical_home, eventId = { position -> "${umEventId}_game_${position + 1 + fatherPosition * 3}_d" }) {
        override fun convert(helper: BaseViewHolder, item: GoodGameEntity.Detail) {
            super.convert(helper, item)
            helper.setVisible(R.id.tv_discount, item.isDiscount)
                    .setText(R.id.tv_desc, item.onedesc)
                    .setGone(R.id.iv_gift, item.hasGift)
            helper.loadGameLogo(R.id.iv_logo, item.thumb)

            val tvName = helper.getView<TextView>(R.id.tv_name)
            tvName.text = item.title
            val tvDiscount = helper.getView<TextView>(R.id.tv_discount)

            // A discount badge shares the line with the name, so the name is capped at 9 ems when
            // the badge shows and at 12 ems when it is hidden.
            if (item.isDiscount) {
                tvDiscount.visibility = View.VISIBLE
                tvDiscount.text = "${item.apk_discount}折"
                tvName.setMaxEms(9)
            } else {
                tvName.setMaxEms(12)
                tvDiscount.visibility = View.GONE
            }
            // The tag layout is cleared first, so a row whose item has no tags shows none.
            helper.getView<TagLayout>(R.id.tag_layout).removeAllViews()
            item.tag_list?.apply {
                if (isNotEmpty()) {
                    val tagLayout = helper.getView<View>(R.id.tag_layout) as TagLayout
                    // at most the first three tags are shown
                    tagLayout.setAdapter(object : TagAdapter<TagEntity>(if (item.tag_list.size > 3) item.tag_list.subList(0, 3) else item.tag_list) {
                        override fun getView(parent: FlowLayout, position: Int, tagEntity: TagEntity): View {
                            val tv = parent.inflate(R.layout.item_tag_2) as TextView
                            tv.text = tagEntity.tag_name
                            // Colour and background both follow the tag's index: 0 is yellow, 1 is
                            // green and 2 is blue. The drawable chosen below uses the same
                            // mapping.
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
        }
    }

    override fun initView2() {
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        recyclerView.addItemDecoration(SpacesItemDecoration(0, 14))
        if (mAdapterBound) recyclerView.adapter = mAdapter else mAdapter.bindToRecyclerView(recyclerView)
        mAdapterBound = true
        RecyclerViewHelper.bindRecyclerViewImageFluency(recyclerView)
        @Suppress("UNCHECKED_CAST")
        val list = arguments?.getSerializable("list") as ArrayList<GoodGameEntity.Detail>
        mAdapter.setNewData(list)
        mAdapter.register(mActivity)

        // The click event is the row's event id without the "_d" suffix. The suffixed form is
        // passed on to the detail screen.
        mAdapter.setOnItemClickListener { _, _, position ->
            UMengHelper.onEvent(mActivity, "${umEventId}_game_${position + 1 + fatherPosition * 3}")
            GameDetailActivity.launcher(mActivity, mAdapter.data[position].id, eventId = "${umEventId}_game_${position + 1 + fatherPosition * 3}_d")
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
        mAdapter.unregister(mActivity)
    }

    override fun getLayoutId(): Int = R.layout.common_recyclerview

}

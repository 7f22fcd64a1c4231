/*
 * Renders tag category cells from GoodGameEntity.Detail items, showing the tag name, description
 * and thumbnail. The thumbnail falls back to the big common placeholder image. A tap opens that
 * tag's game filter list inside the titled fragment container.
 */
package com.lorvivik.mwzs.ui.home.good

import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.GoodGameEntity
import com.lorvivik.mwzs.ext.loadUrl
import com.lorvivik.mwzs.ui.base.FrgContainerTitleActivity
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.game.cate.TagGameFilterListFragment

/**
 * 标签分类网格：标签图、名称、简介；点击打开该标签的游戏列表
 */
class TagCateAdapter : BaseSingleItemAdapter<GoodGameEntity.Detail>(R.layout.item_tag_cate_grid) {

    init {
        setOnItemClickListener { _, _, position ->
            val item = data[position]
            // The tapped item's tag_name becomes the container title, and its tag_id is packed
            // into the fragment arguments by createArgs.
            FrgContainerTitleActivity.startWithBundle(mContext, TagGameFilterListFragment::class.java.name, item.tag_name, TagGameFilterListFragment.createArgs(item.tag_id))
        }
    }

    override fun convert(helper: BaseViewHolder, item: GoodGameEntity.Detail) {
        helper.setText(R.id.tv_name, item.tag_name)
                .setText(R.id.tv_desc, item.tag_desc)
                .loadUrl(R.id.iv_thumb, item.tag_thumb, R.drawable.placeholder_common_big_image)
    }
}

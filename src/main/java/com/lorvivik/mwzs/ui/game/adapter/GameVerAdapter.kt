/*
 * Binds vertical game rows with a name, a one-line description, a discount badge, a gift icon, a
 * logo and at most three coloured tags. convert only forwards to bindItem, so subclasses can
 * override bindItem and still reach the DownloadAdapter binding through its super.convert call.
 * TagItemAdapter draws the tags into the row's TagLayout.
 */
package com.lorvivik.mwzs.ui.game.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.inflate
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.TagEntity
import com.lorvivik.mwzs.ext.loadGameLogo
import com.lorvivik.mwzs.ui.download.game.DownloadAdapter
import com.lorvivik.mwzs.ui.witget.TagLayout
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

open class GameVerAdapter
/**
 * 游戏列表 Adapter 构造器
 *
 * @param layoutId        item 布局 ID
 * @param umEventId       埋点事件 ID
 */
constructor(
    layoutId: Int = R.layout.item_game_vertical,
    umEventId: String? = null) : DownloadAdapter<GameItemEntity>(layoutId, umEventId) {

    // Name width in ems when no discount is shown. Subclasses may override it, and the discount
    // branch uses 9 instead.
    open val MAX_NAME_EMS = 10

    override fun convert(helper: BaseViewHolder, item: GameItemEntity) {
        bindItem(helper, item)
    }

    open fun bindItem(helper: BaseViewHolder, item: GameItemEntity) {
        super.convert(helper, item)
        // setGone shows the gift icon only when hasGift is true. The discount visibility set here
        // is replaced below with VISIBLE or GONE.
        helper.setVisible(R.id.tv_discount, item.isDiscount)
                .setText(R.id.tv_desc, item.onedesc)
                .setGone(R.id.iv_gift, item.hasGift)
                .loadGameLogo(R.id.iv_logo, item.thumb)

        val tvName = helper.getView<TextView>(R.id.tv_name)
        tvName.text = item.title
        val tvDiscount = helper.getView<TextView>(R.id.tv_discount)
        if (item.isDiscount) {
            tvDiscount.visibility = View.VISIBLE
            // With an apk_discount of 8, the badge reads "8折".
            tvDiscount.text = "${item.apk_discount}折"
            // 显示折扣时名称少留一个字宽
            tvName.setMaxEms(9)
        } else {
            tvName.setMaxEms(MAX_NAME_EMS)
            tvDiscount.visibility = View.GONE
        }

        val mTagLayout = helper.getView<View>(R.id.tag_layout) as TagLayout
        // 最多显示 3 个标签
        val entities = if (item.tag_list.size > 3) item.tag_list.subList(0, 3) else item.tag_list
        mTagLayout.adapter = TagItemAdapter(entities, entities, this, helper, item)
    }


    internal class TagItemAdapter(private val tags: List<TagEntity>, datas: List<TagEntity>, private val adapter: GameVerAdapter, private val holder: BaseViewHolder, private val entity: GameItemEntity) : TagAdapter<TagEntity>(datas) {

        override fun getView(parent: FlowLayout, position: Int, tagEntity: TagEntity): View {
            val textView = parent.inflate(R.layout.item_tag_2) as TextView
            textView.text = tagEntity.tag_name
            // The colour depends on position, not on the tag's content: position 0 is yellow, 1 is
            // green and 2 is blue, matching the background chosen below.
            textView.setTextColor(ContextCompat.getColor(adapter.mContext, when (position) {
                1 -> R.color.green_tag
                2 -> R.color.common_blue
                else -> R.color.yellow
            }))
            textView.background = ContextCompat.getDrawable(adapter.mContext, when (position) {
                1 -> R.drawable.bg_tag_green
                2 -> R.drawable.bg_tag_blue
                else -> R.drawable.bg_tag_yellow
            })

            return textView
        }
    }

}

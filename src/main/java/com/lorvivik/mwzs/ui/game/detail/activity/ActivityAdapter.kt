/*
 * Binds each ActivityEntity into an item_activity row: a title, a time line and a level tag. The
 * tag's text and its rounded background color both come from the entity's level. convert delegates
 * to bindEntity, which calls createTagBackground to build the tag drawable.
 */
package com.lorvivik.mwzs.ui.game.detail.activity

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.ActivityEntity
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.utils.DensityUtils

class ActivityAdapter : BaseSingleItemAdapter<ActivityEntity>(R.layout.item_activity) {

    /**
     * Per-level tag colors as #AARRGGBB strings for Color.parseColor, each with an alpha
     * component. Levels outside 1 to 5 have no entry, so the lookup yields null and
     * createTagBackground falls back to its default.
     */
    private val levelColors = mapOf(
        1 to "#cdFF7A00",
        2 to "#cd00DABF",
        3 to "#cdA870FF",
        4 to "#cd0092FF",
        5 to "#cdF7B500"
    )

    override fun convert(helper: BaseViewHolder?, item: ActivityEntity) = bindEntity(helper!!, item)

    protected fun bindEntity(helper: BaseViewHolder, item: ActivityEntity) {
        helper.setText(com.lorvivik.mwgame.R.id.mw_tv_title, item.title)
            .setText(
                com.lorvivik.mwgame.R.id.mw_tv_time,
                buildString {
                    // Level 0 marks a plain notice and shows only add_time. Every other level
                    // shows a start-to-end range built from start_time and end_time.
                    if (item.level != 0) {
                        append("活动时间：")
                        append(item.start_time)
                        append(" 至 ")
                        append(item.end_time)
                    } else {
                        append("时间：")
                        append(item.add_time)
                    }
                })
            .setText(
                com.lorvivik.mwgame.R.id.mw_tv_tag, when (item.level) {
                    1 -> "节日活动"
                    2 -> "开服活动"
                    3 -> "独家活动"
                    4 -> "转游活动"
                    5 -> "充值活动"
                    else -> "公告"
                }
            )
        helper.getView<TextView>(com.lorvivik.mwgame.R.id.mw_tv_tag).background = createTagBackground(levelColors[item.level])
    }

    /**
     * A null color means the level is missing from the map and uses the fallback string. The 2dp
     * corner radius is converted to pixels with the adapter's context.
     */
    private fun createTagBackground(color: String?): GradientDrawable {
        return GradientDrawable().apply {
            setColor(Color.parseColor(color ?: "#cd2D9E98"))
            cornerRadius = DensityUtils.dp2px(mContext, 2f).toFloat()
        }
    }
}

/*
 * Renders each tag category as a titled group with its own four-column grid of tags. In edit mode,
 * tapping a tag appends it to the activity's list of the user's tags. Each group bind builds a
 * fresh inner adapter, so all tag state is read back from the activity on every rebind:
 * selectedTagIds sets the add icon and text colour, isEditing() decides what a tap does, and
 * expandedStates decides whether the grid is cut to twelve. The activity flips expansion through
 * toggleExpanded and rebinds the row.
 */
package com.lorvivik.mwzs.ui.cate.manager

import android.util.SparseBooleanArray
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.TagEntity
import com.lorvivik.mwzs.entity.TagManagerEntity
import com.lorvivik.mwzs.ui.base.FrgContainerTitleActivity
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.game.cate.TagGameFilterListFragment
import com.lorvivik.mwzs.ui.witget.recyclerview.decoration.CommonItemDecoration
import com.lorvivik.mwzs.utils.RecyclerViewHelper
import kotlinx.android.synthetic.main.acitivity_tag_manager.*

class HistoryGroupAdapter(
        private val activity: TagManagerActivity,
        layoutResId: Int) : BaseSingleItemAdapter<TagManagerEntity>(layoutResId) {

    // Expansion flag per group, keyed by adapter position; a missing key reads as false, so every
    // group starts collapsed.
    private val expandedStates = SparseBooleanArray()

    override fun convert(helper: BaseViewHolder, item: TagManagerEntity) {
        helper.bindGroup(item)
    }

    private fun BaseViewHolder.bindGroup(item: TagManagerEntity) {
        // The more button shows only for groups with more than twelve tags, and its label and
        // arrow follow the group's expansion flag.
        setText(R.id.tv_type, item.type_name)
                .setGone(R.id.fl_more, item.tag_list.size > 12)
                .setText(R.id.tv_more, if (expandedStates.get(adapterPosition)) "收起" else "显示全部")
                .addOnClickListener(R.id.fl_more)
        getView<TextView>(R.id.tv_more).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(activity.self(),
                        if (expandedStates.get(adapterPosition)) R.drawable.ic_arrow_up_tag
                        else R.drawable.ic_arrow_down_tag), null)

        val rv_tag: RecyclerView = getView(R.id.rv_tag)

        RecyclerViewHelper.scrollByDeltaY(rv_tag)
        // Rows are recycled, so the decoration is added only once per inner RecyclerView; adding
        // it on every bind would stack the spacing.
        if (rv_tag.itemDecorationCount == 0) {
            rv_tag.addItemDecoration(CommonItemDecoration(10, 7, 10))
        }
        rv_tag.layoutManager = GridLayoutManager(activity.self(), 4)
        // A new inner adapter is made on each bind; it keeps no state of its own beyond the tags
        // it shows.
        val tagAdapter = object : BaseSingleItemAdapter<TagEntity>(R.layout.item_tag_manager) {
            override fun convert(helper: BaseViewHolder, item: TagEntity) {
                helper.bindTag(item)
            }
        }
        rv_tag.adapter = tagAdapter

        // Collapsed groups show the first twelve tags: a group of 20 shows 12 until expanded,
        // while a group of exactly 12 always shows all 12 and has no more button.
        tagAdapter.setNewData((if (item.tag_list.size > 12) {
            if (expandedStates.get(adapterPosition)) item.tag_list else item.tag_list.subList(0, 12)
        } else {
            item.tag_list
        }))
        // Outside edit mode a tap opens the game list filtered by that tag; in edit mode a tap
        // only adds, and tapping a tag already chosen does nothing.
        tagAdapter.setOnItemClickListener { adapter, view, position ->
            if (!activity.isEditing()) {
                FrgContainerTitleActivity.LAUNCHER.startWithBundle(activity.self(),
                        TagGameFilterListFragment::class.java.name,
                        tagAdapter.data[position].tag_name,
                        TagGameFilterListFragment.createArgs(tagAdapter.data[position].tag_id)
                )
            } else {
                // Checked by tag id against the user's list (their isMine flags differ). The
                // 8-tag limit applies only when adding a new tag.
                if (!activity.selectedTagIds.contains(tagAdapter.data[position].tag_id)) {
                    // The limit counts the user's current tags, so with 8 chosen a ninth tap only
                    // shows the toast.
                    if (activity.mineTagAdapter.data.size >= 8) {
                        activity.toast("最多添加8个标签！")
                        return@setOnItemClickListener
                    }
                    activity.selectedTagIds.add(tagAdapter.data[position].tag_id)
                    activity.mineTagAdapter.data.add(tagAdapter.data[position])
                    activity.mineTagAdapter.notifyDataSetChanged()
                    activity.tv_tips.visibility = View.GONE
                    activity.fl_mine_tag.visibility = View.VISIBLE
                    // Rebinds every group so the tapped tag loses its add icon and takes the light
                    // colour.
                    notifyDataSetChanged()
                    activity.tv_mine_tag_size.text = "(${activity.mineTagAdapter.data.size}/8)"
                    activity.tv_drag_tips.visibility = View.VISIBLE
                }
            }
        }
        rv_tag.isNestedScrollingEnabled = false
    }

    // The add icon shows only in edit mode for tags not yet chosen, and chosen tags are greyed
    // only while editing.
    private fun BaseViewHolder.bindTag(item: TagEntity) {
        setText(R.id.tv_tag, item.tag_name)
                .setVisible(R.id.iv_edit_add, activity.isEditing() && !activity.selectedTagIds.contains(item.tag_id))
                .setTextColor(R.id.tv_tag, ContextCompat.getColor(activity.self(),
                        if (activity.selectedTagIds.contains(item.tag_id) && activity.isEditing())
                            R.color.text_color_light else R.color.text_color_main))
    }

    fun getExpandedStates() = expandedStates

    // Flips the flag for one group position; the caller must rebind that row for the label, arrow
    // and tag count to change.
    fun toggleExpanded(position: Int) {
        expandedStates.put(position, !expandedStates[position])
    }
}

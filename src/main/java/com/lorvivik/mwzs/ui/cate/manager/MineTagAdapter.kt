/*
 * Binds the user's chosen tags in a draggable grid, showing the delete icon only while the
 * activity is editing and reporting taps on the tag text as child clicks, which the activity uses
 * to remove or open the tag.
 */
package com.lorvivik.mwzs.ui.cate.manager

import com.chad.library.adapter.base.BaseItemDraggableAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwgame.R
import com.lorvivik.mwzs.entity.TagEntity

class MineTagAdapter(private val activity: TagManagerActivity,
                     layoutResId: Int,
                     data: MutableList<TagEntity>?)
    : BaseItemDraggableAdapter<TagEntity, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: TagEntity) {
        helper.bindTag(item)
    }

    private fun BaseViewHolder.bindTag(item: TagEntity) {
        setText(R.id.tv_tag, item.tag_name)
                .setVisible(R.id.iv_edit_delete, activity.isEditing())
                .addOnClickListener(R.id.tv_tag)
    }
}

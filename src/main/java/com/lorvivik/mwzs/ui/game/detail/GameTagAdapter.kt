/*
 * Turns each tag into a TextView showing its name for a flow layout. Text color and background
 * both depend on the position. Only the second constructor list reaches TagAdapter, so that list
 * sets what is shown.
 */
package com.lorvivik.mwzs.ui.game.detail

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.inflate as inflate2
import com.lorvivik.mwzs.entity.GameInfo
import com.lorvivik.mwzs.entity.TagEntity
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class GameTagAdapter(
    private val list: List<TagEntity>,
    list1: List<TagEntity>,
    private val activity: GameDetailActivity,
    private val info: GameInfo
) :
    TagAdapter<TagEntity>(list1) {

    override fun getView(parent: FlowLayout, position: Int, tagEntity: TagEntity): View {
        // The cast requires the root of item_tag_2 to be a TextView. Any other root throws
        // ClassCastException.
        return (parent.inflate2(R.layout.item_tag_2) as TextView).also {
            it.text = tagEntity.tag_name
            it.setTextColor(
                ContextCompat.getColor(
                    activity.mActivity, when (position) {
                        1 -> R.color.green_tag
                        2 -> R.color.common_blue
                        else -> R.color.yellow
                    }
                )
            )
            it.background = ContextCompat.getDrawable(
                activity.mActivity,
                when (position) {
                    // Uses the same position mapping as the text color, so the background matches
                    // it.
                    1 -> R.drawable.bg_tag_green
                    2 -> R.drawable.bg_tag_blue
                    else -> R.drawable.bg_tag_yellow
                }
            )
        }
    }
}

/*
 * A tag click opens a titled container activity that hosts TagGameFilterListFragment for that tag.
 * The tag name becomes the title, and the list uses the default style with latest-first sorting.
 */
package com.lorvivik.mwzs.ui.game.detail

import android.view.View
import com.lorvivik.mwzs.entity.GameInfo
import com.lorvivik.mwzs.ui.base.FrgContainerTitleActivity
import com.lorvivik.mwzs.ui.game.cate.TagGameFilterListFragment
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagFlowLayout

class TagClickListener(
    private val info: GameInfo,
    private val activity: GameDetailActivity,
    private val info1: GameInfo
) : TagFlowLayout.OnTagClickListener {

    /**
     * position indexes info.tag_list, so the shown tags must follow its order.
     */
    override fun onTagClick(view: View, position: Int, parent: FlowLayout): Boolean {
        FrgContainerTitleActivity.startWithBundle(
            context = activity.mActivity,
            name = TagGameFilterListFragment::class.java.name,
            title = info.tag_list[position].tag_name,
            args = TagGameFilterListFragment.createArgs(info.tag_list[position].tag_id)
        )
        // Returning true marks the click as handled.
        return true
    }

}

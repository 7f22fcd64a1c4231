/*
 * Binds each speed-test entry to a list row and keeps per-row state that other code reads and
 * changes. positionMap finds a row from its downloadId, and selectMode together with
 * selectedPositions decides which rows show their speed, action and progress widgets. convert
 * passes every bind to bindItem, which also sets the progress bar back to 0, so any progress shown
 * earlier is cleared when a row is rebound.
 */
package com.lorvivik.mwzs.ui.user.test5g

import android.util.SparseArray
import android.widget.ImageView
import android.widget.ProgressBar
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.loadUrlPlaceHolder
import com.lorvivik.mwzs.entity.TestSpeedEntity
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter

/**
 * @描述: 测试5G列表
 */
class Download5GListAdapter :
    BaseSingleItemAdapter<TestSpeedEntity>(R.layout.item_game_download_test) {

    // downloadId -> adapter position of the item last bound for it
    val positionMap = SparseArray<Int>()
    /**
     * When false, the speed, action and progress widgets are hidden on every row, even for
     * positions held in selectedPositions.
     */
    var selectMode: Boolean = false

    /**
     * Holds adapter positions, not downloadIds, so an entry stays with a position and does not
     * follow an item that moves in the list.
     */
    val selectedPositions: HashSet<Int> by lazy {
        HashSet<Int>()
    }

    override fun convert(helper: BaseViewHolder, item: TestSpeedEntity) {
        bindItem(helper, item)
    }

    protected fun bindItem(helper: BaseViewHolder, item: TestSpeedEntity) {
        // Overwritten on every bind, so a recycled row or a moved item leaves the map pointing at
        // the most recent position bound for that downloadId.
        positionMap.put(item.downloadId, helper.adapterPosition)
        helper.setText(com.lorvivik.mwgame.R.id.tv_name, item.title)
            .setText(com.lorvivik.mwgame.R.id.tv_size, item.filesize)
            .addOnClickListener(R.id.tv_action)
            .setVisible(com.lorvivik.mwgame.R.id.tv_speed, selectMode && selectedPositions.contains(helper.adapterPosition))
            .setVisible(R.id.tv_action, selectMode && selectedPositions.contains(helper.adapterPosition))
            .setVisible(com.lorvivik.mwgame.R.id.progressBar, selectMode && selectedPositions.contains(helper.adapterPosition))

        val progressBar: ProgressBar = helper.getView(com.lorvivik.mwgame.R.id.progressBar)
        // Reset on each bind; the row shows live progress only once something else updates this
        // bar after binding.
        progressBar.progress = 0
        val logo: ImageView = helper.getView(com.lorvivik.mwgame.R.id.iv_logo)
        logo.loadUrlPlaceHolder(item.thumb, placeholder = R.drawable.placeholder_game_icon)
        // The checkbox icon depends only on selectedPositions, so a row can show as checked while
        // selectMode is false.
        helper.getView<ImageView>(R.id.iv_select).setImageResource(
            if (selectedPositions.contains(
                    helper.adapterPosition
                )
            ) R.drawable.ic_cb_test_checked else R.drawable.ic_cb_test_nor
        )
    }
}

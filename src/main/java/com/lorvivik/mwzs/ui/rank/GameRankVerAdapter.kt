/*
 * Binds ranked game rows, adding the row's place, a gift marker and a place color on top of
 * GameVerAdapter's normal binding.
 */
package com.lorvivik.mwzs.ui.rank

import android.graphics.Color
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.ui.game.adapter.GameVerAdapter

open class GameRankVerAdapter(umEventId: String? = null) 
    : GameVerAdapter(R.layout.item_game_rank_vertical, umEventId) {

    override fun convert(helper: BaseViewHolder, item: GameItemEntity) {
        bindItem(helper, item)
    }

    private val rankLimit: Int = 10

    fun getTaskListener(): Int {
        return rankLimit
    }

    override fun bindItem(helper: BaseViewHolder, item: GameItemEntity) {
        super.bindItem(helper, item)
        // The place subtracts headerLayoutCount so that header views do not shift the numbering,
        // and setGone shows iv_gift only when hasGift is true. With no header, position 0 shows
        // "1" in "#FA6400" and position 3 shows "4" in "#404040".
        helper.setText(R.id.tv_rank, (helper.adapterPosition - headerLayoutCount + 1).toString())
              .setGone(R.id.iv_gift, item.hasGift)
              .setTextColor(R.id.tv_rank, Color.parseColor(when (helper.adapterPosition) {
                    0 -> "#FA6400"
                    1 -> "#F7B500"
                    2 -> "#A65E2F"
                    else -> "#404040"
            }))


    }

}

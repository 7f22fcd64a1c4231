/*
 * Binds horizontal game items: the DownloadAdapter base binds its part of the row first, then the
 * title and logo are filled in.
 */
package com.lorvivik.mwzs.ui.game.adapter

import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.ext.loadGameLogo
import com.lorvivik.mwzs.ui.download.game.DownloadAdapter

open class GameHorAdapter
/**
 * 游戏列表 Adapter 构造器
 *
 * @param layoutId        item 布局 ID
 * @param umEventId       埋点事件 ID
 */
constructor(layoutId: Int = R.layout.item_game_horizontal,
            umEventId: String? = null) : DownloadAdapter<GameItemEntity>(layoutId, umEventId) {

    override fun convert(helper: BaseViewHolder, item: GameItemEntity) {
        // Keep this first so the base binding runs before the name and logo views are set.
        super.convert(helper, item)
        helper.setText(R.id.tv_name, item.title)
                .loadGameLogo(R.id.iv_logo, item.thumb)
    }

}

/*
 * Binds one ignored-update row. It builds the version line, picks the MOD or BT tag icon and loads
 * the logo, on top of the download button handling in DownloadAdapter. A click on the logo opens
 * the game's detail page. A click on the ignore control takes the game off the ignored list,
 * announces this on the event bus and removes the row. When the last row goes, it closes the
 * hosting activity.
 */
package com.lorvivik.mwzs.ui.mine.update

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.loadUrlWithBorder
import com.lorvivik.mwzs.common.parseToInt
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ui.download.game.DownloadAdapter
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.SpanUtils
import com.lorvivik.mwzs.utils.cache.TagCache

class IgnoreUpdateAdapter: DownloadAdapter<GameItemEntity>(R.layout.item_ignore_update) {
    private var editable = false

    /**
     * editable is private and only ever false here, so this always returns false.
     */
    override fun isCheckInstalled(): Boolean = editable

    private val actionText = "更新"

    override fun getDownloadLabel(): String = actionText

    override fun bindView(helper: BaseViewHolder, item: GameItemEntity) {
        super.bindView(helper, item)
        val versionBuilder = SpanUtils.newBuilder("v${item.oldVersion}")
        versionBuilder.run {
            // This test and the one at 170 are complements. With oldVersionCode 5 and version_code
            // "7", the text reads "v1.2 -> v1.3" with the old version struck through. With 7 and
            // "7", there is no strikethrough and the MOD text is shown instead.
            if (item.oldVersionCode < item.version_code.parseToInt()){
                setStrikethrough()
            }
            append("  ->  ")
            if (item.oldVersionCode >= item.version_code.parseToInt()) {
                append("更新至MOD版")
            } else {
                append("v${item.version}")
            }
        }
        helper.run {
            setText(com.lorvivik.mwgame.R.id.tv_name, item.title)
                    .setText(com.lorvivik.mwgame.R.id.tv_size, item.filesize)
                    .setText(com.lorvivik.mwgame.R.id.tv_version, versionBuilder.build())
                    .addOnClickListener(R.id.tv_ignore)
                    .addOnClickListener(com.lorvivik.mwgame.R.id.iv_logo)

            val ivLabel = getView<ImageView>(R.id.iv_label)
            // In BT-only mode, only BT games get a tag. Otherwise mod, BT or flagged mopan games
            // do. INVISIBLE keeps the icon's space, so row layouts stay aligned.
            if (if (SLApp.isBtLabelOnly()) item.isBT else (item.isMod || item.isBT || (item.isMopan && item.mopanShowModLabel))) {
                ivLabel.visibility = View.VISIBLE
            } else {
                ivLabel.visibility = View.INVISIBLE
            }
            // Mod wins over BT when both flags are set.
            if (item.isMod || (item.isMopan && item.mopanShowModLabel)) {
                ivLabel.setImageResource(R.drawable.ic_label_mod)
            } else if (item.isBT) {
                ivLabel.setImageResource(R.drawable.ic_label_bt)
            }

            val ivLogo = getView<ImageView>(com.lorvivik.mwgame.R.id.iv_logo)
            ivLogo.loadUrlWithBorder(item.thumb, R.drawable.placeholder_game_icon)
        }
    }

    override fun onChildClick(view: View, position: Int) {
        when (view.id) {
            com.lorvivik.mwgame.R.id.iv_logo -> {
                GameDetailActivity.start(mContext, data[position].id, data[position].catid)
            }
            R.id.tv_ignore -> {//取消忽略
                // The item is read before remove(position) shifts later rows. It is un-ignored in
                // the cache and broadcast so other screens can show the update again.
                val item = data.get(position)
                TagCache.removeIgnoredItem(item)
                EventBusHelper.postEvent(Event(Event.IGNORE_UPDATE_EVENT, item))
                
                remove(position)
                // Closes the screen once nothing is left, but only when the context is an
                // Activity.
                if (data.size <= 0) {
                    (mContext as? Activity)?.finish()
                }
            }
        }
    }
}

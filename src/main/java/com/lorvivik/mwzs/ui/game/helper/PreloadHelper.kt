/*
 * Forwards a list item's download and open requests to GameUtils unchanged; unlike
 * GameDownloadHelper it fills gameItem rather than gameInfo and passes no start listener.
 */
package com.lorvivik.mwzs.ui.game.helper

import android.content.Context
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.ui.game.util.GameUtils

/**
 * A list item's download and open actions, done by [GameUtils].
 */
object PreloadHelper {

    fun download(context: Context, game: GameItemEntity, umEventId: String? = null) =
            GameUtils.startDownload(context, gameItem = game, pageUrl = umEventId)

    fun openGame(context: Context, gameId: String, packageName: String, launchGameTips: String?) =
            GameUtils.launchGame(context, gameId, packageName, launchGameTips)
}

/*
 * Forwards the detail page's open and download calls to GameUtils without adding logic; named
 * arguments fill startDownload's gameInfo parameter, and umEventId is passed on as pageUrl.
 */
package com.lorvivik.mwzs.ui.game.helper

import android.content.Context
import com.lorvivik.mwzs.entity.GameInfo
import com.lorvivik.mwzs.ui.game.util.GameUtils

/**
 * The detail page's download and open actions, done by [GameUtils].
 */
object GameDownloadHelper {

    fun openGame(context: Context, gameId: String, packageName: String, launchGameTips: String?) =
            GameUtils.launchGame(context, gameId, packageName, launchGameTips)

    /**
     * The start listener defaults to doing nothing.
     */
    fun startDownload(context: Context, gameInfo: GameInfo, umEventId: String? = null, startDownloadListener: () -> Unit = {}) =
            GameUtils.startDownload(context, gameInfo = gameInfo, pageUrl = umEventId, startDownloadListener = startDownloadListener)
}

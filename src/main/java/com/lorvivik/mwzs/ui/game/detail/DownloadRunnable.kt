/*
 * Runnable that converts the game info into a download task entity and starts it through
 * DownloadManager.
 */
package com.lorvivik.mwzs.ui.game.detail

import com.lorvivik.mwzs.entity.GameInfo
import com.lorvivik.mwzs.ui.download.DownloadManager

class DownloadRunnable(private val gameInfo: GameInfo, private val activity: GameDetailActivity): Runnable {

    override fun run() {
        DownloadManager.getInstance()
            .startDownload(gameInfo.toDBTaskEntity())
    }

}

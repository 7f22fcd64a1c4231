package com.lorvivik.mwzs.ui.game.detail

import android.view.View
import com.liulishuo.filedownloader.FileDownloader
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.entity.GameInfo
import com.lorvivik.mwzs.ui.download.DownloadManager

class DownloadClickListener(private val gameInfo: GameInfo, private val activity: GameDetailActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        // The tip flag is cleared before the download starts, so a failed start does not bring the
        // tip back.
        SLApp.config.setShowDownloadTip(false)
        // The download starts inside the callback passed to bindService rather than directly in the
        // click handler.
        FileDownloader.getImpl().bindService(Runnable {
            DownloadManager.getInstance().startDownload(
                gameInfo.toDBTaskEntity()
            )
        })
    }

}

package com.lorvivik.mwzs.ui.game.detail

import android.view.View
import com.liulishuo.filedownloader.w
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.entity.GameInfo
import com.lorvivik.mwzs.ui.download.DownloadManager

class DownloadClickListener(private val gameInfo: GameInfo, private val activity: GameDetailActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        // The tip flag is cleared before the download starts, so a failed start does not bring the
        // tip back.
        SLApp.config.setShowDownloadTip(false)
        // The download starts inside the callback passed to w.a().a rather than directly in the
        // click handler.
        w.a().a {
            DownloadManager.getInstance().startDownload(
                entity = gameInfo.toDBTaskEntity(),
                listener = activity.permutFileDownloadListener
            )
        }
    }

}

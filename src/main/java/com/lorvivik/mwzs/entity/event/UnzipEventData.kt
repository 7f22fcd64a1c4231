/*
 * Event payload for one game's unzip, carrying its stage, its progress and whether a failure
 * should show an error dialog.
 */
package com.lorvivik.mwzs.entity.event

/**
 * 解压事件数据
 */
data class UnzipEventData(
    val gameId: String,
    val downloadId: Int = 0,
    val progress: Int = 0,
    val unzipState: UnzipState,
    val showUnzipErrorDialog: Boolean = true,
    val gameName: String = ""
) {

    enum class UnzipState {
        //开始解压
        START,

        //解压进度
        PROGRESS,

        //解压完成
        COMPLETE,

        //解压失败
        ERROR
    }
}

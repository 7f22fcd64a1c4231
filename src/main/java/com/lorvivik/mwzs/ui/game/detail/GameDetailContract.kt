/*
 * Declares the view and presenter halves of the game detail screen's MVP pair on MvpContract's
 * base types. Presenter methods start work such as loading details, reserving, collecting,
 * feedback and error reports, and view methods are the callbacks through which results come back.
 * Only signatures live here; behaviour belongs to the implementations.
 */
package com.lorvivik.mwzs.ui.game.detail

import com.lorvivik.mwzs.entity.GameInfo
import com.lorvivik.mwzs.entity.LocalAppInfo
import com.lorvivik.mwzs.ui.base.mvp.MvpContract

/**
 * 游戏详情
 */
interface GameDetailContract {

    interface View : MvpContract.MvpView {
        fun showGameInfo(gameInfo: GameInfo)
        fun showTabs(isShowGiftTab: Boolean, isAdjustMode: Boolean, hasKaiFu: Boolean)
        fun onLocalAppInfo(localAppInfo: LocalAppInfo)
        fun onLocalAppInfoEmpty()
        fun onGameSign(sign: String, path: String)
        fun onFeedbackSuccess()
        fun onCollectSuccess()
        fun onCancelCollectSuccess()
        fun onYYSuccess()
        fun onCancelYYSuccess()
        fun onYyGameIds(ids: HashSet<String>)
    }

    interface Presenter : MvpContract.MvpPresenter {
        fun getGameDetail(catId: String)
        fun getYYGameIds()
        fun updateGameInfo(gameInfo: GameInfo)
        fun getGameSign(path: String)
        fun feedback(gameInfo: GameInfo, reportContent: String, note: String)
        fun reserveGame(isReceive: Boolean)
        fun cancelReservation()
        fun collect()
        fun cancelCollect()
        fun reportDownloadError(errorInfo: String)
    }
}

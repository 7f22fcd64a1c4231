/*
 * Looks up the installed app by the game's package_name through AppUtils, emits that one result
 * and completes; anything thrown reaches subscribers as an error.
 */
package com.lorvivik.mwzs.ui.game.detail

import com.lorvivik.mwzs.entity.GameInfo
import com.lorvivik.mwzs.entity.LocalAppInfo
import com.lorvivik.mwzs.utils.AppUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * 读取本地已安装游戏的应用信息
 */
class LocalAppInfoOnSubscribe(private val info: GameInfo) : ObservableOnSubscribe<LocalAppInfo> {

    override fun subscribe(it: ObservableEmitter<LocalAppInfo>) {
        it.onNext(AppUtils.getAppInfo(info.package_name))
        it.onComplete()
    }
}

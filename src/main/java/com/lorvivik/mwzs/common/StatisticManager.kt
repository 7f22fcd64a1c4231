/*
 * Sends statistics requests through RetrofitHelper and keeps every resulting subscription in one
 * shared CompositeDisposable, which dispose clears. Channel install reports go out once per
 * matching cached task. Download reports are gated by the installed flag in StatisticTagCache,
 * which GameDownloadObserver clears when the request ends.
 */
package com.lorvivik.mwzs.common

import com.google.gson.Gson
import com.lorvivik.mwzs.entity.ChanelParams
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.base.SilentObserver
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.cache.TagCache
import io.reactivex.disposables.CompositeDisposable

/**
 * @Description: Statistic manager.
 */
object StatisticManager {

    private const val TAG = "StatisticManager"

    fun statisticChanelGameInstall(targetUrl: String) {

        // Every cached task whose target_url equals the argument sends its own request, so two
        // matches send two reports and no match sends none.
        TagCache.getPkTaskIds().forEach {
            if (it.target_url == targetUrl) {
                val json = Gson().toJson(ChanelParams(
                    target_url = targetUrl,
                    stat_type = it.stat_type.toString(),
                    package_name = it.package_name
                ))
                Logger2.info("statisticChanelGameInstall", "toJson:$json")
                // Schedulers are composed before the error handler here, the reverse of the order
                // in composeRxUtils.
                disposables.add(
                    RetrofitHelper.getInstance().apiService.reportChannelGameStat(json)
                        .compose(RxTransformers.schedulerTransformer())
                        .compose(RxTransformers.errorHandler())
                        .subscribeWith(GameInstallObserver())
                )
            }
        }
    }

    fun statisticGameDownload(gameId: String) {
        Logger2.info(TAG, "statisticGameDownload")
        // The flag is set before the request starts, so calls made while a report is in flight are
        // dropped rather than queued.
        if (!StatisticTagCache.hasInstalled()) {
            Logger2.info(TAG, "statisticGameDownload:start")
            StatisticTagCache.addInstalled()

            disposables.add(
                RetrofitHelper.getInstance().userApi.statisticsInstall(gameId)
                    .compose(RxTransformers.schedulerTransformer())
                    .compose(RxTransformers.errorHandler())
                    .subscribeWith(GameDownloadObserver(false))
            )
        }
    }

    fun statisticModGameDownload(packageName: String) {
        Logger2.info(TAG, "statisticModGameDownload")
    }

    /**
     * clear disposes the current subscriptions but leaves the composite usable for later reports.
     */
    fun dispose() {
        disposables.clear()
    }

    private val disposables by lazy { CompositeDisposable() }

    private class GameDownloadObserver constructor(isSuperCall: Boolean) : DataObserver<Any?>(isSuperCall) {

        /**
         * The flag is cleared on completion and on failure, so a failed report does not block
         * the next one.
         */
        override fun onComplete() {
            StatisticTagCache.removeInstalled()
        }

        override fun onError(e: Throwable) {
            StatisticTagCache.removeInstalled()
        }
    }

    private class GameInstallObserver : SilentObserver<Any?>()
}

/*
 * Presenter for a game detail page, bound to one gameId. It issues calls through RetrofitHelper's
 * userApi and runs local lookups as Rx observables, then reports results to the nullable view.
 * Most calls compose the scheduler and error transformers, and every subscribeWith subscription
 * goes through addToDisposables into the base presenter. getGameDetail is the main entry: after a
 * network check it counts a view, loads the detail, shows it, and then chains updateGameInfo to
 * read the installed app's info.
 */
package com.lorvivik.mwzs.ui.game.detail

import com.lorvivik.mwzs.entity.GameInfo
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.YYGameEntity
import com.lorvivik.mwzs.entity.LocalAppInfo
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.base.SilentObserver
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class GameDetailPresenter(private val gameId: String) : BasePresenter<GameDetailContract.View>(),
        GameDetailContract.Presenter {

    /**
     * Sends operateAppointment for gameId through the request builder, whose onStart block
     * notifies the view of the cancellation.
     */
    override fun cancelReservation() {
        request<Any> {
            onStart {
                view?.onCancelYYSuccess()
            }

            execute {
                RetrofitHelper.instance
                        .userApi
                        .operateAppointment(gameId)
            }
        }
    }

    override fun onStart() = Unit

    /**
     * Hands each subscription to BasePresenter's addDisposable so the presenter tracks it.
     */
    private fun Disposable.addToDisposables() = addDisposable(this)

    /**
     * Hands the ids of the user's reserved games to the view.
     */
    override fun getYYGameIds() {
        request<ListPagerEntity<YYGameEntity>> {
            useBaseObserver = false
            onNext {
                // mapTo(HashSet()) collapses repeated game_id values into one entry each.
                view?.onYyGameIds(it.list.mapTo(HashSet()) { yyGameEntity -> yyGameEntity.game_id })
            }
            execute {
                RetrofitHelper.instance
                        .userApi
                        .getYyGameList()
            }
        }
    }

    /**
     * isStar is sent as "1" when true and as "0" otherwise; the view hears of success through
     * LoadingObserver's onPreSuccess.
     */
    override fun reserveGame(isStar: Boolean) {
        RetrofitHelper.instance
                .userApi
                .operateAppointmentReceive(gameId, if (isStar) "1" else "0")
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : LoadingObserver<Any>() {
                    override fun onPreSuccess() {
                        view?.onYYSuccess()
                    }
                })
                .addToDisposables()
    }


    /**
     * Calls countViews for gameId and discards the reply through VoidObserver; getGameDetail runs
     * it before each detail load.
     */
    private fun fetchDetail() {
        RetrofitHelper.instance
                .userApi
                .countViews(gameId)
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(VoidObserver())
                .addToDisposables()
    }

    /**
     * Calls createCollect for gameId and tells the view on DataObserver's onPreSuccess;
     * cancelCollect below follows the same pattern with cancelCollect.
     */
    override fun collect() {
        RetrofitHelper.instance
                .userApi
                .createCollect(gameId)
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : DataObserver<Any>() {
                    override fun onPreSuccess() {
                        view?.onCollectSuccess()
                    }
                })
                .addToDisposables()
    }

    override fun cancelCollect() {
        RetrofitHelper.instance
                .userApi
                .cancelCollect(gameId)
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : DataObserver<Any>() {
                    override fun onPreSuccess() {
                        view?.onCancelCollectSuccess()
                    }
                })
                .addToDisposables()
    }

    /**
     * Computes the signature through FileContentOnSubscribe and passes path back with the result,
     * so the view can tell which file the result belongs to.
     */
    override fun getGameSign(path: String) {
        Observable.create(FileContentOnSubscribe(path))
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : SilentObserver<String>() {
                    override fun onNext(t: String) {
                        view?.onGameSign(t, path)
                    }
                }).addToDisposables()
    }

    override fun updateGameInfo(gameInfo: GameInfo) {
        Observable.create(LocalAppInfoOnSubscribe(gameInfo))
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : SilentObserver<LocalAppInfo>() {

                    override fun onNext(t: LocalAppInfo) {

                        view?.onLocalAppInfo(t)

                        view?.showTabs(isShowGiftTab = true, isAdjustMode = false, hasKaiFu = true)
                        view?.showContent3()
                    }

                    // Any error from the lookup is treated as the app not being installed, and
                    // both paths show the same tabs and content so the page appears either way.
                    override fun onError(e: Throwable) {

                        // 没有安装
                        view?.onLocalAppInfoEmpty()
                        view?.showTabs(isShowGiftTab = true, isAdjustMode = false, hasKaiFu = true)
                        view?.showContent3()
                    }
                })
                .addToDisposables()
    }

    override fun reportDownloadError(errorInfo: String) {
        RetrofitHelper.instance.userApi
                .reportDownload(gameId, errorInfo)
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(ReportErrorObserver()).addToDisposables()
    }

    // 上报游戏信息
    override fun feedback(gameInfo: GameInfo, reportContent: String, note: String) {
        // Reports with gameInfo's own id and catid rather than the presenter's gameId, and the
        // view is notified on onPreSuccess.
        RetrofitHelper.instance
                .userApi
                .reportGame(
                        gameId = gameInfo.id,
                        catId = gameInfo.catid,
                        reportContent = reportContent,
                        note = note
                )
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : DataObserver<Any>() {

                    override fun onPreSuccess() {
                        view?.onFeedbackSuccess()
                    }
                })
                .addToDisposables()
    }

    override fun getGameDetail(catId: String) {
        // Without a network connection nothing is requested, not even the view count.
        if (!checkNetwork()) return
        fetchDetail()

        RetrofitHelper.instance
                .userApi
                .getGameDetail(gameId, catId)
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : DataObserver<GameInfo>() {

                    override fun onData(t: GameInfo) {
                        view?.showGameInfo(t)
                        // Chains the installed-app lookup only after the detail has arrived,
                        // because that lookup reads package_name from the loaded GameInfo.
                        updateGameInfo(t)
                    }

                    override fun onError(e: Throwable) {
                        // super.onError first keeps DataObserver's own handling, and the loading
                        // indicator is then hidden because no data will arrive.
                        super.onError(e)
                        view?.hideLoading()
                    }
                })
                .addToDisposables()
    }
}

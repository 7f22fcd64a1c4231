/*
 * Drives the download manager screen: each public call wraps its work in an RxJava Observable,
 * applies RxTransformers.schedulerTransformer, registers the subscription with addDisposable and
 * reports back through the nullable view. deleteTasks hands the caller's list to
 * removeInstalledTasks, which edits it in place and records in deleteBlocked whether a task was
 * skipped; onComplete then reads and clears that flag. loadTasks reads every task from
 * DownloadManager. handleIntent sends deep-link parameters to fetchPkTask and may cache the result
 * in TagCache.
 */
package com.lorvivik.mwzs.ui.download.manager

import android.os.Environment
import com.google.gson.Gson
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.isNotEmptyText
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.DeepLinkChanelParams
import com.lorvivik.mwzs.entity.DeepLinkEntity
import com.lorvivik.mwzs.entity.GameInfoByPkEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.base.SilentObserver
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter
import com.lorvivik.mwzs.ui.download.DownloadManager
import com.lorvivik.mwzs.ui.download.database.DownloadTask
import com.lorvivik.mwzs.ui.game.service.UnzipIntentService
import com.lorvivik.mwzs.utils.AppUtils
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.FileUtils
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.cache.TagCache
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import java.io.File

class DownloadManagerPresenter : BasePresenter<DownloadManagerContract.View2>(), DownloadManagerContract.Presenter {

    /**
     * Set by removeInstalledTasks when a checked task is skipped because
     * UnzipIntentService.isActive reports its downloadId. It is read only in deleteTasks'
     * onComplete, which shows the toast and resets it, so the flag carries one batch's outcome to
     * its completion.
     */
    private var deleteBlocked: Boolean = false

    override fun deleteTasks(list: MutableList<DownloadTask>) {
        // The source emits exactly one list of deleted game ids and then completes. So onNext
        // reaches the view once, then onComplete hides loading; onError hides it too, so a failure
        // does not leave it shown.
        addDisposable(Observable.create<ArrayList<String>> { emitter ->
            emitter.onNext(removeInstalledTasks(list))
            emitter.onComplete()
        }.compose(RxTransformers.schedulerTransformer())
            .subscribeWith(object : SilentObserver<ArrayList<String>>() {
                override fun onNext(t: ArrayList<String>) {
                    view?.onTasksDeleted(t)
                }

                override fun onStart() {
                    super.onStart()
                    view?.showLoading2()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    view?.hideLoading2()
                }

                override fun onComplete() {
                    view?.hideLoading2()
                    if (deleteBlocked) {
                        toast(SLApp.getInstance(), "不能删除解压中的任务")
                        deleteBlocked = false
                    }
                }
            })
        )
    }

    /**
     * Mutates the caller's list. Each checked task not reported active is removed from it, deleted
     * through DownloadManager and dropped from SLApp.appCache, and its gameId is returned.
     * Unchecked tasks are untouched; checked but active ones stay and set deleteBlocked.
     */
    private fun removeInstalledTasks(list: MutableList<DownloadTask>): ArrayList<String> {
        //待删除任务
        var offsetCount = 0
        val gameIds = ArrayList<String>()
        // The range is fixed at the starting size while removals shift later items left, so i -
        // offsetCount is the current index of the i-th original item. Example: [A checked, B, C
        // checked] removes A at index 0 (offset 1), keeps B at index 0, removes C at index 1,
        // leaving [B] and returning A's and C's ids.
        for (i in 0 until list.size) {
            val task = list[i - offsetCount]
            if (task.isChecked) {
                if (UnzipIntentService.isActive(task.downloadId)) {
                    //是否在解压中
                    deleteBlocked = true
                } else {
                    gameIds.add(task.gameId)
                    list.removeAt(i - offsetCount)
                    //数据库操作
                    DownloadManager.getInstance().deleteTask(task.downloadId, task.path, true)
                    // For zip downloads whose package is not installed, that package's folder
                    // under Android/obb on external storage is also deleted recursively.
                    if (task.isZipDownload() && !AppUtils.isAppInstalled(
                            SLApp.getInstance(),
                            task.packageName
                        )
                    ) {
                        val externalStorage = Environment.getExternalStorageDirectory()
                        val obbDir =
                            externalStorage.absolutePath + File.separator + "Android/obb/" + task.packageName
                        FileUtils.deleteFilesRecursively(File(obbDir))
                    }

                    //游戏缓存变化
                    SLApp.appCache.removeDownloadGame(task.gameId)
                    offsetCount++
                }
            }
        }
        return gameIds
    }


    override fun loadTasks() {
        addDisposable(Observable.create(TaskListSource)
            .compose(RxTransformers.schedulerTransformer())
            .subscribeWith(object : SilentObserver<ArrayList<DownloadTask>>() {
                override fun onError(e: Throwable) {
                    super.onError(e)
                    view?.hideLoading()
                    Logger2.info("mDisposables", e.message.toString())
                }

                override fun onNext(t: ArrayList<DownloadTask>) {
                    view?.apply {
                        // With no tasks, the red-point event is posted with false and the cache
                        // flag cleared before the error view is shown. The return leaves onNext,
                        // so showContent3 and showTasks are skipped.
                        if (t.isEmpty()) {
                            EventBusHelper.postEvent(Event(Event.DOWNLOAD_RED_POINT, false))
                            SLApp.appCache.setHasDownloadTask(false)
                            showError()
                            return
                        }
                        showContent3()
                        showTasks(t)
                    }
                }
            })
        )
    }

    override fun handleIntent(packageName: String, durl: String) {
        // The package name and durl are serialized to JSON with Gson and sent as fetchPkTask's
        // only argument.
        val paramsEntity = DeepLinkChanelParams(durl = durl, package_name = packageName)
        val params = Gson().toJson(paramsEntity)
        Logger2.info("getGameInfoFromH5PackageName", "toJson:" + params)
        addDisposable(RetrofitHelper
            .instance
            .apiService
            .fetchPkTask(params)
            .compose(RxTransformers.schedulerTransformer())
            .compose(RxTransformers.errorHandler())
            .subscribeWith(object : DataObserver<GameInfoByPkEntity>() {
                override fun onError(e: Throwable) {
                }

                override fun onData(t: GameInfoByPkEntity) {
                    view?.showGameInfo(t)
                    // Only a positive task_id together with urlNotEmpty() is cached. The cached
                    // link prefers the response's apk_url when it has text and otherwise uses the
                    // durl passed in.
                    if (t.task_id > 0 && t.urlNotEmpty()) {
                        TagCache.addPkTask(
                            DeepLinkEntity(
                                packageName, t.stat_type, if (isNotEmptyText(t.apk_url)) t.apk_url else durl
                            )
                        )
                    }
                }
            })
        )
    }

    /**
     * Stateless source shared by every loadTasks call; it emits DownloadManager's getAllTasks
     * result through onNext.
     */
    private object TaskListSource : ObservableOnSubscribe<ArrayList<DownloadTask>> {
        override fun subscribe(e: ObservableEmitter<ArrayList<DownloadTask>>) {
            e.onNext(DownloadManager.getInstance().getAllTasks())
        }
    }

}

/*
 * Defines both sides of the download manager screen. The presenter takes intent extras and load
 * and delete requests, and answers through the view's task, game-info, deletion and loading
 * callbacks.
 */
package com.lorvivik.mwzs.ui.download.manager

import com.lorvivik.mwzs.entity.GameInfoByPkEntity
import com.lorvivik.mwzs.ui.base.mvp.MvpContract
import com.lorvivik.mwzs.ui.download.database.DownloadTask

interface DownloadManagerContract {


    interface View2: MvpContract.MvpView {

        fun showGameInfo(info: GameInfoByPkEntity)

        fun showTasks(tasks: ArrayList<DownloadTask>)

        fun onTasksDeleted(deletedIds : ArrayList<String>)
        fun showLoading2()
        fun hideLoading2()
    }

    interface Presenter : MvpContract.MvpPresenter{

        fun handleIntent(pkname: String, durl: String)

        fun deleteTasks(deleteTasks: MutableList<DownloadTask>)

        fun loadTasks()
    }
}

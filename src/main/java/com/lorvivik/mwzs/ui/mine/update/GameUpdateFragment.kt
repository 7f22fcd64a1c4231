/*
 * Builds the list of installed games that have a newer version on the server, leaving out the ones
 * the user chose to ignore. loadData reads the installed apps and sends their package name,
 * version code and signature as JSON to the update check. It then filters the reply against the
 * TagCache ignore list, copies in installed version details, sorts by install time and gives the
 * rows to one shared adapter. After that, event bus events, the ignore button and package install
 * or remove broadcasts edit the adapter rows in place, and each change posts the new row count for
 * the Mine tab badge. initView2 registers the package receiver and calls the adapter's onCreate,
 * and onDestroyView undoes both.
 */
package com.lorvivik.mwzs.ui.mine.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.gson.Gson
import com.lorvivik.mwgame.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.ActivityManager2
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.LocalAppInfo
import com.lorvivik.mwzs.entity.PackageParams
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.ModifyMineTabData
import com.lorvivik.mwzs.entity.event.UnzipEventData
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.ListObserver
import com.lorvivik.mwzs.ui.base.BaseFragment
import com.lorvivik.mwzs.ui.download.DownloadManager
import com.lorvivik.mwzs.ui.download.game.DownloadViewUtils
import com.lorvivik.mwzs.ui.main.MainActivity
import com.lorvivik.mwzs.ui.witget.DownloadButton
import com.lorvivik.mwzs.ui.witget.SLRefreshLayout
import com.lorvivik.mwzs.ui.witget.state.MultiStateView
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.AppUtils
import com.lorvivik.mwzs.utils.DialogUtils
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.PackageReceiverHelper
import com.lorvivik.mwzs.utils.RecyclerViewHelper
import com.lorvivik.mwzs.utils.cache.TagCache

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe

/**
 * 我的-游戏更新列表
 */
class GameUpdateFragment : BaseFragment() {


    companion object {
        const val DEFAULT_TYPE = 1
        /**
         * Lives in the companion, so one flag is shared by every instance; becoming visible to the
         * user always clears it.
         */
        private var sSkipRefresh = false

        fun newInstance(): GameUpdateFragment {
            return GameUpdateFragment()
        }

        fun setSkipRefresh(skipRefresh: Boolean) {
            sSkipRefresh = skipRefresh
        }

        fun isSkipRefresh() = sSkipRefresh

        /**
         * Same flag as setSkipRefresh/isSkipRefresh; the JvmName on both accessors is needed
         * because the default setter name setSkipRefresh(Boolean) would clash on the JVM with the
         * function above.
         */
        var skipRefresh: Boolean
            @JvmName("skipRefreshValue") get() = sSkipRefresh
            @JvmName("skipRefreshValue") set(value) = setSkipRefresh(value)
    }

    /**
     * Assigned inside the flatMap of loadData before the update request is made, and read in
     * onList of that same load to fill in installed version details.
     */
    private lateinit var mInstallAppInfoList: List<LocalAppInfo>

    private val isLazyLoad: Boolean = true

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            sSkipRefresh = false
        }
    }

    override fun getLayoutId3(): Int = R.layout.fragment_mine_game_update

    /**
     * requireView throws if called before the view exists or after it is destroyed, and so do all
     * the other requireView lookups here.
     */
    override fun getMultiStateView(): SimpleMultiStateView =
        requireView().findViewById<SimpleMultiStateView>(R.id.stateView)


    override fun isLazyEnabled(): Boolean = isLazyLoad

    /**
     * Handles four kinds of event: a deleted download redraws all rows; ignore or un-ignore puts
     * an item back on top; unzip start shows a dialog; unzip end refreshes the matching row
     * buttons.
     */
    override fun onEventBus(event: Event<Any>) {
        if (event.isDeleteDownloadEvent()) {
            // 删除下载任务，刷新列表
            getAdapter().notifyDataSetChanged()
        } else if (event.isIgnoreUpdateEvent() || event.isRemoveIgnoreDataEvent()) {
            //用户点击了忽略此次更新、  或者从忽略列表删除了数据
            showContent()
            // The cast throws if the event data is not a GameItemEntity. The item is collapsed and
            // inserted at index 0, so it shows first, and the badge gets the size after the
            // insert.
            val `object` = event.eventData as GameItemEntity
            `object`.showMoreUpdateContent = false
            getAdapter().data.add(0, `object`)
            getAdapter().notifyDataSetChanged()
            //更新我的Tab小红点
            EventBusHelper.postEvent(Event(Event.MINE_TAB_SIZE_EVENT, ModifyMineTabData(1, getAdapter().data.size)))
            // The ignore list is read after the change, so the counter shows its current size; an
            // empty list hides the whole ignore bar instead.
            val ignoreList: List<GameItemEntity?> = TagCache.getIgnoreList()
            requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.GONE

            if (ignoreList.isEmpty()) {
                requireView().findViewById<ConstraintLayout>(R.id.ctl_ignore_update).visibility = View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.tv_ignore_update).text = "已忽略更新(" + ignoreList.size + ")"
            }
        } else if (event.isUnzipEvent()) {
            event.eventData.let {
                val data = it as UnzipEventData
                when (data.unzipState) {
                    UnzipEventData.UnzipState.START -> {
                        DialogUtils.showUnzipDialog(mActivity, data.gameId, data.gameName)
                    }
                    UnzipEventData.UnzipState.ERROR,
                    UnzipEventData.UnzipState.COMPLETE -> {
                        //判断是否重解压 刷新状态
                        for (i in getAdapter().data.indices) {
                            // Rows are matched by downloadId, not by game id, and every matching
                            // row is refreshed, not only the first.
                            if (getAdapter().data[i].downloadId == data.downloadId) {
                                // getViewByPosition counts header views too, so the header count
                                // is added to the data index. If the row has no bound view, that
                                // row is skipped and later rows are still refreshed.
                                val button = getAdapter().getViewByPosition(i + getAdapter().headerLayoutCount, R.id.btn_download) as? DownloadButton
                                        ?: continue
                                DownloadViewUtils.updateCompleted(button)
                            }
                        }
                        // On COMPLETE, or on ERROR without the flag, only the buttons are
                        // refreshed and no dialog appears.
                        if (data.unzipState == UnzipEventData.UnzipState.ERROR && data.showUnzipErrorDialog) {
                            //解压错误且需要弹窗显示
                            DialogUtils.showUnziperrorDialog(mActivity)
                        }
                    }
                    else -> {}
                }
            }
        }
    }


    override fun initData() {
        super.initData()
        // The first load; pull to refresh and reload both call the same loadData.
        loadData()
    }


    override fun initView2() {
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(mActivity)
            isNestedScrollingEnabled = false
            RecyclerViewHelper.optimise(this)
        }
        requireView().findViewById<SLRefreshLayout>(R.id.refreshView).setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadData()
            }
        })

        getAdapter().apply {
            setOnItemClickListener { _, _, position -> buildKey(position) }
            bindToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        }


        requireView().findViewById<TextView>(R.id.tv_ignore_update)!!.setOnClickListener { IgnoreUpdateActivity.start(mActivity) }
        requireView().findViewById<SimpleMultiStateView>(R.id.stateView).setOnInflateListener(object : MultiStateView.OnInflateListener {
            override fun onInflate(layoutResId: Int, view: View?) {
                // Only the layout with id 10003 gets this text, and only when a view was inflated
                // and it has a tv_empty child.
                if (layoutResId == 10003 && view != null) {
                    view.findViewById<TextView>(R.id.tv_empty)?.text = "太棒了，您的游戏都是最新版的"
                }
            }
        })
        // Paired with the unregister in onDestroyView, so the receiver lives only while the view
        // does.
        PackageReceiverHelper.register(mActivity, installReceiver)
        // Matched by the onDestroy call in onDestroyView, with the same activity and false
        // argument.
        getAdapter().onCreate(mActivity, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        getAdapter().onDestroy(mActivity, false)
        PackageReceiverHelper.unregister(mActivity, installReceiver)
    }

    override fun onReload3() {
        loadData()
    }


    /**
     * Emits one PackageParams per installed app, with the version code as a string plus the app
     * signature. Gson turns the list into a JSON array, so two apps give an array of two objects
     * and no apps give "[]".
     */
    private fun buildPackageJson(appInfos: List<LocalAppInfo>): String {
        val packageParams = ArrayList<PackageParams>()
        for (info in appInfos) {
            packageParams.add(PackageParams(info.packageName, info.versionCode.toString(), AppUtils.getAppSignature(mActivity, info.packageName)))
        }
        return Gson().toJson(packageParams)
    }

    private fun loadData() {
        // The installed apps are emitted once and then the stream completes, so flatMap makes
        // exactly one update request per load. The subscription is kept in disposables.
        disposables.add(Observable.create(ObservableOnSubscribe<List<LocalAppInfo>> {
            it.onNext(AppUtils.getInstalledApps(mActivity))
            it.onComplete()
        }).flatMap {
            mInstallAppInfoList = it
            RetrofitHelper.getInstance().getUserApi()
                .checkPackageUpdate(buildPackageJson(it), "2")
        }.compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : ListObserver<GameItemEntity>() {
                    override fun onList(list: List<GameItemEntity>) {
                        val ignoreList = TagCache.getIgnoreList()
                        requireView().findViewById<TextView>(R.id.tv_ignore_update).text = "已忽略更新(" + ignoreList.size + ")"
                        val updateList = ArrayList<GameItemEntity>()
                        updateList.addAll(list)

                        //并且将忽略列表中的从更新列表中删除,但是忽略列表中的版本码小于服务器的版本码的，从忽略列表中删除
                        for (ignoreEntity in ignoreList) {
                            for (`object` in list) {
                                if (`object`.id == ignoreEntity.id) {
                                    if (`object`.version_code > ignoreEntity.version_code) {
                                        //服务器版本码大于忽略列表中的版本码，则从忽略列表中删除该条数据
                                        TagCache.removeIgnoredItem(ignoreEntity)
                                    } else {
                                        // Removes from the copy, not from list, so the loops over
                                        // list keep going while rows are dropped; remove takes out
                                        // the first equal element.
                                        updateList.remove(`object`)
                                    }
                                }
                            }
                        }
                        // Copies installed details onto each update by package name; when no
                        // installed app matches, the item keeps whatever values it came with.
                        for (`object` in updateList) {
                            for (info in mInstallAppInfoList) {
                                if (`object`.package_name == info.packageName) {
                                    // Drops every "v" in the name, so "v1.2.0" becomes "1.2.0".
                                    `object`.oldVersion = info.versionName.replace("v", "")
                                    `object`.oldVersionCode = info.versionCode
                                    `object`.firstInstallTime = info.firstInstallTime
                                }
                            }
                        }
                        // 按安装时间从新到旧排序
                        if (updateList.size > 1)
                            // Sorting a list of zero or one item changes nothing, so it is
                            // skipped.
                            updateList.sortWith(InstallTimeComparator())
                        // No updates and no ignored items shows the empty state. No updates but
                        // some ignored items shows the "all up to date" text instead. Either way
                        // the badge is reset to 0.
                        if (updateList.isEmpty()) {
                            // Setting an empty list still clears any old rows on screen.
                            getAdapter().setNewData(updateList)
                            if (ignoreList.isEmpty()) {
                                showEmpty()
                            } else {
                                showContent()
                                requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                            }
                            EventBusHelper.postEvent(Event(Event.MINE_TAB_SIZE_EVENT, ModifyMineTabData(1, 0)))
                        } else {
                            showContent()
                            //更新我的Tab小红点
                            EventBusHelper.postEvent(Event(Event.MINE_TAB_SIZE_EVENT, ModifyMineTabData(1, updateList.size)))
                            getAdapter().setNewData(updateList)
                        }
                        // Runs in every branch, so the ignore bar always follows the ignore list
                        // read at the start of onList.
                        requireView().findViewById<ConstraintLayout>(R.id.ctl_ignore_update).visibility = if (ignoreList.isEmpty()) View.GONE else View.VISIBLE
                    }

                    override fun onError(e: Throwable) {
                        showMessage("获取数据失败，请稍候再试")
                        // Shows the message first, then switches the page to its error state.
                        showError()
                    }

                    override fun onComplete() {
                        // Stops the pull to refresh spinner once the stream has finished.
                        requireView().findViewById<SLRefreshLayout>(R.id.refreshView).isRefreshing = false
                    }
                })
        )
    }

    /**
     * Built on the first getAdapter call and kept for the fragment's life, so a recreated view
     * binds the same adapter and its rows again.
     */
    private val adapterLazy: Lazy<UpdateAdapter> = lazy {
        object : UpdateAdapter() {
            override fun onChildClick(view: View, position: Int) {
                super.onChildClick(view, position)
                // Order matters here. The item is added to the cache before the count is read, so
                // the counter includes it. It is collapsed before removal, and the badge is posted
                // after removal, so three rows with one ignored post 2. The empty text shows when
                // none remain.
                if (view.id == R.id.tv_ignore) {
                    //忽略此次更新，添加到列表中
                    requireView().findViewById<ConstraintLayout>(R.id.ctl_ignore_update).visibility = View.VISIBLE
                    TagCache.addIgnoredItem(data[position])
                    requireView().findViewById<TextView>(R.id.tv_ignore_update).text = "已忽略更新(" + TagCache.getIgnoreList().size + ")"
                    data[position].showMoreUpdateContent = false
                    remove(position)
                    EventBusHelper.postEvent(Event(Event.MINE_TAB_SIZE_EVENT, ModifyMineTabData(1, data.size)))
                    if (data.size <= 0) {
                        requireView().findViewById<TextView>(R.id.tv_empty).visibility = View.VISIBLE
                    }
                }
            }
        }
    }


    private fun getAdapter(): UpdateAdapter {
        return adapterLazy.value
    }

    /**
     * On each install or uninstall, looks for the first row whose package matches, removes it,
     * updates the badge and returns, so later rows are not checked.
     */
    private val installReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Logger2.info("mInstalledReceiver", intent?.action.toString())
            when (intent?.action) {
                Intent.ACTION_PACKAGE_ADDED -> {
                    intent?.dataString?.let {
                        // The broadcast data string looks like "package:com.example.game";
                        // stripping the prefix leaves the bare package name to compare.
                        val pkg = it.replace("package:", "")
                        val data = getAdapter().data
                        for (index in data.indices) {
                            val gameItem = data[index]
                            if (pkg == gameItem.package_name) {
                                //主界面不在时，直接清理该游戏的下载任务
                                if (!ActivityManager2.getInstance().hasActivity(MainActivity::class.java)) {
                                    SLApp.getAppPreferences().removeDownloadGame(gameItem.id)
                                    DownloadManager.getInstance().deleteTask(gameItem.downloadId, gameItem.path)
                                }
                                getAdapter().remove(index)
                                EventBusHelper.postEvent(Event(Event.MINE_TAB_SIZE_EVENT, ModifyMineTabData(1, getAdapter().data.size)))
                                // No task left in the status map clears the saved download flag
                                // and posts an event to hide the download red dot.
                                if (DownloadManager.getInstance().statusMap.size() <= 0) {
                                    SLApp.getAppPreferences().setHasDownloadTask(false)
                                    EventBusHelper.postEvent(Event(Event.DOWNLOAD_RED_POINT, false))
                                }
                                if (data.isEmpty()) showEmpty()
                                return
                            }
                        }
                    }
                }
                Intent.ACTION_PACKAGE_REMOVED -> {
                    intent?.dataString?.let {
                        val pkg = it.replace("package:", "")
                        val data = getAdapter().data
                        for (index in data.indices) {
                            val gameItem = data[index]
                            if (pkg == gameItem.package_name) {
                                //重装过程中的卸载，不移除列表项
                                if (getAdapter().pendingPackages.contains(pkg)) {
                                    getAdapter().pendingPackages.remove(pkg)
                                    return
                                }
                                getAdapter().remove(index)
                                EventBusHelper.postEvent(Event(Event.MINE_TAB_SIZE_EVENT, ModifyMineTabData(1, getAdapter().data.size)))
                                if (DownloadManager.getInstance().statusMap.size() <= 0) {
                                    SLApp.getAppPreferences().setHasDownloadTask(false)
                                    EventBusHelper.postEvent(Event(Event.DOWNLOAD_RED_POINT, false))
                                }
                                if (data.isEmpty()) showEmpty()
                                return
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }
    }


    /**
     * Orders newest installs first by swapping the arguments to compareValues: install times 300
     * and 100 give 300 first. Ties keep their order because sortWith is stable.
     */
    private class InstallTimeComparator : Comparator<GameItemEntity> {
        override fun compare(o1: GameItemEntity, o2: GameItemEntity): Int {
            return compareValues(o2.firstInstallTime, o1.firstInstallTime)
        }
    }
}

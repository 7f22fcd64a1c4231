/*
 * Shows the games whose updates were ignored, loading them from TagCache into an
 * IgnoreUpdateAdapter and keeping that list in step with download, unzip and package events.
 * initView2 binds the adapter to the RecyclerView, starts its download handling and registers the
 * package receiver. onDestroy undoes both. initViews fills the rows. Event-bus callbacks refresh
 * rows or show dialogs. The package receiver drops a row once its game is installed or removed.
 * Both handlers work on the adapter's data list and its pendingPackages set.
 */
package com.lorvivik.mwzs.ui.mine.update

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.UnzipEventData
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.download.DownloadManager
import com.lorvivik.mwzs.ui.download.game.DownloadViewUtils
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.witget.DownloadButton
import com.lorvivik.mwzs.utils.DialogUtils
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.PackageReceiverHelper
import com.lorvivik.mwzs.utils.cache.TagCache
import kotlinx.android.synthetic.main.common_recyclerview.*

class IgnoreUpdateActivity: BaseActivity() {

    override fun isBaseLayoutEnabled(): Boolean {
        return true
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    companion object {
        fun start(context: Context){
            context.startActivity(Intent(context, IgnoreUpdateActivity::class.java))
        }
    }

    // Created lazily and shared by the event handler, the receiver and view setup, so every path
    // works on the same data list.
    private val adapter by lazy {
        IgnoreUpdateAdapter()
    }

    override fun onEventBus(event: Event<Any>) {
        if (event.isDeleteDownloadEvent()) {
            adapter.notifyDataSetChanged()
        } else if (event.isUnzipEvent()) {
            val eventData = event.eventData as UnzipEventData
            when (eventData.unzipState) {
                UnzipEventData.UnzipState.START -> {
                    //显示解压对话框
                    DialogUtils.showDialogWarning(getSelf(), eventData.gameId, eventData.gameName)
                }
                UnzipEventData.UnzipState.COMPLETE, UnzipEventData.UnzipState.ERROR -> {
                    // getViewByPosition counts header rows, so the data index is shifted by
                    // headerLayoutCount. With one header, data index 2 is adapter position 3.
                    for (i in 0 until adapter.data.size) {
                        if (adapter.data[i].downloadId == eventData.downloadId) {
                            val view = adapter.getViewByPosition(adapter.headerLayoutCount + i, com.lorvivik.mwgame.R.id.btn_download)
                                    // Skips only this row if the row view is not on screen or
                                    // not a DownloadButton; later rows and the error dialog are
                                    // still handled.
                                    as? DownloadButton ?: continue
                            DownloadViewUtils.updateCompleted(view)
                        }
                    }
                    // Checked after the loop, so the error dialog appears at most once per event,
                    // however many rows match.
                    if (UnzipEventData.UnzipState.ERROR == eventData.unzipState) {
                        if (eventData.showUnzipErrorDialog) {
                            DialogUtils.showDialogUnzipError(getSelf())
                        }
                    }
                }
                else -> {}
            }
        }
    }

    override fun getLayoutId3(): Int {
        return R.layout.common_recyclerview
    }

    override fun initView2() {
        setCenterTitle("已忽略的更新")

        recyclerView.layoutManager = LinearLayoutManager(getSelf())

        adapter.run {
            setOnItemClickListener { _, _, position ->
                GameDetailActivity.start(getSelf(), data[position].id, adapter.data[position].catid)
            }
            bindToRecyclerView(recyclerView)
            // Paired with the onDestroy call on the adapter in onDestroy, using the same false
            // flag.
            onCreate(getSelf(), false)
        }

        // Must be unregistered in onDestroy, or the receiver outlives the activity.
        PackageReceiverHelper.register(getSelf(), packageReceiver)
    }

    override fun initViews() {
        val list = TagCache.getIgnoreList()
        adapter.setNewData(list)
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.onDestroy(getSelf(),false)
        PackageReceiverHelper.unregister(getSelf(), packageReceiver)
    }

    // Both install and uninstall of a listed package end that row's ignored state, unless the
    // package was queued in pendingPackages.
    private val packageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == Intent.ACTION_PACKAGE_ADDED || intent?.action == Intent.ACTION_PACKAGE_REMOVED) {
                // Turns a data string such as "package:com.example.game" into "com.example.game".
                // A null intent or data string ends the callback.
                val pkgName = intent?.dataString?.replace("package:", "") ?: return
                adapter.data.forEachIndexed { index, gameItemEntity ->
                    if (pkgName == gameItemEntity.package_name) {
                        // A pending entry is consumed here and the row is kept, so the skip
                        // applies to one broadcast only.
                        if (adapter.pendingPackages.contains(pkgName)) {
                            adapter.pendingPackages.remove(pkgName)
                            // forEachIndexed is inline, so this return leaves onReceive. Only the
                            // first matching row is handled, and the list is never changed while
                            // it is being iterated.
                            return
                        } else {
                            TagCache.removeIgnoredItem(adapter.data[index])
                            DownloadManager.getInstance().deleteTask(gameItemEntity.downloadId, gameItemEntity.path)
                            // When no download statuses remain, the global flag and the
                            // download-manager red dot are cleared.
                            if (DownloadManager.getInstance().statusMap.size() <= 0) {
                                //全部下载完成
                                SLApp.appCache.setHasDownloadTask(false)
                                //将下载管理按钮View更新
                                EventBusHelper.postEvent(Event(Event.DOWNLOAD_RED_POINT, false))
                            }
                            adapter.remove(index)
                            return
                        }
                    }
                }
            }
        }
    }

}

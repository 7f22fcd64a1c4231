/*
 * Lists download tasks and lets the user open a game's detail page, or switch into an edit mode
 * where rows are checked and then deleted after a confirmation dialog. The activity is the view of
 * a presenter: initViews passes any package name and durl extras to handleIntent and then calls
 * loadTasks. The presenter answers through showTasks, showGameInfo, onTasksDeleted and the loading
 * callbacks. Edit state is held twice, in the activity's editMode and in the adapter's editMode,
 * and the toggle flips both together. Unzip events from the event bus update the matching rows'
 * button and progress bar, and may show start or error dialogs.
 */
package com.lorvivik.mwzs.ui.download.manager

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.github.florent37.viewanimator.ViewAnimator
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.GameInfoByPkEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.UnzipEventData
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.download.DownloadManager
import com.lorvivik.mwzs.ui.download.database.DownloadTask
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.witget.LoadingDialog
import com.lorvivik.mwzs.ui.witget.SLLinearLayoutManager
import com.lorvivik.mwzs.ui.witget.state.MultiStateView
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.DialogUtils
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.PermissionUtils
import com.lorvivik.mwzs.utils.Logger2
import kotlinx.android.synthetic.main.activity_download_manager.*

class DownloadManagerActivity : BaseMVPActivity<DownloadManagerContract.Presenter>(), DownloadManagerContract.View2 {

    companion object {
        private const val EXTRA_PACKAGE_NAME: String = "key_package_name"
        private const val EXTRA_DURL: String = "key_durl"

        /**
         * Both extras are put even when they are null, and the activity later reads a missing or
         * null extra as an empty string, so start() with no arguments just opens the list.
         */
        fun start(context: Context, packageName: String? = null, durl: String? = null) {
            val starter = Intent(context, DownloadManagerActivity::class.java)
            starter.putExtra(EXTRA_PACKAGE_NAME, packageName)
            starter.putExtra(EXTRA_DURL, durl)
            context.startActivity(starter)
        }
    }

    // Row clicks check this flag to choose between toggling a row's check mark and opening the
    // game detail page.
    private var editMode: Boolean = false
    // Created on the first showLoading2 and reused after that; hideLoading2 only dismisses it and
    // never clears the reference.
    private var loadingDialog: LoadingDialog? = null

    // Read once from the launching intent; extras that arrive later through onNewIntent are read
    // there directly and do not change these values.
    private val extraPackageName: String by lazy { intent.getStringExtra(EXTRA_PACKAGE_NAME) ?: "" }
    private val durl: String by lazy { intent.getStringExtra(EXTRA_DURL) ?: "" }

    override fun getLayoutId(): Int = R.layout.activity_download_manager

    override fun isEventBusEnabled(): Boolean = true

    // Only unzip events are handled; any other event passes through the when without effect.
    override fun onEventBus(event: Event<Any>) {
        event.let {
            when {
                it.isUnzipEvent -> {
                    val data = it.eventData as UnzipEventData
                    when (data.unzipState) {
                        // COMPLETE and ERROR both put the row in its finished state: the button
                        // reads "安装" and the progress bar is full, with max 1 and progress 1.
                        UnzipEventData.UnzipState.COMPLETE, UnzipEventData.UnzipState.ERROR -> {
                            val downloadId: Int = data.downloadId
                            // Several rows can carry the same downloadId, and each one is updated.
                            // If any matching row has no bound Button or ProgressBar, for example
                            // because it is scrolled off screen, only that row is skipped, so the
                            // other rows and the error dialog below are still handled.
                            managerAdapter.data.forEachIndexed { index, downloadTask ->
                                if (downloadTask.downloadId == downloadId) {
                                    val actionB = (managerAdapter.getViewByPosition(index, R.id.btn_action) as? Button)
                                            ?: return@forEachIndexed
                                    val p = (managerAdapter.getViewByPosition(index, com.lorvivik.mwgame.R.id.progressBar) as? ProgressBar)
                                            ?: return@forEachIndexed
                                    actionB.text = "安装"
                                    p.max = 1
                                    p.progress = 1
                                }
                            }

                            // The error dialog is shown only when the event asks for it, and only
                            // after the rows have been updated.
                            if (data.unzipState === UnzipEventData.UnzipState.ERROR) {
                                if (data.showUnzipErrorDialog) {
                                    DialogUtils.showUnzipError(getSelf())
                                }
                            }
                        }
                        // START leaves the rows unchanged and only shows a dialog with the game's
                        // id and name.
                        UnzipEventData.UnzipState.START -> {
                            DialogUtils.showUnzipStart(getSelf(), data.gameId, data.gameName)
                        }
                        else -> {}
                    }
                }
            }
        }
    }

    // Nothing happens when the game info has no URL. Otherwise the storage permission group is
    // requested. On grant, the task is handed to DownloadManager and the list is reloaded. On
    // denial, a dialog appears only if some permission was denied forever, so a plain denial is
    // silent.
    override fun showGameInfo(gameInfo: GameInfoByPkEntity) {
        if (gameInfo.urlNotEmpty()) {
            PermissionUtils.permission("android.permission-group.STORAGE")
                    .callback(object : PermissionUtils.FullCallback {
                        override fun onDenied(permissionsDeniedForever: List<String>?, permissionsDenied: List<String>?) {
                            if (permissionsDeniedForever != null && permissionsDeniedForever.isNotEmpty()) {
                                DialogUtils.showPermissionDenied(getSelf())
                            }
                        }

                        override fun onGranted(permissionsGranted: List<String>?) {
                            DownloadManager.instance.startDownload(gameInfo.toDBTaskEntity())
                            loadTasks()
                        }
                    })
                    .request()
        }
    }

    override fun createPresenter(): DownloadManagerPresenter = DownloadManagerPresenter()

    // A new intent is acted on only when it carries a package name, so a durl on its own is
    // ignored here, while handleIntentExtras accepts either one.
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            val pkname = it.getStringExtra(EXTRA_PACKAGE_NAME) ?: ""
            val durl = it.getStringExtra(EXTRA_DURL) ?: ""
            if (pkname.isNotEmpty()) {
                presenter.handleIntent(pkname, durl)
                loadTasks()
            }
        }

    }

    override fun getMultiStateView(): SimpleMultiStateView? = stateView

    override fun isBaseLayoutEnabled(): Boolean = true


    // The edit toggle starts hidden and becomes visible only once showTasks delivers data; the
    // adapter's onDataEmpty hides it again.
    override fun initView2() {
        Logger2.d("DownloadManagerActivity", "durl:$durl")
        managerAdapter.register(this)
        setCenterTitle("下载管理")
        tv_right.visibility = View.INVISIBLE
        tv_right.text = "编辑"
        tv_right.setOnClickListener(EditToggleListener(tv_right, this))

        // Marks every row as checked and never unchecks any, so pressing select-all twice gives
        // the same result.
        tv_all_select.setOnClickListener {
            managerAdapter.data.forEach {
                it.isChecked = true
                managerAdapter.notifyDataSetChanged()
            }
        }

        tv_delete.setOnClickListener {
            showDeleteConfirm()
        }

        if (recyclerView.itemAnimator is SimpleItemAnimator) {
            (recyclerView.itemAnimator as SimpleItemAnimator).run {
                //禁用更新动画
                supportsChangeAnimations = false
            }
        }
        recyclerView.layoutManager = SLLinearLayoutManager(getSelf())
        // In edit mode a click only flips that row's check mark and redraws that one row.
        // Otherwise a row with a gameId opens the detail page, and a row without one shows a toast
        // instead.
        managerAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, i ->
            if (i < managerAdapter.data.size) {
                val it = managerAdapter.data[i]
                if (editMode) {
                    it.isChecked = !it.isChecked
                    managerAdapter.notifyItemChanged(i)
                } else {
                    if (it.gameId.isNotEmpty()) {
                        GameDetailActivity.start(getSelf(), it.gameId, it.gameCatId)
                    } else {
                        toast(this, "该资源来自魔玩助手外部!")
                    }
                }
            }
        }

        // Binding the adapter to the RecyclerView gives getViewByPosition, which onEventBus uses,
        // views to look rows up in.
        managerAdapter.bindToRecyclerView(recyclerView)
        stateView.setOnInflateListener(EmptyInflateListener)
        // Reload from the state view asks the presenter for the task list again.
        stateView.setOnReLoadListener(object : MultiStateView.onReLoadListener {
            override fun onReload() {
                loadTasks()
            }
        })
    }

    // Built lazily as an anonymous subclass. When its data becomes empty, the edit toggle is
    // hidden, and resetSelection switches the screen to the state shown by showError.
    private val managerAdapter: DownloadManagerAdapter by lazy {
        object : DownloadManagerAdapter() {
            override fun onDataEmpty() {
                tv_right.visibility = View.INVISIBLE
            }

            override fun resetSelection() {
                showError()
            }

        }
    }

    // Flips the activity's and the adapter's edit flags together and redraws every row so the
    // checkboxes appear or disappear. The label is chosen from the flag before it flips, so it
    // names the action the next click will take. Entering edit mode makes ll_edit visible before
    // animating it. Leaving edit mode fades it out and sets it to GONE only when the animation
    // stops, so it stays visible during the fade.
    private class EditToggleListener(private val textView: TextView,
                                     private val activity: DownloadManagerActivity) : View.OnClickListener {

        override fun onClick(view: View) {
            textView.text = if (activity.editMode) "编辑" else "取消编辑"
            activity.editMode = !activity.editMode
            activity.managerAdapter.editMode = !activity.managerAdapter.editMode
            activity.managerAdapter.notifyDataSetChanged()
            if (activity.editMode) {
                activity.ll_edit.visibility = View.VISIBLE
                ViewAnimator.animate(activity.ll_edit)
                        .duration(300L)
                        .K()
                        .start()
            } else {
                ViewAnimator.animate(activity.ll_edit)
                        .duration(300L)
                        .fadeOut()
                        .start()
                        .onStop(object : com.github.florent37.viewanimator.AnimationListener.Stop {
                            override fun a() {
                                activity.ll_edit.visibility = View.GONE
                            }
                        })
            }
        }
    }

    // Sets the empty-state text only when the inflate code is 10003 and a view was given; any
    // other code leaves the inflated view unchanged.
    private object EmptyInflateListener : MultiStateView.OnInflateListener {
        override fun onInflate(code: Int, moveToView: View?) {
            if (code == 10003 && moveToView != null) {
                moveToView.findViewById<TextView>(com.lorvivik.mwgame.R.id.tv_empty)?.let {
                    it.text = "暂无下载任务"
                }
            }
        }
    }

    // Shows a message instead of the dialog when no row is checked. The OK button passes the whole
    // data list, checked and unchecked rows alike, to the presenter.
    private fun showDeleteConfirm() {
        if (!hasSelectedTasks()) {
            showMessage("请选择要删除的下载任务")
            return
        }

        CommonDialog.create(this)
                .withTitle("删除下载任务")
                .withMessage("取消并删除选中的下载任务？")
                .withOkClickListener(View.OnClickListener {
                    presenter.deleteTasks(managerAdapter.data)
                })
                .show()
    }

    // Returns true on the first checked row; an empty list gives false.
    private fun hasSelectedTasks(): Boolean {
        managerAdapter.data.forEach {
            if (it.isChecked)
                return true
        }

        return false
    }

    override fun showLoading2() {
        showLoadingDialog()
    }

    override fun hideLoading2() {
        hideLoadingDialog()
    }

    // The dialog cannot be closed with back or an outside touch, so it stays until hideLoading2.
    // show is skipped while it is already showing, so repeated calls do not stack.
    private fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(this, "请稍候...").apply {
                setCancelable(false)
                setCanceledOnTouchOutside(false)
            }
        }
        if (loadingDialog?.isShowing == false) {
            loadingDialog?.show()
        }
    }

    private fun hideLoadingDialog() {
        loadingDialog?.dismiss()
    }

    // The edit toggle is made visible before the new list is handed to the adapter.
    override fun showTasks(list: ArrayList<DownloadTask>) {
        tv_right.visibility = View.VISIBLE
        managerAdapter.setNewData(list)
    }

    // Leaves edit mode: the adapter flag is cleared outright, the label is reset to "编辑", and the
    // edit bar fades out and is set to GONE when the fade ends.
    override fun onTasksDeleted(deletedIds: ArrayList<String>) {
        managerAdapter.editMode = false
        managerAdapter.notifyDataSetChanged()
        tv_right.text = "编辑"
        editMode = !editMode
        ViewAnimator.animate(ll_edit)
                .duration(300L)
                .fadeOut()
                .start()
                .onStop(object : com.github.florent37.viewanimator.AnimationListener.Stop {
                    override fun a() {
                        ll_edit.visibility = View.GONE
                    }
                })

        // Once every task is gone, the empty state is shown and the app-wide flag and the Event(Event.DOWNLOAD_RED_POINT,
        // false) broadcast both say there are no download tasks left.
        if (managerAdapter.data.isEmpty()) {
            //将所有数据都删除了
            showError()
            clearSelectionState()
        }
        // Event(Event.DELETE_DOWNLOAD_EVENT, …) always carries the deleted ids, even when the list still has rows.
        EventBusHelper.postEvent(Event(Event.DELETE_DOWNLOAD_EVENT, deletedIds))
    }


    private fun clearSelectionState() {
        SLApp.appCache.setHasDownloadTask(false)
        EventBusHelper.postEvent(Event(Event.DOWNLOAD_RED_POINT, false))
    }


    // The extras are passed to the presenter before the first task load is requested.
    override fun initViews() {
        super.initViews()
        handleIntentExtras()
        loadTasks()
    }


    // Either extra on its own is enough to call the presenter here; an absent extra is passed as
    // an empty string.
    private fun handleIntentExtras() {
        if (extraPackageName.isNotEmpty() || durl.isNotEmpty()) {
            presenter.handleIntent(extraPackageName, durl)
        }
    }

    private fun loadTasks() {
        presenter.loadTasks()
    }

    // Undoes the register call made in initView2.
    override fun onDestroy() {
        super.onDestroy()
        managerAdapter.unregister(this)

    }

}

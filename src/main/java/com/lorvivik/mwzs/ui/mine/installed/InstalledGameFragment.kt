/*
 * Lists apps installed on the device, newest install first, and opens one from the row's open
 * button. The list is built off a blocking package query wrapped in an Observable. It reloads
 * whenever a package is added or removed. Each load posts the count to the mine tab at index 0.
 */
package com.lorvivik.mwzs.ui.mine.installed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.LocalAppInfo
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.ModifyMineTabData
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.ui.base.BaseFragment
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.AppUtils
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.PackageReceiverHelper
import io.reactivex.Observable

/**
 * 我的-已装游戏：本机安装的应用，新装的在前，可直接打开
 */
class InstalledGameFragment : BaseFragment() {

    companion object {
        fun newInstance(): InstalledGameFragment {
            return InstalledGameFragment()
        }
    }

    /**
     * initData runs only when the fragment is first shown, not at creation.
     */
    override val lazyLoadEnabled = true

    private val adapter by lazy {
        object : BaseSingleItemAdapter<LocalAppInfo>(R.layout.item_installed_game) {
            override fun convert(helper: BaseViewHolder, item: LocalAppInfo) {
                helper.setText(R.id.tv_name, item.appName)
                        .setText(R.id.tv_version, "v${item.versionName.replace("v", "")}")
                        .addOnClickListener(R.id.tv_open)
                // getApplicationIcon throws when the package is no longer installed, so the
                // placeholder icon is used instead.
                try {
                    helper.getView<ImageView>(R.id.iv_logo).setImageDrawable(mActivity.packageManager.getApplicationIcon(item.packageName))
                } catch (e: Exception) {
                    helper.getView<ImageView>(R.id.iv_logo).setImageResource(R.drawable.placeholder_game_icon)
                }
            }
        }
    }

    private val packageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Both install and uninstall trigger a full reload, which refreshes the list and the
            // tab count.
            if (intent?.action == Intent.ACTION_PACKAGE_ADDED || intent?.action == Intent.ACTION_PACKAGE_REMOVED) {
                loadData()
            }
        }
    }

    override fun getLayoutId3(): Int = R.layout.fragment_installed_game

    override fun getMultiStateView(): SimpleMultiStateView? = view?.findViewById(R.id.stateView)

    override fun initView2() {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(mActivity)
        adapter.bindToRecyclerView(recyclerView)
        adapter.setOnItemChildClickListener { _, _, position ->
            AppUtils.launchApp(mActivity, adapter.data[position].packageName)
        }
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        PackageReceiverHelper.register(mActivity, packageReceiver)
    }

    override fun initData() {
        showLoading()
        loadData()
    }

    override fun onReload3() {
        loadData()
    }

    private fun loadData() {
        // getInstalledApps runs inside fromCallable. The shared scheduler transformer decides its
        // threads. Sorting by firstInstallTime descending puts the latest install at the top.
        disposables.add(Observable.fromCallable { AppUtils.getInstalledApps(mActivity).sortedByDescending { it.firstInstallTime } }
                .compose(RxTransformers.schedulerTransformer())
                .subscribe({ list ->
                    adapter.setNewData(list)
                    // An empty result shows the empty state rather than an empty list.
                    if (list.isEmpty()) showEmpty() else showContent()
                    //更新已装Tab的数量
                    EventBusHelper.postEvent(Event<Any>(Event.MINE_TAB_SIZE_EVENT, ModifyMineTabData(0, list.size)))
                }, { showError() }))
    }

    override fun onDestroyView() {
        PackageReceiverHelper.unregister(mActivity, packageReceiver)
        super.onDestroyView()
    }
}

/*
 * Hosts six bottom tabs in one container by showing or hiding tagged fragments. It also routes
 * launch intents to the rank tab or the interest-tag guide, and checks for an app update through
 * the presenter. TAB_IDS and TAB_FRAGMENTS are matched by index: selectTab(i) pairs button i with
 * fragment i. A package broadcast receiver lives for the activity's lifetime, from initView to
 * onDestroy. After an install it forwards the intent on the event bus and finishes the bookkeeping
 * for any matching download task.
 */
package com.lorvivik.mwzs.ui.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.ActivityManager2
import com.lorvivik.mwzs.common.StatisticManager
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.AppLatestInfo
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.cate.MainCateFragment
import com.lorvivik.mwzs.ui.download.DownloadManager
import com.lorvivik.mwzs.ui.home.MainHomeFragment
import com.lorvivik.mwzs.ui.kefu.MainKeFuFragment
import com.lorvivik.mwzs.ui.mine.GameManagerFragment
import com.lorvivik.mwzs.ui.rank.MainRankFragment
import com.lorvivik.mwzs.ui.splash.guide.GuideGameTagActivity
import com.lorvivik.mwzs.ui.today.MainTodayFragment
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.PackageReceiverHelper

/**
 * 主页：底部标签切换首页、分类、排行、今日、客服、游戏管理
 */
class MainActivity : BaseMVPActivity<UpdateContract.Presenter>(), UpdateContract.View2 {

    companion object {
        private const val KEY_SHOW_TAG_GUIDE = "key_show_tag_guide"
        private const val KEY_RANK_TYPE = "key_rank_type"
        /**
         * Index into TAB_FRAGMENTS and TAB_IDS, so it must stay at the position of
         * MainRankFragment.
         */
        const val TAB_RANK = 2

        /** The tab fragments, in tab order. */
        private val TAB_FRAGMENTS = arrayOf(
            MainHomeFragment::class.java,
            MainCateFragment::class.java,
            MainRankFragment::class.java,
            MainTodayFragment::class.java,
            MainKeFuFragment::class.java,
            GameManagerFragment::class.java
        )

        /**
         * Must list the buttons in the same order as TAB_FRAGMENTS, because a click on button i
         * calls selectTab(i).
         */
        private val TAB_IDS = intArrayOf(R.id.tab_home, R.id.tab_cate, R.id.tab_rank, R.id.tab_today, R.id.tab_kefu, R.id.tab_mine)

        /**
         * @param showTagGuide 首次进入时是否打开兴趣标签选择
         */
        @JvmStatic
        @JvmOverloads
        fun start(context: Context, showTagGuide: Boolean = true) {
            context.startActivity(intent(context).putExtra(KEY_SHOW_TAG_GUIDE, showTagGuide))
        }

        /**
         * CLEAR_TOP with SINGLE_TOP reuses a running MainActivity, so the extras arrive through
         * onNewIntent instead of a new instance. NEW_TASK is added because Android requires it
         * when starting an activity from a non-Activity context.
         */
        private fun intent(context: Context): Intent {
            val intent = Intent(context, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return intent
        }
    }

    object NAVIGATOR {
        @JvmOverloads
        fun start(context: Context, showTagGuide: Boolean = true) = MainActivity.start(context, showTagGuide)

        /** 打开主页的排行标签，并切到指定的排行榜 */
        fun startWithRankType(context: Context, rankType: String) {
            // This intent carries no guide extra, so handleIntent never opens the tag guide for
            // it.
            context.startActivity(intent(context).putExtra(KEY_RANK_TYPE, rankType))
        }
    }

    /**
     * Starts at -1 so the first selectTab(0) is not skipped by the same-tab check.
     */
    private var currentTab = -1
    /**
     * Zero means the first back press is always more than 2000 ms after it, so that press only
     * shows the toast.
     */
    private var lastBackTime = 0L

    private val packageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // 安装、卸载后刷新各列表的下载按钮状态
            EventBusHelper.post(intent)
            // 其它页面在主页存在时把安装后的清理和统计留给这里
            val task = intent.dataString?.let { DownloadManager.getInstance().getTaskByPackage(it.replace("package:", "")) }
            // Only installs that match a known task are handled. The finished task is deleted, the
            // game and mod-game download statistics are sent, and the game id is recorded as
            // installed.
            if (intent.action == Intent.ACTION_PACKAGE_ADDED && task != null) {
                DownloadManager.getInstance().deleteTask(task.id, task.path)
                StatisticManager.statisticGameDownload(task.gameId)
                if (task.isTypeOne()) StatisticManager.statisticModGameDownload(task.packageName)
                SLApp.getAppConfig().addInstalledGameId(task.gameId)
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_main

    override fun isEventBusEnabled(): Boolean = true

    override fun createPresenter(): UpdateContract.Presenter = UpdateCheckPresenter()

    override fun initView() {
        TAB_IDS.forEachIndexed { index, id -> findViewById<TextView>(id).setOnClickListener { selectTab(index) } }
        selectTab(0)
        PackageReceiverHelper.register(this, packageReceiver)
        handleIntent(intent)
        presenter.checkUpdate()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    /**
     * A rank type takes precedence over the guide. The guide runs only when the extra asks for it
     * and the cached flag is still set. The flag is cleared first, so the guide opens at most
     * once.
     */
    private fun handleIntent(intent: Intent) {
        val rankType = intent.getStringExtra(KEY_RANK_TYPE)
        if (rankType != null) {
            selectTab(TAB_RANK)
            EventBusHelper.postEvent(Event(Event.TO_MAIN_RANK_EVENT, rankType))
        } else if (intent.getBooleanExtra(KEY_SHOW_TAG_GUIDE, false) && SLApp.appCache.isLaunchInterestGameTag()) {
            SLApp.appCache.setLaunchInterestGameTag(false)
            GuideGameTagActivity.start(this)
        }
    }

    /**
     * Same-index calls are ignored. Every other existing tab fragment is hidden, then the target
     * fragment is shown if its tag is found, or created and added otherwise. Looking fragments up
     * by tag, for example "main_tab_2", lets fragments restored by the FragmentManager be reused
     * instead of duplicated. The index must be within 0..5.
     */
    fun selectTab(index: Int) {
        if (index == currentTab) return
        val transaction = supportFragmentManager.beginTransaction()
        TAB_FRAGMENTS.indices.filter { it != index }.forEach { i -> supportFragmentManager.findFragmentByTag(tabTag(i))?.let { transaction.hide(it) } }
        val shown = supportFragmentManager.findFragmentByTag(tabTag(index))
        if (shown != null) transaction.show(shown) else transaction.add(R.id.fl_main_content, tabFragment(index), tabTag(index))
        // Committing now applies the change synchronously, so the next findFragmentByTag sees it.
        // Allowing state loss avoids an exception if this runs after the state is saved.
        transaction.commitNowAllowingStateLoss()
        TAB_IDS.forEachIndexed { i, id ->
            findViewById<TextView>(id).setTextColor(ContextCompat.getColor(this, if (i == index) R.color.common_blue else R.color.text_color_tab_nor))
        }
        currentTab = index
    }

    fun getCurrentTab(): Int = currentTab

    private fun tabTag(index: Int) = "main_tab_$index"

    private fun tabFragment(index: Int): Fragment = TAB_FRAGMENTS[index].newInstance()

    override fun onEventBus(event: Event<Any>) {
        // The event data must be an Int tab index; any other type is ignored.
        if (event.isSetMainCurrentItemEvent) {
            (event.eventData as? Int)?.let { selectTab(it) }
        }
    }

    override fun showUpdate(appLatestInfo: AppLatestInfo) {
        UpdateDialog.createBuilder(this).withAppLatestInfo(appLatestInfo).show()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 两秒内再按一次返回键退出
            if (System.currentTimeMillis() - lastBackTime > 2000) {
                lastBackTime = System.currentTimeMillis()
                toast(this, getString(R.string.press_again_exit))
            } else {
                // The back press is consumed in both branches, so the default finish is never
                // reached.
                ActivityManager2.getInstance().exitApp()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onDestroy() {
        // Pairs with the register call in initView.
        PackageReceiverHelper.unregister(this, packageReceiver)
        super.onDestroy()
    }
}

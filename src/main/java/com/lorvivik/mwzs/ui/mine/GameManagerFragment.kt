/*
 * Hosts two pager pages, installed games and game updates, under a MagicIndicator tab bar whose
 * titles carry count badges. The badges are two shared TextViews: onEventBus writes counts into
 * them, the title views display them, and the page listener recolors them so the selected tab's
 * badge is blue. createArguments supplies the starting page, and its presence also hides the entry
 * row set up in initMineEntries. initView builds the indicator and its listeners before setting
 * currentItem, so the indicator follows the starting page.
 */
package com.lorvivik.mwzs.ui.mine

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.viewpager.widget.ViewPager
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.ModifyMineTabData
import com.lorvivik.mwzs.ui.base.BaseFragment
import com.lorvivik.mwzs.ui.base.FrgContainerTitleActivity
import com.lorvivik.mwzs.ui.base.adapter.CommonPagerAdapter
import com.lorvivik.mwzs.ui.mine.installed.InstalledGameFragment
import com.lorvivik.mwzs.ui.mine.update.GameUpdateFragment
import com.lorvivik.mwzs.ui.witget.indicator.titles.ScaleTransitionPagerTitleView
import com.lorvivik.mwzs.utils.DensityUtils
import com.lorvivik.mwzs.utils.EventBusHelper
import kotlinx.android.synthetic.main.fragment_game_manager.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.UIUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule

/**
 * ui-游戏管理（已装、更新）
 */
class GameManagerFragment : BaseFragment() {


    companion object {
        /**
         * Arguments for opening on a given tab: 0 for installed, 1 for updates, matching the order
         * of titles and pages.
         */
        fun createArguments(position: Int) = bundleOf("position" to position)
    }

    /**
     * Turned on for the mine-tab count events handled in onEventBus.
     */
    override val eventBusEnabled = true

    /**
     * The order must match the page list in initView and the index checks in getTitleView,
     * onEventBus and onPageSelected.
     */
    private val titles = arrayOf("已装", "更新")

    /**
     * Starting page; 0 when there are no arguments or no position key, since Bundle.getInt
     * defaults to 0.
     */
    private val positionLazy by lazy { arguments?.getInt("position") ?: 0 }

    /**
     * A single badge view shared by title creation, count updates and recoloring; lazy, so it is
     * built with mActivity only when first touched.
     */
    private val installedTabBadge by lazy { TextView(mActivity) }

    private val updateTabBadge by lazy { TextView(mActivity) }

    /**
     * Only ModifyMineTabData on a mine-tab event is handled; positions other than 0 and 1 are
     * ignored.
     */
    override fun onEventBus(event: Event<Any>) {
        if (event.isMineTabEvent()) {
            if (event.eventData is ModifyMineTabData) {
                val modifyMineTabData = event.eventData as ModifyMineTabData
                when (modifyMineTabData.position) {
                    // A size of 0 clears the badge text: size 3 shows "3", while size 0 shows an
                    // empty badge.
                    0 -> installedTabBadge.text = "${if (modifyMineTabData.size != 0) modifyMineTabData.size else ""}"
                    1 -> updateTabBadge.text = "${if (modifyMineTabData.size != 0) modifyMineTabData.size else ""}"
                }
            }
        }
    }

    override fun getLayoutId() = R.layout.fragment_game_manager

    override fun initView() {

        // 3 exceeds the two pages, so neither page is destroyed when switching tabs.
        view_pager.offscreenPageLimit = 3
        view_pager.adapter = CommonPagerAdapter(childFragmentManager, listOf(InstalledGameFragment.newInstance(), GameUpdateFragment.newInstance()))
        initMagicIndicator()


        // Set after the listeners exist. For position 1 this fires onPageSelected, which updates
        // colors and posts the page-change event. For 0 nothing fires, because page 0 is already
        // current.
        view_pager.currentItem = positionLazy
        initMineEntries()
    }

    /**
     * 作为主页“管理”标签时（无参数）显示“我的”入口；从客服页打开游戏管理时不显示。
     * 各页面按类名打开，与主页按类名创建标签页相同；需要账号的先登录。
     */
    private fun initMineEntries() {
        ll_mine_entries.visibility = if (arguments == null) View.VISIBLE else View.GONE
        // Opened through the title container activity with a fragment class name and a title,
        // rather than through openScreen.
        tv_mine_mopan.setOnClickListener { FrgContainerTitleActivity.start(mActivity, "com.lorvivik.mwzs.ui.mine.assist.MopanResListFragment", "魔盘资源") }
        tv_mine_setting.setOnClickListener { openScreen("com.lorvivik.mwzs.ui.mine.setting.SettingActivity") }
        mapOf(tv_mine_info to "com.lorvivik.mwzs.ui.mine.info.MineInfoActivity",
                tv_mine_collect to "com.lorvivik.mwzs.ui.mine.collect.MineCollectActivity",
                tv_mine_rebate to "com.lorvivik.mwzs.ui.mine.rebate.RebateActivity",
                tv_mine_gift to "com.lorvivik.mwzs.ui.user.MineGiftListActivity",
                tv_mine_yy to "com.lorvivik.mwzs.ui.user.yy.YYGameListActivity",
                tv_mine_qu to "com.lorvivik.mwzs.ui.user.qu.MineReleaseQuActivity",
                tv_mine_follow_qu to "com.lorvivik.mwzs.ui.user.qu.MineFollowQuActivity",
                tv_mine_reply to "com.lorvivik.mwzs.ui.user.reply.MineReplyActivity",
                tv_mine_invite to "com.lorvivik.mwzs.ui.user.invite.InviteCodeActivity").forEach { (entry, name) ->
            entry.setOnClickListener { if (ensureLogin()) openScreen(name) }
        }
        // Help and speed test, like settings, open without a login check.
        tv_mine_help.setOnClickListener { openScreen("com.lorvivik.mwzs.ui.user.feedback.QuestionFeedbackActivity") }
        tv_mine_speed.setOnClickListener { openScreen("com.lorvivik.mwzs.ui.user.test5g.Download5GTestActivity") }
    }

    /**
     * Launches by class name inside this app; a name with no declared activity throws
     * ActivityNotFoundException, which is shown as a toast instead of crashing.
     */
    private fun openScreen(className: String) {
        try {
            startActivity(Intent().setClassName(mActivity, className))
        } catch (e: ActivityNotFoundException) {
            showToast("暂未开放")
        }
    }


    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(mActivity)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            // Two tabs, one per title.
            override fun getCount(): Int {
                return titles.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val simplePagerTitleView =
                        ScaleTransitionPagerTitleView(context)
                simplePagerTitleView.normalColor = ContextCompat.getColor(context, R.color.text_color_tab_nor)
                simplePagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.common_blue)
                simplePagerTitleView.textSize = 16f
                simplePagerTitleView.text = titles[index]
                // Tapping a title switches the pager; ViewPagerHelper carries the change back to
                // the indicator.
                simplePagerTitleView.setOnClickListener { view_pager.currentItem = index }
                // The badge wrapper places a badge view over the scaling title.
                val badgePagerTitleView = BadgePagerTitleView(context)
                badgePagerTitleView.innerPagerTitleView = simplePagerTitleView

                if (index == 0) {
                    installedTabBadge.textSize = 10f
                    installedTabBadge.setTextColor(ContextCompat.getColor(mActivity, R.color.text_color_light))
                    badgePagerTitleView.setBadgeView(installedTabBadge)
                    // The badge sits 4dp past the right edge of the title text, aligned with its
                    // top.
                    badgePagerTitleView.setXBadgeRule(BadgeRule(BadgeAnchor.CONTENT_RIGHT, UIUtil.dip2px(context, 4.0)))
                    badgePagerTitleView.setYBadgeRule(BadgeRule(BadgeAnchor.CONTENT_TOP, 0))
                }
                if (index == 1) {
                    updateTabBadge.textSize = 10f
                    updateTabBadge.setTextColor(ContextCompat.getColor(mActivity, R.color.text_color_light))
                    badgePagerTitleView.setBadgeView(updateTabBadge)
                    badgePagerTitleView.setXBadgeRule(BadgeRule(BadgeAnchor.CONTENT_RIGHT, UIUtil.dip2px(context, 4.0)))
                    badgePagerTitleView.setYBadgeRule(BadgeRule(BadgeAnchor.CONTENT_TOP, 0))
                }
                // Keeps the badge when its tab is selected, so counts stay visible.
                badgePagerTitleView.isAutoCancelBadge = false
                return badgePagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {

                val indicator = LinePagerIndicator(context)
                indicator.lineWidth = DensityUtils.dp(16f)
                indicator.lineHeight = DensityUtils.dp(2.5f)
                // MODE_EXACTLY draws the line at the fixed 16dp width instead of the title width.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.setColors(ContextCompat.getColor(context, R.color.common_blue))
                // A 10dp radius exceeds the 2.5dp height, so both ends are fully rounded.
                indicator.roundRadius = UIUtil.dip2px(context, 10.0).toFloat()
                //默认是线性插值器
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator(2f)
                return indicator
            }
        }
        // Adjust mode splits the bar width evenly between the two titles.
        commonNavigator.isAdjustMode = true
        indicator.navigator = commonNavigator
        // Binding forwards pager scroll and selection to the indicator; it must follow setting the
        // navigator.
        ViewPagerHelper.bind(indicator, view_pager)

        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // The selected tab's badge turns blue and the other goes light; selecting page 1,
                // for example, makes updateTabBadge blue.
                installedTabBadge.setTextColor(ContextCompat.getColor(mActivity, if (position == 0) R.color.common_blue else R.color.text_color_light))
                updateTabBadge.setTextColor(ContextCompat.getColor(mActivity, if (position == 1) R.color.common_blue else R.color.text_color_light))
                // Tells other listeners which page is now shown.
                EventBusHelper.postEvent(Event<Any>(Event.MAIN_MINE_PAGE_CHANGE_EVENT, position))
            }
        })

        // Initial colors are set directly, since onPageSelected does not run when the start page
        // is 0.
        installedTabBadge.setTextColor(ContextCompat.getColor(mActivity, if (positionLazy == 0) R.color.common_blue else R.color.text_color_light))
        updateTabBadge.setTextColor(ContextCompat.getColor(mActivity, if (positionLazy == 1) R.color.common_blue else R.color.text_color_light))

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}

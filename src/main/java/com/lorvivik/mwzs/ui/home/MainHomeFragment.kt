/*
 * Builds the home pager once, from the first home data the presenter delivers: a fixed first tab
 * followed by one tab per game type, with a row of text views acting as the tab strip. Tab clicks
 * move the pager and page changes recolour the tabs, so strip and pager stay in step by index.
 * Reserved game ids are refreshed for logged-in users and passed to the first tab's fragment,
 * which can also read them back through getYyIds.
 */
package com.lorvivik.mwzs.ui.home

import android.view.Gravity
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.entity.MainHomeEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ui.base.FrgContainerActivity
import com.lorvivik.mwzs.ui.base.adapter.CommonPagerAdapter
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPFragment
import com.lorvivik.mwzs.ui.game.GameListFragment
import com.lorvivik.mwzs.ui.game.cate.TagGameFilterListFragment
import com.lorvivik.mwzs.ui.game.search.SearchActivity
import com.lorvivik.mwzs.ui.home.bt.MainGameTagFragment
import com.lorvivik.mwzs.ui.home.good.GoodGameFragment
import com.lorvivik.mwzs.ui.home.guide.GoodGameGuide
import com.lorvivik.mwzs.ui.home.mod.GameFilterListFragment
import com.lorvivik.mwzs.ui.home.today.TodayNewGameListFragment
import com.lorvivik.mwzs.ui.witget.guide_view.GuideBuilder
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.DensityUtils
import kotlinx.android.synthetic.main.fragment_main_home.*

/**
 * 首页标签：精选 + 各游戏类型（MOD、BT、网游…），顶部搜索、今日更新、新游预约
 */
class MainHomeFragment : BaseMVPFragment<HomeContract.HomePresenter>(), HomeContract.HomeView {

    // Set by the first showHome; while it is non-null, later home data is ignored and the end of
    // loading shows content instead of the error view.
    private var home: MainHomeEntity? = null

    //已预约的游戏id
    private var yyIds: HashSet<String> = HashSet()

    override fun getLayoutId(): Int = R.layout.fragment_main_home

    override fun createPresenter(): HomeContract.HomePresenter = HomePresenter()

    override fun getStateView(): SimpleMultiStateView? = stateView

    override fun initView() {
        tv_search.setOnClickListener { SearchActivity.start(mActivity) }
        tv_today_new.setOnClickListener {
            FrgContainerActivity.start(mActivity, TodayNewGameListFragment::class.java.name, TodayNewGameListFragment.createArgs(false))
        }
        tv_new_yy.setOnClickListener {
            FrgContainerActivity.start(mActivity, TodayNewGameListFragment::class.java.name, TodayNewGameListFragment.createArgs(true))
        }
        vp_home.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = selectTab(position)
        })
    }

    // The reserved-id refresh runs only for a logged-in user; a later login is covered by
    // onEventBus.
    override fun initData() {
        showLoading()
        presenter.loadData()
        if (UserInfoManager.getInstance().isLogin) presenter.refresh()
    }

    override fun onReload() {
        showLoading()
        presenter.loadData()
    }

    override fun onEventBus(event: Event<Any>) {
        // 登录后刷新已预约的游戏
        if (event.isLoginSuccess && UserInfoManager.getInstance().isLogin) presenter.refresh()
    }

    // Type fragments get event ids numbered from 1, so the first game type gets home_type1 while
    // the fixed first tab gets none.
    override fun showHome(bean: MainHomeEntity) {
        if (home != null) return
        home = bean
        val titles = arrayListOf("精选")
        val fragments = arrayListOf<Fragment>(GoodGameFragment())
        bean.game_type_list.forEachIndexed { index, type ->
            titles.add(type.name)
            fragments.add(typeFragment(type, "home_type${index + 1}"))
        }
        // Keeps one page on each side of the current one alive.
        vp_home.offscreenPageLimit = 1
        vp_home.adapter = CommonPagerAdapter(childFragmentManager, fragments, titles)
        // Strip children are added in the same order as titles, so child i is the tab for page i.
        ll_home_tabs.removeAllViews()
        titles.forEachIndexed { index, title ->
            val tv = TextView(mActivity)
            tv.text = title
            tv.gravity = Gravity.CENTER
            tv.textSize = 16f
            tv.setPadding(24, 0, 24, 0)
            tv.setOnClickListener { vp_home.currentItem = index }
            ll_home_tabs.addView(tv, android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.MATCH_PARENT))
        }
        // onPageSelected does not fire for the initial page, so the first tab is coloured here.
        selectTab(0)
        // 首次进入首页时引导到精选
        if (SLApp.appCache.isShowHomeGoodGameGuide()) {
            // The flag is cleared before the delayed post, so the guide is offered only once even
            // if the post never runs.
            SLApp.appCache.setShowHomeGoodGameGuide(false)
            ll_home_tabs.getChildAt(0).postDelayed(::showGoodGameGuide, 400)
        }
    }

    private fun showGoodGameGuide() {
        // The fragment may be detached during the 400 ms delay, in which case the guide is
        // dropped.
        if (!isAdded || ll_home_tabs.childCount == 0) return
        GuideBuilder()
                .setTargetView(ll_home_tabs.getChildAt(0))
                .setHighTargetCorner(DensityUtils.dp2px(mActivity, 20f))
                .setHighTargetPadding(DensityUtils.dp2px(mActivity, 4f))
                .addComponent(GoodGameGuide())
                .createGuide()
                .show(mActivity)
    }

    /**
     * MOD：带筛选的列表；BT：标签列表；指定标签：标签游戏列表；其它：按类型的游戏列表
     */
    private fun typeFragment(type: MainHomeEntity.GameTypeEntity, umEventId: String): Fragment = when {
        // Checks run in order, so a type matching several predicates gets the first match's
        // fragment.
        type.isBT() -> MainGameTagFragment.newInstance(type.game_type)
        type.isMod() -> GameFilterListFragment().apply {
            arguments = GameFilterListFragment.buildArguments(type.game_type, umEventId, isDiscount = type.is_discount)
        }
        type.isToTagGameList() -> TagGameFilterListFragment().apply {
            arguments = TagGameFilterListFragment.createArgs(type.tag_id.toString())
        }
        else -> GameListFragment.create(type = type.game_type, sortType = type.sort_type, isDiscount = type.is_discount, umEventId = umEventId)
    }

    private fun selectTab(position: Int) {
        // Every strip child is cast to TextView, which holds because showHome adds only TextViews.
        for (i in 0 until ll_home_tabs.childCount) {
            (ll_home_tabs.getChildAt(i) as TextView).setTextColor(ContextCompat.getColor(mActivity,
                    if (i == position) R.color.common_blue else R.color.text_color_main))
        }
    }

    override fun showCollectedIds(ids: HashSet<String>) {
        // Storing the ids lets GoodGameFragment read them when its content arrives, covering a
        // result that lands before that fragment has data.
        yyIds = ids
        childFragmentManager.fragments.filterIsInstance<GoodGameFragment>().forEach { it.showYyIds(ids) }
    }

    fun getYyIds(): HashSet<String> = yyIds

    /**
     * 加载结束：有首页数据时显示内容，否则显示重试
     */
    override fun showLoading5() {
        if (home != null) showContent() else showError()
    }
}

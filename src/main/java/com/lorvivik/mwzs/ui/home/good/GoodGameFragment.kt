/*
 * Turns the presenter's list of sections into a vertical stack of views built at runtime: each
 * non-empty section gets a title, then a horizontal cover list, a four-column tag grid, a paged
 * three-row list or a child fragment, chosen by its show type. Every redraw first unregisters the
 * three-row adapters and removes the child fragments of the previous one. Reserved game ids from
 * MainHomeFragment mark matching games and refresh the three-row adapters, and bus events are
 * forwarded to those adapters.
 */
package com.lorvivik.mwzs.ui.home.good

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.GoodGameEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ext.loadUrl
import com.lorvivik.mwzs.ui.base.FrgContainerTitleActivity
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPFragment
import com.lorvivik.mwzs.ui.game.topic.TopicDetailActivity
import com.lorvivik.mwzs.ui.game.topic.UpTopicDetailActivity
import com.lorvivik.mwzs.ui.home.HotGameFragment
import com.lorvivik.mwzs.ui.home.MainHomeFragment
import com.lorvivik.mwzs.ui.home.TwoRowColumnGameFragment
import com.lorvivik.mwzs.ui.game.RecommendGameFilterListFragment
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import kotlinx.android.synthetic.main.fragment_good_game.*

/**
 * 首页精选：每个栏目一行标题；专题为横向封面，分类为标签网格，2*2 用两列网格，横版3排用 ThreeLinesAdapter，其它用热门列表
 */
class GoodGameFragment : BaseMVPFragment<GoodGameContract.Presenter>(), GoodGameContract.View2 {

    // Adapters holding a registered receiver; each must be unregistered before it is dropped.
    private val threeLinesAdapters = ArrayList<ThreeLinesAdapter>()

    // Last data shown; while non-null, an error keeps the content instead of the error view.
    private var entity: GoodGameEntity? = null

    override fun getLayoutId(): Int = R.layout.fragment_good_game

    override fun createPresenter(): GoodGameContract.Presenter = GoodGamePresenter()

    override fun getStateView(): SimpleMultiStateView? = stateView

    // The first load goes through presenter.onStart, while a retry calls loadData directly.
    override fun initData() {
        showLoading()
        presenter.onStart()
    }

    override fun onReload() {
        showLoading()
        presenter.loadData()
    }

    override fun showGoodGames(entity: GoodGameEntity) {
        this.entity = entity
        releaseAdapters()
        ll_good_content.removeAllViews()
        // index counts skipped empty sections too, so the third section still yields indicator3
        // when the second was empty.
        entity.pos_list.forEachIndexed { index, pos ->
            if (pos.list.isEmpty()) return@forEachIndexed
            val title = TextView(mActivity)
            title.text = pos.show_name
            title.textSize = 16f
            title.setPadding(32, 24, 32, 8)
            ll_good_content.addView(title)
            // 栏目的“更多”：按 target_id 打开推荐游戏列表
            if (pos.target_id > 0) title.setOnClickListener {
                FrgContainerTitleActivity.start(mActivity, RecommendGameFilterListFragment::class.java.name, pos.show_name, RecommendGameFilterListFragment.createArgs(pos.target_id))
            }
            when (pos.show_type) {
                GoodGameEntity.Pos.TYPE_TOPIC -> {
                    title.setOnClickListener { startActivity(Intent(mActivity, TopicListActivity::class.java)) }
                    addTopics(pos, index)
                }
                GoodGameEntity.Pos.TYPE_CATE -> {
                    title.setOnClickListener { TagCateListActivity.start(mActivity, pos.show_name) }
                    addTagCates(pos)
                }
                GoodGameEntity.Pos.TYPE_HORIZONTAL_THREE_LINES -> addThreeLines(pos, index)
                GoodGameEntity.Pos.TYPE_2X2 -> addFragment(TwoRowColumnGameFragment.newInstance(ArrayList(pos.list), 0, "indicator${index + 1}"))
                else -> addFragment(HotGameFragment.newInstance(ArrayList(pos.list), 0, "indicator${index + 1}"))
            }
        }
        (parentFragment as? MainHomeFragment)?.let { showYyIds(it.getYyIds()) }
        showContent()
    }

    private fun addThreeLines(pos: GoodGameEntity.Pos, index: Int) {
        val recyclerView = RecyclerView(mActivity)
        recyclerView.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.isNestedScrollingEnabled = false
        // The section index goes to the adapter and the games are paged in threes: seven games
        // become pages of 3, 3 and 1.
        val adapter = ThreeLinesAdapter(index)
        adapter.bindToRecyclerView(recyclerView)
        adapter.setNewData(pos.list.chunked(3).map { GoodGameEntity.DetailWrap(it) })
        // This receiver is undone through threeLinesAdapters in releaseAdapters or onDestroyView.
        adapter.registerReceiver(mActivity)
        threeLinesAdapters.add(adapter)
        ll_good_content.addView(recyclerView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    /**
     * 专题：横向封面，点击打开专题详情（UP主专题单独的页面）
     */
    private fun addTopics(pos: GoodGameEntity.Pos, index: Int) {
        val recyclerView = RecyclerView(mActivity)
        recyclerView.layoutManager = LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false)
        val adapter = object : BaseSingleItemAdapter<GoodGameEntity.Detail>(R.layout.item_good_topic) {
            override fun convert(helper: BaseViewHolder, item: GoodGameEntity.Detail) {
                helper.loadUrl(R.id.image, item.cover_pic, R.drawable.placeholder_common_big_image)
            }
        }
        adapter.setOnItemClickListener { _, _, position ->
            val item = pos.list[position]
            if (item.isUpTopic()) {
                UpTopicDetailActivity.start(mActivity, item.special_id, item.background_color, index, position)
            } else {
                TopicDetailActivity.startActivity(mActivity, item.special_id, index, position, item.background_color)
            }
        }
        recyclerView.adapter = adapter
        adapter.setNewData(pos.list)
        ll_good_content.addView(recyclerView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    /**
     * 游戏分类：标签网格，点击打开标签游戏列表
     */
    private fun addTagCates(pos: GoodGameEntity.Pos) {
        val recyclerView = RecyclerView(mActivity)
        recyclerView.layoutManager = GridLayoutManager(mActivity, 4)
        recyclerView.isNestedScrollingEnabled = false
        val adapter = TagCateAdapter()
        recyclerView.adapter = adapter
        adapter.setNewData(pos.list)
        ll_good_content.addView(recyclerView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
    }

    private fun addFragment(fragment: androidx.fragment.app.Fragment) {
        val container = FrameLayout(mActivity)
        container.id = View.generateViewId()
        ll_good_content.addView(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        // A generated id makes each container unique so the transaction finds it, and
        // commitAllowingStateLoss lets this run after the state is saved without throwing.
        childFragmentManager.beginTransaction().add(container.id, fragment).commitAllowingStateLoss()
    }

    /**
     * 标记已预约的游戏
     */
    fun showYyIds(ids: HashSet<String>) {
        // Flags are only ever set to true here, and only the three-row adapters are redrawn;
        // before any data arrives nothing is marked.
        if (ids.isEmpty()) return
        entity?.pos_list?.forEach { pos -> pos.list.forEach { if (ids.contains(it.id)) it.isYyGame = true } }
        threeLinesAdapters.forEach { it.notifyDataSetChanged() }
    }

    override fun onEventBus(event: Event<Any>) {
        threeLinesAdapters.forEach { it.onEvent(event) }
    }

    override fun showErrorView() {
        // Ignored once content is shown, so a failed reload keeps the last sections on screen.
        if (entity == null) showError()
    }

    private fun releaseAdapters() {
        threeLinesAdapters.forEach { it.unregisterReceiver(mActivity) }
        threeLinesAdapters.clear()
        childFragmentManager.fragments.forEach { childFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
    }

    override fun onDestroyView() {
        // The three-row adapters' receivers are dropped here as well, since releaseAdapters runs
        // only when new data is shown.
        threeLinesAdapters.forEach { it.unregisterReceiver(mActivity) }
        threeLinesAdapters.clear()
        super.onDestroyView()
    }
}

/*
 * Runs the game search screen: typing asks the presenter for fuzzy matches, which come back
 * through showSearchResult as one top-hit header plus a suggestion list, while submitting hides
 * the home panels and shows a result fragment. Hot games, hot tags and a stored history string
 * fill the screen while the box is empty, and clearing the box brings them back. Four flags,
 * shared by the text watcher, search() and the presenter callbacks, decide which panel is visible,
 * so a presenter answer arriving after a submit does not replace the shown results. History lives
 * in one underscore-joined string read and written through SLApp.getDebugFlagLazy().
 */
package com.lorvivik.mwzs.ui.game.search

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseViewHolder
import com.github.florent37.viewanimator.ViewAnimator
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.ext.gone
import com.lorvivik.mwzs.ext.loadGameLogo
import com.lorvivik.mwzs.ext.show
import com.lorvivik.mwzs.common.inflate
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.HotSearchEntity
import com.lorvivik.mwzs.entity.TagEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.base.FrgContainerTitleActivity
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.game.adapter.GameVerAdapter
import com.lorvivik.mwzs.ui.game.cate.TagGameFilterListFragment
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.witget.recyclerview.decoration.SpacesItemDecoration
import com.lorvivik.mwzs.utils.KeyboardUtils
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.EventDispatcher
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import kotlinx.android.synthetic.main.activity_search.*
import kotlinx.android.synthetic.main.header_blur_search.view.*
import kotlinx.android.synthetic.main.item_tag_search_hot_tag.view.*
import java.util.regex.Pattern

/** The activity itself, under the call form used here. */
private fun BaseActivity.self() = self

class SearchActivity : BaseMVPActivity<SearchContract.Presenter>(), SearchContract.View2 {

    companion object {

        /**
         * Opens the screen with the same keep-alpha transition that finish() applies on exit.
         */
        fun start(activity: Activity) {
            val intent = Intent(activity, SearchActivity::class.java)
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.alpha_keep, R.anim.alpha_keep)
        }
    }

    // 热门游戏
    private var hotShown = false
    // 热门标签
    private var hotTagShown = false
    // 是否已经提交搜索
    private var searchSubmitted = false
    // 输入监听是否生效, 选中一条历史搜索记录后输入监听会失效, 不再显示模糊搜索结果
    private var textWatcherEnabled = true

    /**
     * Built once, on the first submit, from the box text at that moment (raw and stripped); later
     * submits reuse this instance through searchAgain.
     */
    private val resultFragment by lazy {
        val keyword = et_search.text.toString().trim().stripPunctuation()
        
        SearchResultFragment.newInstance(et_search.text.toString().trim(),keyword)
    }

    private val hotAdapter by lazy {
        HotSearchAdapter().apply {
            setOnItemClickListener { _, _, position ->
                GameDetailActivity.launcher.launch(self(), data[position].id)
            }
        }
    }

    private val historyAdapter by lazy {
        HistoryAdapter()
    }

    private val blurAdapter by lazy {
        BlurResultAdapter()
    }

    /**
     * Header holding the single top match; it owns a nested list bound to blurAdapter, with nested
     * scrolling off so it sizes inside the outer suggestion list.
     */
    private val blurHeaderView by lazy {
        View.inflate(self(), R.layout.header_blur_search, null).apply {
            recyclerView.layoutManager = LinearLayoutManager(self())
            recyclerView.isNestedScrollingEnabled = false
            blurAdapter.bindToRecyclerView(recyclerView)
            recyclerView.adapter = blurAdapter
        }
    }

    /**
     * Creating this adapter also builds the header and hides it, so the header stays hidden until
     * showSearchResult calls show() on the first fuzzy result.
     */
    private val blurResultAdapter: BlurSuggestAdapter by lazy {
        BlurSuggestAdapter().also {
            blurHeaderView.gone()
            it.addHeaderView(blurHeaderView)
        }
    }

    override fun isEventBusEnabled() = true

    /**
     * Events go to blurAdapter, which is registered at the end of initView2 and unregistered in
     * onDestroy.
     */
    override fun onEventBus(event: Event<Any>) {
        EventDispatcher.dispatch(this, blurAdapter, event)
    }

    override fun onDestroy() {
        super.onDestroy()
        blurAdapter.unregister(this)
    }

    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.alpha_keep, R.anim.alpha_keep)
    }

    override fun getLayoutId() = R.layout.activity_search

    override fun onSaveInstanceState(outState: Bundle) {
        // 不调用super, 不保存Fragment等状态
    }

    override fun createPresenter() = SearchPresenter()

    /**
     * Hot words are requested from the presenter and answered in showHotSearch; history is read
     * from storage at once.
     */
    override fun initViews() {
        super.initViews()
        presenter.loadHotWords()
        loadHistory()
    }

    override fun initView2() {
        // First press clears a non-empty box, which brings back the home panels through the
        // watcher; only a press on an empty box closes the screen.
        iv_back.setOnClickListener {
            if (et_search.text.isNotEmpty()) {
                et_search.setText(null)
            } else {
                finish()
            }
        }

        // Clears the stored string and hides the panel; the adapter's rows are left as they are.
        iv_history_del.setOnClickListener {
            SLApp.getDebugFlagLazy().clearSearchHistory()
            ctl_history.visibility = View.GONE
        }

        iv_search_clear.setOnClickListener {
            et_search.setText(null)
        }

        tv_search.setOnClickListener {
            search()
        }

        // 入场动画
        ViewAnimator.animate(tv_search).duration(300L).I().start()

        rv_hot.layoutManager = GridLayoutManager(self(), 2)
        rv_hot.addItemDecoration(SpacesItemDecoration(14, 14))
        rv_hot.adapter = hotAdapter

        et_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Empty or whitespace-only text brings back only the home panels that were ever
                // loaded, shows history only if stored text remains, and resets both flags so the
                // next typing fires a fuzzy search again.
                if (TextUtils.isEmpty(s.trim())) {
                    if (hotShown) ctl_hot.visibility = View.VISIBLE
                    if (hotTagShown) ctl_hot_tag.visibility = View.VISIBLE
                    val empty = TextUtils.isEmpty(SLApp.getDebugFlagLazy().getSearchHistory())
                    ctl_history.visibility = if (empty) View.GONE else View.VISIBLE
                    fl_content.visibility = View.INVISIBLE
                    rv_search_blur.visibility = View.INVISIBLE
                    iv_search_clear.visibility = View.INVISIBLE
                    searchSubmitted = false
                    textWatcherEnabled = true
                } else {
                    // 清除按钮出现
                    iv_search_clear.visibility = View.VISIBLE
                    // False after a history item was picked, so its setText does not fire a fuzzy
                    // search; it turns true again only when the box becomes empty.
                    if (textWatcherEnabled) {
                        // 过滤特殊字符串
                        val msg = s.toString().trim().stripPunctuation()
                        presenter.search(msg)
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {

            }
        })

        et_search.setOnEditorActionListener { _, action, _ ->
            if (action == EditorInfo.IME_ACTION_SEARCH) {
                search()
                true
            } else {
                false
            }
        }
        et_search.isFocusable = true
        et_search.isFocusableInTouchMode = true
        et_search.requestFocus()

        rv_search_blur.adapter = blurResultAdapter.apply {
            // Picking a suggestion leaves the watcher enabled, so setText still asks for fuzzy
            // matches, but search() then sets searchSubmitted and showSearchResult leaves the
            // panels alone.
            setOnItemClickListener { _, _, position ->
                et_search.setText(data[position].title)
                et_search.setSelection(et_search.length())
                search()
            }
        }
        rv_search_blur.layoutManager = LinearLayoutManager(self())
        // The keyboard opens 500 ms after the focus request above, not at once.
        Handler().postDelayed({
            KeyboardUtils.showKeyboard(this, et_search)
        }, 500)
        blurAdapter.register(this)
    }

    /**
     * 过滤特殊字符串
     */
    private fun String.stripPunctuation(): String {
        // Removes every character in this class, ASCII and full-width punctuation alike; for
        // example "a!b，c" becomes "abc". A string with no match is returned unchanged.
        val regEx = "[`~!@#\$%^&*()+=|{}':;',\\[\\].<>/?~！@①#￥%……&*（）——+|{}【】‘；：”“’。，、？]"
        val p = Pattern.compile(regEx)
        val m = p.matcher(this)
        if (m.find()) {
            return m.replaceAll("")
        }
        return this
    }

    // 高亮显示关键字
    private fun buildHighlight(color: Int, text: String, keyword: String): SpannableString {
        val spannable = SpannableString(text)
        // Pattern.quote makes the keyword match literally, so regex symbols typed by the user do
        // not alter the pattern; matching is case-sensitive and each occurrence is coloured, e.g.
        // "Mario Kart" with keyword "Mario" gets a span over 0..5.
        val matcher = Pattern.compile(Pattern.quote(keyword)).matcher(spannable)
        while (matcher.find()) {
            val start = matcher.start()
            val end = matcher.end()
            spannable.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return spannable
    }

    private fun search() {

        val keyword = et_search.text.toString().trim()
        val keyword2 = keyword.stripPunctuation()
        Logger2.info("searchKeyword",keyword2)
        // Emptiness is checked on the trimmed text before stripping, so input made only of
        // punctuation still goes ahead, with an empty keyword2.
        if (keyword.isEmpty()) {
            showMessage("请输入搜索关键字")
            return
        }
        KeyboardUtils.hideFocusedKeyboard(this)
        ctl_hot.visibility = View.INVISIBLE
        ctl_hot_tag.visibility = View.INVISIBLE
        ctl_history.visibility = View.INVISIBLE
        rv_search_blur.visibility = View.INVISIBLE

        fl_content.visibility = View.VISIBLE

        // The fragment is added only once; after that the same instance receives the new raw and
        // stripped keywords.
        if (resultFragment.isAdded) {
            resultFragment.searchAgain(keyword, keyword2)
        } else {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fl_content, resultFragment)
                    .commitAllowingStateLoss()
        }
        searchSubmitted = true
        // The raw trimmed text, not the stripped one, is stored in history.
        saveHistory(keyword)
    }

    private fun loadHistory() {
        rv_history.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_history.adapter = historyAdapter.apply {
            setOnItemClickListener { _, _, position ->
                textWatcherEnabled = false
                et_search.setText(historyAdapter.data[position])
                et_search.setSelection(et_search.length())
                search()
            }
        }

        val historyStr = SLApp.getDebugFlagLazy().getSearchHistory()
        if (historyStr != null && historyStr.isNotEmpty()) {
            // History is stored as "_name_" blocks: "_bar__foo_" splits into ["", "bar", "",
            // "foo", ""] and the filter keeps ["bar", "foo"].
            historyAdapter.setNewData(historyStr.split("_").filter { it != "" })
            ctl_history.visibility = View.VISIBLE
        }
    }

    private fun saveHistory(name: String) {
        val historyStr = SLApp.getDebugFlagLazy().getSearchHistory()

        // Moves the name to the front: with stored "_foo__bar_" and name "bar", the old block is
        // removed leaving "_foo_", giving "_bar__foo_". When no history string is stored (null),
        // nothing is written or shown.
        if (historyStr != null) {
            Logger2.info("searchHistory", historyStr)
            val newHistory = "_${name}_" +
                    if (historyStr.contains("_${name}_")) {
                        // 如果有, 需要先删掉, 再添加到首位
                        historyStr.replace("_${name}_", "") // 删除
                    } else {
                        historyStr
                    }
            SLApp.getDebugFlagLazy().saveSearchHistory(newHistory)
            historyAdapter.setNewData(newHistory.split("_").filter { it != "" })
        }
    }

    override fun showHotSearch(hotSearch: HotSearchEntity) {
        if (hotSearch.list.isNotEmpty()) {
            // At most six hot games are kept; a list of 9 keeps items 0..5.
            val hotList = if (hotSearch.list.size > 6) hotSearch.list.subList(0, 6) else hotSearch.list
            hotAdapter.setNewData(hotList)
            // 入场动画
            ViewAnimator.animate(ctl_hot).duration(200L).K().start()
            // The list is filled and animated even after a submit but only made visible when none
            // has happened; hotShown lets the watcher show it later when the box is cleared.
            if (!searchSubmitted) {
                ctl_hot.visibility = View.VISIBLE
            }
            hotShown = true
        }

        // Hot tags are set up only if no search was submitted yet; otherwise hotTagShown stays
        // false and the watcher never shows the tag panel.
        if (hotSearch.hot_tag_list.isNotEmpty() && !searchSubmitted) {
            hotTagShown = true
            ctl_hot_tag.visibility = View.VISIBLE
            tag_hot_tag.adapter = object : TagAdapter<TagEntity>(hotSearch.hot_tag_list) {
                override fun getView(parent: FlowLayout, position: Int, t: TagEntity): View {
                    val tagView =
                            parent.inflate(R.layout.item_tag_search_hot_tag)
                    tagView.tv_tag.text = t.tag_name
                    return tagView
                }
            }
            // A tag click opens the tag filter list in a container activity, titled with the tag
            // name and given the tag id.
            tag_hot_tag.setOnTagClickListener { _, i, _ ->
                FrgContainerTitleActivity.LAUNCHER.startWithBundle(self(), TagGameFilterListFragment::class.java.name, hotSearch.hot_tag_list[i].tag_name, TagGameFilterListFragment.createArgs(hotSearch.hot_tag_list[i].tag_id))
                false
            }
            // 入场动画
            ViewAnimator.animate(ctl_hot_tag).duration(200L).K().start()
        }
    }

    override fun showSearchResult(gameList: List<GameItemEntity>) {
        val blurSearchList = gameList.toMutableList()
        if (blurSearchList.isNotEmpty()) {
            // 输入中...
            if (et_search.text.isNotEmpty() && !searchSubmitted) {
                ctl_hot.visibility = View.INVISIBLE
                ctl_hot_tag.visibility = View.INVISIBLE
                ctl_history.visibility = View.INVISIBLE
                fl_content.visibility = View.INVISIBLE
                rv_search_blur.visibility = View.VISIBLE

                // The first match becomes the header entry with its own adapter and the rest fill
                // the suggestion list, so 4 results give 1 header entry and 3 suggestions.
                val blurSearch = blurSearchList.removeAt(0)
                val list = listOf(blurSearch)
                blurHeaderView.show()
                blurAdapter.setNewData(list)
                // Clicking the header opens the game detail, records the game title in history and
                // reports that title to the presenter.
                blurAdapter.setOnItemClickListener { _, _, _ ->
                    GameDetailActivity.launcher.launch(self(), blurSearch.id, blurSearch.catid)
                    saveHistory(blurSearch.title)
                    this.presenter.submitFeedback(blurSearch.title)
                }
                blurResultAdapter.setNewData(blurSearchList)
                rv_search_blur.scrollToPosition(0)
            }
        }

        // Also reached when exactly one result came back, because the header took it; the
        // suggestion data is then set to null.
        if (blurSearchList.isEmpty()) {
            blurResultAdapter.setNewData(null)
        }
    }

    /**
     * Used for the header entry: the base vertical game row, with its name replaced by the title
     * highlighted by the current box text.
     */
    inner class BlurResultAdapter : GameVerAdapter(R.layout.item_game_vertical_search) {

        override fun bindItem(helper: BaseViewHolder, item: GameItemEntity) {
            super.bindItem(helper, item)
            val tv = helper.getView<TextView>(R.id.tv_name)
            val color = ContextCompat.getColor(self(), R.color.common_blue)
            // Highlights with the untrimmed box text, so trailing spaces typed in the box become
            // part of the literal keyword.
            tv.text = buildHighlight(color, item.title, et_search.text.toString())
        }
    }

    inner class BlurSuggestAdapter : BaseSingleItemAdapter<GameItemEntity>(R.layout.item_search_blur) {
        override fun convert(helper: BaseViewHolder, item: GameItemEntity) {
            val tv = helper.getView<TextView>(R.id.text)
            val color = ContextCompat.getColor(self(), R.color.common_blue)
            // Same highlighting as the header row, applied to each remaining suggestion title.
            tv.text = buildHighlight(color, item.title, et_search.text.toString())
        }
    }

    class HotSearchAdapter : BaseSingleItemAdapter<GameItemEntity>(R.layout.item_search_hot) {
        override fun convert(helper: BaseViewHolder, item: GameItemEntity) {
            // Each hot game shows its title and its logo with an 8f corner value.
            helper.setText(R.id.tv_name, item.title).loadGameLogo(R.id.iv_logo, item.thumb, 8f)
        }
    }

    class HistoryAdapter : BaseSingleItemAdapter<String>(R.layout.item_search_history) {
        override fun convert(helper: BaseViewHolder, item: String) {
            // Each row is one name taken from the split history string.
            helper.setText(R.id.text, item)
        }
    }
}

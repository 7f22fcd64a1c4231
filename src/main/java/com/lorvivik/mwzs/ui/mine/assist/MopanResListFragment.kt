/*
 * Shows a paged list of resource items under a header that holds a four-column grid of filter
 * tags. Both lazyLoadData and onReload3 fetch the tags first, store them in allTags and show a
 * collapsed grid, then let the base class load pages through loadPageData. Every page request uses
 * the current selectedTagId. Clicking an ordinary tag changes that id and refreshes the list,
 * while the expand and collapse cells only rebuild the grid from allTags. A scroll listener hides
 * or shows the fab, and MopanAdapter picks one of two row layouts by itemType.
 */
package com.lorvivik.mwzs.ui.mine.assist

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.composeRxUtils
import com.lorvivik.mwzs.common.getColorRes
import com.lorvivik.mwzs.common.inflate as inflate2
import com.lorvivik.mwzs.common.loadUrl
import com.lorvivik.mwzs.common.loadUrlWithBorder
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.MopanEntity
import com.lorvivik.mwzs.entity.TagEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.ModifyMineTabData
import com.lorvivik.mwzs.network.base.ListObserver
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.base.adapter.BaseMultiItemAdapter
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.list.BaseLazyLoadListFragment
import com.lorvivik.mwzs.ui.base.mvp.list.ListContract
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.witget.TagLayout
import com.lorvivik.mwzs.ui.witget.recyclerview.decoration.SpacesItemDecoration
import com.lorvivik.mwzs.utils.EventBusHelper
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_mopan_res.*
import kotlinx.android.synthetic.main.header_assit_tool.view.*

class MopanResListFragment : BaseLazyLoadListFragment<MopanEntity>() {
    // Index of the last clicked ordinary tag in the tag grid's current list, starting at 0; it is
    // used, plus one, in the analytics event names of both tag and item clicks.
    private var position = 0
    // Inflated once, with the fragment's list as parent only for layout params and not attached;
    // createAdapter adds it as the list header. Its own recyclerView (from header_assit_tool) is
    // the tag grid, not the outer list.
    private val mHeaderView: View by lazy {
        LayoutInflater.from(mActivity)
                .inflate(R.layout.header_assit_tool, recyclerView, false)
    }


    // Tag cells are of three kinds, told apart by tag_id: expand, collapse and ordinary tags
    // (including "全部").
    private val tagAdapterLazy: TagListAdapter by lazy {
        val adapter = TagListAdapter()
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val tag = adapter.data[position] as TagEntity
            // Expand shows every cell: "全部", all server tags, then "收起" at the end. For example,
            // 10 server tags give 12 cells.
            if (tag.tag_id == EXPAND_TAG_ID) {
                //展开更多
                val list = arrayListOf<TagEntity>()
                list.addAll(allTags)
                list.add(0, TagEntity(ALL_TAG_ID, tag_name = "全部"))
                list.add(list.size, TagEntity(PUT_AWAY_TAG_ID, tag_name = "收起"))

                adapter.setNewData(list)

            } else if (tag.tag_id == PUT_AWAY_TAG_ID) {
                //收起
                val dataList = arrayListOf<TagEntity>()
                dataList.addAll(allTags)
                dataList.add(0, TagEntity(ALL_TAG_ID, tag_name = "全部"))
                // Collapse rebuilds the same short grid as loadTags. With 10 server tags there are
                // 11 cells, so "展开" goes in at index 7 and the first 8 cells are shown: "全部", tags
                // 1 to 6 and "展开". With 7 tags there are exactly 8 cells, so all are shown and no
                // expand cell is added.
                if (dataList.size > 8) {
                    dataList.add(7, TagEntity(EXPAND_TAG_ID, tag_name = "展开"))
                }
                adapter.setNewData(if (dataList.size > 8) dataList.subList(0, 8) else dataList)

            } else {
                // Fires for every ordinary tag click, including a click on the tag that is already
                // selected.
                UMengHelper.onEvent(mActivity, "cloud_rc_${position + 1}")
                //设标签点击
                this.position = position
                // Runs only when the selection changes. notifyDataSetChanged repaints the selected
                // colours in TagListAdapter.convert. refresh() comes after selectedTagId is set,
                // so loadPageData requests with the new id.
                if (selectedTagId != tag.tag_id) {
                    selectedTagId = tag.tag_id
                    adapter.notifyDataSetChanged()
                    refresh()
                }
            }
        }
        adapter
    }
    private val allTags = arrayListOf<TagEntity>()
    // Starts as the "全部" id, so that cell is drawn as selected at first and the first page asks
    // for ALL_TAG_ID.
    private var selectedTagId = ALL_TAG_ID

    override fun initView2() {
        super.initView2()
        recyclerView.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.common_bg))
        mHeaderView.recyclerView.setBackgroundColor(mActivity.getColorRes(R.color.white))
        mHeaderView.recyclerView.addItemDecoration(SpacesItemDecoration(14, 14))
        // The tag grid uses four columns, so the collapsed grid of 8 cells fills two rows.
        mHeaderView.recyclerView.layoutManager = GridLayoutManager(mActivity, 4)
        mHeaderView.recyclerView.adapter = tagAdapterLazy
        // When ensureLogin() returns true, the click only shows a toast saying there is no
        // permission to share.
        fab.setOnClickListener {
            //分享资源
            if (ensureLogin()) {
                showToast("你暂无分享上传魔盘资源的权限，请联系客服获取资格。")
            }
        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager
                // GridLayoutManager extends LinearLayoutManager, so this check also passes for
                // grid layouts.
                if (layoutManager is LinearLayoutManager) {
                    val findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    // The first visible position is counted by the layout manager over all adapter
                    // rows, header included. A value of 3 or more marks the list as scrolled.
                    if (findFirstVisibleItemPosition >= 3) {
                        if (scrollState != STATE_SCROLLED) scrollState = STATE_SCROLLED
                    } else {
                        if (scrollState != STATE_TOP) scrollState = STATE_TOP
                    }
                    // dy of zero counts as upward, so the fab is shown on scroll callbacks that
                    // have no vertical movement.
                    if (dy > 0) {
                        // 向下滑动
                        if (!fab.isHidden) fab.hide(true)
                    } else {
                        //  向上滑动
                        if (fab.isHidden) fab.show(true)
                    }
                }
            }
        })
    }

    // Tags are fetched before the base reload starts the page request. The two requests run
    // independently, and a failed tag load does not stop the page load.
    override fun onReload3() {
        loadTags()
        super.onReload3()
    }

    override fun getLayoutId3() = R.layout.fragment_mopan_res

    /**
     * 列表状态改变回调
     * @param [state] 状态
     */
    override fun onStateChanged(state: Int) {
        // Each list state change is forwarded unchanged on the event bus, wrapped in
        // ModifyMineTabData with 0 as its first argument.
        EventBusHelper.post(Event(Event.MINE_TAB_SIZE_EVENT, ModifyMineTabData(0, state)))
    }

    // Written only by the scroll listener in initView2; it stays STATE_TOP until the first visible
    // position reaches 3.
    private var scrollState = STATE_TOP

    override fun showFirstPage(firstPageData: List<MopanEntity>) {
        super.showFirstPage(firstPageData)
        // The header stays visible because it is an adapter header. On an empty first page its
        // empty text is shown and the list background turns white; otherwise the text is hidden
        // and common_bg is restored.
        mHeaderView.tv_empty.visibility = if (firstPageData.isEmpty()) View.VISIBLE else View.GONE
        recyclerView.setBackgroundColor(ContextCompat.getColor(mActivity, if (firstPageData.isEmpty()) R.color.white else R.color.common_bg))
    }

    override fun lazyLoadData() {
        loadTags()
        super.lazyLoadData()
    }

    private fun loadTags() {
        // The presenter is cast to the list presenter so the tag subscription can be handed to it
        // with addDisposable.
        val listPresenter = mPresenter as ListContract.ListPresenter<MopanEntity>
        // The same "8" is passed to getResourceList in loadPageData.
        val disposable = RetrofitHelper.instance.userApi.getTagList("8")
                .composeRxUtils()
                .subscribeWith(
                        object : ListObserver<TagEntity>() {
                            override fun onList(result: List<TagEntity>) {
                                val list = result.toMutableList()
                                // allTags keeps only real server tags. The "全部", expand and
                                // collapse cells are added per display; a reload replaces them.
                                allTags.clear()
                                allTags.addAll(list)
                                list.add(0, TagEntity(ALL_TAG_ID, tag_name = "全部"))
                                // Same collapsed layout as the collapse branch. For example, 5
                                // server tags give 6 cells, all shown, with no expand cell.
                                if (list.size > 8) {
                                    list.add(7, TagEntity(EXPAND_TAG_ID, tag_name = "展开"))
                                }
                                tagAdapterLazy.setNewData(if (list.size > 8) list.subList(0, 8) else list)
                                // Logged on each successful tag load, separately from the per-tag
                                // click events.
                                UMengHelper.onEvent(mActivity, "cloud_rc")
                            }


                            // A failure only hides the loading view; allTags and the tag grid keep
                            // their previous content.
                            override fun onError(error: Throwable) {
                                hideLoading()
                            }
                        }
                )
        listPresenter.addDisposable(disposable)
    }

    // Called by the base class with the page index; it reads selectedTagId at call time, so a tag
    // change affects only requests made after it.
    override fun loadPageData(pageIndex: Int): Observable<DataResp<ListPagerEntity<MopanEntity>>> {
        return RetrofitHelper.instance
                .userApi
                .getResourceList(pageIndex, selectedTagId, "8", "1")
    }

    override fun createAdapter(): BaseQuickAdapter<MopanEntity, BaseViewHolder> {
        val adapter = MopanAdapter()
        // The click position indexes adapter.data directly.
        adapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val entity = adapter.data[position] as MopanEntity
            // Only item types 1 and 2 open the detail screen; the analytics event below fires for
            // every type.
            when (entity.itemType) {
                1, 2 -> {
                    GameDetailActivity.launch(
                            mActivity,
                            entity.id,
                            entity.catid,
                            "cloud_rc_${this.position + 1}_game_${position + 1}_d"
                    )
                }
            }
            UMengHelper.onEvent(mActivity, "cloud_rc_${this.position + 1}_game_${position + 1}")
        }
        // Adding the header here puts the tag grid above the first item.
        adapter.addHeaderView(mHeaderView)
        return adapter
    }

    inner class MopanAdapter : BaseMultiItemAdapter<MopanEntity>() {
        init {
            addItemType(1, R.layout.item_assit_tool_one_img)
            addItemType(2, R.layout.item_assit_tool_three_img)
        }

        override fun convert(helper: BaseViewHolder, item: MopanEntity) {
            // The mod label needs both isMopan and mopanShowModLabel to be true.
            helper.setVisible(R.id.iv_label, item.isMopan && item.mopanShowModLabel)
                    .setVisible(R.id.tv_size, item.isShowFileSize)
                    .setText(R.id.tv_size, item.filesize)
            val tagLayout = helper.getView<TagLayout>(R.id.tag_layout)
            // At most three tags are shown per row.
            val limitTags = if (item.tag_list.size > 3) {
                item.tag_list.subList(0, 3)
            } else {
                item.tag_list
            }
            tagLayout.adapter = object : TagAdapter<TagEntity>(limitTags) {
                override fun getView(parent: FlowLayout, position: Int, tagEntity: TagEntity): View {
                    val view = parent.inflate2(R.layout.item_tag) as TextView
                    view.text = tagEntity.tag_name
                    // Colours follow the tag's position: 1 is green, 2 is blue, and 0 falls to the
                    // yellow default.
                    val drawable = when (position) {
                        1 -> R.drawable.bg_tag_green
                        2 -> R.drawable.bg_tag_blue
                        else -> R.drawable.bg_tag_yellow
                    }
                    view.background = ContextCompat.getDrawable(mContext, drawable)
                    return view
                }
            }
            // The shared fields are bound first, then the layout-specific images.
            when (helper.itemViewType) {
                1 -> bindSingleImage(item, helper)
                2 -> bindThreeImages(item, helper)
            }
        }

        private fun bindSingleImage(entity: MopanEntity, helper: BaseViewHolder) {
            helper.setText(R.id.tv_name, entity.title)
                    .setText(R.id.tv_desc, entity.onedesc)
            helper.getView<ImageView>(R.id.iv_logo).loadUrlWithBorder(entity.thumb, R.drawable.placeholder_game_icon)
            // Image priority is cover_pic, then the first screenshot, then the placeholder
            // drawable alone.
            if (entity.cover_pic.isNotEmpty())
                helper.getView<ImageView>(R.id.iv_content).loadUrl(entity.cover_pic, placeholder = R.drawable.placeholder_common_big_image)
            else if (entity.jietu_list.isNotEmpty())
                helper.getView<ImageView>(R.id.iv_content).loadUrl(entity.jietu_list[0].url, placeholder = R.drawable.placeholder_common_big_image)
            else helper.getView<ImageView>(R.id.iv_content).loadUrl(R.drawable.placeholder_common_big_image)
        }

        private fun bindThreeImages(entity: MopanEntity, helper: BaseViewHolder) {
            helper.setText(R.id.tv_name, entity.title)
                    .setText(R.id.tv_desc, entity.onedesc)
                    .setVisible(R.id.iv_content0, !entity.jietu_list.isNullOrEmpty())
                    .setVisible(R.id.iv_content1, !entity.jietu_list.isNullOrEmpty() && entity.jietu_list.size > 1)
                    .setVisible(R.id.iv_content2, !entity.jietu_list.isNullOrEmpty() && entity.jietu_list.size > 2)
            helper.getView<ImageView>(R.id.iv_logo).loadUrlWithBorder(entity.thumb, R.drawable.placeholder_game_icon)
            // With more than three screenshots, only the first three are loaded. An empty list
            // loads nothing, and all three views are already hidden.
            if (entity.jietu_list.size > 2) {
                helper.getView<ImageView>(R.id.iv_content0).loadImage(entity.jietu_list[0].url)
                helper.getView<ImageView>(R.id.iv_content1).loadImage(entity.jietu_list[1].url)
                helper.getView<ImageView>(R.id.iv_content2).loadImage(entity.jietu_list[2].url)
            } else if (entity.jietu_list.size == 1) {
                helper.getView<ImageView>(R.id.iv_content0).loadImage(entity.jietu_list[0].url)
            } else if (entity.jietu_list.size == 2) {
                helper.getView<ImageView>(R.id.iv_content0).loadImage(entity.jietu_list[0].url)
                helper.getView<ImageView>(R.id.iv_content1).loadImage(entity.jietu_list[1].url)
            }
        }

        /**
         * Uses the vertical-item placeholder for every screenshot in the three-image layout.
         */
        private fun ImageView.loadImage(url: String) {
            this.loadUrl(url, placeholder = R.drawable.placeholder_item_mode_vertical)
        }
    }

    inner class TagListAdapter(@LayoutRes layoutResId: Int = R.layout.item_assit_tool_tag) : BaseSingleItemAdapter<TagEntity>(layoutResId) {


        override fun convert(helper: BaseViewHolder, item: TagEntity) {

            // Both visibilities are set on every bind because holders are reused: expand and
            // collapse cells show only the arrow icon, and ordinary cells show only the text.
            helper.setVisible(R.id.text, item.tag_id != EXPAND_TAG_ID && item.tag_id != PUT_AWAY_TAG_ID)
                    .setVisible(R.id.iv_more, item.tag_id == EXPAND_TAG_ID || item.tag_id == PUT_AWAY_TAG_ID)
            val textView = helper.getView<TextView>(R.id.text)
            textView.text = item.tag_name
            // A cell is drawn as selected when its tag_id equals selectedTagId. At most one
            // ordinary cell matches, unless the server returns a duplicate id.
            textView.setTextColor(ContextCompat.getColor(mActivity, if (selectedTagId == item.tag_id) R.color.white else R.color.text_color_option_light))
            helper.getView<FrameLayout>(R.id.fl_content).setBackgroundResource(if (selectedTagId == item.tag_id) R.drawable.shape_solid_blue_r25 else R.drawable.shape_stroke_e8e8e8__r25)
            // The arrow image is set only for the two special cells; ordinary cells keep whatever
            // image their reused holder had, but it is hidden.
            if (item.tag_id == PUT_AWAY_TAG_ID) helper.setImageResource(R.id.iv_more, R.drawable.ic_tag_arrow_up)
            if (item.tag_id == EXPAND_TAG_ID) helper.setImageResource(R.id.iv_more, R.drawable.ic_tag_arrow_down)
        }
    }

    companion object {
        /**
         * The expand and collapse ids are only compared in the click and bind code. They never
         * become selectedTagId, because clicks on those cells do not reach the selection branch.
         */
        private const val ALL_TAG_ID = "0"
        private const val EXPAND_TAG_ID = "tag_id_expand"
        private const val PUT_AWAY_TAG_ID = "tag_id_put_away"
        /**
         * The only two values scrollState takes.
         */
        private const val STATE_TOP = 1
        private const val STATE_SCROLLED = 2

        /**
         * 新实例建
         *
         * @return [MopanResListFragment]
         */
        fun newInstance(): MopanResListFragment {
            return MopanResListFragment()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

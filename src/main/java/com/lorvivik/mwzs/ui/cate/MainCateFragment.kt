/*
 * Shows a two-pane tag category screen: a left list of categories and a right sectioned list in
 * which each category has a header row followed by one row holding a grid of its tags. showCates
 * builds the right-hand entries in header/body pairs and records where each header sits, so
 * tapping a left row scrolls the right list to that category's header. While the right list
 * scrolls, a listener updates the floating title above it and moves the left highlight to the
 * category now at the top. The "my tags" category is placed first, so its header and body are
 * entries 0 and 1, which refreshMyTagHeader relies on when an event delivers new tags. Each "my
 * tags" list ends with a placeholder entry that stands for the tag manager.
 */
package com.lorvivik.mwzs.ui.cate

import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.entity.MainCateEntity
import com.lorvivik.mwzs.entity.TagCateEntity
import com.lorvivik.mwzs.entity.TagCateRightEntity
import com.lorvivik.mwzs.entity.TagEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ui.base.FrgContainerTitleActivity
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPFragment
import com.lorvivik.mwzs.ui.cate.manager.TagManagerActivity
import com.lorvivik.mwzs.ui.download.manager.DownloadManagerActivity
import com.lorvivik.mwzs.ui.game.cate.TagGameFilterListFragment
import com.lorvivik.mwzs.ui.game.search.SearchActivity
import com.lorvivik.mwzs.ui.witget.SLLinearLayoutManager
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.LogUtils
import com.lorvivik.mwzs.utils.cache.TagCache
import com.lorvivik.mwzs.utils.image.glide.GlideApp
import kotlinx.android.synthetic.main.fragment_main_cate.*

class MainCateFragment : BaseMVPFragment<CateContract.CatePresenter>(), CateContract.CateView {

    companion object {
        fun create(): MainCateFragment {
            return MainCateFragment()
        }
    }

    // The height of rv_right, read on every scroll state change and compared with the top of the
    // current header row; it stays zero until the first scroll state change.
    private var titleHeight = 0
    // Adapter position of the first visible right-hand entry; it chooses the floating title's text
    // and which left row is highlighted.
    private var currentRightIndex = 0
    // The left row drawn as selected; both the text colour and the icon tint in TagCateLeftAdapter
    // read it.
    private var selectedLeftIndex = 0
    private val leftAdapter by lazy { TagCateLeftAdapter() }
    private val rightAdapter by lazy {
        TagCateRightAdapter().apply {
            // fl_add_tag is registered as a child click view in TagCateRightAdapter.convert, so
            // this opens the tag manager without passing a tag list.
            setOnItemChildClickListener { _, view, _ ->
                when (view.id) {
                    R.id.fl_add_tag -> {
                        TagManagerActivity.start(hostActivity)
                    }
                }
            }
        }
    }
    // A flat list holding a header entry and then a body entry for each category, so category i
    // has its header at 2*i and its body at 2*i+1.
    private val rightEntities: MutableList<TagCateRightEntity> by lazy { ArrayList<TagCateRightEntity>() }
    // Indexes of the header entries, in the same order as the left list, so a left position maps
    // directly to the header it should scroll to; for three categories this is [0, 2, 4].
    private val rightTitlePositions = arrayListOf<Int>()
    private val rightLayoutManager: LinearLayoutManager by lazy { SLLinearLayoutManager(hostActivity) }
    override val lazyLoadEnabled = true

    // The event payload is cast without a check, so a payload of another type throws
    // ClassCastException here.
    override fun onEventBus(event: Event<Any>) {
        when {
            event.isRedPointEvent -> {
                red_point.visibility = if (event.eventData as Boolean) View.VISIBLE else View.INVISIBLE
            }
            event.isUpdateMyTagsEvent -> {
                refreshMyTagHeader((event.eventData as List<TagEntity>).toMutableList())
            }
        }
    }

    private fun refreshMyTagHeader(list: MutableList<TagEntity>) {
        // Nothing to refresh until the categories have loaded.
        if (rightEntities.size < 2) return
        // Entry 0 is the "my tags" header and entry 1 its body, because showCates always puts that
        // category first.
        rightEntities[0].header = "我的标签(${list.size})"
        rightEntities[0].headerText = "我的标签(${list.size})"
        tv_right_title.text = "我的标签(${list.size})"
        rightAdapter.notifyItemChanged(0)

        // Example: an event with 3 tags sets the titles to "我的标签(3)", tag_num to "3", and the body
        // list to those 3 tags plus the placeholder, 4 items in all. The placeholder is added to
        // the copy made in onEventBus, not to the event's own list.
        rightEntities[1].headerText = "我的标签(${list.size})"
        rightEntities[1].rightEntity?.apply {
            tag_num = list.size.toString()
            // Trailing placeholder item that opens the tag manager
            list.add(list.size, TagEntity("mine_last_tag_id", "", "", true))
            this.list = list
        }
        rightAdapter.notifyItemChanged(1)
    }

    override fun showCates(cateEntity: MainCateEntity) {
        // A logged-in user gets the server's my_tag; otherwise the cached "my tags" are used,
        // falling back to the cached interest tags when there are none.
        val myTags = (if (UserInfoManager.getInstance().isLogin()) cateEntity.my_tag
        else TagCache.getMyTags() ?: TagCache.getInterestTags()).toMutableList()
        // map is called only for its side effect of marking every tag as mine; its result is
        // discarded.
        myTags.map { it.isMine = true }
        // The placeholder is counted in tag_num below, which is why 1 is subtracted again in the
        // loop; with 2 real tags, tag_num is first 3 and then 2.
        myTags.add(myTags.size, TagEntity("mine_last_tag_id", "", "", true))
        // "My tags" come first, whether or not the server sent the mine category.
        val list = listOf(TagCateEntity(TagCateEntity.TYPE_MINE_ID, "我的标签", tag_num = myTags.size, list = myTags)) +
                cateEntity.list.filter { it.type_id != TagCateEntity.TYPE_MINE_ID }
        // A reload rebuilds the sections instead of appending a second copy.
        rightEntities.clear()
        rightTitlePositions.clear()
        // The left adapter is given the same TagCateEntity objects, so the tag_num change in the
        // loop below also shows up in its data.
        leftAdapter.setNewData(list)
        list.forEach {
            // The "mine" category does not count its trailing placeholder item
            if (it.type_id == "type_mine_id") it.tag_num = it.tag_num - 1
            rightEntities.add(TagCateRightEntity(true, "${it.type_name}(${it.tag_num})"))
            rightEntities.add(
                TagCateRightEntity(rightEntity = TagCateRightEntity.RightEntity(it.type_id, it.type_name, it.tag_num.toString(), it.list))
            )
        }
        // The adapter receives the rightEntities instance itself, which lets refreshMyTagHeader
        // change entries in place and then notify the adapter.
        rightAdapter.setNewData(rightEntities)
        rightEntities.forEachIndexed { index, tagCateRightEntity ->
            if (tagCateRightEntity.isHead) rightTitlePositions.add(index)
        }
        // After a reload, the floating title is restored only if the saved index still points at a
        // header.
        if (currentRightIndex < rightEntities.size) {
            if (rightEntities[currentRightIndex].isHead)
                tv_right_title.text = rightEntities[currentRightIndex].headerText
        }
    }

    override fun createPresenter(): CateContract.CatePresenter {
        return CatePresenterImpl()
    }

    override fun initView() {
        // The initial badge state comes from the app cache; later changes arrive through red-point
        // events in onEventBus.
        red_point.visibility = if (SLApp.appCache.isShowRedPoint()) View.VISIBLE else View.INVISIBLE
        tv_search.setOnClickListener { SearchActivity.start(hostActivity) }
        iv_download.setOnClickListener {
            DownloadManagerActivity.start(hostActivity)
        }
        rv_left.apply {
            layoutManager = LinearLayoutManager(hostActivity)
            val leftAdapter = this@MainCateFragment.leftAdapter
            // The left position indexes rightTitlePositions, which relies on both lists being
            // built from the same category list in showCates. notifyDataSetChanged redraws every
            // row so the previously selected row loses its highlight.
            leftAdapter.setOnItemClickListener { _, _, position ->
                rightLayoutManager.scrollToPositionWithOffset(rightTitlePositions[position], 0)
                selectedLeftIndex = position
                leftAdapter.notifyDataSetChanged()
            }
            adapter = leftAdapter
        }

        rv_right.apply {
            layoutManager = rightLayoutManager
            adapter = rightAdapter
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                val layoutManager = this@apply.layoutManager as LinearLayoutManager

                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    titleHeight = this@apply.height
                }

                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)
                    // Push the sticky title up while the next section header approaches it
                    if (rightEntities.size > currentRightIndex && rightEntities[currentRightIndex].isHead) {
                        val view = layoutManager.findViewByPosition(currentRightIndex)
                        if (view != null) {
                            // The title follows the header row only while that header's top is at
                            // or below titleHeight; otherwise it is pinned at 0.
                            if (view.top >= titleHeight) tv_right_title.y = (view.top - titleHeight).toFloat()
                            else tv_right_title.y = 0f
                        }
                    }
                    val findFirstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                    // A negative position means no item is visible, so the title is left alone in
                    // that case.
                    if (currentRightIndex != findFirstVisibleItemPosition && findFirstVisibleItemPosition >= 0) {
                        currentRightIndex = findFirstVisibleItemPosition
                        tv_right_title.y = 0f
                        val entity = rightEntities[currentRightIndex]
                        // A body entry shows its own name and count; for example, the body of
                        // category "X" with tag_num "5" shows "X(5)".
                        tv_right_title.text = if (entity.isHead) entity.headerText else "${entity.rightEntity?.type_name}(${entity.rightEntity?.tag_num})"
                    }
                    // Only body entries have a rightEntity, so while a header is first visible
                    // nothing matches and the left highlight stays where it was.
                    leftAdapter.data.forEachIndexed { index, tagCateEntity ->
                        if (tagCateEntity.type_id == rightEntities[currentRightIndex].rightEntity?.type_id) {
                            selectedLeftIndex = index
                            leftAdapter.notifyDataSetChanged()
                        }
                    }
                    // Once the last entry is fully visible, the last left row is selected. This
                    // matters because a short final section may never become the first visible
                    // item.
                    if (layoutManager.findLastCompletelyVisibleItemPosition() == rightEntities.size - 1) {
                        selectedLeftIndex = leftAdapter.data.size - 1
                        leftAdapter.notifyDataSetChanged()
                    }
                }
            })
        }
    }

    override fun getStateView(): SimpleMultiStateView? {
        return stateView
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_main_cate
    }

    // Categories are reloaded every time the fragment becomes visible, and onReload below loads
    // them again as well.
    override fun onVisible() {
        super.onVisible()
        presenter.loadCates()
    }

    override fun onReload() {
        presenter.loadCates()
    }

    inner class TagCateLeftAdapter : BaseSingleItemAdapter<TagCateEntity>(R.layout.item_tag_cate_left) {
        override fun convert(holder: BaseViewHolder, item: TagCateEntity) {
            val textView = holder.getView<View>(R.id.text) as TextView
            val contentLayout = holder.getView<View>(R.id.ll_content) as LinearLayout
            val imageView = holder.getView<View>(R.id.image) as ImageView
            // The "mine" category is matched by the literal type_id and shown with a shorter
            // label.
            textView.text = if (item.type_id == "type_mine_id") "我的" else item.type_name
            textView.setTextColor(
                ContextCompat.getColor(
                    hostActivity,
                    if (holder.adapterPosition == selectedLeftIndex) R.color.common_blue
                    else R.color.text_color_tag_cate_nor
                )
            )
            // A non-zero thumb_mine is used in place of thumb. The tint is chosen inside the
            // callback from adapterPosition at load time, so a recycled holder is tinted for the
            // row it shows when the image arrives.
            GlideApp.with(hostActivity)
                .load(if (item.thumb_mine != 0) item.thumb_mine else item.thumb)
                .placeholder(R.color.image_placeholder)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        val drawable = DrawableCompat.wrap(resource)
                        DrawableCompat.setTintList(
                            drawable, if (holder.adapterPosition == selectedLeftIndex) ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    hostActivity, R.color.common_blue
                                )
                            )
                            else ColorStateList.valueOf(
                                ContextCompat.getColor(
                                    hostActivity, R.color.text_color_tag_cate_nor
                                )
                            )
                        )
                        imageView.setImageDrawable(drawable)
                    }
                })
            contentLayout.setBackgroundColor(
                ContextCompat.getColor(
                    hostActivity,
                    if (holder.adapterPosition == selectedLeftIndex) R.color.common_blue_3f else R.color.transparent
                )
            )
        }
    }

    inner class TagCateRightAdapter : BaseSectionQuickAdapter<TagCateRightEntity, BaseViewHolder>(
        R.layout.item_tag_cate_right, R.layout.item_tag_cate_right_header, null
    ) {
        override fun convertHead(helper: BaseViewHolder, item: TagCateRightEntity) {
            helper.setText(R.id.tv_name, item.headerText)
        }

        override fun convert(helper: BaseViewHolder, item: TagCateRightEntity) {
            // The divider is hidden on the last entry. Registering fl_add_tag here routes its
            // clicks to the listener set up in rightAdapter.
            helper.setVisible(R.id.divider, helper.adapterPosition != data.size - 1)
                .addOnClickListener(R.id.fl_add_tag)
            // Header entries carry no rightEntity, so nothing below applies to them.
            val rightEntity = item.rightEntity ?: return
            val recyclerView = helper.getView<RecyclerView>(R.id.recyclerView)
            // A new 3-column layout manager and a new tag adapter are created on every bind.
            recyclerView.layoutManager = GridLayoutManager(hostActivity, 3)
            val list = rightEntity.list
            if (list != null) {
                LogUtils.info("fl_add_tag", "${rightEntity.isMine()},${list.size}")

                // Only the placeholder is left: show the add button instead of the grid
                helper.setGone(R.id.fl_add_tag, rightEntity.isMine() && list.size == 1)
                helper.setGone(R.id.recyclerView, !(rightEntity.isMine() && list.size == 1))
            }
            val tagAdapter = RightTagAdapter(rightEntity, R.layout.item_main_game_cate)
            tagAdapter.setNewData(rightEntity.list)
            tagAdapter.setOnItemClickListener { _, _, position ->
                val lass = rightEntity.list
                if (lass != null) {
                    // Tapping the placeholder opens the tag manager with the real tags, with the
                    // placeholder filtered out. Any other tap logs an analytics event keyed by
                    // tag_id, opens the game filter list for that tag, and records it in history
                    // only when it is outside the "mine" section.
                    if (lass[position].isLast()) {
                        TagManagerActivity.start(hostActivity, lass.filter { !it.isLast() }.toMutableList())
                    } else {
                        val tagEntity = lass[position]
                        UMengHelper.onEvent(hostActivity, "main_category_${tagEntity.tag_id}")
                        FrgContainerTitleActivity.startWithBundle(
                            hostActivity,
                            TagGameFilterListFragment::class.java.name,
                            tagEntity.tag_name,
                            TagGameFilterListFragment.createArgs(tagEntity.tag_id))
                        if (!rightEntity.isMine()) TagCache.saveTagHistory(tagEntity)
                    }
                }
            }
            recyclerView.adapter = tagAdapter
        }
    }

    // The placeholder cell hides its text, and the tag-manager icon is shown only on the
    // placeholder of the "mine" section.
    class RightTagAdapter(private val entity: TagCateRightEntity.RightEntity, layoutId: Int) : BaseSingleItemAdapter<TagEntity>(layoutId) {
        override fun convert(holder: BaseViewHolder, item: TagEntity) {
            holder.getView<TextView>(R.id.text).let { v ->
                v.text = item.tag_name
                holder.setVisible(R.id.text, !item.isLast())
                holder.setVisible(R.id.iv_to_tag_manager, entity.isMine() && item.isLast())
            }
        }
    }
}

/*
 * Lets a new user pick one to five game tags from a list fetched from the server, then saves the
 * picks and opens the main screen. Picked ids live in selectedTagIds. A tap edits that set, and
 * the adapter's convert reads the set to style each cell, so each change is followed by a rebind
 * of the tapped item. The fetch runs on first setup and again on reload, and the state view
 * switches to content on success. On confirm, the picked entities are stored as interest tags and
 * the guide flag is turned off before leaving.
 */
package com.lorvivik.mwzs.ui.splash.guide

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.TagEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.main.MainActivity
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.RecyclerViewHelper
import com.lorvivik.mwzs.utils.cache.TagCache
import kotlinx.android.synthetic.main.activity_guide_game_tag.*

/**
 * 文件描述：GuideGameTagActivity 引导页游戏标签选择
 */
class GuideGameTagActivity : BaseActivity() {

    override fun getMultiStateView(): SimpleMultiStateView = stateView

    // A reload from the state view repeats the same tag request.
    override fun onReload2() {
        initMultiStateView()
    }

    // Holds tag_id values, not positions, so a pick is tied to the id whatever its place in the
    // list.
    private val selectedTagIds = HashSet<String>()

    private val tagAdapter = object : BaseSingleItemAdapter<TagEntity>(R.layout.item_guide_tag) {
        override fun convert(helper: BaseViewHolder, item: TagEntity) {
            val tv_tag = helper.getView<TextView>(R.id.textView)
            // The tag whose id is "158" shows a fixed label instead of its own name.
            tv_tag.text = if (item.tag_id == "158") "MOD版(破解)" else item.tag_name
            // White text on a blue background marks a picked tag. The gray background with
            // title-colored text marks an unpicked one.
            tv_tag.setTextColor(ContextCompat.getColor(self, if (selectedTagIds.contains(item.tag_id)) R.color.white else R.color.text_color_title))
            tv_tag.background = ContextCompat.getDrawable(self, if (selectedTagIds.contains(item.tag_id)) R.drawable.bg_tag_blue else R.drawable.bg_tag_gray)
        }
    }

    override fun getLayoutId(): Int =
        R.layout.activity_guide_game_tag

    override fun initView() {
        RecyclerViewHelper.setup(recyclerView)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        recyclerView.adapter = tagAdapter.apply {
            setOnItemClickListener { _, _, position ->
                val tag = data[position]
                tag?.run {
                    // Tapping a picked tag removes it. An unpicked tag is added only while fewer
                    // than five are chosen. With five already picked, tapping a new tag leaves the
                    // set unchanged, and the counter still reads 5/5.
                    if (selectedTagIds.contains(tag_id))
                        selectedTagIds.remove(tag_id)
                    else if (selectedTagIds.size < 5)
                        selectedTagIds.add(tag_id)
                    if (selectedTagIds.size > 5)
                        return@setOnItemClickListener
                    tv_select_num.text = "已选择(${selectedTagIds.size}/5)"
                    // Rebinds only the tapped cell, so convert redraws it from the updated set.
                    notifyItemChangedAt(position)
                }
            }
        }
        tv_go.setOnClickListener {
            // Confirm is refused with a toast until at least one tag is picked.
            if (selectedTagIds.isEmpty()) {
                toast("至少选择一个喜欢的标签！")
                return@setOnClickListener
            }
            val tags = ArrayList<TagEntity>()
            // Walks the adapter's list, so the saved tags follow list order, not the order they
            // were tapped.
            tagAdapter.data.forEach {
                if (selectedTagIds.contains(it.tag_id))
                    tags.add(it)
            }
            TagCache.saveInterestTags(tags)
            // The guide flag is cleared before the main screen opens.
            SLApp.config.setShowGuide(false)
            MainActivity.start(this, false)
            finish()
        }
    }

    override fun initViews() {
        super.initViews()
        initMultiStateView()
    }

    private fun initMultiStateView() {
        disposables.add(RetrofitHelper.instance.service.getGameSearchTags()
            .compose(RxTransformers.schedulerTransformer())
            .compose(RxTransformers.errorHandler())
            .subscribeWith(object : DataObserver<ListPagerEntity<TagEntity>>() {
                override fun onData(t: ListPagerEntity<TagEntity>) {
                    // Replaces the adapter's whole list. selectedTagIds is not cleared, so ids
                    // still present in the new list stay highlighted.
                    tagAdapter.setNewData(t.list)
                }

                // The tag list is shown once the answer is in.
                override fun onPreSuccess() {
                    super.onPreSuccess()
                    showContent()
                }

                override fun onError(throwable: Throwable) {
                    super.onError(throwable)
                    // On failure only the loading indicator is hidden. onData is not called, so
                    // the list keeps its earlier contents.
                    hideLoading()
                }
            }))
    }

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, GuideGameTagActivity::class.java))
        }
    }
}

/*
 * Shows the user's chosen tags above a browsable history of tags grouped by category, and lets the
 * user change the chosen set in an edit mode. In that mode HistoryGroupAdapter adds tags and
 * MineTagAdapter removes and drag-reorders them, and both go through the shared selectedTagIds set
 * and mineTagAdapter's list. Leaving the mode saves: a logged-in user's ids go to the presenter,
 * whose onTagsSaved callback then caches and posts the list, while a guest's list is cached and
 * posted at once. The category tabs and the history list share group indexes, kept in step both
 * ways.
 */
package com.lorvivik.mwzs.ui.cate.manager

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.callback.ItemDragAndSwipeCallback
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.TagEntity
import com.lorvivik.mwzs.entity.TagManagerEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ui.base.FrgContainerTitleActivity
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.game.cate.TagGameFilterListFragment
import com.lorvivik.mwzs.ui.witget.recyclerview.decoration.CommonItemDecoration
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.IndicatorHelper
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.RecyclerViewHelper
import com.lorvivik.mwzs.utils.cache.TagCache
import kotlinx.android.synthetic.main.acitivity_tag_manager.*

class TagManagerActivity : BaseMVPActivity<TagManagerContract.TagManagerPresenter>(), TagManagerContract.TagManagerView {
    val swipeEnabled = true
    // False on open; flipped by onEditClick on entry and by the two save paths on exit, and read
    // by both adapters at bind time.
    private var editMode = false

    fun isEditing() = editMode

    fun self(): TagManagerActivity = this

    // Callback for the logged-in save path once the presenter has stored the ids; it then leaves
    // edit mode, caches the tags and posts them so the main screen updates, and closes the screen
    // when pop is true.
    override fun onTagsSaved(pop: Boolean) {
        toast("保存成功")
        editMode = !editMode
        exitEditMode()

        // A new list is cached and posted, so later changes to the adapter's list don't change
        // what was sent.
        val tags = ArrayList<TagEntity>()
        tags.addAll(mineTagAdapter.data)
        TagCache.saveMyTags(tags)
        EventBusHelper.postEvent(Event(Event.UPDATE_MAIN_MY_TAGS_EVENT, tags))

        if (pop) finish()
    }

    // Joins the tag ids with commas in display order, so the dragged order is kept; ids 3 and 7
    // give "3,7", and an empty list sends "0".
    private fun saveMineTags(pop: Boolean = false) {
        val tagIds = StringBuilder()
        mineTagAdapter.data.forEach {
            tagIds.append("${it.tag_id},")
        }
        val ids = if (tagIds.isNotEmpty())
            tagIds.substring(0, tagIds.length - 1).toString()
        else "0"
        presenter.saveTags(ids, pop)
    }

    override fun getLayoutId(): Int = R.layout.acitivity_tag_manager

    override fun isBaseLayoutEnabled() = true

    // The user's tags passed through start(); null when the caller gave none.
    private val mineTags by lazy {
        intent.getSerializableExtra(KEY_MINE_TAG) as? ArrayList<TagEntity>
    }

    // Ids of the user's tags, shared with HistoryGroupAdapter; every add and remove updates this
    // set and mineTagAdapter's list together so the two stay in step.
    val selectedTagIds by lazy {
        hashSetOf<String>().apply {
            mineTags?.forEach {
                add(it.tag_id)
            }
        }
    }

    val mineTagAdapter by lazy { MineTagAdapter(this, R.layout.item_tag_manager, null) }

    private val historyAdapter by lazy {
        HistoryGroupAdapter(this, R.layout.item_cate_manager_histry)
    }

    override fun createPresenter(): TagManagerPresenterImpl {
        return TagManagerPresenterImpl()
    }

    override fun initView() {
        setCenterTitle("管理我的标签")
        tv_edit.setOnClickListener {
            onEditClick()
        }

        rv_mine_tag.layoutManager = GridLayoutManager(this, 4)
        RecyclerViewHelper.scrollByDeltaY(rv_mine_tag)
        rv_mine_tag.addItemDecoration(CommonItemDecoration(10, 7, 10))
        rv_mine_tag.adapter = mineTagAdapter
        // Only taps on the tag text arrive here: in edit mode they remove the tag, otherwise they
        // open its filtered game list.
        mineTagAdapter.setOnItemChildClickListener { adapter, view, position ->
            if (editMode) {
                // The id leaves the set before the history grid rebinds, so that grid shows the
                // add icon for this tag again.
                selectedTagIds.remove(mineTagAdapter.data[position].tag_id)
                mineTagAdapter.data.removeAt(position)
                mineTagAdapter.notifyDataSetChanged()
                historyAdapter.notifyDataSetChanged()
                if (mineTagAdapter.data.isEmpty()) {
                    tv_tips.visibility = View.VISIBLE
                }
                tv_mine_tag_size.text = "(${mineTagAdapter.data.size}/8)"
                tv_drag_tips.visibility = if (mineTagAdapter.data.isEmpty()) View.INVISIBLE else View.VISIBLE
            } else {
                FrgContainerTitleActivity.LAUNCHER.startWithBundle(self(),
                        TagGameFilterListFragment::class.java.name,
                        mineTagAdapter.data[position].tag_name,
                        TagGameFilterListFragment.createArgs(mineTagAdapter.data[position].tag_id)
                )
            }
        }
        // The visibility check below reads the adapter's data rather than mineTags, which may be
        // null.
        mineTagAdapter.setNewData(mineTags)
        if (mineTagAdapter.data.isNotEmpty()) {
            tv_tips.visibility = View.GONE
            fl_mine_tag.visibility = View.VISIBLE
        } else {
            fl_mine_tag.visibility = View.GONE
            tv_tips.visibility = View.VISIBLE
        }
        tv_mine_tag_size.text = "(${mineTagAdapter.data.size}/8)"

        // When no history is cached, the user's own tags seed it so they still appear under their
        // categories; a missing type_id becomes an empty string.
        val tagHistory = TagCache.getTagHistory()
        mineTags?.let {
            Logger2.i("mUserTagList", it.toString())
            if (tagHistory.isEmpty() && it.isNotEmpty()) {
                for (i in 0 until it.size) {
                    tagHistory.add(TagEntity(it[i].tag_id, it[i].type_id ?: "", it[i].tag_name))
                }
            }
        }
        val group = mutableListOf<TagManagerEntity>()

        val names: MutableList<String> = ArrayList()
        names.add("玩法")
        names.add("风格")
        names.add("题材")
        names.add("特色")


        // A tag goes into every category whose predicate it meets. Groups are added in a fixed
        // order and only when non-empty, so group positions and tab indexes both skip empty
        // categories.
        val playList = tagHistory.filter { it.isPlay() }.toMutableList()
        val styleList = tagHistory.filter { it.isStyle() }.toMutableList()
        val themeList = tagHistory.filter { it.isTheme() }.toMutableList()
        val characterList = tagHistory.filter { it.isCharacter() }.toMutableList()
        Logger2.i("TagManagerActivity","playList:${playList.size}"
                +"styleList:${styleList.size}" +"themeList:${themeList.size}"
                +"characterList:${characterList.size}")
        
        if (playList.isNotEmpty()) {
            group.add(TagManagerEntity("玩法", playList.toMutableList()))
        }
        if (styleList.isNotEmpty()) {
            group.add(TagManagerEntity("风格", styleList.toMutableList()))
        }
        if (themeList.isNotEmpty()) {
            group.add(TagManagerEntity("题材", themeList.toMutableList()))
        }
        if (characterList.isNotEmpty()) {
            group.add(TagManagerEntity("特色", characterList.toMutableList()))
        }

        val linearLayoutManager = LinearLayoutManager(this)
        rv_history.layoutManager = linearLayoutManager
        RecyclerViewHelper.scrollByDeltaY(rv_history)
        rv_history.adapter = historyAdapter.apply {
            setNewData(group)
            // Only the more button reports child clicks here, and its position is the group
            // position used as the key in expandedStates.
            setOnItemChildClickListener { adapter, view, position ->
                if (view.id == R.id.fl_more) {
                    toggleExpanded(position)
                    notifyItemChangedAt(position)
                }
            }
        }

        // With no history there are no groups and no tabs, so this tip takes their place.
        if (tagHistory.isEmpty()) {
            tv_not_view_tips.visibility = View.VISIBLE
        }

        rv_history.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // keep the indicator tab in step with the first visible group
                indicator.a(linearLayoutManager.findFirstVisibleItemPosition())
                indicator.navigator.c()
            }
        })
        IndicatorHelper.setupTitlesWithCallback(
                this,
                indicator,
                // One tab per shown group, so a tab index is a group position.
                group.map { it.type_name },
             object : IndicatorHelper.OnTabSelectListener {
                 override fun onTabSelected(position: Int) {
                     // Offset 0 puts the chosen group's header at the top of the list.
                     linearLayoutManager.scrollToPositionWithOffset(position, 0)
                 }
             }
            )
    }


    // On entry this only changes the UI and turns dragging on; on exit it saves, through the
    // presenter when logged in and otherwise straight to the local cache.
    private fun onEditClick() {
        if (!editMode) {
            editMode = !editMode
            tv_edit.text = "完成"

            tv_tips.text = "点击加号添加我的标签"

            if (mineTagAdapter.data.isNotEmpty()) {
                tv_tips.visibility = View.GONE
                fl_mine_tag.visibility = View.VISIBLE
                tv_drag_tips.visibility = View.VISIBLE
            } else {
                tv_tips.visibility = View.VISIBLE
                fl_mine_tag.visibility = View.INVISIBLE
                tv_drag_tips.visibility = View.INVISIBLE
            }

            tv_edit.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            // Dragging starts with a long press on the tag text, and a new touch helper is
            // attached each time edit mode is entered.
            val helper = ItemTouchHelper(ItemDragAndSwipeCallback(mineTagAdapter))
            helper.attachToRecyclerView(rv_mine_tag)
            mineTagAdapter.enableDragItem(helper, R.id.tv_tag, true)
            // Both adapters rebind so the delete and add icons appear.
            mineTagAdapter.notifyDataSetChanged()
            historyAdapter.notifyDataSetChanged()
        } else {
            if (UserInfoManager.getInstance().isLogin) {
                saveMineTags()
            } else {
                saveTagsLocally()
            }
        }
    }

    // Same steps as onTagsSaved but with no server call; pop closes the screen after saving.
    private fun saveTagsLocally(pop: Boolean = false) {
        editMode = !editMode
        exitEditMode()
        val tags = ArrayList<TagEntity>()
        tags.addAll(mineTagAdapter.data)
        TagCache.saveMyTags(tags)
        EventBusHelper.postEvent(Event(Event.UPDATE_MAIN_MY_TAGS_EVENT, tags))
        toast("保存成功")
        if (pop) finish()
    }

    // Restores the non-edit view; callers flip editMode first, so the rebinds at the end hide the
    // delete and add icons.
    private fun exitEditMode() {
        tv_edit.text = "编辑"
        tv_tips.text = "点击编辑添加感兴趣的标签"

        tv_edit.setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(this,
                R.drawable.ic_tag_edit), null, null, null)
        tv_drag_tips.visibility = View.INVISIBLE

        if (mineTagAdapter.data.isNotEmpty()) {
            tv_tips.visibility = View.GONE
            fl_mine_tag.visibility = View.VISIBLE
        } else {
            tv_tips.visibility = View.VISIBLE
            fl_mine_tag.visibility = View.GONE
        }

        // Dragging is turned off so the user's tags can't be reordered outside edit mode.
        mineTagAdapter.disableDragItem()
        mineTagAdapter.notifyDataSetChanged()
        historyAdapter.notifyDataSetChanged()
    }

    // While editing, back asks whether to keep the edits: keep saves and then closes, discard
    // closes without saving, and the dialog can't be dismissed any other way.
    override fun onBackPressed() {
        if (editMode) {
            CommonDialog.create(this)
                    .withCancelable(false)
                    .withMessage("是否保留此次编辑记录?")
                    .withOkText("保留")
                    .withCancelText("不保留")
                    .withOkClickListener(View.OnClickListener {
                        if (UserInfoManager.getInstance().isLogin) {
                            saveMineTags(true)
                        } else {
                            saveTagsLocally(true)
                        }
                    })
                    .withCancelClickListener(View.OnClickListener {
                        finish()
                    })
                    .show()
        } else {
            super.onBackPressed()
        }
    }

    // The title bar's back goes through the same prompt.
    override fun goBack() {
        onBackPressed()
    }

    companion object LAUNCHER {
        private const val TAG = "TagManagerActivity"
        private const val KEY_MINE_TAG = "key_mine_tag"

        /**
         * The tags are wrapped in an ArrayList so they can go as a Serializable extra; with null
         * no extra is set and the screen opens with no user tags.
         */
        fun start(context: Context, userTag : List<TagEntity>? = null) {
            val intent = Intent(context, TagManagerActivity::class.java)
            userTag?.let {
                intent.putExtra(KEY_MINE_TAG, ArrayList(it))
            }
            context.startActivity(intent)
        }
    }
}

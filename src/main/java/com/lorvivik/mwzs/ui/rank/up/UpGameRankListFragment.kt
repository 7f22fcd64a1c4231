/*
 * Shows a paged list of ranked games for one rank type, fetched through loadPageData with the type
 * string given to newInstance. Rows are bound by an anonymous DownloadAdapter. It numbers each row
 * from its adapter position minus the header count and puts a badge on the first three rows. For
 * type "1" it also shows a rank-movement indicator in place of the plain rank. A TextView header
 * holds the last update date, which onEventBus fills in when a rank update event arrives and which
 * the tips popup also uses. initView2 adds a scroll listener that toggles a gradient overlay and
 * registers the adapter with the activity, and onDestroyView unregisters it.
 */
package com.lorvivik.mwzs.ui.rank.up

import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RTextView
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ext.dpToPx
import com.lorvivik.mwzs.ext.hide
import com.lorvivik.mwzs.ext.loadGameLogoOrDefault
import com.lorvivik.mwzs.ext.setCompoundDrawables
import com.lorvivik.mwzs.ext.show
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.RankUpdateDateEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.base.mvp.list.BaseLazyLoadListFragment
import com.lorvivik.mwzs.ui.download.game.DownloadAdapter
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.witget.popu.CommonPopup
import com.lorvivik.mwzs.utils.DateUtils
import com.lorvivik.mwzs.utils.DensityUtils
import com.lorvivik.mwzs.utils.EventDispatcher
import com.lorvivik.mwzs.utils.SpanUtils
import io.reactivex.Observable

class UpGameRankListFragment : BaseLazyLoadListFragment<GameItemEntity>() {

    /**
     * 打点
     */
    private val umEventId by lazy {
        // Read once on first use; an empty value means row clicks send no analytics event.
        arguments?.getString("umEventId") ?: ""
    }

    /**
     * 游戏类型
     */
    private val type by lazy {
        // Sent with every page request and compared against "1" and "8" to pick the row styling
        // and the popup text; any other value, including an empty one, takes the default branches.
        arguments?.getString("type") ?: ""
    }

    override val lazyLoadEnabled: Boolean = true

    /**
     * Created on first access, which happens in setupHeader during createAdapter; the same
     * instance serves as the adapter header and as the popup anchor.
     */
    private val updateTimeView by lazy {
        TextView(mActivity)
    }
    /**
     * Formatted date shared by the header text and the tips popup; it stays unset until a rank
     * update event arrives.
     */
    private var updateDate = ""

    override fun onEventBus(event: Event<Any>) {
        // Every event goes to the shared dispatcher with this adapter first, so list updates are
        // handled even when the event carries no rank date.
        EventDispatcher.handleEvent(mActivity, adapter, event)
        if (event.isRankUpdateDateEvent) {
            val data = event.eventData as RankUpdateDateEntity
            // The timestamp is formatted to the month-day pattern, and that same string is then
            // written into the header.
            updateDate = DateUtils.formatTimestamp(data.updateDate, "MM月dd日")
            updateTimeView.text = "最近更新 $updateDate"
        }
    }

    override fun initView2() {
        super.initView2()
        // These lookups need fragment_rank_list to contain recyclerView and view_gradient; the !!
        // calls throw if the view or either id is missing.
        view!!.findViewById<RecyclerView>(R.id.recyclerView).overScrollMode = View.OVER_SCROLL_NEVER
        view!!.findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val layoutManager = recyclerView.layoutManager
                val linearLayoutManager = layoutManager as? LinearLayoutManager
                if (linearLayoutManager != null) {
                    // Holds the first visible position; 0 means the list is at the top, where the
                    // update header sits.
                    val mLastVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()
                    if (mLastVisibleItem == 0) {
                        // The visibility checks make hide and show run only when the gradient's
                        // state has to change, so repeated scroll callbacks do not keep resetting
                        // it.
                        if (view!!.findViewById<View>(R.id.view_gradient).visibility != View.INVISIBLE) {
                            view!!.findViewById<View>(R.id.view_gradient).hide()
                        }
                    } else {
                        if (view!!.findViewById<View>(R.id.view_gradient).visibility != View.VISIBLE) {
                            view!!.findViewById<View>(R.id.view_gradient).show()
                        }
                    }
                }
            }
        })

        // Registration here is paired with the unregister call in onDestroyView; the as? cast
        // makes both calls do nothing for an adapter that is not a DownloadAdapter.
        val downloadAdapter = adapter as? DownloadAdapter<*>
        downloadAdapter?.register(mActivity)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val downloadAdapter = adapter as? DownloadAdapter<*>
        downloadAdapter?.unregister(mActivity)
    }

    /**
     * 是否为 热游榜
     */
    private fun isTypeOneOf(): Boolean {
        // Only type "1" uses the alternate rank views with movement indicators; every other type
        // uses the plain rank views.
        return type == "1"
    }

    override fun createAdapter(): BaseQuickAdapter<GameItemEntity, BaseViewHolder> {
        // Rows are indexed as adapterPosition minus headerLayoutCount. With the one update header,
        // adapter position 1 is index 0: it shows "1" with the bg_up_rank1 badge and white text.
        // Adapter position 4 is index 3: it shows "4" in text_color_main with no badge.
        return object : DownloadAdapter<GameItemEntity>(R.layout.item_up_game_rank) {
            override fun bindView(helper: BaseViewHolder, item: GameItemEntity) {
                super.bindView(helper, item)
                // Badges show only for indexes 0 to 2, so the else drawable is set on later rows
                // but stays hidden; for type "1", iv_rank is hidden and the _mod views carry the
                // badge instead.
                helper.setVisible(R.id.iv_rank, !isTypeOneOf() && helper.adapterPosition - headerLayoutCount <= 2)
                        .setImageResource(R.id.iv_rank, when (helper.adapterPosition - headerLayoutCount) {
                            0 -> R.drawable.bg_up_rank1
                            1 -> R.drawable.bg_up_rank2
                            2 -> R.drawable.bg_up_rank3
                            else -> R.drawable.bg_up_rank1
                        })
                        .setVisible(com.lorvivik.mwzs.R.id.iv_rank_mod, isTypeOneOf() && helper.adapterPosition - headerLayoutCount <= 2)
                        .setVisible(com.lorvivik.mwzs.R.id.tv_rank_sort_mod, isTypeOneOf() && helper.adapterPosition - headerLayoutCount <= 2)
                        .setImageResource(com.lorvivik.mwzs.R.id.iv_rank_mod, when (helper.adapterPosition - headerLayoutCount) {
                            0 -> R.drawable.bg_up_rank1
                            1 -> R.drawable.bg_up_rank2
                            2 -> R.drawable.bg_up_rank3
                            else -> R.drawable.bg_up_rank1
                        })
                        .setText(R.id.tv_rank, "${helper.adapterPosition - headerLayoutCount + 1}")
                        .setVisible(R.id.tv_rank, !isTypeOneOf())
                        .setVisible(com.lorvivik.mwzs.R.id.tv_rank_mod, isTypeOneOf())
                        .setText(com.lorvivik.mwzs.R.id.tv_rank_mod, "${helper.adapterPosition - headerLayoutCount + 1}")
                        .setTextColor(R.id.tv_rank, ContextCompat.getColor(mActivity, if (helper.adapterPosition - headerLayoutCount > 2) R.color.text_color_main else R.color.white))
                        .setTextColor(R.id.tv_rank_mod, ContextCompat.getColor(mActivity, if (helper.adapterPosition - headerLayoutCount > 2) R.color.text_color_main else R.color.white))
                        .loadGameLogoOrDefault(com.lorvivik.mwgame.R.id.iv_logo, item.thumb)
                        .setText(com.lorvivik.mwgame.R.id.tv_name, item.title)
                        .setText(com.lorvivik.mwgame.R.id.tv_desc, item.onedesc)
                        .setText(R.id.tv_info, SpanUtils.newBuilder("${item.language} · ${(if (item.filesize == "未知") null else item.filesize) ?: ""}")
                                .append(if (item.special_title.isNotEmpty()) "『" else "").setForegroundColor(ContextCompat.getColor(mActivity, R.color.orange))
                                .append(if (item.special_title.isEmpty()) "" else item.special_title + "』").setForegroundColor(ContextCompat.getColor(mActivity, R.color.orange)).build())

                // The label is set INVISIBLE rather than GONE when no flag applies, so it keeps
                // its layout space either way.
                val ivLabel =  helper.getView<ImageView>(R.id.iv_label)
                ivLabel.visibility =  if (item.isMod || item.isBT || (item.isMopan && item.mopanShowModLabel)) View.VISIBLE else View.INVISIBLE
                // The mod image wins when an item is both mod and BT; when neither image branch
                // runs, the previous image stays in place, but the view is hidden.
                if (item.isMod || (item.isMopan && item.mopanShowModLabel)) {
                    ivLabel.setImageResource(R.drawable.ic_label_mod)
                }else{
                    if (item.isBT) ivLabel.setImageResource(R.drawable.ic_label_bt)
                }

                // This runs after the chained calls above, so its visibility replaces the one set
                // there. The indicator shows only for type "1" rows whose item has showSort, and
                // is GONE otherwise.
                helper.getView<TextView>(R.id.tv_rank_sort_mod).run {
                    visibility = if (isTypeOneOf() && item.showSort) View.VISIBLE else View.GONE
                    if (type == "1") {
                        // The NEW text uses 8sp and the other indicators 10sp.
                        textSize = if (item.isRankNew) 8f else 10f
                        // isRankNoChange is checked first, so it decides the text even if another
                        // flag is also set. Up and down both show sortNum, and the arrow drawable
                        // set below tells them apart.
                        text = when {
                            item.isRankNoChange -> "－"
                            item.isRankDown || item.isRankUp -> item.sortNum
                            item.isRankNew -> "NEW"
                            else -> "－"
                        }
                        setTextColor(ContextCompat.getColor(mContext, when {
                            item.isRankNoChange -> R.color.common_blue
                            item.isRankDown -> R.color.text_color_light
                            item.isRankNew -> R.color.orange
                            item.isRankUp -> R.color.orange
                            else -> R.color.orange
                        }))
                        // Each branch either sets or clears the start drawable, so a recycled view
                        // does not keep the arrow from the item it showed before.
                        if (item.isRankUp) setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_rank_up), null, null, null)
                        else if (item.isRankDown) setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(mContext, R.drawable.ic_rank_down), null, null, null)
                        else setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
                    }
                }
            }
        }.also {
            // setupHeader configures the header before it is attached. Attaching it makes
            // headerLayoutCount include it, which the row indexing above subtracts.
            setupHeader()
            it.addHeaderView(updateTimeView)
            // position indexes it.data directly and, plus one, forms the event suffix; for
            // example, umEventId "rank" with position 0 sends "rank_1".
            it.setOnItemClickListener { adapter, view, position ->
                if (umEventId.isNotEmpty()) {
                    UMengHelper.onEvent(mActivity, "${umEventId}_${position + 1}")
                }
                GameDetailActivity.launch(mActivity, it.data[position].id, it.data[position].catid)
            }
        }
    }

    private fun setupHeader() {
        updateTimeView.text = "最近更新 *月*日"
        updateTimeView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        updateTimeView.textSize = 12f
        updateTimeView.gravity = Gravity.CENTER
        // The dp_6 dimension, in pixels, separates the text from the tips icon on its right.
        updateTimeView.compoundDrawablePadding = resources.getDimension(R.dimen.dp_6).toInt()
        updateTimeView.setCompoundDrawables(right = R.drawable.ic_rank_time_tips)
        updateTimeView.setTextColor(ContextCompat.getColor(mActivity, R.color.text_color_option_light))
        // The left padding comes from the dp_14 dimension and the top padding from dpToPx(14f);
        // the right and bottom padding are zero.
        updateTimeView.setPadding(resources.getDimension(R.dimen.dp_14).toInt(), dpToPx(14f), 0, 0)
        // Tapping the header opens the explanation popup anchored under it.
        updateTimeView.setOnClickListener {
            showTipsPopup()
        }
    }

    private fun showTipsPopup() {
        // The popup spans the full screen width and shows the shared updateDate with an
        // explanation for the type. Type "1" ranks by download heat, updated daily. Type "8" ranks
        // by the heat of games in streamer albums, updated every half hour. Any other type ranks
        // by total downloads, updated daily.
        CommonPopup.builder(mActivity)
                .setView(R.layout.popu_rank_tips)
                .setWidthAndHeight(DensityUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewInflateListener { popup, view ->
                    view.findViewById<TextView>(R.id.tv_update_time).text = "最近更新 $updateDate"
                    Log.i("mType", type)
                    view.findViewById<RTextView>(R.id.tv_tips).text = when (type) {
                        "1" -> {//热游
                            "根据游戏下载热度进行排榜，每日更新。"
                        }
                        "8" -> {//直播热度
                            "根据主播专辑内游戏的热度进行排榜，每半小时更新一次。热度由游戏近两天的下载量总和计算得出。"
                        }
                        else -> {
                            "根据游戏累计下载量排榜，每日更新。"
                        }
                    }
                }.create().showAsDropDown(updateTimeView)
    }

    override fun isCustomLayout(): Boolean {
        return true
    }

    /**
     * Returned alongside isCustomLayout being true; this layout must hold the recyclerView and
     * view_gradient ids that initView2 looks up.
     */
    override fun getLayoutId3() = R.layout.fragment_rank_list

    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<GameItemEntity>>> {
        // Each page request passes the page number and this fragment's type to getUpGameRankList.
        return RetrofitHelper.getInstance()
                .userApi
                .getUpGameRankList(page, type)
    }

    companion object {

        fun newInstance(type: String, umEventId: String = ""): UpGameRankListFragment {
            return UpGameRankListFragment().apply {
                // Both values go into the arguments bundle, which the lazy type and umEventId
                // properties read on first access.
                arguments = bundleOf("type" to type, "umEventId" to umEventId)
            }
        }
    }
}

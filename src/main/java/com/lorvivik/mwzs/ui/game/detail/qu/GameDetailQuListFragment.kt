/*
 * Shows one game's questions as a paged list, under a header that holds notices, an empty-state
 * label and buttons for asking and for reading the rules. The base list fragment fetches each page
 * through loadPageData and hands the first page to showFirstPage. loadNotices fills a separate
 * notice adapter inside the header, and it runs beside the first page on lazy load, refresh and
 * reload. Each row is a plain question (type 1) or a question with a preview of its first answer
 * (type 2), and taps on child views lead to a popup, image preview, a like toggle or the reply
 * list. Follow, like and delete calls register with the presenter's disposables and change the
 * local entity once the server accepts them.
 */
package com.lorvivik.mwzs.ui.game.detail.qu

import android.content.DialogInterface
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.loadUrl
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameNoticeEntity
import com.lorvivik.mwzs.entity.GameQuCmtEntity
import com.lorvivik.mwzs.entity.GameQuEntity
import com.lorvivik.mwzs.entity.ImagePreviewInfo
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.base.ListObserver
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.ui.base.adapter.BaseMultiItemAdapter
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog
import com.lorvivik.mwzs.ui.base.dialog.FlexDialog
import com.lorvivik.mwzs.ui.base.mvp.list.BaseLazyLoadListFragment
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.game.detail.info.ImagePreviewActivity
import com.lorvivik.mwzs.ui.game.detail.qu.cmt.reply.QuCmtReplyListActivity
import com.lorvivik.mwzs.ui.game.detail.qu.detail.GameQuDetailActivity
import com.lorvivik.mwzs.ui.game.detail.qu.release.GameQuReleaseActivity
import com.lorvivik.mwzs.ui.main.MainActivity
import com.lorvivik.mwzs.ui.mine.setting.WebViewActivity
import com.lorvivik.mwzs.ui.user.feedback.QuestionDetailActivity
import com.lorvivik.mwzs.ui.user.feedback.QuestionListActivity
import com.lorvivik.mwzs.ui.witget.popu.CommonPopup
import com.lorvivik.mwzs.ui.witget.textview.TextViewSuffixWrapper
import com.lorvivik.mwzs.utils.AnimUtils
import com.lorvivik.mwzs.utils.AppUtils
import com.lorvivik.mwzs.utils.DateUtils
import com.lorvivik.mwzs.utils.DensityUtils
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.SpanUtils
import io.reactivex.Observable
import java.util.ArrayList
import kotlinx.android.synthetic.main.dialog_qu_agreement.view.*
import kotlinx.android.synthetic.main.header_game_qu.*
import kotlinx.android.synthetic.main.header_game_qu.view.*
import kotlinx.android.synthetic.main.popu_question_more.view.*

class GameDetailQuListFragment : BaseLazyLoadListFragment<GameQuEntity>() {

    // Held in a field so getLoadMoreView returns the same view on every call.
    private val quLoadMoreView = QuLoadMoreView()

    // Read once, on first access, from the arguments that newInstance writes, and used unchanged
    // in the page, notice and release calls.
    private val gameId by lazy {
        arguments?.getString(KEY_GAME_ID) ?: ""
    }

    // Used only when the ask button opens the release screen.
    private val gameName by lazy { arguments?.getString(KEY_GAME_NAME) ?: "" }

    // Set true so the base class takes its lazy-load path, which is where lazyLoadData below comes
    // in.
    override val lazyLoadEnabled = true

    // Inflated against recyclerView with attachToRoot false, so it gets that parent's layout
    // params but joins the list only through addHeaderView. Being lazy, the first caller
    // (createAdapter or showFirstPage) creates the single shared instance.
    private val headerView by lazy {
        LayoutInflater.from(mActivity).inflate(R.layout.header_game_qu, recyclerView, false)
    }

    // Notice rows show a divider on every row but the last. With 3 notices, positions 0 and 1 keep
    // it and position 2 hides it, because setGone hides the view when its flag is false.
    private val noticeAdapter by lazy {
        object : BaseSingleItemAdapter<GameNoticeEntity>(R.layout.item_game_detail_question_top) {
            override fun convert(helper: BaseViewHolder, item: GameNoticeEntity) {
                helper.setText(R.id.tv_title, item.title)
                    .setGone(R.id.div, helper.adapterPosition != data.size - 1)
            }
        }
    }

    override fun getLoadMoreView(): QuLoadMoreView = quLoadMoreView

    // A released-question event reloads both the list and the notices, so the new question shows
    // up.
    override fun onEventBus(event: Event<Any>) {
        if (event.isReleaseQu) {
            refresh()
        }
    }

    // The header stays in place even when there are no questions, so only its empty label changes.
    // It is visible when the first page has zero items and gone otherwise.
    override fun showFirstPage(firstPageData: List<GameQuEntity>) {
        super.showFirstPage(firstPageData)
        headerView.tv_empty_qu.visibility = if (firstPageData.isEmpty()) View.VISIBLE else View.GONE
    }

    // The base refresh reloads the pages, and notices are reloaded next to it, so both parts of
    // the screen update together.
    override fun refresh() {
        super.refresh()
        loadNotices()
    }

    // Notices are requested before the base starts loading the first page.
    override fun lazyLoadData() {
        loadNotices()
        super.lazyLoadData()
    }

    // On reload the notices are fetched again as well, so a failed notice request gets another
    // try.
    override fun onReload3() {
        loadNotices()
        super.onReload3()
    }

    // The subscription is added to the presenter so it is disposed along with the page requests.
    // Each success replaces the whole notice list.
    private fun loadNotices() {
        presenter.addDisposable(
            RetrofitHelper.instance.userApi.getGameNoticeList(gameId)
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : ListObserver<GameNoticeEntity>() {

                    override fun onList(t: List<GameNoticeEntity>) {
                        noticeAdapter.setNewData(t)
                    }

                    // A failed notice load is ignored, so the notices already shown stay on
                    // screen.
                    override fun onError(e: Throwable) {
                        // 公告加载失败时忽略
                    }
                })
        )
    }

    // Builds the main adapter and also wires every header listener and the nested notice list. The
    // header is attached last, after its views are set up.
    override fun createAdapter(): BaseMultiItemAdapter<GameQuEntity> {
        val adapter = object : BaseMultiItemAdapter<GameQuEntity>() {

            init {
                // The type each item reports picks one of these layouts. 2 is the row with the
                // answer preview and 1 is the plain question row.
                addItemType(2, R.layout.item_game_detail_qu_cmt)
                addItemType(1, R.layout.item_game_detail_qu)
            }

            override fun convert(helper: BaseViewHolder, item: GameQuEntity) {
                // The divider is hidden only on the first data row. With one header,
                // headerLayoutCount is 1, so the question at adapter position 1 has no divider and
                // every later row shows one.
                helper.setGone(R.id.div, helper.adapterPosition != headerLayoutCount)
                when (helper.itemViewType) {
                    1 -> {
                        helper.setText(R.id.tv_follow_num, "${item.attention_num} 关注")
                            .setText(R.id.tv_time, item.formatTimeStamp())
                            .getView<TextView>(R.id.tv_title)
                            .text = when {
                            // The builder starts with a placeholder character that the centered
                            // icon replaces, then adds a space and the title. Hot is checked
                            // first, so an item that is both hot and new gets the hot icon.
                            item.isHot -> SpanUtils.newBuilder("l").setCenterImage(R.drawable.ic_qu_hot).append(" ")
                                .append(item.title).create()
                            item.isNew -> SpanUtils.newBuilder("l").setCenterImage(R.drawable.ic_qu_new).append(" ")
                                .append(item.title).create()
                            else -> item.title
                        }
                    }

                    // Child clicks are registered here so the item-child listener below receives
                    // taps on the more button and the like button.
                    2 -> {
                        helper.addOnClickListener(R.id.iv_more)
                            .setText(R.id.tv_time, "回复于${DateUtils.getRelativeTime(item.last_reply_time)}")
                            .setText(R.id.tv_cmt_num, "${item.comment_num} 回答")
                            .setText(R.id.tv_read_num, "${item.read_num} 浏览")
                            .addOnClickListener(R.id.tv_like)
                            .getView<TextView>(R.id.tv_title)
                            .text = when {
                            item.isHot -> SpanUtils.newBuilder("l").setCenterImage(R.drawable.ic_qu_hot).append(" ")
                                .append(item.title).create()
                            item.isNew -> SpanUtils.newBuilder("l").setCenterImage(R.drawable.ic_qu_new).append(" ")
                                .append(item.title).create()
                            else -> item.title
                        }
                        // Only the first entry of comment_list is shown, cast to GameQuCmtEntity
                        // to read its content, media and like state.
                        val quCmtEntity: GameQuCmtEntity = item.comment_list[0] as GameQuCmtEntity

                        helper.addOnClickListener(R.id.iv_0)
                            .addOnClickListener(R.id.iv_1)
                            .addOnClickListener(R.id.iv_2)
                            .addOnClickListener(R.id.ctl_cmt)

                        // The answer text goes into a collapsible wrapper with a suffix.
                        // suffixColor(3, length) colors from index 3 to the end, so in the
                        // 9-character suffix only the bracketed part turns blue and the leading
                        // dots keep the default color.
                        val tipsTv = helper.getView<TextView>(R.id.tv_content)
                        with(TextViewSuffixWrapper(tipsTv)) {
                            mainContent = Html.fromHtml(quCmtEntity.content)
                            suffix = "...[查看全部]"
                            suffix?.let {
                                suffixColor(3, it.length, R.color.common_blue)
                            }
                            sceneRoot = textView.parent as ViewGroup
                            // collapse runs on every bind, so each bound row starts out collapsed.
                            collapse(false)
                        }

                        // Up to three thumbnails are shown, and the count label appears only above
                        // three, where it shows the total. With 5 images, slots 0 to 2 are visible
                        // and the label reads 5. With 2 images, slot 2 is merely invisible, so it
                        // keeps its space.
                        if (!quCmtEntity.media_list.isNullOrEmpty()) {
                            helper.setVisible(R.id.iv_0, quCmtEntity.media_list.size > 0)
                                .setVisible(R.id.iv_1, quCmtEntity.media_list.size > 1)
                                .setVisible(R.id.iv_2, quCmtEntity.media_list.size > 2)
                                .setVisible(R.id.tv_img_num, quCmtEntity.media_list.size > 3)
                                .setText(R.id.tv_img_num, quCmtEntity.media_list.size.toString())
                            // Any count above two loads exactly the first three, and the smaller
                            // counts load only their own slots.
                            if (quCmtEntity.media_list.size > 2) {
                                helper.getView<ImageView>(R.id.iv_0).loadUrl(quCmtEntity.media_list[0])
                                helper.getView<ImageView>(R.id.iv_1).loadUrl(quCmtEntity.media_list[1])
                                helper.getView<ImageView>(R.id.iv_2).loadUrl(quCmtEntity.media_list[2])
                            } else if (quCmtEntity.media_list.size == 1) {
                                helper.getView<ImageView>(R.id.iv_0).loadUrl(quCmtEntity.media_list[0])
                            } else if (quCmtEntity.media_list.size == 2) {
                                helper.getView<ImageView>(R.id.iv_0).loadUrl(quCmtEntity.media_list[0])
                                helper.getView<ImageView>(R.id.iv_1).loadUrl(quCmtEntity.media_list[1])
                            }
                        } else {
                            // With no media every slot and the label are set to gone, so the image
                            // row collapses instead of leaving blank space.
                            helper.setGone(R.id.iv_0, false)
                                .setGone(R.id.iv_1, false)
                                .setGone(R.id.iv_2, false)
                                .setGone(R.id.tv_img_num, false)
                        }

                        // The like count, color and left drawable all follow isLike. They are
                        // redrawn when toggleCmtLike notifies this row.
                        helper.getView<TextView>(R.id.tv_like)
                            .run {
                                text = quCmtEntity.praise_num.toString()
                                setTextColor(
                                    ContextCompat.getColor(
                                        mActivity,
                                        if (quCmtEntity.isLike) R.color.common_blue else R.color.text_color_title
                                    )
                                )
                                setCompoundDrawablesRelativeWithIntrinsicBounds(
                                    ContextCompat.getDrawable(
                                        mActivity,
                                        if (quCmtEntity.isLike) R.drawable.ic_liked_qu else R.drawable.ic_like_qu_nor
                                    ), null, null, null
                                )
                            }
                    }
                }
            }
        }

        // Here position indexes adapter.data and leaves out the header, which is why toggleCmtLike
        // adds headerLayoutCount back when it notifies.
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.iv_more -> showMorePopup(view, position)
                // The thumbnail's slot number becomes the starting index of the preview.
                R.id.iv_0 -> showImagePreview(position, 0)
                R.id.iv_1 -> showImagePreview(position, 1)
                R.id.iv_2 -> showImagePreview(position, 2)
                // The animation plays straight away, while the like state itself changes only
                // after the server accepts the request.
                R.id.tv_like -> {
                    AnimUtils.likeAnim(view)
                    toggleCmtLike(position)
                }

                R.id.ctl_cmt -> {
                    // Opens the replies of the same first comment that the row previews.
                    val quCmtEntity: GameQuCmtEntity = adapter.data[position].comment_list[0] as GameQuCmtEntity
                    QuCmtReplyListActivity.LAUNCHER.launch(
                        mActivity,
                        quCmtEntity.comment_id
                    )
                }
            }
        }

        // A tap anywhere else on the row opens the question detail by its moment_id.
        adapter.setOnItemClickListener { _, _, position ->
            GameQuDetailActivity.DetailLauncher.launch(
                mActivity,
                adapter.data[position].moment_id
            )
        }

        headerView.tv_what_is_qu.setOnClickListener {
            showAgreementDialog()
        }

        // 提问
        headerView.tv_ask.setOnClickListener {
            // The release screen opens only when ensureLogin returns true.
            if (ensureLogin()) GameQuReleaseActivity.start(mActivity, gameId, gameName)
        }

        ///////////////////////////////////////////////////////////////////////////
        // 公告
        ///////////////////////////////////////////////////////////////////////////

        headerView.recyclerView.layoutManager = LinearLayoutManager(mActivity)
        // With nested scrolling off, the notice list scrolls along with the outer question list
        // instead of on its own.
        headerView.recyclerView.isNestedScrollingEnabled = false
        // The first matching check decides how content is read: as a game id, page content, a
        // link, a question-list key, a question or moment id. A notice that matches no check does
        // nothing when tapped.
        headerView.recyclerView.adapter = noticeAdapter.apply {
            setOnItemClickListener { _, _, position ->
                data[position].apply {
                    when {
                        isToGameDetail() -> GameDetailActivity.start(
                            mActivity,
                            content
                        )

                        // Rich-web notices open with the base-url loading flag set, while the
                        // plain web branch below uses the launcher's default.
                        isToRichWeb() -> WebViewActivity.Launcher.open(
                            context = mActivity,
                            title = title,
                            url = content,
                            isloaddatawithbaseurl = true
                        )

                        isToOutWeb() -> AppUtils.openLink(mActivity, content)
                        isToWeb() -> WebViewActivity.Launcher.open(mActivity, title, content)
                        isToQuestionList() -> QuestionListActivity.start(
                            mActivity,
                            content,
                            title
                        )
                        isToQuestionDetail() -> QuestionDetailActivity.QuestionDetailLauncher.launch(
                            mActivity,
                            content
                        )
                        isToGameDetailQu() -> GameQuDetailActivity.DetailLauncher.launch(mActivity, content)
                        // Rank notices open the main screen first and then post two events: one
                        // selects item 2, the next carries "0" for the rank event.
                        isToRank() -> {
                            MainActivity.NAVIGATOR.start(mActivity, false)
                            EventBusHelper.post(Event(Event.SET_MAIN_CURRENT_ITEM_EVENT, 2))
                            EventBusHelper.post(Event(Event.TO_MAIN_RANK_EVENT, "0"))
                        }
                    }
                }
            }
        }

        adapter.addHeaderView(headerView)

        return adapter
    }

    // The dialog takes 85% of the width. Its scroll area is 60% of the screen width tall, so a
    // 1080 px wide screen gives 648 px.
    private fun showAgreementDialog() {
        FlexDialog.FlexDialogBuilder(mActivity)
            .withLayoutRes(R.layout.dialog_qu_agreement)
            .withWidthRatio(0.85f)
            .withInflateListener(object : FlexDialog.DialogInflateListener {
                override fun onInflate(dialog: DialogInterface, view: View) {
                    view.scroll_view.run {
                        val params1 = layoutParams
                        params1.height = (DensityUtils.getScreenWidth(mActivity) * 0.6f).toInt()
                        layoutParams = params1
                    }

                    // The relative size applies to the second line only, so the subtitle is drawn
                    // at 0.8 of the title's size.
                    view.tv_title.text = SpanUtils.newBuilder("问答公约\n")
                        .append("共建高质的星游问答互动社区")
                        .setRelativeSize(0.8f)
                        .create()

                    view.tv_ok.setOnClickListener {
                        dialog.dismiss()
                    }
                }
            })
            .show()
    }


    // The preview list holds every media URL of the first comment, not just the three thumbnails.
    // With 5 images, tapping slot 2 opens all 5 at index 2.
    private fun showImagePreview(position: Int, index: Int) {
        ImagePreviewActivity.start(mActivity,
            index,
            ArrayList<ImagePreviewInfo>().apply {
                (adapter.data[position].comment_list[0] as GameQuCmtEntity).media_list?.forEach {
                    add(ImagePreviewInfo(picUrl = it))
                }
            }
        )

    }


    // The popup is built on each open and reads the entity then, so the follow label reflects any
    // earlier toggle. The drop-down sits 60 dp left of and 8 dp above its default spot.
    private fun showMorePopup(view: View, position: Int) {
        CommonPopup.builder(mActivity)
            .setView(R.layout.popu_question_more)
            .setViewInflateListener { popup: CommonPopup, view ->

                val quEntity = adapter.data[position]

                view.tv_report.setOnClickListener {
                    popup.dismiss()
                    GameQuReportActivity.start(mActivity, quEntity)
                }

                view.tv_follow.text = if (quEntity.isFollow) "已关注" else "关注"
                view.tv_follow.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    ContextCompat.getDrawable(
                        mActivity,
                        if (quEntity.isFollow) R.drawable.ic_ask_followed else R.drawable.ic_ask_follow_nor
                    ), null, null, null
                )
                view.tv_follow.setOnClickListener {
                    popup.dismiss()
                    toggleFollow(position)
                }

                // The delete entry is made visible and wired only for the user's own questions;
                // otherwise it keeps the layout's own visibility.
                if (quEntity.isMine) {
                    view.tv_delete.visibility = View.VISIBLE
                    view.tv_delete.setOnClickListener {
                        popup.dismiss()
                        confirmDelete(position)
                    }
                }
            }
            .create()
            .showAsDropDown(
                view,
                -DensityUtils.dp2px(mActivity, 60f),
                -DensityUtils.dp2px(mActivity, 8f)
            )

    }

    /**
     * 关注或取消关注
     */
    private fun toggleFollow(position: Int) {
        // Sends "2" when the question is already followed and "1" when it is not, both read from
        // the entity before the call.
        val geq = adapter.data[position]
        presenter.addDisposable(
            RetrofitHelper.instance.userApi.followQu(geq.moment_id, if (geq.isFollow) "2" else "1")
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : DataObserver<Any?>() {
                    // The follow state and toast change once the server has taken the request,
                    // whatever data it returns. No row is redrawn here because the follow state is only
                    // shown in the popup, which reads isFollow each time it opens.
                    override fun onPreSuccess() {
                        // The toast is chosen before the flip, so it describes the action just
                        // taken.
                        showToast(if (geq.isFollow) "取消关注成功" else "关注成功")
                        geq.isFollow = !geq.isFollow
                    }
                })
        )
    }


    // Deletion runs only after the user confirms it in this dialog.
    private fun confirmDelete(position: Int) {
        CommonDialog.create(mActivity)
            .withMessage("确认删除此内容？")
            .withCancelable(true)
            .withTitle("温馨提示")
            .withOkClickListener(View.OnClickListener {
                deleteQu(position)
            })
            .show()
    }

    // The second argument uses the same "2" when liked and "1" otherwise. The third argument is
    // always "2".
    private fun toggleCmtLike(position: Int) {
        val parentPosition = position

        val geq: GameQuCmtEntity = adapter.data[parentPosition].comment_list[0] as GameQuCmtEntity

        presenter.addDisposable(
            RetrofitHelper
                .instance
                .userApi
                .likeComment(geq.comment_id, if (geq.isLike) "2" else "1","2")
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : DataObserver<Any?>() {
                    // The like state flips once the server has taken the request, whatever data
                    // it returns.
                    override fun onPreSuccess() {
                        geq.setLikeReverse()
                        // Converts the data index to an adapter position by adding the header
                        // count. Data index 0 with one header redraws position 1.
                        adapter.notifyItemChanged(parentPosition + adapter.headerLayoutCount)
                    }
                })
        )
    }

    // The row is removed by its data index only once the server accepts the delete.
    private fun deleteQu(position: Int) {
        presenter.addDisposable(
            RetrofitHelper.instance.userApi
                .deleteMoment(adapter.data[position].moment_id)
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : LoadingObserver<Any?>() {

                    override fun onPreSuccess() {
                        showToast("删除成功")
                        adapter.remove(position)
                        // Once the last question is removed, the base error state replaces the
                        // empty list.
                        if (adapter.data.isEmpty()) {
                            showError()
                        }
                    }

                })
        )

    }

    // The base calls this with each page number and fetches that page for this game's id.
    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<GameQuEntity>>> {
        return RetrofitHelper.instance.userApi.getGameQuList(page, gameId)
    }

    companion object {

        private val TAG = GameDetailQuListFragment::class.java.simpleName

        private const val KEY_GAME_ID = "key_game_id"
        private const val KEY_GAME_NAME = "key_game_name"

        /**
         * gameName defaults to empty, and both values go into arguments so the lazy fields above
         * can read them.
         */
        fun newInstance(gameId: String, gameName: String = "") = GameDetailQuListFragment().apply {
            arguments = Bundle().apply {
                putString(KEY_GAME_ID, gameId)
                putString(KEY_GAME_NAME, gameName)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

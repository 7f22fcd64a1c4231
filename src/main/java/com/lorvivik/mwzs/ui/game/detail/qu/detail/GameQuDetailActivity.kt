/*
 * Shows one game question: a header with the question, game, view and follower counts, follow
 * button and sort control, above a paged list of comments. initViews asks the presenter for the
 * question and the first comment page. The presenter answers through showQuDetail, showCmtNum, the
 * empty-state toggles and stopRefresh, and fills the list through getCmtAdapter. quEntity is set
 * by showQuDetail and read by every follow path, and sortType is read by every reload and
 * load-more. EventBus events from other screens patch the list in place, and likes go straight to
 * the API without the presenter.
 */
package com.lorvivik.mwzs.ui.game.detail.qu.detail

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseViewHolder
import com.github.florent37.viewanimator.ViewAnimator
import com.makeramen.roundedimageview.RoundedImageView
import com.ruffian.library.widget.RLinearLayout
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.loadAvatar
import com.lorvivik.mwzs.common.loadUrl
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.CmtReplyEntity
import com.lorvivik.mwzs.entity.GameQuCmtEntity
import com.lorvivik.mwzs.entity.GameQuEntity
import com.lorvivik.mwzs.entity.ImagePreviewInfo
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.game.detail.info.ImagePreviewActivity
import com.lorvivik.mwzs.ui.game.detail.qu.GameQuReportActivity
import com.lorvivik.mwzs.ui.game.detail.qu.cmt.release.QuCmtReleaseActivity
import com.lorvivik.mwzs.ui.game.detail.qu.cmt.reply.QuCmtReplyListActivity
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog
import com.lorvivik.mwzs.ui.base.dialog.FlexDialog
import com.lorvivik.mwzs.ui.user.login.bind.BindMobileActivity
import com.lorvivik.mwzs.ui.witget.MediumBoldTextView
import com.lorvivik.mwzs.ui.witget.popu.CommonPopup
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.ui.witget.textview.TextViewSuffixWrapper
import com.lorvivik.mwzs.utils.DensityUtils
import com.lorvivik.mwzs.utils.RecyclerViewHelper
import com.lorvivik.mwzs.utils.SpannableStringUtils
import kotlinx.android.synthetic.main.activity_game_qu_detail.*

/** 游戏问答详情页 */
class GameQuDetailActivity : BaseMVPActivity<GameQuDetailContract.Presenter>(), GameQuDetailContract.View {

    companion object {

        /**
         * Extra key shared by start, which writes the question id, and idLazy, which reads it
         * back.
         */
        private const val KEY_ID = "id"

        /**
         * 启动问答详情页
         *
         * @param context 上下文
         * @param id 问答id
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, GameQuDetailActivity::class.java)
            intent.putExtra(KEY_ID, id)
            context.startActivity(intent)
        }

        /**
         * Alias of start; both open the screen with the same extra.
         */
        fun launch(context: Context, id: String) = start(context, id)
    }

    /** The same start, reached as DetailLauncher.start, launch and open. */
    object DetailLauncher {
        fun start(context: Context, id: String) = GameQuDetailActivity.start(context, id)

        fun launch(context: Context, id: String) = GameQuDetailActivity.start(context, id)

        fun open(context: Context, id: String) = GameQuDetailActivity.start(context, id)
    }

    // Inside adapter.apply and anonymous listener objects, `this` is not the activity, so those
    // blocks call this to get the Context.
    private fun getSelfActivity() = this

    /** 问答id */
    private val idLazy = lazy { intent.getStringExtra(KEY_ID) }
    // Inflated once and reused by showQuDetail, the follow methods and the sort popup. Passing
    // recyclerView with attachToRoot false gives the header the RecyclerView's layout params
    // without adding it twice; addHeaderView in initView attaches it.
    private val headerLazy = lazy {
        LayoutInflater.from(this).inflate(R.layout.header_game_qu_detail, recyclerView, false)
    }
    /** 问答实体类 */
    private var quEntity: GameQuEntity? = null
    /** 列表adapter */
    private val adapter by lazy { Adapter() }
    /** 评论排序 */
    private val SORT_DEFAULT = "0"
    // Sort values sent as-is with every list and load-more request.
    private val SORT_LATEST = "1"
    // Changed only by the sort popup; each reload and load-more after that uses the new value.
    private var sortType = SORT_DEFAULT

    /** 是否使用 EventBus */
    override fun isEventBusEnabled(): Boolean = true

    /** 初始化 Presenter */
    override fun createPresenter(): GameQuDetailContract.Presenter = GameQuDetailPresenter(idLazy.value)

    /** 布局文件ID */
    override fun getLayoutId(): Int = R.layout.activity_game_qu_detail

    // Applies changes made on other screens to the loaded list instead of refetching, except a
    // newly posted comment, which reloads the list so it appears in the current sort order.
    override fun onEventBus(event: Event<Any>) {
        when {
            // 发表评论成功
            event.isReleaseQuCmt() -> reloadCmtList()
            // 删除评论
            event.isDeleteQuCmt() -> (event.eventData as String).apply {
                // Matches the deleted comment by comment_id; if it is not loaded, nothing changes.
                adapter.data.forEachIndexed { index, quCmtEntity ->
                    if (quCmtEntity.comment_id == this) {
                        adapter.remove(index)
                        if (adapter.data.isEmpty()) {
                            showCmtEmpty()
                        }
                        // forEachIndexed is inline, so this return leaves onEventBus itself,
                        // stopping the loop right after the removal and never reading the
                        // shortened list.
                        return
                    }
                }
            }
            // 评论回复成功
            event.isCmtReplyEvent() -> (event.eventData as CmtReplyEntity).apply {
                adapter.data.forEachIndexed { index, quCmtEntity ->
                    if (quCmtEntity.comment_id == this.cmt_id) {
                        // The new reply goes first so it shows in the two-reply preview that
                        // convert draws from reply_list[0] and [1]; addReplyNum keeps the "共N条回复"
                        // count in step.
                        quCmtEntity.reply_list.add(0, this)
                        quCmtEntity.addReplyNum()
                        adapter.notifyItemChangedAt(index)
                        return
                    }
                }
            }
            else -> {
            }
        }
    }


    // Wires listeners and the list. Comment data arrives later from the presenter.
    override fun initView() {
        refreshView.setOnRefreshListener { reloadCmtList() }
        iv_back.setOnClickListener { finish() }
        // 回复楼主
        tv_reply_floor.setOnClickListener {
            // Posting needs both a login and a bound mobile number; without a number the user is
            // sent to bind one and told why, and the post screen is not opened.
            if (checkLogin()) {
                if (UserInfoManager.getInstance().getUserInfo().mobile.isNotEmpty()) {
                    QuCmtReleaseActivity.start(this, idLazy.value)
                } else {
                    BindMobileActivity.start(getSelfActivity(), false)
                    showMessage("发表评论需要先绑定手机哦~")
                }
            }
        }
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Without change animations, notifyItemChanged after a like or a new reply rebinds the row
        // in place instead of cross-fading it.
        if (recyclerView.itemAnimator is SimpleItemAnimator) {
            (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        recyclerView.adapter = adapter.apply {
            addHeaderView(headerLazy.value)
            // The next page uses the current sortType, so pages after a sort switch follow the new
            // order.
            setOnLoadMoreListener({
                presenter.loadMoreCmtList(idLazy.value, sortType)
            }, recyclerView)
            setLoadMoreView(CmtLoadMoreView())
            // Positions here index adapter.data, which is how the reply, report and delete
            // handlers use them; the three image slots map to preview start indices 0, 1 and 2.
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                // 图片
                    R.id.iv_0 -> previewImages(position, 0)
                    R.id.iv_1 -> previewImages(position, 1)
                    R.id.iv_2 -> previewImages(position, 2)
                // 删除评论
                    R.id.iv_delete -> confirmDeleteComment(position)
                // 点赞
                    R.id.tv_like -> {
                        RecyclerViewHelper.clickAnim(view)
                        likeReply(position)
                    }
                //　查看评论详情
                    R.id.ll_reply -> QuCmtReplyListActivity.start(getSelfActivity(), adapter.data[position].comment_id, 1)
                // 举报
                    R.id.tv_report -> GameQuReportActivity.start(getSelfActivity(), cmtEntity = adapter.data[position])
                    else -> {
                    }
                }
            }
            // A tap on the row outside the child views opens the reply list without the extra
            // argument 1 that the ll_reply tap passes.
            setOnItemClickListener { _, _, position ->
                QuCmtReplyListActivity.start(getSelfActivity(), adapter.data[position].comment_id)
            }
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // After more than 30dp of scrolling, the question title shows in the top bar and
                // the divider appears; scrolling back under that hides both. The title is null
                // until showQuDetail has run.
                tv_center_title.text = if (Math.abs(scrollOffset()) > DensityUtils.dp2px(getSelfActivity(), 30.0f)) {
                    quEntity?.title
                } else {
                    null
                }
                div.visibility = if (Math.abs(scrollOffset()) > DensityUtils.dp2px(getSelfActivity(), 30.0f)) View.VISIBLE else View.INVISIBLE
            }

        })

        // Same path as the header's follow button. Both rely on quEntity having been set by
        // showQuDetail.
        iv_follow.setOnClickListener { view ->
            RecyclerViewHelper.clickAnim(view)
            toggleFollow()
        }

        // Adapter position 0 is the header, so this jumps back to the question.
        iv_cmt.setOnClickListener { recyclerView.scrollToPosition(0) }
    }

    /** 删除评论 */
    private fun confirmDeleteComment(position: Int) {
        // The dialog can only be closed by its buttons. Only OK asks the presenter to delete; the
        // row is removed later in onDeleteCmtSuccess.
        CommonDialog.create(this).withMessage("确认删除评论？")
                .withCancelable(false)
                .withOkClickListener(View.OnClickListener {
                    // The position is read when OK is tapped and handed to the presenter, which
                    // returns it to onDeleteCmtSuccess.
                    presenter.deleteCmt(position, adapter.data[position].comment_id)
                }).show()
    }

    /** 加载问答详情和评论列表 */
    override fun initViews() {
        // Question details and the first comment page are requested together and may arrive in
        // either order.
        presenter.getQuDetail()
        refreshComments()
    }

    private fun reloadCmtList() {
        refreshComments()
    }

    /** 请求评论列表 */
    private fun refreshComments() {
        // Reloads from the first page with the current sort; pull-to-refresh, a new comment and a
        // sort change all come through here.
        presenter.getCmtList(idLazy.value, sortType)
    }

    /** 显示问答内容 */
    override fun showQuDetail(quEntity: GameQuEntity) {
        // Shows the comment bar and the more button only once a question has loaded, and stores
        // the entity that the follow logic and the scroll title read.
        ctl_cmt.visibility = View.VISIBLE
        iv_more.visibility = View.VISIBLE
        // The dialog gets the entity passed here, not the field, so it reports the question as
        // shown.
        iv_more.setOnClickListener { showMoreDialog(quEntity) }
        this.quEntity = quEntity
        headerLazy.value.apply {
            findViewById<RoundedImageView>(R.id.iv_game_icon).loadUrl(quEntity.game_thumb)
            findViewById<MediumBoldTextView>(R.id.tv_title).text = when {
                // If both flags are set, the hot icon wins. The one-character builder text is
                // paired with setResourceId to put the icon before the title.
                quEntity.isHot -> SpannableStringUtils.getBuilder("l").setResourceId(R.drawable.ic_question_hot).append(" ").append(quEntity.title).create()
                quEntity.isNew -> SpannableStringUtils.getBuilder("l").setResourceId(R.drawable.ic_qu_new).append(" ").append(quEntity.title).create()
                else -> quEntity.title
            }
            findViewById<MediumBoldTextView>(R.id.tv_game_name).text = quEntity.game_title
            findViewById<TextView>(R.id.tv_view_num).text = quEntity.read_num.toString() + " 次浏览"
            findViewById<TextView>(R.id.tv_follow_num).text = SpannableStringUtils.getBuilder(quEntity.attention_num.toString())
                    .setForegroundColor(ContextCompat.getColor(getSelfActivity(), R.color.text_color_title))
                    .append(" 人关注").create()
            findViewById<RLinearLayout>(R.id.ll_game_content).setOnClickListener { GameDetailActivity.start(getSelfActivity(), quEntity.game_id) }
            findViewById<FrameLayout>(R.id.fl_follow).setOnClickListener { toggleFollow() }
            findViewById<TextView>(R.id.tv_sort).setOnClickListener {
                showSortPopup()
            }
        }
        // Must run after quEntity is assigned, since it reads isFollow from the field.
        updateFollowView()
    }

    private fun showSortPopup() {
        // Turns the arrow 180° on open; the dismiss listener turns it back from 180° to 0°,
        // whichever option closed it.
        ViewAnimator.animate(iv_sort).rotation(180f).duration(200).start()
        val popup = CommonPopup.builder(getSelfActivity())
                .setView(R.layout.popu_qu_cmt_sort)
                .setViewInflateListener { commonPopup, contentView ->
                    contentView.findViewById<TextView>(R.id.tv_version_title).setOnClickListener {
                        commonPopup.dismiss()
                        // The popup is dismissed, the header label changed and the list reloaded
                        // from page one.
                        sortType = SORT_DEFAULT
                        headerLazy.value.findViewById<TextView>(R.id.tv_sort).text = "默认排序"
                        reloadCmtList()
                    }

                    contentView.findViewById<TextView>(R.id.tv_2).setOnClickListener {
                        commonPopup.dismiss()
                        sortType = SORT_LATEST
                        headerLazy.value.findViewById<TextView>(R.id.tv_sort).text = "最新"
                        reloadCmtList()
                    }
                }.setOnDismissListener {
                    ViewAnimator.animate(iv_sort).rotation(180f, 0f).duration(200).start()
                }
                .create()
        // Anchored under the sort label, shifted 40dp to the left with no vertical offset.
        popup.showAsDropDown(headerLazy.value.findViewById<TextView>(R.id.tv_sort), -DensityUtils.dp2px(getSelfActivity(), 40f), DensityUtils.dp2px(getSelfActivity(), 0f))
    }

    // Hides the button and shows a spinner until onFollowSuccess or onFollowFailed restores it, so
    // the button cannot be tapped while a request is running.
    private fun toggleFollow() {
        headerLazy.value.findViewById<FrameLayout>(R.id.fl_follow).visibility = View.INVISIBLE
        headerLazy.value.findViewById<ProgressBar>(R.id.pb_follow).visibility = View.VISIBLE
        // Sends the current state, not the wanted one; the local flag changes only in
        // onFollowSuccess.
        presenter.follow(quEntity!!.isFollow)
    }

    /** 关注/取消关注成功 */
    override fun onFollowSuccess() {
        // Flips the flag first, so the toast, count and button below all show the new state.
        quEntity!!.isFollow = !quEntity!!.isFollow
        headerLazy.value.findViewById<ProgressBar>(R.id.pb_follow).visibility = View.INVISIBLE
        headerLazy.value.findViewById<FrameLayout>(R.id.fl_follow).visibility = View.VISIBLE
        toast(if (quEntity!!.isFollow) "关注成功" else " 已取消关注")
        // Adjusts the follower count locally, e.g. 10 while not followed becomes 11 after
        // following, and 11 becomes 10 after unfollowing.
        quEntity!!.attention_num = if (quEntity!!.isFollow) quEntity!!.attention_num + 1 else quEntity!!.attention_num - 1
        headerLazy.value.findViewById<TextView>(R.id.tv_follow_num).text = SpannableStringUtils.getBuilder((quEntity!!.attention_num.toString()))
                .setForegroundColor(ContextCompat.getColor(getSelfActivity(), R.color.text_color_title))
                .append(" 人关注").create()
        updateFollowView()
    }

    /** 关注操作失败 */
    override fun onFollowFailed() {
        headerLazy.value.findViewById<ProgressBar>(R.id.pb_follow).visibility = View.INVISIBLE
        headerLazy.value.findViewById<FrameLayout>(R.id.fl_follow).visibility = View.VISIBLE
    }

    /** 按关注状态刷新关注按钮 */
    private fun updateFollowView() {
        // Sets all follow visuals from isFollow alone: border, label, text color, check icon and
        // the top-bar icon; the check icon is cleared when not followed.
        headerLazy.value.findViewById<FrameLayout>(R.id.fl_follow).setBackgroundResource(if (quEntity!!.isFollow) R.drawable.shape_stroke_gray_r25 else R.drawable.shape_stroke_blue_r25)
        headerLazy.value.findViewById<TextView>(R.id.tv_follow).text = if (quEntity!!.isFollow) "已关注" else "+ 关注问题"
        headerLazy.value.findViewById<TextView>(R.id.tv_follow).setTextColor(ContextCompat.getColor(this, if (quEntity!!.isFollow) R.color.text_color_light else R.color.common_blue))
        headerLazy.value.findViewById<TextView>(R.id.tv_follow).setCompoundDrawablesRelativeWithIntrinsicBounds(
                if (quEntity!!.isFollow) ContextCompat.getDrawable(getSelfActivity(), R.drawable.ic_qu_followed_gray) else null,
                null, null, null)
        iv_follow.setImageResource(if (quEntity!!.isFollow) R.drawable.ic_qu_followed else R.drawable.ic_qu_follow_nor)
    }

    // The presenter fills and pages the list through this same adapter instance.
    override fun getCmtAdapter(): BaseSingleItemAdapter<GameQuCmtEntity> = adapter

    /** 显示评论数量 */
    override fun showCmtNum(num: Int) {
        tv_cmt_num.text = num.toString()
    }

    /** 隐藏评论为空提示 */
    override fun hideCmtEmpty() {
        headerLazy.value.findViewById<TextView>(R.id.tv_state_cmt_empty).visibility = View.GONE
    }

    override fun showCmtEmpty() {
        headerLazy.value.findViewById<TextView>(R.id.tv_state_cmt_empty).visibility = View.VISIBLE
    }

    /** 删除评论 */
    override fun onDeleteCmtSuccess(position: Int) {
        adapter.remove(position)
        // Lowers the comment count shown in the bar by one, e.g. "5" becomes "4"; a count of 1
        // clears the text instead of showing 0.
        tv_cmt_num.text = if (Integer.parseInt(tv_cmt_num.text.toString()) == 1) null else (Integer.parseInt(tv_cmt_num.text.toString()) - 1).toString()
        if (adapter.data.isEmpty()) {
            showCmtEmpty()
        }
    }

    override fun stopRefresh() {
        refreshView.isRefreshing = false
    }

    /** 显示状态布局 */
    override fun getMultiStateView(): SimpleMultiStateView? = stateView

    // Retry from the state view goes to the presenter rather than calling initViews again.
    override fun onReload2() {
        presenter.retry()
    }

    /** 预览评论图片 */
    private fun previewImages(position: Int, index: Int) {
        // Previews every image of the comment, starting from the tapped slot; a null media_list
        // gives an empty list.
        val list = ArrayList<ImagePreviewInfo>()
        adapter.data[position].media_list?.forEach {
            list.add(ImagePreviewInfo(url = it))
        }
        ImagePreviewActivity.start(getSelfActivity(), index, list)
    }

    /** 给评论点赞 */
    private fun likeReply(position: Int) {
        // The entity is captured now, and position is used again in the callback to refresh that
        // row.
        val cmtEntity = adapter.data[position]
        // The second argument is "2" when the comment is already liked and "1" when not, chosen
        // from the local isLike state.
        val disposable = RetrofitHelper.instance.getSdkApi().likeComment(cmtEntity.comment_id, if (cmtEntity.isLike) "2" else "1", "2")
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : DataObserver<Any>() {
                    // The like state flips only after the request succeeds, so a failed request
                    // leaves the row as it was.
                    override fun onPreSuccess() {
                        cmtEntity.setLikeReverse()
                        adapter.notifyItemChangedAt(position)
                    }
                })

        // The subscription is registered with the presenter, so it is tracked along with the
        // presenter's own requests.
        presenter.addDisposable(disposable)
    }

    /** 评论列表的adapter */
    private inner class Adapter : BaseSingleItemAdapter<GameQuCmtEntity>(R.layout.item_game_qu_cmt) {

        /**
         * Binds one comment row. Every view's visibility is set on each bind, since rows are
         * reused for other comments.
         */
        override fun convert(helper: BaseViewHolder, item: GameQuCmtEntity) {
            helper.apply {

                // Shows the divider on every comment except the first one under the header, whose
                // adapter position equals headerLayoutCount.
                setGone(R.id.divider, adapterPosition != headerLayoutCount)
                getView<ImageView>(R.id.iv_avatar).loadAvatar(item.head_portrait)
                // At most two replies are previewed; "共N条回复>>" appears only when reply_num is
                // above 2, e.g. 5 shows "共5条回复>>". The device model shows only when present and
                // showModel is set, otherwise "Android".
                setText(R.id.tv_nickname, item.nickname)
                        .setText(R.id.tv_cmt_num, item.reply_num.toString())
                        .setText(R.id.tv_time, item.formatTimeStamp())
                        .setVisible(R.id.tv_report, !item.isMine)
                        .setVisible(R.id.iv_delete, item.isMine)
                        .setGone(R.id.ll_reply, item.reply_list.isNotEmpty())
                        .setGone(R.id.tv_all_reply, item.reply_num > 2)
                        .setGone(R.id.tv_reply_0, item.reply_list.isNotEmpty())
                        .setGone(R.id.tv_reply_1, item.reply_list.size > 1)
                        .setText(R.id.tv_all_reply, "共" + item.reply_num + "条回复>>")
                        .setText(R.id.tv_android, if (TextUtils.isEmpty(item.dev_sdk)) "未知" else item.dev_sdk)
                        .setText(R.id.tv_model, if (!TextUtils.isEmpty(item.dev_model) && item.showModel) item.dev_model else "Android")
                        .addOnClickListener(R.id.tv_like)
                        .addOnClickListener(R.id.tv_report)
                        .addOnClickListener(R.id.iv_0)
                        .addOnClickListener(R.id.iv_1)
                        .addOnClickListener(R.id.iv_2)
                        .addOnClickListener(R.id.iv_delete)
                        .addOnClickListener(R.id.ll_reply)

                getView<TextView>(R.id.tv_content).apply {
                    val textViewSuffixWrapper = TextViewSuffixWrapper(this)
                    // Comment content is parsed as HTML, so tags in it are rendered rather than
                    // shown as text.
                    textViewSuffixWrapper.mainContent = Html.fromHtml(item.content)
                    textViewSuffixWrapper.suffix = "...[查看全部]"
                    // Starts coloring at index 3, right after the three dots, so only "[查看全部]"
                    // turns blue.
                    textViewSuffixWrapper.suffix?.let { textViewSuffixWrapper.suffixColor(3, it.length, R.color.common_blue) }
                    textViewSuffixWrapper.setSceneRoot((textViewSuffixWrapper.textView.parent as ViewGroup))
                    // Each bind starts the reused text view collapsed, whatever state the previous
                    // comment left it in.
                    textViewSuffixWrapper.collapse(false)
                }

                when {
                    // reply_list[0] and [1] feed the two preview lines whose visibility the chain
                    // above set from the list size.
                    item.reply_list.size == 1 -> helper.setText(R.id.tv_reply_0, buildReplySpan(item.reply_list[0]))
                    item.reply_list.size > 1 -> {
                        helper.setText(R.id.tv_reply_0, buildReplySpan(item.reply_list[0]))
                        helper.setText(R.id.tv_reply_1, buildReplySpan(item.reply_list[1]))
                    }
                }

                item.media_list?.apply {
                    // Slots beyond the image count are INVISIBLE, so the row keeps its height;
                    // e.g. two images show iv_0 and iv_1 and hide iv_2 and the count. The count
                    // label appears only above three images and shows the total.
                    helper.setVisible(R.id.iv_0, size > 0)
                            .setVisible(R.id.iv_1, size > 1)
                            .setVisible(R.id.iv_2, size > 2)
                            .setVisible(R.id.tv_img_num, size > 3)
                            .setText(R.id.tv_img_num, size.toString())
                    when {
                        size > 2 -> {
                            getView<ImageView>(R.id.iv_0).loadUrl(this[0])
                            getView<ImageView>(R.id.iv_1).loadUrl(this[1])
                            getView<ImageView>(R.id.iv_2).loadUrl(this[2])
                        }

                        // The first branch covers any size above two, so only the first three
                        // images are ever loaded into the row.
                        size == 1 -> getView<ImageView>(R.id.iv_0).loadUrl(this[0])

                        size == 2 -> {
                            getView<ImageView>(R.id.iv_0).loadUrl(this[0])
                            getView<ImageView>(R.id.iv_1).loadUrl(this[1])
                        }
                        else -> {

                        }
                    }
                }

                // With no images, or a null list, the slots are GONE instead of INVISIBLE, so the
                // row gives them no space.
                if (item.media_list.isNullOrEmpty()) {
                    helper.setGone(R.id.iv_0, false)
                            .setGone(R.id.iv_1, false)
                            .setGone(R.id.iv_2, false)
                            .setGone(R.id.tv_img_num, false)
                }

                getView<TextView>(R.id.tv_like).apply {
                    text = item.praise_num.toString()
                    // Liked comments get blue text and the filled icon; others get title-color
                    // text and the outline icon.
                    setTextColor(ContextCompat.getColor(getSelfActivity(), if (!item.isLike) R.color.text_color_title else R.color.common_blue))
                    setCompoundDrawablesRelativeWithIntrinsicBounds(ContextCompat.getDrawable(getSelfActivity(), if (item.isLike) R.drawable.ic_liked else R.drawable.ic_like_nor), null, null, null)
                }

                // Adds the "mine" badge after the nickname for the user's own comments and clears
                // it on reused rows otherwise.
                getView<TextView>(R.id.tv_nickname).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, if (item.isMine) ContextCompat.getDrawable(getSelfActivity(), R.drawable.ic_cmt_mine) else null, null)
            }
        }
    }

    // Builds one reply preview line in four forms. isReply adds "回复 <target>" after the author.
    // isMine adds the mine icon after the author, using the same placeholder and setResourceId
    // pattern as the title icon. Nicknames are blue, and the content follows " ：".
    private fun buildReplySpan(quCmt: CmtReplyEntity): SpannableStringBuilder =
            when {
                quCmt.isReply ->
                    if (quCmt.isMine) { // 回复用户的评论 并且是自己的回复
                        // E.g. isReply and isMine give: author, mine icon, " 回复 ", target, " ：",
                        // content.
                        SpannableStringUtils.getBuilder(quCmt.member_nickname)
                                .setForegroundColor(ContextCompat.getColor(getSelfActivity(), R.color.common_blue)) // 评论人昵称
                                .append(" ")
                                .append("1").setResourceId(R.drawable.ic_cmt_mine)
                                .append(" 回复 ").append(quCmt.reply_member_nickname).setForegroundColor(ContextCompat.getColor(getSelfActivity(), R.color.common_blue))// 被回复人昵称
                                .append(" ：").append(quCmt.content)   // 回复内容
                                .create()

                    } else { // 回复用户的评论 并且不是自己的回复
                        SpannableStringUtils.getBuilder(quCmt.member_nickname)
                                .setForegroundColor(ContextCompat.getColor(getSelfActivity(), R.color.common_blue)) // 评论人昵称
                                .append(" 回复 ").append(quCmt.reply_member_nickname).setForegroundColor(ContextCompat.getColor(getSelfActivity(), R.color.common_blue))// 被回复人昵称
                                .append(" ：").append(quCmt.content)   // 回复内容
                                .create()
                    }
                else ->
                    if (quCmt.isMine) { // 自己的回复
                        SpannableStringUtils.getBuilder(quCmt.member_nickname)
                                .setForegroundColor(ContextCompat.getColor(getSelfActivity(), R.color.common_blue)) // 评论人昵称
                                .append(" ")
                                .append("1").setResourceId(R.drawable.ic_cmt_mine)
                                .append(" ：").append(quCmt.content)   // 回复内容
                                .create()
                    } else { // 他人的回复
                        SpannableStringUtils.getBuilder(quCmt.member_nickname)
                                .setForegroundColor(ContextCompat.getColor(getSelfActivity(), R.color.common_blue)) // 评论人昵称
                                .append(" ：").append(quCmt.content)   // 回复内容
                                .create()
                    }
            }

    /** 显示更多弹窗 */
    private fun showMoreDialog(entity: GameQuEntity) {
        FlexDialog.FlexDialogBuilder(this)
                .withLayoutRes(R.layout.dialog_cmt_reply_more)
                .withWidthRatio(1.0f).withThemeRes(R.style.dialog_in_bottom)
                .withInflateListener(object : FlexDialog.DialogInflateListener {
                    override fun onInflate(dialog: DialogInterface, view: View) {
                        view.findViewById<TextView>(R.id.tv_report).setOnClickListener {
                            dialog.dismiss()
                            GameQuReportActivity.start(getSelfActivity(), entity)
                        }
                        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
                    }
                }).withGravity(Gravity.BOTTOM).show()
    }

    /** 获取当前可见的Item总共滚动的 px */
    fun scrollOffset(): Int {
        // Estimates how far the list has scrolled from the first visible item alone, treating
        // every earlier item as having its height.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
        val currentItem = layoutManager!!.findFirstVisibleItemPosition()//获取当前界面第一Item位置下标
        val view = layoutManager.findViewByPosition(currentItem) ?: return 0//从当前界面中根据下标获取item
        val itemHeight = view.height
        // E.g. the header (position 0) with top at -50px gives 0×h + 50 = 50px. Position 2 with
        // height 300px and top -100px gives 600 + 100 = 700px.
        return currentItem * itemHeight - view.top
    }

}

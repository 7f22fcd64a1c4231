/*
 * Shows one question comment as a list header with its replies listed below, and offers sorting,
 * liking, replying, reporting and deleting. The presenter, built from the id extra, pushes data
 * back through the view callbacks: showGameQu fills the header and stores the comment entity,
 * showReplyCount sets the count, and the on… callbacks update rows or the header after each server
 * action. The stored comment entity is lateinit and shared by the header, the row badges, the
 * reply hint and the more menu, so readers either check isInitialized or are wired up inside
 * showGameQu. Like states are never flipped on tap; they flip only when the presenter reports
 * success, and sorting just stores sortType and reloads.
 */
package com.lorvivik.mwzs.ui.game.detail.qu.cmt.reply

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseViewHolder
import com.github.florent37.viewanimator.ViewAnimator
import com.kyleduo.switchbutton.SwitchButton
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.loadAvatar
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.CmtReplyEntity
import com.lorvivik.mwzs.entity.GameQuCmtEntity
import com.lorvivik.mwzs.entity.ImagePreviewInfo
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog
import com.lorvivik.mwzs.ui.base.dialog.FlexDialog
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.game.detail.info.ImagePreviewActivity
import com.lorvivik.mwzs.ui.game.detail.qu.GameQuReportActivity
import com.lorvivik.mwzs.ui.game.detail.qu.detail.GameQuDetailActivity
import com.lorvivik.mwzs.ui.game.detail.qu.release.QuCmtReplyPresenter
import com.lorvivik.mwzs.ui.mine.setting.WebViewActivity
import com.lorvivik.mwzs.ui.user.login.bind.BindMobileActivity
import com.lorvivik.mwzs.ui.witget.popu.CommonPopup
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.DensityUtils
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.KeyboardUtils
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.RecyclerViewHelper
import com.lorvivik.mwzs.utils.SpannableStringUtils
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText
import com.zzhoujay.richtext.b.DrawableGetter
import com.zzhoujay.richtext.b.ImageFixCallback
import com.zzhoujay.richtext.b.OnImageClickListener
import com.zzhoujay.richtext.b.OnUrlClickListener
import com.zzhoujay.richtext.f
import kotlinx.android.synthetic.main.activity_qu_cmt_reply.*
import kotlinx.android.synthetic.main.header_qu_cmt_reply.*
import kotlinx.android.synthetic.main.header_qu_cmt_reply.view.*

/**
 * desc   :畅聊贴 评论 详情回复列表界面
 */
class QuCmtReplyListActivity : BaseMVPActivity<CmtReplyContract.Presenter>(), CmtReplyContract.ReplyView {

    // Every launch overload below ends in the first three-argument launch, so all extras are
    // written in one place.
    companion object {
        // 排序 0:最新, 1:最老
        const val SORT_LATEST = 0
        /**
         * sortType holds one of these two values and is handed as-is to the presenter's load
         * calls.
         */
        private const val SORT_EARLIEST = 1

        private const val TAG = "QuCmtReplyListActivity"

        /**
         * Read back by mId.
         */
        private const val EXTRA_ID = "id"
        /**
         * Read only in scrollToReplies, where any value above zero triggers the scroll.
         */
        private const val EXTRA_SCROLL_POSITION = "key_scroll_position"
        /**
         * Read in showGameQu to decide whether the jump-to-question link is shown.
         */
        private const val EXTRA_SHOW_TO_QU = "key_show_to_qu"

        /**
         * With only an id given, the defaults mean the screen neither scrolls past the header nor
         * shows the link back to the question.
         */
        fun launch(context: Context, id: String, scrollPosition: Int = 0, showToQu: Boolean = false) {
            val intent = Intent(context, QuCmtReplyListActivity::class.java)
            intent.putExtra(EXTRA_ID, id)
            intent.putExtra(EXTRA_SCROLL_POSITION, scrollPosition)
            intent.putExtra(EXTRA_SHOW_TO_QU, showToQu)
            context.startActivity(intent)
        }

        /**
         * Same as launch with showToQu left false.
         */
        fun start(context: Context, id: String, scrollPosition: Int = 0) = launch(context, id, scrollPosition)

        /** Opened from the user's own replies, with the link back to the question shown. */
        fun launch(context: Context, id: String, isMyReply: Boolean) = launch(context, id, showToQu = isMyReply)

        /**
         * Opens with only the id, so both optional extras take their defaults.
         */
        fun launcher(context: Context, id: String) = launch(context, id)

        /**
         * Returns the companion itself, so callers can chain the launch helpers through this
         * property.
         */
        val LAUNCHER get() = this
    }

    // 排序 0:最新, 1:最老
    private var sortType = SORT_LATEST

    // Read lazily from the launching intent; it is passed to the presenter in createPresenter and
    // used as the comment id in posted events.
    private val mId by lazy { intent.getStringExtra(EXTRA_ID) }

    // Resolves to the activity itself; renderContent relies on this when it casts it to Activity
    // for the image preview.
    private val context get() = this
    // Inflated against recyclerView without attaching, so it gets list layout params; the adapter
    // attaches it as a header in initView.
    private val mHeaderView: View
            by lazy { LayoutInflater.from(this).inflate(R.layout.header_qu_cmt_reply, recyclerView, false) }
    // Row adapter for replies, created once; getAdapter hands out this same instance and the
    // presenter's callbacks index into its data by position.
    private val adapterLazy by lazy {
        object : BaseSingleItemAdapter<CmtReplyEntity>(R.layout.item_qu_cmt_reply) {
            override fun convert(helper: BaseViewHolder, item: CmtReplyEntity) {
                // Binds one reply row; tv_content is the span built by getReplyContent, so replies
                // to someone carry the target name and badge.
                helper.getView<ImageView>(R.id.iv_avatar).loadAvatar(item.member_head_portrait)
                // An empty dev_sdk shows the fixed unknown label, and the model falls back to
                // "Android" when dev_model is empty or showModel is false; report shows only on
                // others' rows and delete only on the user's own.
                helper.setText(R.id.tv_content, getReplyContent(item))
                        .setText(R.id.tv_time, item.formatTimeStamp())
                        .setText(R.id.tv_android, if (TextUtils.isEmpty(item.dev_sdk)) "未知" else item.dev_sdk)
                        .setText(R.id.tv_model, if (TextUtils.isEmpty(item.dev_model) || !item.showModel) "Android" else item.dev_model)
                        .setVisible(R.id.tv_report, !item.isMine)
                        .setVisible(R.id.iv_delete, item.isMine)
                        .addOnClickListener(R.id.tv_like)
                        .addOnClickListener(R.id.iv_delete)
                        .addOnClickListener(R.id.tv_report)
                        .setText(R.id.tv_nickname, item.member_nickname)
                // Count, color and icon all follow praise_num and isLike, the same rule
                // bindLikeState applies to the header.
                val tvLike = helper.getView<TextView>(R.id.tv_like)
                tvLike.text = item.praise_num.toString()
                tvLike.setTextColor(
                        ContextCompat.getColor(
                                this@QuCmtReplyListActivity.context,
                                if (item.isLike) R.color.common_blue
                                else R.color.text_color_title
                        ))
                tvLike.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(
                                this@QuCmtReplyListActivity.context,
                                if (item.isLike) R.drawable.ic_liked
                                else R.drawable.ic_like_nor
                        ),
                        null, null, null)
                // 自己的评论显示“我”，楼主的评论显示“楼主”
                helper.getView<TextView>(R.id.tv_nickname).setCompoundDrawablesRelativeWithIntrinsicBounds(
                        null,
                        null,
                        when {
                            item.isMine -> ContextCompat.getDrawable(this@QuCmtReplyListActivity.context, R.drawable.ic_cmt_mine)
                            // mGameQuDetailEntity is lateinit and is first set in showGameQu; the
                            // replies load in parallel, so a row bound before it shows no floor
                            // badge. The mine badge is checked first, so a reply that is both mine
                            // and by the floor owner shows only "我".
                            ::mGameQuDetailEntity.isInitialized && mGameQuDetailEntity.member_id == item.member_id -> ContextCompat.getDrawable(this@QuCmtReplyListActivity.context, R.drawable.ic_floor_owner)
                            else -> null
                        },
                        null)
            }
        }
    }
    // Set only in showGameQu; the header like toggle, the more menu, the floor reply button and
    // the owner badges all read it.
    private lateinit var mGameQuDetailEntity: GameQuCmtEntity

    // Reset to true each time the reply dialog opens, changed by the dialog's switch, and passed
    // to submitReply.
    private var replyToFloor = true

    // Set by showReplyCount and decremented by onReplyDeleted, so the header count follows
    // deletions without a reload.
    private var replyCount: Int = 0

    override fun getLayoutId(): Int = R.layout.activity_qu_cmt_reply

    // Runs with the lazily read id, so the intent extra must already be present when the presenter
    // is created.
    override fun createPresenter() = QuCmtReplyPresenter(mId)

    override fun initView() {

        iv_back.setOnClickListener { finish() }
        // Pull-to-refresh reloads with the current sort; onRepliesLoaded stops the spinner.
        refreshView.setOnRefreshListener { loadComments() }

        recyclerView.layoutManager = LinearLayoutManager(this)
        // Turning off change animations stops the row flashing when a like result rebinds it
        // through notifyItemChangedAt.
        if (recyclerView.itemAnimator is SimpleItemAnimator) {
            (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        val adapter = adapterLazy
        // The header takes the first adapter slot, which is why scrollToReplies targets position
        // 1.
        adapter.addHeaderView(mHeaderView)
        // Paging asks the presenter for the next batch with the same sortType the list was loaded
        // with.
        adapter.setOnLoadMoreListener({ presenter.loadCmtReplies(sortType) }, recyclerView)
        adapter.setLoadMoreView(CustomLoadMoreView())
        // Dispatches the three child ids registered in convert; report opens with the row entity,
        // delete goes through a confirmation first.
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_report -> {
                    GameQuReportActivity.launch(context, reply = adapter.data[position] as CmtReplyEntity)
                }
                R.id.iv_delete -> {
                    showDeleteReplyDialog(position)
                }
                R.id.tv_like -> {
                    // Throttles the like view before the request, and the row state changes only
                    // later, in onLikeChanged.
                    RecyclerViewHelper.throttleClick(view)
                    likeReply(position)
                }
            }
        }
        // Tapping a row opens the reply dialog with that row as the reply target.
        adapter.setOnItemClickListener { _, _, position ->
            val item = adapter.data[position] as CmtReplyEntity
            // The hint names the author of the tapped row, even when the row is itself a reply.
            // The row item is passed along as the reply target.
            openReplyDialog("回复 ${item.member_nickname}：", item)
        }
        recyclerView.adapter = adapter
        // Replies to the question comment itself, so no target row is passed; this reads
        // mGameQuDetailEntity, which showGameQu sets when it shows ctl_cmt.
        ctl_cmt.setOnClickListener {
            openReplyDialog("回复 ${mGameQuDetailEntity.nickname}：")
        }
    }

    // The extra is only tested for being above zero; the target is always position 1, the first
    // row after the header. The scroll is posted 300 ms later instead of run at once, so it
    // happens after the rows have had time to bind.
    override fun scrollToReplies() {
        val position = intent.getIntExtra(EXTRA_SCROLL_POSITION, 0)
        if (position > 0) {
            recyclerView.postDelayed({
                // 因为头 加一下
                recyclerView.scrollToPosition(1)
            }, 300)
        }
    }

    // The arrow rotates to 180° when the popup opens and back from 180° to 0° when it is
    // dismissed. Either choice sets sortType and the header label, then reloads; picking the
    // current sort reloads as well.
    private fun showSortPopup() {
        ViewAnimator.animate(iv_sort)
                .rotation(180f)
                .duration(200)
                .start()
        val popView = CommonPopup.builder(context)
                .setView(R.layout.popu_qu_cmt_sort)
                .setViewInflateListener(object : CommonPopup.ViewInterface {
                    override fun getChildView(popup: CommonPopup, contentView: View) {

                        contentView.findViewById<TextView>(R.id.tv_version_title).text = "最新"
                        contentView.findViewById<TextView>(R.id.tv_version_title).setOnClickListener {
                            popup.dismiss()
                            sortType = SORT_LATEST
                            mHeaderView.tv_sort.text = "最新"
                            loadComments()
                        }
                        contentView.findViewById<TextView>(R.id.tv_2).text = "最早"
                        contentView.findViewById<TextView>(R.id.tv_2).setOnClickListener {
                            popup.dismiss()
                            sortType = SORT_EARLIEST
                            mHeaderView.tv_sort.text = "最早"
                            loadComments()
                        }
                    }
                })
                .setOnDismissListener(object : PopupWindow.OnDismissListener {
                    override fun onDismiss() {
                        ViewAnimator.animate(iv_sort)
                                .rotation(180f, 0f)
                                .duration(200)
                                .start()
                    }
                })
                .create()
        // Drops under the sort label, shifted 40 dp to the left.
        popView.showAsDropDown(mHeaderView.tv_sort,
                -DensityUtils.dp2px(context, 40f),
                DensityUtils.dp2px(context, 0f))
    }

    // Stores the entity first, so the click handlers below and the row badges can read
    // mGameQuDetailEntity.
    override fun showGameQu(cmtEntity: GameQuCmtEntity) {

        ctl_cmt.visibility = View.VISIBLE
        this.mGameQuDetailEntity = cmtEntity
        // The link back to the question appears only when the launcher asked for it, and it opens
        // the question by moment_id.
        if (intent.getBooleanExtra(EXTRA_SHOW_TO_QU, false)) {
            tv_to_qu_detail.visibility = View.VISIBLE
            tv_to_qu_detail.setOnClickListener {
                GameQuDetailActivity.DetailLauncher.open(context, cmtEntity.moment_id)
            }
        }
        iv_more.visibility = View.VISIBLE
        iv_more.setOnClickListener {
            showMoreDialog(cmtEntity)
        }

        // Presets the bottom reply bar with the author of this comment.
        tv_reply_floor.text = "回复 ${cmtEntity.nickname}："

        mHeaderView.iv_avatar.loadAvatar(cmtEntity.head_portrait)
        mHeaderView.tv_nickname.text = cmtEntity.nickname
        mHeaderView.tv_time.text = cmtEntity.formatTimeStamp()
        mHeaderView.tv_android.text = if (TextUtils.isEmpty(cmtEntity.dev_sdk)) "未知" else cmtEntity.dev_sdk
        mHeaderView.tv_model.text = if (TextUtils.isEmpty(cmtEntity.dev_model) || !cmtEntity.showModel) "Android" else cmtEntity.dev_model

        renderContent(cmtEntity)
        // The header shows only the "mine" badge; it has no floor-owner badge, because the header
        // itself is the floor.
        mHeaderView.tv_nickname.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                null,
                if (cmtEntity.isMine) ContextCompat.getDrawable(context, R.drawable.ic_cmt_mine) else null,
                null)

        bindLikeState(cmtEntity)
        // Sends the current isLike to the presenter without changing it; onCmtLikeChanged flips it
        // after success.
        mHeaderView.tv_like.setOnClickListener {
            RecyclerViewHelper.throttleClick(it)
            presenter.likeCmt(cmtEntity.comment_id, cmtEntity.isLike)
        }
        mHeaderView.tv_sort.setOnClickListener {
            showSortPopup()
        }
    }

    // Rebinds count, color and icon from the entity; it is called on first show and after each
    // confirmed like change.
    private fun bindLikeState(it: GameQuCmtEntity) {
        mHeaderView.tv_like.text = it.praise_num.toString()
        mHeaderView.tv_like.setTextColor(
                ContextCompat.getColor(
                        context,
                        if (it.isLike) R.color.common_blue
                        else R.color.text_color_title
                ))
        mHeaderView.tv_like.setCompoundDrawablesRelativeWithIntrinsicBounds(
                ContextCompat.getDrawable(
                        context,
                        if (it.isLike) R.drawable.ic_liked
                        else R.drawable.ic_like_nor
                ),
                null, null, null)
    }

    // Called with the position that likeReply sent, after the server accepts the change; it calls
    // setLikeReverse on that row's entity and rebinds only that row.
    override fun onLikeChanged(position: Int) {
        val entity = adapterLazy.data[position] as CmtReplyEntity
        entity.setLikeReverse()
        adapterLazy.notifyItemChangedAt(position)
    }

    // This flips the header like state once the server has taken it, and rebinds. The click handler
    // passes the current isLike to likeCmt and does not change it locally itself.
    override fun onCmtLikeChanged() {
        mGameQuDetailEntity.setLikeReverse()
        bindLikeState(mGameQuDetailEntity)
    }

    // Only stops the pull-to-refresh spinner; the rows themselves reach the adapter through
    // getAdapter.
    override fun onRepliesLoaded() {
        refreshView.isRefreshing = false
    }

    // Deletes the whole question comment after a confirmation that can't be dismissed by tapping
    // outside; success comes back through onCmtDeleted.
    private fun showDeleteCmtDialog() {

        CommonDialog.create(this)
                .withMessage("确认删除该回答？")
                .withCancelable(false)
                .withOkClickListener(View.OnClickListener {
                    presenter.deleteCmt()
                })
                .show()
    }

    // Bottom sheet at full width. The user's own comment offers delete, anyone else's offers
    // report, and cancel just closes it.
    private fun showMoreDialog(data: GameQuCmtEntity) {

        FlexDialog.FlexDialogBuilder(this)
                .withLayoutRes(R.layout.dialog_cmt_reply_more)
                .withWidthRatio(1f)
                .withThemeRes(R.style.dialog_in_bottom)
                .withInflateListener(object : FlexDialog.DialogInflateListener {
                    override fun onInflate(dialog: DialogInterface, view: View) {
                        // 自己的楼层可以删除 其他情况 只能举报
                        if (mGameQuDetailEntity.isMine) {
                            view.findViewById<TextView>(R.id.tv_report).visibility = View.GONE
                            view.findViewById<TextView>(R.id.tv_delete).visibility = View.VISIBLE

                        } else {
                            view.findViewById<TextView>(R.id.tv_report).visibility = View.VISIBLE
                            view.findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
                        }
                        view.findViewById<TextView>(R.id.tv_report).setOnClickListener {
                            dialog.dismiss()
                            // 举报
                            GameQuReportActivity.launch(context, cmtEntity = data)
                        }
                        // Delete closes this sheet first, then asks for confirmation.
                        view.findViewById<TextView>(R.id.tv_delete).setOnClickListener {
                            dialog.dismiss()
                            showDeleteCmtDialog()
                        }
                        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
                            dialog.dismiss()
                        }
                    }
                })
                .withGravity(Gravity.BOTTOM)
                .show()
    }

    // The reply_id is read from the adapter only when OK is pressed, and the same position is sent
    // so onReplyDeleted can remove that row.
    private fun showDeleteReplyDialog(position: Int) {
        CommonDialog.create(this)
                .withMessage("确认删除评论？")
                .withCancelable(false)
                .withOkClickListener(View.OnClickListener {
                    presenter.deleteReply(position, adapterLazy.data[position].reply_id)
                })
                .show()
    }

    // Strips one outer paragraph wrapper before rendering; for example "<p>hi</p>" becomes "hi".
    // The end is checked before the start, so a string with only one of the two tags loses just
    // that tag.
    private fun renderContent(it: GameQuCmtEntity) {
        val content = buildContentHtml(it).run {
            var r = this
            if (r.endsWith("</p>")) {
                r = r.substring(0, r.length - 4)
            }
            if (r.startsWith("<p>")) {
                r = r.substring(3, r.length)
            }
            r
        }
        Logger2.info(TAG, content)
        // Renders the HTML into the header's tv_content, with image sizing, image taps,
        // placeholders and link taps handled by the callbacks below.
        RichText.fromHtml(content)
                .size(Int.MAX_VALUE, Int.MIN_VALUE)
                .autoFix(false)
                .fix(object : ImageFixCallback() {
                    // With autoFix off, an image narrower than half the screen keeps its view
                    // width; on a 1080 px screen a 400 px image is set to 400, while a 600 px one
                    // is left unchanged.
                    override fun a(holder: ImageHolder, viewWidth: Int, viewHeight: Int) {
                        Logger2.info(TAG, "RichText,width:$viewWidth;height:$viewHeight")
                        if (viewWidth < DensityUtils.getScreenWidth(context) / 2) {
                            holder.setWidth(viewWidth)
                        }
                    }
                })
                .imageClick(object : OnImageClickListener {
                    // The preview list is built from the entity's media_list rather than the urls
                    // argument, and only position is passed through; a null media_list gives an
                    // empty list.
                    override fun a(urls: MutableList<String>?, position: Int) {
                        val previewList = ArrayList<ImagePreviewInfo>()
                        it.media_list?.forEach { url -> previewList.add(ImagePreviewInfo(media_url = url)) }
                        ImagePreviewActivity.start(context as Activity, position, previewList)
                    }
                })
                .placeHolder(object : DrawableGetter {
                    // Uses the same placeholder drawable both on the holder and as the returned
                    // drawable.
                    override fun a(holder: ImageHolder, richText: f, textView: TextView): Drawable? {
                        holder.setPlaceHolder(ContextCompat.getDrawable(context, R.drawable.placeholder_common_big_image))
                        return ContextCompat.getDrawable(context, R.drawable.placeholder_common_big_image)
                    }
                })
                .urlClick(object : OnUrlClickListener {
                    // Links open in the in-app web view.
                    override fun a(url: String): Boolean {
                        WebViewActivity.Launcher.open(context, url = url)
                        return true
                    }
                })
                .bind(this@QuCmtReplyListActivity)
                .into(mHeaderView.tv_content)

    }

    // Replaces 1-based placeholders with markup. With media_list ["a.png","b.png"], every
    // "[[img_1]]" becomes an img tag for a.png and "[[img_2]]" one for b.png. Placeholders without
    // a matching entry stay as text.
    private fun buildContentHtml(it: GameQuCmtEntity): String {

        var content = it.content

        it.media_list?.forEachIndexed { index, data ->
            content = content.replace("[[img_${index + 1}]]", "<img style=\"width:100%\" src=\"${TextUtils.htmlEncode(data)}\"/><br>")
        }

        // Link URLs and names are HTML-encoded so that quotes or angle brackets in them can't
        // break out of the attribute or tag.
        it.link_list?.forEachIndexed { index, data ->
            content = content.replace("[[link_${index + 1}]]", "<a href=\"${TextUtils.htmlEncode(data.url)}\">${TextUtils.htmlEncode(data.name)}</a>")
        }
        return content
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the bind(this) call in renderContent.
        RichText.clear(this)
    }

    // The same adapter the rows are bound in; the presenter's callbacks index into its data.
    override fun getAdapter(): BaseSingleItemAdapter<CmtReplyEntity> {
        return adapterLazy
    }

    // A plain reply is just its content. A reply to someone gets a prefix with the target's name
    // in blue, for example "回复Tom：ok"; if the target is the user or the comment's author, a "1"
    // carrying the matching badge image is inserted before the colon. The author check is skipped
    // until showGameQu has stored the comment.
    private fun getReplyContent(entity: CmtReplyEntity): SpannableStringBuilder {
        return if (entity.isReply) {
            if (entity.replyIsMine) {
                SpannableStringUtils.getBuilder("回复 ")
                        .append(entity.reply_member_nickname)
                        .setForegroundColor(ContextCompat.getColor(context, R.color.common_blue))
                        .append(" ")
                        .append("1")
                        .setResourceId(R.drawable.ic_cmt_mine)
                        .append(" ：")
                        .append(entity.content)
                        .create()
            } else if (::mGameQuDetailEntity.isInitialized && entity.replyIsOwner(mGameQuDetailEntity.member_id)) {
                SpannableStringUtils.getBuilder("回复")
                        .append(entity.reply_member_nickname)
                        .setForegroundColor(ContextCompat.getColor(context, R.color.common_blue))
                        .append(" ")
                        .append("1")
                        .setResourceId(R.drawable.ic_floor_owner)
                        .append(" ：")
                        .append(entity.content)
                        .create()
            } else {
                SpannableStringUtils.getBuilder("回复")
                        .append(entity.reply_member_nickname)
                        .setForegroundColor(ContextCompat.getColor(context, R.color.common_blue))
                        .append("：")
                        .append(entity.content)
                        .create()
            }
        } else {
            SpannableStringUtils.getBuilder(entity.content).create()
        }
    }

    // Requires a login and then a bound mobile number; without a number it opens the bind screen
    // instead. data is the reply target, or null to reply to the comment itself.
    private fun openReplyDialog(hint: String, data: CmtReplyEntity? = null) {
        if (checkLogin()) {
            if (UserInfoManager.getInstance().userInfo.mobile.isNotEmpty()) {

                replyToFloor = true
                FlexDialog.FlexDialogBuilder(this)
                        .withLayoutRes(R.layout.dialog_cmt_reply)
                        .withWidthRatio(1f)
                        .withThemeRes(R.style.dialog_cmt_reply)
                        .withInflateListener(object : FlexDialog.DialogInflateListener {
                            override fun onInflate(dialog: DialogInterface, view: View) {

                                // Shows the device model, and tapping the label flips the switch
                                // beside it.
                                view.findViewById<TextView>(R.id.tv_reply_model).apply {
                                    text = Build.MODEL
                                    setOnClickListener {
                                        view.findViewById<SwitchButton>(R.id.switch_btn).apply {
                                            isChecked = !findViewById<SwitchButton>(R.id.switch_btn).isChecked
                                        }
                                    }
                                }
                                // Focus is requested at once, but the keyboard call is posted so
                                // that it runs after the dialog view is attached.
                                view.findViewById<REditText>(R.id.et_content).run {
                                    this.hint = hint
                                    isFocusable = true
                                    isFocusableInTouchMode = true
                                    requestFocus()
                                    post { KeyboardUtils.instance.showKeyboard(this@QuCmtReplyListActivity.context, view.findViewById<REditText>(R.id.et_content)) }
                                }
                                view.findViewById<SwitchButton>(R.id.switch_btn).setOnCheckedChangeListener { _, isChecked ->
                                    replyToFloor = isChecked

                                }
                                // Blank input after trimming is refused, and so is any text
                                // containing "http" (a case-sensitive match); only then does the
                                // dialog close and the reply go to the presenter.
                                view.findViewById<RTextView>(R.id.tv_reply).setOnClickListener {
                                    val content = view.findViewById<REditText>(R.id.et_content).text.toString().trim()
                                    if (content.isEmpty()) {
                                        toast(this@QuCmtReplyListActivity, "请输入评论内容~")
                                        return@setOnClickListener
                                    }
                                    if (content.contains("http")) {
                                        toast(this@QuCmtReplyListActivity, "含有禁止发布的链接，请修改后发布")
                                        return@setOnClickListener
                                    }
                                    dialog.dismiss()
                                    presenter.submitReply(content, data, replyToFloor)
                                }
                            }
                        })
                        .withGravity(Gravity.BOTTOM)
                        .show()
            } else {
                BindMobileActivity.start(context, false)
                showMessage("发表评论需要先绑定手机哦~")
            }
        }
    }

    // Shows a success toast, hides the empty label, posts the new reply as an event and reloads.
    // reply_member_id is "0" when the reply was to the comment itself.
    override fun onReplyAdded(content: String, replyTo: CmtReplyEntity?) {
        toast(this, "评论成功，请稍后查看哦~")
        mHeaderView.tv_state_cmt_empty.visibility = View.GONE
        EventBusHelper.instance.postEvent(Event(Event.CMT_REPLY_EVENT, CmtReplyEntity(
                member_id = UserInfoManager.getInstance().userInfo.id,
                member_nickname = UserInfoManager.getInstance().userInfo.nickname,
                reply_member_id = replyTo?.member_id ?: "0",
                reply_member_nickname = replyTo?.member_nickname ?: "",
                content = content,
                cmt_id = mId
        )))
        loadComments()
    }

    // Reloads the first page with the current sort; the first load and retries use refreshReplies
    // instead.
    private fun loadComments() {
        presenter.loadReplies(sortType)
    }

    // Passes the position and current isLike; onLikeChanged uses the same position when the result
    // comes back.
    private fun likeReply(position: Int) {
        val item = adapterLazy.data[position] as CmtReplyEntity
        presenter.likeReply(position, item.reply_id, item.isLike)
    }

    // Removes the row, shows the empty label once no rows are left, and decrements the stored
    // count, so 5 becomes 4.
    override fun onReplyDeleted(position: Int) {
        adapterLazy.remove(position)
        if (adapterLazy.data.isEmpty()) {
            showNoReplies()
        }
        mHeaderView.tv_all_reply.text = "全部评论(${--replyCount})"
    }

    override fun showReplyCount(count: Int) {
        replyCount = count
        mHeaderView.tv_all_reply.text = "全部评论($count)"
    }

    // Tells other screens that this comment id was deleted, then closes.
    override fun onCmtDeleted() {
        toast(this, "删除成功！")
        EventBusHelper.instance.postEvent(Event(Event.QU_CMT_DELETE, mId))
        finish()
    }

    override fun showCmtMissing() {
        // The listener only changes the empty text for layout id 10003, so it is set before the
        // empty view is first shown.
        stateView.setOnInflateListener { layoutResId, view ->
            if (layoutResId == 10003) {
                view.findViewById<TextView>(R.id.tv_empty).text = "内容不存在或已删除"
            }
        }
        // Shows the empty state, which the inflate listener above fills with the missing-content
        // text.
        showEmpty()
    }

    // The empty label lives in the header, so the comment stays visible when there are no replies.
    override fun showNoReplies() {
        mHeaderView.tv_state_cmt_empty.visibility = View.VISIBLE
    }

    override fun hideNoReplies() {
        mHeaderView.tv_state_cmt_empty.visibility = View.GONE
    }

    // Lets the base activity switch stateView between its loading, empty and content states.
    override fun getMultiStateView(): SimpleMultiStateView {
        return stateView
    }

    // Retry from the error state and the first load in initViews both go through refreshReplies.
    override fun onReload2() {
        presenter.refreshReplies()
    }

    override fun initViews() {
        presenter.refreshReplies()
    }
}

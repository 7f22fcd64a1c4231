/*
 * Shows one game topic as a screen with a banner image, description, like/collect/share actions
 * and a downloadable game list. The presenter created from the "id" extra loads the topic, and
 * showTopic fills the views and seeds the collected, liked and likeCount state. The presenter
 * reports favorite and praise results back through the callback methods, which update that state.
 * A scroll listener fades the title bar from transparent to white as the banner scrolls away. The
 * download adapter is registered in initView2 and unregistered in onDestroy, and bus events are
 * routed to it.
 */
package com.lorvivik.mwzs.ui.game.topic

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.libumeng.ShareParams
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ext.gone
import com.lorvivik.mwzs.ext.loadGameLogo
import com.lorvivik.mwzs.ext.setDrawables
import com.lorvivik.mwzs.ext.show
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.TopicEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.download.game.DownloadAdapter
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.user.feedback.QuestionFeedbackActivity
import com.lorvivik.mwzs.ui.witget.DownloadButton
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.DateUtils
import com.lorvivik.mwzs.utils.EventDispatcher
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.RecyclerViewHelper
import com.lorvivik.mwzs.utils.SpanUtils
import com.lorvivik.mwzs.utils.StatusBarUtils
import com.lorvivik.mwzs.utils.image.glide.GlideApp
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_up_topic_detail.*

class UpTopicDetailActivity : BaseMVPActivity<TopicContract.TopicPresenter>(), TopicContract.TopicView {

    // Banner height in pixels, used with titleBarHeight to set the scroll distance over which the
    // title bar fades in.
    private val bannerHeight by lazy {
        this@UpTopicDetailActivity.resources.getDimension(R.dimen.dp_200)
    }

    // Read lazily on the first scroll callback, by which time the title bar has been laid out; the
    // value is then cached for the activity's lifetime.
    private val titleBarHeight by lazy {
        this@UpTopicDetailActivity.ctl_title.height
    }

    // Parsed once from the "bgColor" extra passed to start, so that string must be a format
    // Color.parseColor accepts, such as "#RRGGBB", or first use throws.
    private val bgColor by lazy {
        Color.parseColor(intent.getStringExtra("bgColor"))
    }

    // Position extras are 0-based and shifted to 1-based for the tracking indicator, e.g.
    // fatherPosition 2 and itemPosition 0 give "indicator3_zt_1".
    private val adapter by lazy {
        val fatherPosition = intent.getIntExtra("fatherPosition", 0).plus(1)
        val itemPosition = intent.getIntExtra("itemPosition", 0).plus(1)
        val preIndicator = "indicator${fatherPosition}_zt_${itemPosition}"
        object : DownloadAdapter<GameItemEntity>(R.layout.item_topic_game, preIndicator) {
            override fun bindView(helper: BaseViewHolder, item: GameItemEntity) {
                super.bindView(helper, item)
                // When the size is the literal shown, only the language is displayed; otherwise
                // language and size are joined with a dot.
                helper.setText(R.id.tv_info, if (item.filesize == "未知") {
                    item.language + " "
                } else {
                    item.language + " · " + item.filesize
                })
                        .setText(R.id.tv_desc, item.onedesc)
                        .setGone(R.id.iv_gift, item.hasGift)
                        .setGone(R.id.iv_new, item.isNew)
                        .loadGameLogo(R.id.iv_logo, item.thumb)
                // Download buttons take the topic's background color so they match the page.
                helper.getView<DownloadButton>(R.id.btn_download).setBackgroundSecondColor(bgColor)

                val tvName = helper.getView<TextView>(R.id.tv_name)
                tvName.text = item.title

                val tvDiscount = helper.getView<TextView>(R.id.tv_discount)
                // A visible discount badge takes horizontal space, so the name is limited to 9 ems
                // instead of 12.
                if (item.isDiscount) {
                    tvDiscount.visibility = View.VISIBLE
                    tvDiscount.text = "${item.apk_discount}折"
                    tvName.maxEms = 9
                } else {
                    tvName.maxEms = 12
                    tvDiscount.visibility = View.GONE
                }

                val ivLabel = helper.getView<ImageView>(R.id.iv_label)
                // INVISIBLE rather than GONE keeps the label's space, so rows line up whether or
                // not a label is shown.
                ivLabel.visibility = if (item.isMod || item.isBT ||(item.isMopan && item.mopanShowModLabel ) ) View.VISIBLE else View.INVISIBLE
                // Mod, including mopan items flagged to show the mod label, wins over BT when an
                // item has both flags.
                when {
                    item.isMod || (item.isMopan && item.mopanShowModLabel ) -> {
                        ivLabel.setImageResource(R.drawable.ic_label_mod)
                    }
                    item.isBT -> {
                        ivLabel.setImageResource(R.drawable.ic_label_bt)
                    }
                }

            }
        }.apply {
            // Builds the same 1-based prefix as the adapter and appends the 1-based row and "_d",
            // e.g. row 4 under "indicator3_zt_1" gives "indicator3_zt_1_5_d".
            setOnItemClickListener { _, _, position ->
                val item = data[position]
                GameDetailActivity.start(
                        getSelf(),
                        item.id,
                        item.catid,
                        "indicator${intent.getIntExtra("fatherPosition", 0) + 1}_zt_${intent.getIntExtra("itemPosition", 0) + 1}_${position + 1}_d")
            }
        }
    }

    override fun createPresenter() = TopicPresenterImpl(intent.getStringExtra("id"))

    override fun getLayoutId3() = R.layout.activity_up_topic_detail

    override fun getMultiStateView(): SimpleMultiStateView = stateView

    override fun initView2() {
        stateView.setOnInflateListener { code, view ->
            // 10004: failure view inflated
            if (code == 10004) {
                view.findViewById<TextView>(R.id.tv_retry).setTextColor(ContextCompat.getColor(getSelf(), R.color.white_df))
                view.findViewById<TextView>(R.id.tv_retry).setDrawables(null, null, null, null)
            }
        }

        //反馈
        tv_feed_back.setOnClickListener { QuestionFeedbackActivity.start(this, true) }

        // The state view uses the topic color so loading and error screens blend with the page.
        stateView.setBackgroundColor(bgColor)
        iv_back.setOnClickListener { finish() }

        // The current collected flag is passed so the presenter can decide whether to add or
        // remove; the result arrives in onFavoriteAdded or onFavoriteRemoved.
        fl_collect.setOnClickListener {
            RecyclerViewHelper.animateClick(iv_collect)
            if (checkLogin()) {
                presenter.setFavorite(collected)
            }
        }

        // Passes the current liked flag; the presenter answers through onPraised or
        // onPraiseCancelled, which update likeCount.
        fl_like.setOnClickListener {
            RecyclerViewHelper.animateClick(iv_like)
            if (checkLogin()) {
                presenter.setPraised(liked)
            }
        }
        rv_game_list.layoutManager = LinearLayoutManager(getSelf())
        adapter.bindToRecyclerView(rv_game_list)
        scrollView.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->

            val height = bannerHeight - titleBarHeight
            // scale2 runs from 0 at the top to 1 once the banner is scrolled under the title bar,
            // clamped there. Example: banner 600 and title 150 give height 450; scrollY 225 gives
            // 0.5, and scrollY 600 gives (450-600)/450 = -0.33, raised to 0, so scale2 is 1.
            val scale2 = 1 - ((height.toFloat() - scrollY) / height).coerceAtLeast(0f)
            if (scale2 > 0.5) {
                // Icons, title and status bar are switched only when crossing the 0.5 threshold,
                // tracked by titleDark, so scrolling does not reset them on every pixel.
                if (titleDark) {
                    tv_title.show()
                    tv_title.setTextColor(ContextCompat.getColor(getSelf(), R.color.text_color_main))
                    iv_back.setImageResource(R.drawable.ic_back)
                    StatusBarUtils.setLightStatusBar(this, true)
                }
                titleDark = false
            } else {
                if (!titleDark) {
                    tv_title.gone()
                    tv_title.setTextColor(ContextCompat.getColor(getSelf(), R.color.white))
                    iv_back.setImageResource(R.drawable.ic_back_white)
                    StatusBarUtils.setLightStatusBar(this, false)
                }
                titleDark = true
            }
            // Alpha follows scale2, so the bar is fully transparent at the top and opaque white at
            // scale2 1.
            ctl_title.setBackgroundColor(Color.argb((scale2 * 255).toInt(), 255, 255, 255))
        }

        // Paired with unregister in onDestroy so the adapter stops receiving download updates
        // after the screen is gone.
        adapter.register(getSelf())
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.unregister(getSelf())
        UMengHelper.releaseShare(this)
    }

    override fun onReload2() {
        presenter.loadTopic()
    }

    override fun initViews() {
        presenter.loadTopic()
    }

    // Called by the presenter after loadTopic succeeds; it also rebinds the share button to this
    // entity.
    override fun showTopic(topicEntity: TopicEntity) {
        GlideApp.with(this@UpTopicDetailActivity.iv_bg)
                .load(topicEntity.banner)
                .apply(RequestOptions())
                .transition(DrawableTransitionOptions().crossFade(200))
                .into(this@UpTopicDetailActivity.iv_bg)
        try {
            // A topic color that cannot be parsed is ignored and the content keeps its existing
            // background.
            this@UpTopicDetailActivity.fl_content.setBackgroundColor(Color.parseColor(topicEntity.background_color))
        } catch (e: Exception) {

        }
        tv_desc.text = topicEntity.description
        tv_title.text = topicEntity.title
        // With zero likes the like label keeps its layout text; likeCount is still stored for
        // later increments.
        if (topicEntity.liked_num > 0) {
            tv_like.text = topicEntity.liked_num.toString()
        }
        likeCount = topicEntity.liked_num
        this@UpTopicDetailActivity.adapter.setNewData(topicEntity.list)

        // Seeds the toggle state that the collect and like click handlers send to the presenter.
        collected = topicEntity.isCollect
        liked = topicEntity.hasLike

        iv_collect.setImageResource(if (collected) R.drawable.ic_game_collected else R.drawable.ic_collect_nor_white)
        iv_like.setImageResource(if (liked) R.drawable.ic_up_topic_liked else R.drawable.ic_up_topic_like_nor)

        // Builds text with the game count highlighted in yellow between the two literal parts.
        tv_total.text = SpanUtils.newBuilder("共")
                .append(topicEntity.game_total.toString())
                .setForegroundColor(ContextCompat.getColor(getSelf(), R.color.yellow))
                .append("款游戏")
                .build()
        tv_time.text = DateUtils.formatTimestamp(topicEntity.game_input_time, "MM-dd") + "更新"

        fl_share.setOnClickListener {
            showShareDialog(topicEntity)
        }
    }

    // Forwards results so the share SDK can complete flows that return through an activity result.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        UMengHelper.onActivityResult2(this, requestCode, resultCode, data)
    }

    // Share title, text, link and image all come from the loaded topic.
    private fun showShareDialog(entity: TopicEntity) {
        val shareParams = ShareParams().apply {
            targetUrl = entity.url
            imageUrl = entity.thumb
            title = entity.title
            content = entity.description
        }
        UMengHelper.showShareDialog(this.supportFragmentManager, shareParams, false, object : UMShareListener {
            override fun onStart(share_media: SHARE_MEDIA) {

            }

            override fun onResult(share_media: SHARE_MEDIA) {
                showMessage("分享成功")
                presenter.deleteTopic()
                Logger2.info("showShareDialog", "onResult")
            }

            override fun onCancel(share_media: SHARE_MEDIA) {
                Logger2.info("showShareDialog", "onCancel")
            }

            override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                Logger2.info("showShareDialog", "onError")
            }
        })
    }

    override fun onFavoriteAdded() {
        collected = true
        iv_collect.setImageResource(R.drawable.ic_game_collected)
    }

    override fun onFavoriteRemoved() {
        collected = false
        iv_collect.setImageResource(R.drawable.ic_collect_nor_white)
    }

    override fun onPraiseCancelled() {
        liked = true
        tv_like.text = (++likeCount).toString()
        iv_like.setImageResource(R.drawable.ic_up_topic_liked)
    }

    // Decrements without going below zero; at zero the label falls back to the literal text
    // instead of a number.
    override fun onPraised() {
        liked = false
        if (likeCount > 0) --likeCount
        tv_like.text = if (likeCount <= 0) "点赞" else likeCount.toString()
        iv_like.setImageResource(R.drawable.ic_up_topic_like_nor)
    }
    private var collected: Boolean = false
    private var liked: Boolean = false
    private var likeCount: Int = 0
    // Starts true to match the initial transparent header with white icons.
    private var titleDark = true

    override fun isStatusBarEnabled() = false

    override fun isEventBusEnabled() = true

    // Bus events go to EventDispatcher together with the adapter so the game rows can react to
    // them.
    override fun onEventBus(event: Event<Any>) {
        EventDispatcher.dispatch(this, adapter, event)
    }

    companion object {
        val launcher get() = this

        /**
         * Extras set here are the ones read by the lazy fields and createPresenter; bgColor must
         * be a parseable color string.
         */
        fun start(
                context: Context,
                id: String,
                bgColor: String,
                fatherPosition: Int? = null,
                itemPosition: Int? = null) {
            Intent(context, UpTopicDetailActivity::class.java).let {
                it.putExtra("id", id)
                it.putExtra("bgColor", bgColor)
                it.putExtra("fatherPosition", fatherPosition)
                it.putExtra("itemPosition", itemPosition)
                context.startActivity(it)
            }
        }
    }
}

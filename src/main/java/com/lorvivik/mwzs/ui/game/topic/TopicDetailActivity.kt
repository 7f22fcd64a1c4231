/*
 * Shows one topic: the presenter loads it by the "id" extra and showTopic fills in the banner,
 * description, a downloadable game list and up to four recommended topics. initView2 wires the
 * views and the scroll listener, initViews and onReload2 start the load, and the presenter answers
 * through showTopic and the favorite callbacks. As the page scrolls, the title bar fades from
 * transparent to white, and past halfway the icons and status bar switch to dark variants. The
 * scroll listener and the favorite callbacks share isCollected and isLightStatus to pick the right
 * collect icon. gameAdapter is registered in initView2 and unregistered in onDestroy.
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
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.libumeng.ShareParams
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ext.gone
import com.lorvivik.mwzs.ext.loadGameLogo
import com.lorvivik.mwzs.ext.loadUrl
import com.lorvivik.mwzs.ext.show
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.TopicEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.download.game.DownloadAdapter
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.home.good.TopicListActivity
import com.lorvivik.mwzs.ui.witget.DownloadButton
import com.lorvivik.mwzs.ui.witget.recyclerview.decoration.SpacesItemDecoration
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.EventDispatcher
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.RecyclerViewHelper
import com.lorvivik.mwzs.utils.StatusBarUtils
import com.lorvivik.mwzs.utils.image.glide.GlideApp
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import kotlinx.android.synthetic.main.activity_topic_detail.*

class TopicDetailActivity : BaseMVPActivity<TopicContract.TopicPresenter>(), TopicContract.TopicView {

    //header view 的高度
    private val headerHeight: Float by lazy { resources.getDimension(R.dimen.dp_200) }
    // Lazy, so it is read on the first scroll event, after layout has measured the bar; a read
    // before layout would cache a height of 0.
    private val titleBarHeight: Int by lazy { ctl_title.height }

    // Throws if the "bgColor" extra is missing or unparseable; every read is guarded.
    private val backgroundColor: Int by lazy { Color.parseColor(intent.getStringExtra("bgColor")) }

    private var loaded = false

    // Comes from TopicEntity.isCollect and the favorite callbacks, and is passed to the presenter
    // as the current state. While it is true, the scroll listener leaves the collected icon alone.
    private var isCollected = false

    private val registerEventBus = true

    // True while the header image is mostly visible and the icons are white. It also guards the
    // scroll listener so icons are swapped only when the threshold is crossed, not on every scroll
    // event.
    private var isLightStatus = true

    override fun isStatusBarEnabled() = loaded

    override fun getMultiStateView(): SimpleMultiStateView = stateView

    /** 是否启用EventBus */
    override fun isEventBusEnabled() = registerEventBus

    /** 处理接收到的事件 */
    override fun onEventBus(event: Event<Any>) {
        EventDispatcher.dispatch(this, gameAdapter, event)
    }

    override fun initView2() {
        try {
            // If the color extra is missing or malformed, the state view keeps its layout
            // background.
            stateView.setBackgroundColor(backgroundColor)
        } catch (e: Exception) {
        }

        iv_back.setOnClickListener { finish() }

        iv_collect.setOnClickListener {
            RecyclerViewHelper.onClick(it)
            // Passes the current state, so the presenter decides whether to add or remove the
            // favorite. It answers through onFavoriteAdded or onFavoriteRemoved.
            if (checkLogin())
                presenter.setFavorite(isCollected)
        }
        rv_game_list.layoutManager = LinearLayoutManager(self)
        gameAdapter.bindToRecyclerView(rv_game_list)
        tv_all_topic.setOnClickListener {
            startActivity(Intent(this, TopicListActivity::class.java))
        }
        rv_topic.layoutManager = GridLayoutManager(self, 2)
        rv_topic.adapter = topicAdapter

        rv_topic.addItemDecoration(SpacesItemDecoration(14, 14))
        scrollView.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                //计算滑动比
                val dy = headerHeight - titleBarHeight
                // Worked example: with headerHeight 600px and a 150px bar, dy is 450. At scrollY 0
                // the ratio is 1, so fraction is 0. At scrollY 225 fraction is 0.5, and from 450
                // on the ratio is clamped to 0, so fraction is 1.
                val fraction = (1 - ((dy - scrollY) / dy).coerceAtLeast(0f))

                // Past halfway: the title is shown and the icons and status bar switch to their
                // dark variants, but only on the first event after the crossing.
                if (fraction > 0.5f) {
                    if (isLightStatus) {
                        tv_title.show()
                        tv_title.setTextColor(ContextCompat.getColor(self, R.color.text_color_main))
                        iv_back.setImageResource(R.drawable.ic_back)
                        iv_share.setImageResource(R.drawable.ic_game_share)
                        StatusBarUtils.setLightStatus(this@TopicDetailActivity, true)
                        // The collected icon is the same in both header states, so only the
                        // uncollected icon is swapped.
                        if (!isCollected)
                            iv_collect.setImageResource(R.drawable.ic_game_collect_nor)
                    }
                    isLightStatus = false
                } else {
                    // The reverse crossing hides the title and restores the white icons and dark
                    // status bar.
                    if (!isLightStatus) {
                        tv_title.gone()
                        tv_title.setTextColor(ContextCompat.getColor(self, R.color.white))
                        iv_back.setImageResource(R.drawable.ic_back_white)
                        iv_share.setImageResource(R.drawable.ic_share_white)
                        StatusBarUtils.setLightStatus(this@TopicDetailActivity, false)
                        if (!isCollected)
                            iv_collect.setImageResource(R.drawable.ic_collect_nor_white)
                    }
                    isLightStatus = true
                }
                // Alpha follows fraction, so at fraction 0.5 the bar is white at alpha 127.
                ctl_title.setBackgroundColor(Color.argb((255 * fraction).toInt(), 255, 255, 255))
            }
        })

        // Must be paired with the unregister call in onDestroy.
        gameAdapter.register(self)
    }

    /** 游戏列表 */
    private val gameAdapter by lazy {
        // The tag string is built from 1-based positions. With both extras absent, getIntExtra
        // returns 0 and the tag is "indicator1_zt_1".
        object : DownloadAdapter<GameItemEntity>(R.layout.item_topic_game, "indicator" +
                (intent.getIntExtra("fatherPosition", 0) + 1) + "_zt_" +
                (intent.getIntExtra("itemPosition", 0) + 1)) {

            override fun convert(helper: BaseViewHolder, item: GameItemEntity) {
                super.convert(helper, item)
                // An unknown size ("未知") shows only the language and a trailing space; otherwise
                // "language · size".
                helper.setText(R.id.tv_info, if (item.filesize == "未知") item.language + " " else item.language + " · " + item.filesize)
                        .setText(R.id.tv_desc, item.onedesc)
                        .setGone(R.id.iv_gift, item.hasGift)
                        .setGone(R.id.iv_new, item.isNew)
                        .loadGameLogo(R.id.iv_logo, item.thumb)
                try {
                    helper.getView<DownloadButton>(R.id.btn_download)
                            .setBackgroundSecondColor(backgroundColor)
                } catch (e: Exception) {
                }
                helper.getView<TextView>(R.id.tv_name).apply {
                    text = item.title
                    val tvDiscount = helper.getView<TextView>(R.id.tv_discount)
                    // Discounted games show "<apk_discount>折", and the name's max width shrinks
                    // from 12 to 9 ems to leave room for it.
                    if (item.isDiscount) {
                        tvDiscount.visibility = View.VISIBLE
                        tvDiscount.text = "${item.apk_discount}折"
                        setMaxEms(9)
                    } else {
                        setMaxEms(12)
                        tvDiscount.visibility = View.GONE
                    }
                }

                //mod
                val labelView = helper.getView<ImageView>(R.id.iv_label)
                // && binds tighter than ||, so a mopan game shows the label only when
                // mopanShowModLabel is set. INVISIBLE keeps the label's space in the row.
                labelView.visibility = if (item.isMod || item.isBT || item.isMopan && item.mopanShowModLabel)
                    View.VISIBLE else View.INVISIBLE
                // The mod icon wins when a game is both mod and BT.
                if (item.isMod || item.isMopan && item.mopanShowModLabel)
                    labelView.setImageResource(R.drawable.ic_label_mod)
                else if (item.isBT)
                    labelView.setImageResource(R.drawable.ic_label_bt)


            }
        }.apply {
            // Extends the adapter's tag with the 1-based item position and "_d". The third game
            // with default extras gives "indicator1_zt_1_3_d".
            setOnItemClickListener { _, _, position ->
                GameDetailActivity.launcher.start(
                        self,
                        this.data[position].id,
                        this.data[position].catid,
                        "indicator" + (intent.getIntExtra("fatherPosition", 0) + 1) + "_zt_" +
                                (intent.getIntExtra("itemPosition", 0) + 1) + "_" + (position + 1) + "_d")
            }
        }
    }

    /** 专题 */
    private val topicAdapter by lazy {
        object : BaseSingleItemAdapter<TopicEntity>(R.layout.item_topic) {
            override fun convert(helper: BaseViewHolder, item: TopicEntity) {
                helper.loadUrl(R.id.image, item.thumb, R.drawable.placeholder_common_big_image)
            }
        }.apply {
            // Up topics open UpTopicDetailActivity; other topics open a new TopicDetailActivity
            // with the topic's background color and no position extras.
            setOnItemClickListener { _, _, position ->
                if (data[position].isUpTopic)
                    UpTopicDetailActivity.launcher.start(self, data[position].special_id, data[position].background_color)
                else
                    startActivity(self, data[position].special_id, bgColor = data[position].background_color)
            }
        }
    }

    // Releases the adapter registration and the share helper tied to this activity.
    override fun onDestroy() {
        super.onDestroy()
        gameAdapter.unregister(self)
        UMengHelper.releaseShare(this)
    }

    // Reload simply repeats the initial topic request.
    override fun onReload2() {
        presenter.loadTopic()
    }

    override fun initViews() {
        presenter.loadTopic()
    }

    // The topic id comes from the "id" extra set by startActivity.
    override fun createPresenter() = TopicPresenterImpl(intent.getStringExtra("id"))

    companion object {
        /** 跳转专题详情
         * @param id 专题id
         * @param fatherPosition 专题背景位置
         * @param itemPosition 在该专题背景Item下第几个专题
         */
        fun startActivity(context: Context, id: String, fatherPosition: Int? = null, itemPosition: Int? = null, bgColor: String? = null) {
            // Positions are stored as nullable Int extras; a null value makes getIntExtra fall
            // back to 0 when gameAdapter builds its tag.
            val intent = Intent(context, TopicDetailActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("fatherPosition", fatherPosition)
            intent.putExtra("itemPosition", itemPosition)
            intent.putExtra("bgColor", bgColor)
            context.startActivity(intent);
        }
    }

    override fun showTopic(topicEntity: TopicEntity) {
        GlideApp.with(iv_bg).load(topicEntity.banner).apply(RequestOptions()).transition(DrawableTransitionOptions().crossFade(200)).into(iv_bg)
        try {
            // An unparseable topic color leaves fl_content's background unchanged.
            fl_content.setBackgroundColor(Color.parseColor(topicEntity.background_color))
        } catch (e: Exception) {
        }
        tv_desc.text = topicEntity.description
        tv_title.text = topicEntity.title
        gameAdapter.setNewData(topicEntity.list)
        // Fewer than 2 recommendations hides the "all topics" link and leaves the grid unfilled. 2
        // or 3 show the first 2, and 4 or more show the first 4, so the 2-column grid has only
        // full rows; a list of 5 shows 4.
        if (topicEntity.recommend_special_list.size < 2) {
            tv_all_topic.gone()
        } else if (topicEntity.recommend_special_list.size in 2..3)
            topicAdapter.setNewData(topicEntity.recommend_special_list.subList(0, 2))
        else
            topicAdapter.setNewData(topicEntity.recommend_special_list.subList(0, 4))
        // Sets the collected flag and its icon from the loaded topic.
        isCollected = topicEntity.isCollect
        iv_collect.setImageResource(if (isCollected) R.drawable.ic_game_collected else R.drawable.ic_collect_nor_white)
        // The share listener is attached only once a topic has loaded, so taps before that do
        // nothing.
        iv_share.setOnClickListener {
            showShareDialog(topicEntity)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is also forwarded to UMengHelper.
        UMengHelper.onActivityResult2(this, requestCode, resultCode, data)
    }

    private fun showShareDialog(entity: TopicEntity) {
        // Maps the topic's url, thumbnail, title and description onto the share parameters.
        val sp = ShareParams().apply {
            targetUrl = entity.url
            imageUrl = entity.thumb
            title = entity.title
            content = entity.description
        }
        UMengHelper.showShareDialog(supportFragmentManager, sp, false, object : UMShareListener {
            override fun onResult(share_media: SHARE_MEDIA) {
                // Only a successful share shows a message; cancel and error are just logged.
                showMessage("分享成功")
                Logger2.info("showShareDialog", "onResult")
            }

            override fun onCancel(share_media: SHARE_MEDIA) {
                Logger2.info("showShareDialog", "onCancel")

            }

            override fun onStart(share_media: SHARE_MEDIA) {

            }

            override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                Logger2.info("showShareDialog", "onError")
            }

        })
    }

    override fun onFavoriteAdded() {
        isCollected = true
        iv_collect.setImageResource(R.drawable.ic_game_collected)
    }

    // The uncollected icon must match the current header state: white while the header is visible,
    // dark once the bar has turned white.
    override fun onFavoriteRemoved() {
        isCollected = false
        iv_collect.setImageResource(if (isLightStatus) R.drawable.ic_collect_nor_white
        else R.drawable.ic_game_collect_nor)
    }

    override fun onPraised() {
    }

    override fun onPraiseCancelled() {
    }

    override fun getLayoutId() = R.layout.activity_topic_detail
}

/*
 * Shows one gift pack's details and a paged list of related gifts, built from the gift id, game id
 * and client key passed as intent extras. createPresenter hands those three values to
 * GiftDetailPresenter. initViews and onReload both call presenter.onStart, and reaching the end of
 * the list calls loadMoreGifts. The presenter answers through the View2 callbacks: showGiftEntity
 * fills the header, showGiftKey switches it to a claimed code, and getAdapter hands over the list
 * adapter. showGiftKey writes into the entity saved by showGiftEntity, so it relies on that call
 * coming first.
 */
package com.lorvivik.mwzs.ui.game.detail.gift

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.loadUrl
import com.lorvivik.mwzs.entity.GiftEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.GetGiftData
import com.lorvivik.mwzs.ext.copyToClipboard
import com.lorvivik.mwzs.ext.visible
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.user.MineGiftListActivity
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.RecyclerViewHelper
import com.lorvivik.mwzs.utils.SpanUtils
import com.lorvivik.mwzs.utils.formatTimestamp
import com.lorvivik.mwzs.utils.getPercent
import kotlinx.android.synthetic.main.activity_gift_detail.*

class GiftDetailActivity : BaseMVPActivity<GiftDetailContract.Presenter>(), GiftDetailContract.View2 {
    override fun getLayoutId(): Int = R.layout.activity_gift_detail
    override fun isStatusBarEnabled(): Boolean = loading
    override fun getMultiStateView(): SimpleMultiStateView? = stateView

    // A missing extra becomes an empty string, so the presenter always receives non-null ids;
    // nulls passed to start also end up here as empty strings.
    private val giftId: String by lazy { intent.getStringExtra("key_gift_id").orEmpty() }
    private val gameId: String by lazy { intent.getStringExtra("key_game_id").orEmpty() }
    private val clientKey: String by lazy { intent.getStringExtra("key_client_key").orEmpty() }

    private var loading = false

    // Only showGiftEntity sets this, and reading it before that throws
    // UninitializedPropertyAccessException.
    private lateinit var mGiftEntity: GiftEntity


    override fun initView() {
        iv_back.setOnClickListener { finish() }
        tv_to_mine_gift.setOnClickListener {
            if (checkLogin()) {
                self.startActivity(Intent(self, MineGiftListActivity::class.java))
            }
        }
        RecyclerViewHelper.configure(recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter property is initialized when the activity is constructed, so it already
        // exists here even though it is declared further down.
        adapter.setOnLoadMoreListener({ loadMore() }, recyclerView)
        recyclerView.adapter = adapter
        tv_get_gift.setOnClickListener {
            showMessage("请进入游戏内领取使用")
        }
    }

    private fun loadMore() {
        presenter.loadMoreGifts()
    }

    override fun initViews() {
        presenter.onStart()
    }

    override fun onReload() {
        presenter.onStart()
    }

    override fun createPresenter(): GiftDetailPresenter = GiftDetailPresenter(giftId, gameId, clientKey)

    override fun showGiftEntity(giftEntity: GiftEntity) {
        mGiftEntity = giftEntity
        tv_name.text = giftEntity.pack_name
        iv_logo.loadUrl(giftEntity.logo, placeholder = R.drawable.placeholder_game_icon)
        tv_time.text = "截止日期：${giftEntity.end_time.formatTimestamp("yyyy-MM-dd")}"
        tv_desc.text = giftEntity.pack_abstract
        tv_use_method.text = giftEntity.pack_method
        // A non-empty card means a code is already held: it is shown highlighted with a copy icon,
        // and a tap copies it. Otherwise the remaining share of packs is shown.
        if (giftEntity.card?.isNotEmpty() == true) {
            tv_progress.text = SpanUtils.newBuilder("礼包码：")
                .append("${giftEntity.card}")
                .setForegroundColor(ContextCompat.getColor(self, R.color.yellow)
                ).create()
            tv_progress.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(self, R.drawable.ic_giftkey_copy), null)
            tv_progress.setOnClickListener {
                giftEntity.card?.let { it.copyToClipboard(self) }
            }

        } else {
            // A zero total short-circuits to "0%", so getPercent never gets a zero total; e.g. 200
            // packs with 50 used passes 150 and 200.
            tv_progress.text = "剩余：${if (giftEntity.pack_counts == 0) "0%" else (giftEntity.pack_counts - giftEntity.pack_used_counts).getPercent(giftEntity.pack_counts)}"
        }

    }


    override fun showGiftKey(giftKey: String) {
        showMessage("领取成功")
        // Storing the key on the cached entity keeps it consistent with what the header now shows.
        mGiftEntity.card = giftKey
        tv_get_gift.text = "复制礼包码"
        tv_progress.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(self, R.drawable.ic_giftkey_copy), null)
        tv_progress.setOnClickListener {
            giftKey.copyToClipboard(self)
        }
        tv_progress.text = SpanUtils.newBuilder("礼包码：")
            .append("$giftKey")
            .setForegroundColor(ContextCompat.getColor(self, R.color.yellow)
            ).create()

        // Posts GET_GIFT_EVENT carrying this gift's id and the claimed code for event bus
        // subscribers.
        EventBusHelper.postEvent(Event(Event.GET_GIFT_EVENT, GetGiftData(giftId, giftKey)))
    }

    private val adapter: BaseQuickAdapter<GiftEntity, BaseViewHolder> = object : BaseSingleItemAdapter<GiftEntity>(R.layout.item_connect_gift) {
        override fun convert(helper: BaseViewHolder, item: GiftEntity) {
            // Each row uses the header's remaining-share rule, including the "0%" guard for a zero
            // total.
            helper.setText(R.id.tv_name, item.pack_name)
                .setText(R.id.tv_desc, item.pack_abstract)
                .setText(R.id.tv_progress, if (item.pack_counts == 0) "0%" else (item.pack_counts - item.pack_used_counts).getPercent(item.pack_counts))


        }
    }.apply {
        // Tapping a row opens another instance of this screen for that gift, keeping the current
        // game id and client key.
        setOnItemClickListener { _, _, p -> GiftDetailActivity.start(self, data[p].id, gameId,clientKey) }

    }

    override fun getAdapter(): BaseQuickAdapter<GiftEntity, BaseViewHolder> = adapter

    override fun hideConnectGift() {
        // Makes the related-gift label and its divider visible.
        tv_connect_gift.visible()
        divider.visible()
    }

    companion object {
        /**
         * Null arguments are stored as they are and read back as empty strings by the lazy
         * properties.
         */
        fun start(context: Context, giftId: String?, gameId: String?, clientKey: String?) {
            val intent = Intent(context, GiftDetailActivity::class.java)
            intent.putExtra("key_gift_id", giftId)
            intent.putExtra("key_game_id", gameId)
            intent.putExtra("key_client_key", clientKey)
            context.startActivity(intent)
        }
    }

}

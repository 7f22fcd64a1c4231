/*
 * Shows the logged-in user's gift list one page at a time through BaseSdkListActivity.
 * createRequest builds a signed request for each page. createAdapter binds each gift row, copies a
 * gift's card code to the clipboard when its copy button is tapped and opens the gift detail
 * screen when the row is tapped. The activity reloads when it gets a new intent and closes itself
 * when a logout event arrives on the event bus.
 */
package com.lorvivik.mwzs.ui.user

import android.content.Intent
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ext.copyToClipboard
import com.lorvivik.mwzs.api.GameGiftApi
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.loadUrlWithBorder
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.MineGiftEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.network.client.RetrofitClient
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.list.sdk.BaseSdkListActivity
import com.lorvivik.mwzs.ui.game.detail.gift.GiftDetailActivity
import com.lorvivik.mwzs.utils.Md5Utils
import io.reactivex.Observable

/**
 * @ description：礼包列表
 */
class MineGiftListActivity : BaseSdkListActivity<MineGiftEntity>() {
    /**
     * The empty-list text is whatever requestPage returns, which is the title field.
     */
    override fun getEmptyText(): CharSequence = requestPage()

    private val title = ""
    fun requestPage(): String = title

    override fun initView2() {
        super.initView2()
        setCenterTitle("")
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // A new intent for this running activity reloads the list, so it does not keep showing old
        // pages.
        onRefreshRequested()
    }

    val swipeEnabled: Boolean = true

    // Logging out closes the list, so the bus must be on for onEventBus to run.
    override fun isEventBusEnabled() = true

    /**
     * Only logout events act here; every other event is ignored.
     */
    override fun onEventBus(event: Event<Any>) {
        if (event.isLogout()) {
            finish()
        }
    }




    override fun createAdapter(): BaseQuickAdapter<MineGiftEntity, BaseViewHolder> {
        val adapter =  object : BaseSingleItemAdapter<MineGiftEntity>(R.layout.item_mine_gift){
            override fun convert(helper: BaseViewHolder, item: MineGiftEntity) {
                helper.getView<ImageView>(R.id.iv_logo).loadUrlWithBorder(item.pack_logo)
                // The key line puts pack_name and card together, and the copy button is registered
                // so its taps go to the child click listener.
                helper.setText(R.id.tv_name, item.gamename)
                        .setText(R.id.tv_key, item.pack_name + "" + item.card)
                        .setText(R.id.tv_start_time, "" + item.create_time)
                        .setText(R.id.tv_end_time, "" + item.end_time)
                        .addOnClickListener(R.id.tv_copy)
            }
        }

        adapter.onItemChildClickListener = BaseQuickAdapter.OnItemChildClickListener{ _, view, position ->
            if (view.id == R.id.tv_copy) {
                // The safe call skips the copy when the gift has no card code.
                adapter.data[position].card?.copyToClipboard(getSelf())
            }
        }
        // The detail screen gets the tapped gift's pid, game_id and client_key, read from the
        // adapter data at that position.
        adapter.onItemClickListener=    BaseQuickAdapter.OnItemClickListener { _, _, position -> GiftDetailActivity.start(getSelf(), adapter.data[position].pid, adapter.data[position].game_id, adapter.data[position].client_key) }
        return adapter
    }




    override fun createRequest(page: Int): Observable<DataResp<ListPagerEntity<MineGiftEntity>>> {
        // The signature is the MD5 of a query string holding the current user's username, the
        // appid and the page. Because the page is part of that string, a new sign is made for each
        // page request.
        var sign = Md5Utils.md5("username=" + UserInfoManager.getInstance().getUserInfo().username + "&appid=900&page=" + page + "")
        var  api: GameGiftApi = RetrofitClient.getApiService()
        return api.getMineGiftList(page, sign)
    }

    override fun isBaseLayoutEnabled(): Boolean = true

}

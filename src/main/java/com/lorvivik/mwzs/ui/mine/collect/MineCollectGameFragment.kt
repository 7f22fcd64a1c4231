/*
 * Lists the signed-in user's collected games page by page and lets each row toggle its collected
 * state in place. Any collected value a row arrives with is overwritten at bind time. The new
 * value is derived from collectedGameIds, which both this screen's button requests and collect
 * events from elsewhere update. A tap on a row's button sends a collect or uncollect request based
 * on the row's current state. On success the set is updated and only that row is rebound. Login
 * success and collect events reload the list, and logout switches to the no-login state.
 */
package com.lorvivik.mwzs.ui.mine.collect

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.loadUrlWithBorder
import com.lorvivik.mwzs.entity.CollectGameEntity
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.event.CollectGameData
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.list.BaseLazyLoadListFragment
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.witget.state.MultiStateView
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import io.reactivex.Observable
import java.util.HashSet

class MineCollectGameFragment : BaseLazyLoadListFragment<CollectGameEntity>() {

    companion object {
        fun create() = MineCollectGameFragment()
    }

    // 在当前列表中已取消收藏的游戏 id 集合
    private val collectedGameIds: HashSet<String> = HashSet()

    override fun isLazyEnabled(): Boolean = true

    /**
     * Logout shows the no-login state and keeps the set of uncollected ids, while a login
     * success reloads the list from the server.
     */
    override fun onEventBus(event: Event<Any>) {
        // The cases are checked in this order, so an event that matches more than one flag runs
        // only the first matching branch.
        when {
            event.isLoginSuccess -> refresh()
            event.isLogout -> {
                showNoLogin()
            }
            event.isCollectGame -> {
                // The payload is cast with as, which throws if a collect-game event carries
                // anything other than CollectGameData.
                val data: CollectGameData = event.eventData as CollectGameData
                // A collect event removes the id so the row binds as collected again, and an
                // uncollect event adds it; the refresh then reloads the list from the server.
                if (data.isCollect) {
                    collectedGameIds.remove(data.gameId)
                } else {
                    collectedGameIds.add(data.gameId)
                }
                // 刷新列表
                refresh()
            }
        }
    }

    override fun initView2() {
        super.initView2()

        // Customizes the layouts for two states as they are inflated. State 10006 gets the login
        // prompt text, and state 10003 gets the empty message with the collect icon.
        view!!.findViewById<SimpleMultiStateView>(R.id.stateView).setOnInflateListener(object : MultiStateView.OnInflateListener {
            override fun onInflate(state: Int, view: View) {
                when (state) {
                    10006 -> {
                        val tvNotLogin: TextView = view.findViewById(R.id.tv_not_login)
                        tvNotLogin.text = "请先登录再查看收藏内容"
                    }

                    10003 -> {
                        val tvEmpty: TextView = view.findViewById(R.id.tv_empty)
                        tvEmpty.text = "暂无收藏"
                        // The arguments are start, top, end and bottom, so the collect icon is
                        // drawn above the empty text at its intrinsic size.
                        view.findViewById<TextView>(R.id.tv_empty)
                                .setCompoundDrawablesRelativeWithIntrinsicBounds(
                                        null,
                                        ContextCompat.getDrawable(mActivity, R.drawable.ic_state_collect),
                                        null,
                                        null)
                    }
                }
            }
        })
    }

    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<CollectGameEntity>>> {

        // Each page number requested by the base list fragment maps to one call to
        // getCollectGamesList on the SDK API.
        return RetrofitHelper.instance.sdkApi.getCollectGamesList(page)
    }

    override fun createAdapter(): BaseQuickAdapter<CollectGameEntity, BaseViewHolder> {
        val adapter = object : BaseSingleItemAdapter<CollectGameEntity>(R.layout.item_game_collect) {
            override fun convert(helper: BaseViewHolder, item: CollectGameEntity) {
                // Registers tv_collect as a child click target; without this, the child click
                // listener set below never fires for the button.
                helper.addOnClickListener(R.id.tv_collect)
                // 收藏状态
                item.isCollect = !collectedGameIds.contains(item.download_id)
                helper.setText(R.id.tv_name, item.title)
                        .setText(R.id.tv_time, item.collectTime())
                helper.getView<ImageView>(R.id.iv_logo).loadUrlWithBorder(item.thumb, R.drawable.placeholder_game_icon)
                // 收藏按钮
                val tvCollect: TextView = helper.getView(R.id.tv_collect)
                tvCollect.text = if (item.isCollect) "已收藏" else "收藏"
                tvCollect.setTextColor(ContextCompat.getColor(mActivity, if (item.isCollect) R.color.text_color_light else R.color.common_blue))
                tvCollect.setBackgroundResource(if (item.isCollect) R.drawable.shape_stroke_gray_r25 else R.drawable.shape_stroke_blue_r25)

                val ivLabel: ImageView = helper.getView(R.id.iv_label)
                // isMod is tested first, so a game flagged as both mod and BT shows only the mod
                // label. The else branch hides the label so a recycled row never keeps the
                // previous item's badge.
                when {
                    item.isMod -> {
                        ivLabel.visibility = View.VISIBLE
                        ivLabel.setImageResource(R.drawable.ic_label_mod)
                    }
                    item.isBT -> {
                        ivLabel.visibility = View.VISIBLE
                        ivLabel.setImageResource(R.drawable.ic_label_bt)
                    }
                    else -> {
                        ivLabel.visibility = View.GONE
                    }
                }
            }
        }
        // The position indexes the adapter's current data, and the detail screen opens for that
        // row's download_id.
        adapter.setOnItemClickListener { adapterTemp, _, position ->
            GameDetailActivity.launcher.start(mActivity, (adapterTemp.data[position] as CollectGameEntity).download_id)
        }
        adapter.setOnItemChildClickListener { adapterTemp, _, position ->
            var entity: CollectGameEntity = adapterTemp.data[position] as CollectGameEntity
            // The choice uses isCollect as set in the row's last bind, so the request reverses
            // whatever the button currently displays.
            if (entity.isCollect) {
                uncollectGame(entity.download_id, position)
            } else {
                collectGame(entity.download_id, position)
            }
        }
        return adapter
    }

    private fun collectGame(gameId: String, position: Int) {
        // The subscription is added to disposables so it is tracked with the fragment's other
        // requests. The response passes through the scheduler transformer and the shared error
        // handler before it reaches the loading observer.
        disposables.add(RetrofitHelper.instance.userApi.collectGame(gameId)
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : LoadingObserver<Any?>() {
                    override fun onPreSuccess() {
                        showToast("收藏成功")
                        // Removing the id makes the next bind compute isCollect as true.
                        // notifyItemChanged then rebinds only the row at the position captured
                        // when it was clicked.
                        collectedGameIds.remove(gameId)
                        adapter.notifyItemChanged(position)
                    }
                })
        )
    }

    private fun uncollectGame(gameId: String, position: Int) {
        disposables.add(RetrofitHelper.instance.userApi.uncollectGame(gameId)
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : LoadingObserver<Any?>() {
                    override fun onPreSuccess() {
                        showToast("已取消收藏")
                        // Adding the id makes the rebound row show the uncollected button without
                        // reloading the list.
                        collectedGameIds.add(gameId)
                        adapter.notifyItemChanged(position)
                    }
                })
        )
    }
}

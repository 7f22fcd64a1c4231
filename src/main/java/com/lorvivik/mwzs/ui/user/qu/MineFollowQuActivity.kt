/*
 * Shows the signed-in user's followed questions as a paged list, fetching each page through the
 * follow-list request. When the base list reports a total, onStateChanged adds a text header once,
 * writes the count into it and saves the count in followCount. Tapping a row opens the question
 * detail, the game tag opens the game detail, and the more icon opens a popup whose follow action
 * leads to a confirm dialog and then the unfollow request. A successful unfollow removes the row
 * and lowers the header count locally instead of reloading, and a login-success event refreshes
 * the whole list.
 */
package com.lorvivik.mwzs.ui.user.qu

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.loadAvatar
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameQuEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog
import com.lorvivik.mwzs.ui.base.mvp.list.BaseListActivity
import com.lorvivik.mwzs.ui.base.mvp.list.ListContract
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.game.detail.qu.detail.GameQuDetailActivity
import com.lorvivik.mwzs.ui.witget.popu.CommonPopup
import com.lorvivik.mwzs.utils.DensityUtils
import io.reactivex.Observable

class MineFollowQuActivity : BaseListActivity<GameQuEntity>() {

    override fun isEventBusEnabled() = isLoadEnabled
    override fun onEventBus(event: Event<Any>) {
        // The followed list depends on who is signed in, so a new login reloads it from the first
        // page.
        if (event.isLoginSuccess()) refresh()
    }

    /**
     * Lazy, so the view is built from self on first use, and the same instance is later rewritten
     * by both onStateChanged and unfollow.
     */
    private val headerView by lazy { TextView(self) }

    private val isLoadEnabled = true

    /**
     * A zero total skips everything, so no header is added and an existing header keeps its old
     * text; for example, a total of 5 sets the header to 关注的问题(5).
     */
    override fun onStateChanged(totalCount: Int) {
        followCount = totalCount
        if (totalCount != 0) {
            // Refreshes and later pages call this again, and checking headerLayoutCount keeps the
            // header from being added twice.
            if (adapter.headerLayoutCount == 0) {
                val padding = DensityUtils.dp2px(self, 14f)
                headerView.apply {
                    setPadding(padding, padding, padding, 0)
                    setTextColor(ContextCompat.getColor(self, R.color.text_color_mine_num_title))
                    textSize = 15f
                }
                adapter.addHeaderView(headerView)
            }
            headerView.text = "关注的问题($totalCount)"
        }
    }

    override fun initView2() {
        super.initView2()
        setCenterTitle("我的关注")
        findViewById<RecyclerView>(R.id.recyclerView).setBackgroundResource(R.color.common_bg)
    }

    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<GameQuEntity>>> = RetrofitHelper.getUserApi().sdkApi.requestFollowList(page)

    override fun createAdapter(): BaseQuickAdapter<GameQuEntity, BaseViewHolder> {
        return object : BaseSingleItemAdapter<GameQuEntity>(R.layout.item_mine_follow) {
            override fun convert(helper: BaseViewHolder, item: GameQuEntity) {
                helper.getView<ImageView>(R.id.iv_avatar).loadAvatar(item.head_portrait)
                helper.setText(R.id.tv_nickname, item.nickname)
                    .setText(R.id.tv_content, item.content)
                    .setText(R.id.tv_cmt_num, item.comment_num)
                    .setText(R.id.tv_time, item.formatTimeStamp())
                    .setText(R.id.tv_title, item.title)
                    .setText(R.id.tv_game_name, "#${item.game_title}")
                    .addOnClickListener(R.id.iv_more)
                    .addOnClickListener(R.id.tv_game_name)

                // The end drawable is set only when isMine is true, and passing null otherwise
                // clears it from a recycled row that showed it before.
                helper.getView<TextView>(R.id.tv_nickname).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, if (item.isMine) {
                    ContextCompat.getDrawable(self, R.drawable.ic_cmt_mine)
                } else null, null)
            }
        }.apply {
            // The position is used directly as an index into data, both for the game id here and
            // for the index handed on to the popup.
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.iv_more -> {
                        showMorePopup(view, position)
                    }
                    R.id.tv_game_name -> {
                        GameDetailActivity.launcher.start(self, data[position].game_id)
                    }
                }
            }
            setOnItemClickListener { _, _, position ->
                GameQuDetailActivity.DetailLauncher.start(self, data[position].moment_id)
            }
        }
    }

    /**
     * The popup is anchored under the tapped icon, shifted 60dp left and 8dp up, and carries the
     * row position through to the unfollow dialog.
     */
    private fun showMorePopup(v: View, position: Int) {
        CommonPopup.builder(self)
            .setView(R.layout.popu_mine_follow_more)
            .setViewInflateListener(object : CommonPopup.ViewInterface {
                override fun getChildView(popup: CommonPopup, view: View) {
                    view.findViewById<TextView>(R.id.tv_follow).setOnClickListener {
                        // The popup is dismissed before the dialog opens, so the two never show at
                        // the same time.
                        popup.dismiss()
                        showUnfollowDialog(position)
                    }
                }
            }).create()
            .showAsDropDown(v, -DensityUtils.dp2px(self, 60f), -DensityUtils.dp2px(self, 8f))
    }

    private var followCount = 0

    private fun showUnfollowDialog(position: Int) {
        CommonDialog.create(this).apply {
            // Not cancelable, so only the dialog's buttons close it, and only the OK button sends
            // the unfollow request.
            withCancelable(false)
            withMessage("确认取消关注？")
            withOkClickListener(View.OnClickListener { unfollow(position) })
        }.show()
    }

    private fun unfollow(position: Int) {
        val item = adapter.data[position]
        // This cast requires the activity's presenter to be a ListPresenter, since the disposable
        // is registered there at the end.
        val presenter = (presenter as ListContract.ListPresenter<*>)
        val disposable = RetrofitHelper.getUserApi().userApi.requestFollow(item.moment_id, "2")
            .compose(RxTransformers.schedulerTransformer())
            .compose(RxTransformers.errorHandler())
            .subscribeWith(object : LoadingObserver<Any>() {
                // Runs once the request succeeds; for example, with followCount 3 the row is
                // removed and the header reads 关注的问题(2), and the error state is shown once no rows
                // are left.
                override fun onPreSuccess() {
                    adapter.remove(position)
                    if(adapter.data.isEmpty()) showError()
                    headerView.text = "关注的问题(${--followCount})"
                }
            })
        presenter.addDisposable(disposable)
    }

    companion object {
        /**
         * No extras are needed, because the list is loaded from the current user's session.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MineFollowQuActivity::class.java))
        }
    }

}

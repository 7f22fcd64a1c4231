/*
 * Lists the questions the user has posted, paging through the article-list request, and supplies
 * its own empty-state text. When a total arrives, a header showing 全部内容 with the count is added
 * once, and the total is kept in totalCount. The follow-list row layout is reused, but its more
 * icon is swapped for a delete icon that leads to a confirm dialog and a delete request. A
 * successful delete shows a message, removes the row, lowers the header count and shows the error
 * state when the list becomes empty.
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
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog
import com.lorvivik.mwzs.ui.base.mvp.list.BaseListActivity
import com.lorvivik.mwzs.ui.base.mvp.list.ListContract
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.game.detail.qu.detail.GameQuDetailActivity
import com.lorvivik.mwzs.utils.DensityUtils
import io.reactivex.Observable

class MineReleaseQuActivity : BaseListActivity<GameQuEntity>() {

    private val headerView by lazy { TextView(self) }

    /**
     * This text is handed to the base list class for its empty state.
     */
    override fun getEmptyText() = "暂无提问"

    override fun onStateChanged(totalCount: Int) {
        // Saved so that deleteQu can lower the header count without asking the server again.
        this.totalCount = totalCount
        if (totalCount != 0) {
            // Only the first non-zero total attaches the header, and later totals only rewrite its
            // text.
            if (adapter.headerLayoutCount == 0) {
                val padding = DensityUtils.dp2px(self, 14f)
                headerView.apply {
                    setPadding(padding, padding, padding, 0)
                    setTextColor(ContextCompat.getColor(self, R.color.text_color_mine_num_title))
                    textSize = 15f
                }
                adapter.addHeaderView(headerView)
            }
            headerView.text = "全部内容($totalCount)"
        }
    }

    override fun initView2() {
        super.initView2()
        setCenterTitle("我的提问")
        findViewById<RecyclerView>(R.id.recyclerView).setBackgroundResource(R.color.common_bg)
    }

    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<GameQuEntity>>> = RetrofitHelper.getUserApi().sdkApi.requestArticleList(page)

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

                // The shared layout's more icon is replaced with a delete icon here, so iv_more
                // acts as the delete button in this list.
                helper.getView<ImageView>(R.id.iv_more).setImageResource(R.drawable.ic_ask_delete)
            }
        }.apply {
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.iv_more -> {
                        // The tapped row's data index is passed through the dialog to deleteQu,
                        // which reads the item's moment_id.
                        showDeleteDialog(position)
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

    private var totalCount = 0

    private fun showDeleteDialog(position: Int) {
        // Not cancelable, so the delete request starts only from the OK button.
        CommonDialog.create(this).apply {
            withCancelable(false)
            withMessage("确认删除该内容？")
            withOkClickListener(View.OnClickListener { deleteQu(position) })
        }.show()
    }

    private fun deleteQu(position: Int) {
        // Assumes the presenter is a ListPresenter, because the request's disposable is registered
        // with it below.
        val presenter = (presenter as ListContract.ListPresenter<*>)
        val item = adapter.data[position]
        val disposable = RetrofitHelper.getUserApi().userApi.requestMomentDelete(item.moment_id)
            .compose(RxTransformers.schedulerTransformer())
            .compose(RxTransformers.errorHandler())
            .subscribeWith(object : LoadingObserver<Any>() {
                // For example, with totalCount 1 the only row is removed, the header becomes
                // 全部内容(0), and the now empty data triggers showError.
                override fun onPreSuccess() {
                    showMessage("删除成功")
                    adapter.remove(position)
                    headerView.text = "全部内容(${--totalCount})"
                    if (adapter.data.isEmpty()) showError()
                }
            })
        presenter.addDisposable(disposable)
    }


    companion object {
        /**
         * No extras are needed, because the list is loaded for the current user.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, MineReleaseQuActivity::class.java))
        }
    }

}

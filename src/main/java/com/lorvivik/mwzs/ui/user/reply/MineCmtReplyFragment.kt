/*
 * Shows the signed-in user's own replies as a paged list, with a single-layout adapter that links
 * each row to its game page, to a like toggle, to deletion and to the reply thread. The base list
 * fetches pages through loadPageData, and its count callback goes through onStateChanged into
 * replyCount, which updateTabCount pushes into the second tab title of the host activity. The like
 * and delete requests are added to the presenter's disposables and change the rows only in their
 * success callbacks, so a failed request leaves the list and the count as they were. The host
 * activity must be a MineReplyActivity, because updateTabCount casts to it.
 */
package com.lorvivik.mwzs.ui.user.reply

import android.text.Html
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.loadAvatar
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.MineReplyEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.list.BaseListFragment
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.game.detail.qu.cmt.reply.QuCmtReplyListActivity
import com.lorvivik.mwzs.utils.RecyclerViewHelper
import com.lorvivik.mwzs.utils.SpanUtils
import io.reactivex.Observable

/**
 * Des：我的回复Model列表
 */
class MineCmtReplyFragment : BaseListFragment<MineReplyEntity>() {

    /**
     * Reply total shown in the tab: it is replaced on each onStateChanged call and lowered by one
     * after each successful deletion.
     */
    private var replyCount = 0

    companion object Factory {
        fun newInstance(): MineCmtReplyFragment {
            return MineCmtReplyFragment()
        }
    }

    override fun getEmptyText(): CharSequence = "暂无评论"

    override val emptyEnabled: Boolean = true

    /**
     * The count from the base list is stored and sent to the tab title at once, so the tab always
     * shows the latest value received.
     */
    override fun onStateChanged(state: Int) {
        replyCount = state
        updateTabCount()
    }

    /**
     * After a login event the list reloads, so the newly signed-in account's replies replace
     * whatever was shown before.
     */
    override fun onEventBus(event: Event<Any>) {
        if (event.isLoginSuccess) {
            refresh()
        }
    }

    /**
     * The view!! assertion needs the fragment view to exist, so this has to run after the view is
     * created.
     */
    override fun initView2() {
        super.initView2()
        view!!.findViewById<RecyclerView>(R.id.recyclerView).setBackgroundResource(R.color.common_bg)
    }

    override fun createAdapter(): BaseQuickAdapter<MineReplyEntity, BaseViewHolder> {
        val replyAdapter = object : BaseSingleItemAdapter<MineReplyEntity>(R.layout.item_mine_reply) {

            // The summary names the author of commentReply when it is present, and the comment
            // author otherwise, with a matching suffix; for example, when commentReply is null it
            // shows the comment author followed by "的回答：".
            override fun convert(helper: BaseViewHolder, item: MineReplyEntity) {
                helper.run {
                    val ivAvatar = getView<ImageView>(R.id.iv_avatar)
                    ivAvatar.loadAvatar(item.member_head_portrait)

                    setText(R.id.tv_nickname, item.member_nickname)
                            .setGone(R.id.tv_cmt_num, false)
                            .setText(R.id.tv_like, item.praise_num.toString())
                            .setText(R.id.tv_game_name, "#" + item.game_title)
                            .setText(R.id.tv_time, item.formatTimeStamp())
                            .setText(R.id.tv_content, SpanUtils.newBuilder("回复了")
                                    .append(item.commentReply?.member_nickname
                                            ?: item.comment.member_nickname)
                                    .setForegroundColor(ContextCompat.getColor(mActivity, R.color.text_blue_reply))
                                    .append(if (item.commentReply != null) "的评论：" else "的回答：")
                                    .append(item.content)
                                    .setForegroundColor(ContextCompat.getColor(mActivity, R.color.text_color_title))
                                    .build())
                            .setText(R.id.tv_target, SpanUtils.newBuilder("${item.commentReply?.member_nickname
                                    ?: item.comment.member_nickname}：")
                                    .setForegroundColor(ContextCompat.getColor(mActivity, R.color.text_blue_reply))
                                    .append(when {
                                        // Order matters: the deleted-answer check runs first, so
                                        // if both flags are set the answer text wins; when neither
                                        // flag is set, the target's content is rendered from HTML.
                                        item.isDeleteQuCmt -> "该回答已删除"
                                        item.isDeleteQuCmtReply -> "该评论已删除"
                                        else -> Html.fromHtml(item.commentReply?.content ?: item.comment.content)
                                    })
                                    .build())
                            .addOnClickListener(R.id.tv_game_name)
                            .addOnClickListener(R.id.iv_delete)
                            .addOnClickListener(R.id.tv_like)
                }
            }
        }.apply {
            // Each child view maps to its own action, and position indexes the adapter data
            // directly.
            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.tv_game_name -> GameDetailActivity.launcher(mActivity, (data[position] as MineReplyEntity).game_id)
                    R.id.iv_delete -> showDeleteDialog(position)
                    R.id.tv_like -> {
                        RecyclerViewHelper.playLikeAnim(view)
                        toggleLike(position)
                    }
                }
            }

            // Rows whose answer was deleted only show a toast; all other rows open the reply
            // thread by comment_id.
            setOnItemClickListener { _, _, position ->
                when (data[position].isDeleteQuCmt) {
                    true -> showToast("该回答已删除！")
                    else -> QuCmtReplyListActivity.launcher(mActivity, (data[position] as MineReplyEntity).comment.comment_id)
                }
            }
        }

        return replyAdapter
    }

    /**
     * 点赞操作
     */
    private fun toggleLike(position: Int) {
        val item = adapter.data[position] as MineReplyEntity
        // The second argument is chosen from isLike ("2" when liked, otherwise "1"), and the third
        // argument is always "3".
        mPresenter.addDisposable(RetrofitHelper.instance.userApi.postLike(item.reply_id, when (item.isLike) {
            true -> "2"
            else -> "1"
        }, "3")
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : DataObserver<Any>() {
                    // The like state flips and the row redraws only after the server confirms, so
                    // the UI never runs ahead of the request.
                    override fun onPreSuccess() {
                        item.setLikeReverse()
                        adapter.notifyItemChanged(position)
                    }
                }))
    }

    /**
     * 显示删除确认对话框
     * @param position 索引
     */
    private fun showDeleteDialog(position: Int) {
        // Nothing is deleted unless the user taps OK in the dialog.
        CommonDialog.create(mActivity)
                .withShowTitle(false)
                .withMessage("确认删除此内容？")
                .withOkClickListener(View.OnClickListener { deleteReply(position) })
                .show()
    }

    /**
     * 更新 Tab，回复数量
     */
    private fun updateTabCount() {
        (mActivity as MineReplyActivity).updateTabTitle(1, replyCount)
    }

    /**
     * 删除回复
     */
    private fun deleteReply(position: Int) {
        // The position comes from the click, and the reply id is read from it only when OK builds
        // the request.
        mPresenter.addDisposable(RetrofitHelper.instance.userApi.deleteReply((adapter.data[position] as MineReplyEntity).reply_id)
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : LoadingObserver<Any>() {
                    override fun onPreSuccess() {
                        // The row is removed first and the count then lowered and shown; once the
                        // last row is gone, the base error view is shown.
                        adapter.remove(position)
                        replyCount--
                        updateTabCount()
                        if (adapter.data.isEmpty()) {
                            showError()
                        }
                    }
                }))
    }

    /**
     * The page number goes straight to the API, and the base list handles the paging.
     */
    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<MineReplyEntity>>> =
            RetrofitHelper.instance.sdkApi.mineReplyList(page)
}

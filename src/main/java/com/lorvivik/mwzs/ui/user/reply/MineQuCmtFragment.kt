/*
 * Shows the signed-in user's comments on questions as a paged list, where each row can be liked,
 * deleted, previewed or opened. Pages come from loadPageData through the base list fragment.
 * createAdapter binds each MineCmtEntity into item_mine_reply and attaches two nested listener
 * classes, which send clicks back into the fragment's private methods. The fragment keeps a
 * running count, replaced by onStateChanged and lowered on each removal, and writes it into the
 * first tab title of the host, which must be a MineReplyActivity for the cast in updateTabTitle to
 * succeed. Like and delete requests change local rows only in onPreSuccess, after the server call
 * succeeds.
 */
package com.lorvivik.mwzs.ui.user.reply

import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwgame.R
import com.lorvivik.mwzs.common.loadAvatar
import com.lorvivik.mwzs.common.loadUrl
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.ImagePreviewInfo
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.MineCmtEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog
import com.lorvivik.mwzs.ui.base.mvp.list.BaseListFragment
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.game.detail.info.ImagePreviewActivity
import com.lorvivik.mwzs.ui.game.detail.qu.cmt.reply.QuCmtReplyListActivity
import com.lorvivik.mwzs.ui.game.detail.qu.detail.GameQuDetailActivity
import com.lorvivik.mwzs.utils.RecyclerViewHelper
import com.lorvivik.mwzs.utils.SpanUtils
import io.reactivex.Observable

/**
 * @描述 问题评论
 */
class MineQuCmtFragment : BaseListFragment<MineCmtEntity>() {

    /**
     * Number shown in the first tab title; replaced by each onStateChanged value and reduced by
     * one for every row removed here.
     */
    private var count = 0

    companion object {
        fun newInstance(): MineQuCmtFragment = MineQuCmtFragment()
    }

    override fun getEmptyText(): CharSequence {
        return "暂无回复"
    }

    /**
     * Stores the reported total and pushes it to the tab, so a total of 5 makes the first tab read
     * "我的回答(5)".
     */
    override fun onStateChanged(count: Int) {
        this.count = count
        updateTabTitle()
    }

    /**
     * A deleted-question-comment event carries the comment_id to drop; when no row matches,
     * indexOfFirst gives -1 and nothing changes. Removing the last row calls showError, the same
     * steps deleteComment runs. A login-success event reloads the list instead.
     */
    override fun onEventBus(event: Event<Any>) {
        if (event.isDeleteQuCmt) {
            val index = mAdapter.data.indexOfFirst { it.comment_id == event.eventData }
            if (index >= 0) {
                mAdapter.remove(index)
                count--
                updateTabTitle()
                if (mAdapter.data.isEmpty())
                    showError()
            }
        }else if (event.isLoginSuccess) {
            refresh()
        }
    }

    /**
     * Type 0 addresses the first tab in MineReplyActivity.updateTabTitle, which belongs to this
     * fragment.
     */
    private fun updateTabTitle() {
        (hostActivity as MineReplyActivity).updateTabTitle(0, count)
    }

    override fun initView2() {
        super.initView2()

        // This uses the layout's R class because the list's RecyclerView id comes from that
        // package rather than from com.lorvivik.mwgame.R.
        view!!.findViewById<RecyclerView>(com.lorvivik.mwzs.R.id.recyclerView)
                .setBackgroundResource(com.lorvivik.mwzs.R.color.common_bg)
    }

    /**
     * The listeners are attached in apply so that each one holds this adapter and can read its
     * data by the clicked position.
     */
    override fun createAdapter(): BaseQuickAdapter<MineCmtEntity, BaseViewHolder> {
        return object : BaseSingleItemAdapter<MineCmtEntity>(com.lorvivik.mwzs.R.layout.item_mine_reply) {

            /**
             * Builds two styled lines: the content line is "回复了", the question author's nickname
             * in blue, "的提问：" and then the HTML-parsed comment in the title colour. The target
             * line is the nickname followed by the question title, or by a deleted notice when
             * isDeleteQu is set. Each registered child id must match a branch in
             * ItemChildClickListener, including the same R class.
             */
            override fun convert(helper: BaseViewHolder, item: MineCmtEntity) {
                val ivAvatar = helper.getView<ImageView>(R.id.iv_avatar)
                ivAvatar.loadAvatar(item.head_portrait)
                helper.setText(R.id.tv_nickname, item.nickname)
                        .setText(R.id.tv_cmt_num, item.reply_num)
                        .setText(R.id.tv_like, item.praise_num.toString())
                        .setText(R.id.tv_game_name, "#" + item.moment.game_title)
                        .setText(R.id.tv_time, item.formatTimeStamp())
                        .setText(R.id.tv_content, SpanUtils.getBuilder("回复了")
                                .append(item.moment.member_nickname)
                                .setForegroundColor(ContextCompat.getColor(hostActivity, com.lorvivik.mwzs.R.color.text_blue_reply))
                                .append("的提问：")
                                .append(Html.fromHtml(item.content))
                                .setForegroundColor(ContextCompat.getColor(hostActivity, com.lorvivik.mwzs.R.color.text_color_title))
                                .build())
                        .setText(com.lorvivik.mwzs.R.id.tv_target, SpanUtils.getBuilder(item.moment.member_nickname + "：")
                                .setForegroundColor(ContextCompat.getColor(hostActivity, com.lorvivik.mwzs.R.color.text_blue_reply))
                                .append(if (!item.isDeleteQu) item.moment.title else "该提问已删除").build())
                        .addOnClickListener(R.id.tv_game_name)
                        .addOnClickListener(com.lorvivik.mwzs.R.id.iv_delete)
                        .addOnClickListener(R.id.iv_0)
                        .addOnClickListener(R.id.iv_1)
                        .addOnClickListener(R.id.iv_2)
                        .addOnClickListener(com.lorvivik.mwzs.R.id.tv_target)
                        .addOnClickListener(R.id.tv_like)

                // With a non-null list, slots appear in order by size, and tv_img_num shows the
                // total only beyond three; five images show iv_0 to iv_2 plus "5".
                val mediaList = item.media_list
                if (mediaList != null) {
                    helper.setVisible(R.id.iv_0, mediaList.size > 0)
                            .setVisible(R.id.iv_1, mediaList.size > 1)
                            .setVisible(R.id.iv_2, mediaList.size > 2)
                            .setVisible(R.id.tv_img_num, mediaList.size > 3)
                            .setText(R.id.tv_img_num, mediaList.size.toString())
                }
                // Loads one URL per visible slot: three or more images fill all three slots, while
                // one or two images fill only that many.
                if(!mediaList.isNullOrEmpty() && mediaList.size>2){
                    helper.getView<ImageView>(R.id.iv_0).loadUrl(mediaList[0])
                    helper.getView<ImageView>(R.id.iv_1).loadUrl(mediaList[1])
                    helper.getView<ImageView>(R.id.iv_2).loadUrl(mediaList[2])
                }else if(!mediaList.isNullOrEmpty() && mediaList.size==1){
                    helper.getView<ImageView>(R.id.iv_0).loadUrl(mediaList[0])
                }else if(!mediaList.isNullOrEmpty() && mediaList.size==2){
                    helper.getView<ImageView>(R.id.iv_0).loadUrl(mediaList[0])
                    helper.getView<ImageView>(R.id.iv_1).loadUrl(mediaList[1])
                }
                // Null or empty media hides every slot, so a recycled holder does not keep images
                // left over from an earlier item; the null case skips the block above entirely.
                if (mediaList.isNullOrEmpty()) {
                    helper.setGone(R.id.iv_0, false)
                            .setGone(R.id.iv_1, false)
                            .setGone(R.id.iv_2, false)
                            .setGone(R.id.tv_img_num, false)
                }

                // Liked comments get the blue colour and the filled icon, and the others get the
                // title colour and the plain icon; both are set on every bind.
                helper.getView<TextView>(R.id.tv_like).apply {
                    setTextColor(ContextCompat.getColor(hostActivity, if (item.isLike) com.lorvivik.mwzs.R.color.common_blue else com.lorvivik.mwzs.R.color.text_color_title))
                    setCompoundDrawablesRelativeWithIntrinsicBounds(
                            ContextCompat.getDrawable(hostActivity, if (item.isLike) com.lorvivik.mwzs.R.drawable.ic_liked else com.lorvivik.mwzs.R.drawable.ic_like_nor),
                            null, null, null)
                }
            }

        }.apply {
            onItemChildClickListener = ItemChildClickListener(this, this@MineQuCmtFragment)
            onItemClickListener = ItemClickListener(this, this@MineQuCmtFragment)
        }
    }

    /**
     * Routes each child click by view id. It reads the row from the adapter's data at the clicked
     * position.
     */
    private class ItemChildClickListener(private val itemAdapter: BaseSingleItemAdapter<MineCmtEntity>, private val fragment: MineQuCmtFragment) : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            when (view.id) {
                R.id.tv_game_name -> {
                    GameDetailActivity.launch(fragment.hostActivity, itemAdapter.data[position].moment.game_id)
                }
                R.id.tv_like -> {
                    RecyclerViewHelper.animateLike(view)
                    fragment.toggleLike(position)
                }
                com.lorvivik.mwzs.R.id.iv_delete -> {
                    fragment.showDeleteDialog(position)
                }
                R.id.iv_0 -> {
                    fragment.previewImages(position, 0)
                }
                R.id.iv_1 -> {
                    fragment.previewImages(position, 1)
                }
                R.id.iv_2 -> {
                    fragment.previewImages(position, 2)
                }
                // A deleted question shows a toast instead of opening the detail screen for
                // moment_id.
                com.lorvivik.mwzs.R.id.tv_target -> {
                    if (itemAdapter.data[position].isDeleteQu) {
                        fragment.showToast("该提问已删除！")
                    } else {
                        GameQuDetailActivity.launch(fragment.hostActivity, itemAdapter.data[position].moment_id)
                    }

                }
            }
        }
    }

    /**
     * Opens the previewer at the tapped slot index over all of the row's media URLs; null media
     * passes an empty list.
     */
    private fun previewImages(position: Int, index: Int) {
        ImagePreviewActivity.start(hostActivity,
                index, (mAdapter.data[position]).media_list?.map { ImagePreviewInfo(url = it) }?.toMutableList() ?: mutableListOf())
    }

    private fun toggleLike(position: Int) {
        val cmt = mAdapter.data[position]
        // The like state is flipped locally in onPreSuccess, once the server has taken it. The
        // second argument sends "2" when the comment is already liked and "1" otherwise.
        mPresenter.addDisposable(RetrofitHelper.instance.userApi.likeComment(cmt.comment_id, if (cmt.isLike) "2" else "1", "2")
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : DataObserver<Any>() {
                    // notifyItemChanged makes convert run again for the position captured when the
                    // request was sent, which recolours the like view.
                    override fun onPreSuccess() {
                        cmt.setLikeReverse()
                        mAdapter.notifyItemChanged(position)
                    }
                }))
    }

    /**
     * A tap on the row body opens the reply list for this comment_id with isMyReply set, unless
     * the question is deleted, in which case it shows a toast.
     */
    private class ItemClickListener(private val itemAdapter: BaseSingleItemAdapter<MineCmtEntity>, private val fragment: MineQuCmtFragment) : BaseQuickAdapter.OnItemClickListener {
        override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
            if (itemAdapter.data[position].isDeleteQu) {
                fragment.showToast("该提问已删除！")
            } else {
                QuCmtReplyListActivity.launch(fragment.hostActivity, itemAdapter.data[position].comment_id, isMyReply = true)
            }

        }
    }

    /**
     * The dialog cannot be cancelled, so the user must answer it. Its OK handler deletes the row
     * at the position captured when the dialog opened.
     */
    private fun showDeleteDialog(position: Int) {
        CommonDialog
                .create(hostActivity)
                .withCancelable(false)
                .withMessage("确认删除此内容？")
                .withOkClickListener(View.OnClickListener { deleteComment(position) })
                .show()
    }

    /**
     * The request is sent with the row's comment_id. When it succeeds, the row is removed by
     * position, count is lowered and the tab is updated, and emptying the list calls showError,
     * the same steps as the event path.
     */
    private fun deleteComment(position: Int) {
        mPresenter.addDisposable(RetrofitHelper.instance.userApi.deleteQuComment(
                mAdapter.data[position].comment_id)
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : LoadingObserver<Any>() {
                    override fun onPreSuccess() {
                        mAdapter.remove(position)
                        count--
                        updateTabTitle()
                        if (mAdapter.data.isEmpty())
                            showError()
                    }
                }))
    }

    /**
     * The page number is supplied by the base list fragment, which consumes the returned stream.
     */
    override fun loadPageData(pageNo: Int): Observable<DataResp<ListPagerEntity<MineCmtEntity>>> {
        return RetrofitHelper.instance.sdkApi.getMineQuCmtList(pageNo)
    }

    /**
     * Returns true to use the base fragment's lazy mode.
     */
    override fun isLazyEnabled(): Boolean {
        return true
    }


}

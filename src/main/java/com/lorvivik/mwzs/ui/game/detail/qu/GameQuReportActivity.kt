/*
 * Shows a report screen for one game Q&A item, either a question, an answer or a reply, passed as
 * serializable intent extras by start or launch. initView2 sets the title, wires the reason radio
 * group and the submit button, then calls bindContent. bindContent fills the shared avatar, name,
 * time, content and thumbnail views from whichever entities are present. submitReport checks that
 * a reason was picked, derives the target id, type code and user id in question, answer, reply
 * order, and posts the report, closing the screen on success.
 */
package com.lorvivik.mwzs.ui.game.detail.qu

import android.content.Context
import android.content.Intent
import android.view.View
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.loadAvatar
import com.lorvivik.mwzs.common.loadUrl
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.CmtReplyEntity
import com.lorvivik.mwzs.entity.GameQuCmtEntity
import com.lorvivik.mwzs.entity.GameQuEntity
import com.lorvivik.mwzs.entity.ImagePreviewInfo
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.game.detail.info.ImagePreviewActivity
import com.lorvivik.mwzs.utils.DateUtils
import com.lorvivik.mwzs.utils.MiscUtils
import kotlinx.android.synthetic.main.activity_game_qu_report.*

/**
 * 游戏问答 - 举报
 */
class GameQuReportActivity : BaseActivity() {

    // Intent extra keys, plus the target type codes sent to the report endpoint: 1 for a question,
    // 2 for an answer, 3 for a reply.
    companion object {
        private const val KEY_QUESTION_ENTITY = "key_question_entity"
        private const val KEY_QU_CMT_ENTITY = "key_qu_cmt_entity"
        private const val KEY_QU_CMT_REPLY_ENTITY = "key_qu_cmt_reply_entity"
        private const val KEY_TITLE = "key_title"
        private const val TYPE_QUESTION = "1"
        private const val TYPE_COMMENT = "2"
        private const val TYPE_REPLY = "3"

        /**
         * An entity left null is stored as a null extra and read back as null; later lookups take
         * the first non-null entity in question, answer, reply order.
         */
        fun start(
            context: Context,
            questionEntity: GameQuEntity? = null,
            cmtEntity: GameQuCmtEntity? = null,
            replyEntity: CmtReplyEntity? = null
        ) {
            val intent = Intent(context, GameQuReportActivity::class.java)
            intent.putExtra(KEY_QUESTION_ENTITY, questionEntity)
            intent.putExtra(KEY_QU_CMT_ENTITY, cmtEntity)
            intent.putExtra(KEY_QU_CMT_REPLY_ENTITY, replyEntity)
            context.startActivity(intent)
        }

        /**
         * Shortcut for answers and replies; it never passes a question entity.
         */
        fun launch(context: Context, cmtEntity: GameQuCmtEntity? = null, reply: CmtReplyEntity? = null) =
            start(context, cmtEntity = cmtEntity, replyEntity = reply)

    }

    // Read once on first access; as? yields null when the extra is missing or of another type.
    private val questionEntity by lazy {
        intent.getSerializableExtra(KEY_QUESTION_ENTITY) as? GameQuEntity
    }

    private val commentEntity by lazy {
        intent.getSerializableExtra(KEY_QU_CMT_ENTITY) as? GameQuCmtEntity
    }

    private val replyEntity by lazy {
        intent.getSerializableExtra(KEY_QU_CMT_REPLY_ENTITY) as? CmtReplyEntity
    }

    override fun isBaseLayoutEnabled(): Boolean = true

    override fun initView2() {
        // A question wins over an answer; the reply label is used only when neither is present.
        val title = when {
            questionEntity != null -> "问题"
            commentEntity != null -> "回答"
            else -> null
        } ?: replyEntity?.let { "评论" }

        setCenterTitle("举报$title")

        // Maps the chosen radio button to the reason code kept in reportType, which submitReport
        // later sends.
        rg.setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.cb_0 -> reportType = "1"
                R.id.cb_1 -> reportType = "2"
                R.id.cb_2 -> reportType = "3"
            }
        }

        tv_ok.setOnClickListener {
            submitReport()
        }


        bindContent()
    }


    /**
     * 图片预览
     *
     * @param index 索引
     */
    private fun previewMedia(index: Int, list: List<String>) {
        // Wraps each URL as the origin_url of a preview item, keeping list order so index points
        // at the tapped image.
        val previewList = ArrayList<ImagePreviewInfo>()
        list.forEach {
            previewList.add(ImagePreviewInfo(origin_url = it))
        }
        ImagePreviewActivity.start(getSelf(), index, previewList)
    }


    // Each present entity writes into the same views, so if more than one was passed, the later
    // block overwrites the earlier one.
    private fun bindContent() {
        questionEntity?.let {
            // 头像
            iv_avatar.loadAvatar(it.head_portrait)
            // 昵称
            tv_nickname.text = it.nickname
            // 时间
            tv_time.text = DateUtils.getRelativeTime(it.create_time)
            // 标题
            tv_content.text = it.title
        }

        commentEntity?.let {
            // 头像
            iv_avatar.loadAvatar(it.head_portrait)
            // 昵称
            tv_nickname.text = it.nickname
            // 时间
            tv_time.text = it.formatTimeStamp()
            // 内容
            var content = MiscUtils.stripHtml(it.content)
            // Removes inline placeholders numbered from 1 up to the list size; for two images,
            // [[img_1]] and [[img_2]] are dropped and any higher-numbered marker stays in the
            // text.
            it.media_list?.forEachIndexed { index, mediaUrl ->
                content = content.replace("[[img_${index + 1}]]", "")
            }

            it.link_list?.forEachIndexed { index, linkEntity ->
                content = content.replace("[[link_${index + 1}]]", "")
            }
            tv_content.text = content

            // Up to three thumbnails show; the counter appears only beyond three and shows the
            // total, so five images give three thumbnails and the text 5. Hidden slots use
            // INVISIBLE, so they keep their layout space.
            it.media_list?.let { mediaList ->
                iv_0.visibility = if (mediaList.size > 0) View.VISIBLE else View.INVISIBLE
                iv_1.visibility = if (mediaList.size > 1) View.VISIBLE else View.INVISIBLE
                iv_2.visibility = if (mediaList.size > 2) View.VISIBLE else View.INVISIBLE
                tv_img_num.visibility = if (mediaList.size > 3) View.VISIBLE else View.INVISIBLE
                tv_img_num.text = mediaList.size.toString()
                // Loads URLs only into the slots made visible above; an empty list loads nothing.
                when {
                    mediaList.size > 2 -> {
                        iv_0.loadUrl(mediaList[0])
                        iv_1.loadUrl(mediaList[1])
                        iv_2.loadUrl(mediaList[2])
                    }
                    mediaList.size == 1 -> {
                        iv_0.loadUrl(mediaList[0])
                    }
                    mediaList.size == 2 -> {
                        iv_0.loadUrl(mediaList[0])
                        iv_1.loadUrl(mediaList[1])
                    }
                }
                // Each thumbnail opens the preview at its own position in the full media list.
                iv_0.setOnClickListener { previewMedia(0, mediaList) }
                iv_1.setOnClickListener { previewMedia(1, mediaList) }
                iv_2.setOnClickListener { previewMedia(2, mediaList) }
            }
        }

        // Reply entities carry member-prefixed avatar and nickname fields instead of the ones used
        // above.
        replyEntity?.let {
            iv_avatar.loadAvatar(it.member_head_portrait)
            tv_nickname.text = it.member_nickname
            tv_time.text = it.formatTimeStamp()
            tv_content.text = title
            tv_content.text = it.content
        }
    }

    private fun submitReport() {
        // Checks the radio buttons directly rather than reportType.
        val checked = cb_0.isChecked || cb_1.isChecked || cb_2.isChecked
        if (!checked) {
            toast("请至少勾选一个举报原因")
            return
        }
        // Falls back to empty strings when no entity was passed, so the request still goes out
        // with a blank id and type.
        val targetId = questionEntity?.moment_id
                ?: commentEntity?.comment_id ?: replyEntity?.reply_id ?: ""
        val type = when {
            questionEntity != null -> TYPE_QUESTION
            commentEntity != null -> TYPE_COMMENT
            replyEntity != null -> TYPE_REPLY
            else -> ""
        }
        val userId = questionEntity?.member_id
                ?: commentEntity?.member_id ?: replyEntity?.member_id.orEmpty()
        // The subscription is kept in disposables; errorHandler is composed before the scheduler
        // transformer, and onPreSuccess shows a toast and closes the screen.
        disposables.add(RetrofitHelper.apiClient.getGameService()
                .createReport(targetId, type, userId, reportType, et_content.text.toString().trim())
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : LoadingObserver<Any>() {
                    override fun onPreSuccess() {
                        toast("举报成功！")
                        finish()
                    }

                }))
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun getLayoutId3(): Int {
        return R.layout.activity_game_qu_report
    }

    // Stays empty until a reason button is checked.
    private var reportType: String = ""
}

/*
 * Shows one help question. Its id arrives in the launching intent, loadDetail fetches the detail,
 * and bindDetail fills the titles, renders the HTML body into tv_content with RichText and lists
 * related questions. Tapping a related question opens another instance of this screen with the
 * same close-button flag, and the close button opens QuestionFeedbackActivity. The useful and
 * useless buttons send a vote for the id that bindDetail stored, so a vote needs a loaded detail
 * first. RichText work bound to the activity is cleared in onDestroy.
 */
package com.lorvivik.mwzs.ui.user.feedback

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.isNotEmptyText
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.FeedbackQuDetailEntity
import com.lorvivik.mwzs.entity.FeedbackQuItemEntity
import com.lorvivik.mwzs.entity.ImagePreviewInfo
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.game.detail.info.ImagePreviewActivity
import com.lorvivik.mwzs.ui.mine.setting.WebViewActivity
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.DeviceInfoUtils
import com.zzhoujay.richtext.ImageHolder
import com.zzhoujay.richtext.RichText
import com.zzhoujay.richtext.RichTextConfig
import com.zzhoujay.richtext.b.DrawableGetter
import com.zzhoujay.richtext.b.OnImageClickListener
import com.zzhoujay.richtext.b.OnUrlClickListener
import kotlinx.android.synthetic.main.activity_question_detail.*

class QuestionDetailActivity : BaseActivity() {

    // Reads the same extra the companion writes under keyShowClose. It defaults to false when the
    // screen is started without it, which hides iv_close.
    private val showCloseLazy by lazy {
        intent.getBooleanExtra("key_show_close", false)
    }

    override fun getLayoutId(): Int = R.layout.activity_question_detail

    override fun getMultiStateView(): SimpleMultiStateView = stateView

    private lateinit var mQuestionId: String

    override fun initView() {
        iv_left.setOnClickListener { finish() }
        iv_close.visibility = if (initMultiStateView()) View.VISIBLE else View.GONE

        // Opens the two-tab help screen on its first tab, because start is called without
        // toFeedbackSuggest.
        iv_close.setOnClickListener {
            QuestionFeedbackActivity.start(this)
        }

        rv_question.layoutManager = LinearLayoutManager(this)
        rv_question.adapter = getQuestionAdapter()
        // Keeps the list out of nested scrolling with any enclosing scroll parent.
        rv_question.isNestedScrollingEnabled = false

        tv_useful.setOnClickListener { submitFeedback(true) }

        tv_useless.setOnClickListener { submitFeedback(false) }
    }

    // Updates the UI before the request returns: both vote buttons disappear and tv_result shows
    // at once, so each screen instance takes one vote. The vote is sent as 1 for useful and 0
    // otherwise, with the device's Android id. mQuestionId must already be set by bindDetail, or
    // reading the lateinit property throws.
    private fun submitFeedback(useful: Boolean) {
        toast(this, "反馈成功~")
        tv_useful.visibility = View.GONE
        tv_useless.visibility = View.GONE
        tv_result.visibility = View.VISIBLE

        disposables.add(RetrofitHelper.api.getSdkApi().markQuestionUseful(mQuestionId, if (useful) 1 else 0, DeviceInfoUtils.androidId)
            .compose(RxTransformers.errorHandler())
            .compose(RxTransformers.schedulerTransformer())
            .subscribeWith(FeedbackSubmitObserver())
        )
    }

    // The first load and a reload from the state view take the same path.
    override fun onReload() {
        loadDetail()
    }

    override fun initData() {
        loadDetail()
    }

    private fun loadDetail() {
        disposables.add(
            RetrofitHelper.api.getSdkApi().getFeedbackQuDetail(intent.getStringExtra(KEY_ID))
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : DataObserver<FeedbackQuDetailEntity>() {

                    // On failure the loading indicator is hidden after the base observer's own
                    // error handling, and the content is not shown.
                    override fun onError(e1: Throwable) {
                        super.onError(e1)
                        hideLoading()
                    }
                    // Binds before showContent, so the state view reveals views that are already
                    // filled.
                    override fun onData(t: FeedbackQuDetailEntity) {
                        bindDetail(t)
                        showContent()
                    }
                })
        )
    }

    private fun bindDetail(item: FeedbackQuDetailEntity) {
        // Stored here for submitFeedback, and this is the only place it is assigned.
        mQuestionId = item.detail.id
        tv_title.text = item.detail.name
        tv_center_title.text = item.detail.type_name
        // The body is rendered only when it has text. Otherwise tv_content keeps what the layout
        // gives it.
        if (isNotEmptyText(item.detail.content)) {
            RichText.fromHtml(item.detail.content).size(Integer.MAX_VALUE, Integer.MIN_VALUE).autoFix(false)
                .imageClick(object : OnImageClickListener {
                    // Turns every image URL in the body into a preview item and opens the preview
                    // at the tapped index. A null list opens the preview with an empty list.
                    override fun a(imageUrls: List<String>?, position: Int) {
                        self.let {
                            ImagePreviewActivity.start(it, position,
                                arrayListOf<ImagePreviewInfo>().also { list ->
                                    imageUrls?.forEach { url ->
                                        list.add(ImagePreviewInfo(imgUrl = url))
                                    }
                                }
                            )
                        }
                    }
                })
                .placeHolder(object : DrawableGetter {
                    // Sets the same drawable as the holder's placeholder and also returns it.
                    override fun a(holder: ImageHolder, config: RichTextConfig?, imageView: TextView?): Drawable? {
                        self.let { holder.setPlaceHolder(ContextCompat.getDrawable(it, R.drawable.placeholder_common_big_image)) }
                        return ContextCompat.getDrawable(self, R.drawable.placeholder_common_big_image)
                    }
                })
                .urlClick(object : OnUrlClickListener {
                    // Links open in WebViewActivity, and returning true marks the click as
                    // handled.
                    override fun a(url: String): Boolean {
                        self.let { WebViewActivity.open(it, url = url) }

                        return true
                    }
                })
                .bind(this)
                .into(tv_content)

        }

        // With no related questions, the divider and its section title are hidden instead of
        // showing an empty list.
        if (item.question.isNotEmpty()) {
            getQuestionAdapter().setNewData(item.question)
        } else {
            div.visibility = View.GONE
            tv_connect_title.visibility = View.GONE
        }

    }

    // Releases what RichText holds under this activity, matching bind(this) in bindDetail.
    override fun onDestroy() {
        super.onDestroy()
        RichText.clear(this)
    }

    private val adapterLazy by lazy {
        object : BaseSingleItemAdapter<FeedbackQuItemEntity>(R.layout.item_feedback_qu) {
            override fun convert(holder: BaseViewHolder, item: FeedbackQuItemEntity) {
                with(item) {
                    holder.setText(com.lorvivik.mwgame.R.id.tv_name, name)
                }
            }
        }.apply {

            // Opens the tapped related question as a new screen and passes on this screen's close
            // flag, so the whole chain shows or hides iv_close alike.
            setOnItemClickListener { _, _, position ->
                QuestionDetailLauncher.start(self, getQuestionAdapter().data[position].id, showCloseTitle = initMultiStateView())
            }
        }
    }

    private fun initMultiStateView(): Boolean {
        return showCloseLazy
    }

    // The RecyclerView and the click handler use this one lazily built adapter, so setNewData
    // updates the list on screen.
    private fun getQuestionAdapter(): BaseSingleItemAdapter<FeedbackQuItemEntity> {
        return adapterLazy
    }

    // Does not call super.onError, so a failed vote has no handling here. The user has already
    // seen the success toast.
    private class FeedbackSubmitObserver : DataObserver<Any>() {
        override fun onError(e: Throwable) {
        }
    }

    companion object QuestionDetailLauncher {

        private const val KEY_ID = "key_id"
        private const val keyShowClose = "key_show_close"

        /**
         * isNew adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an
         * Activity. showCloseTitle controls iv_close on the opened screen.
         */
        fun start(context: Context, id: String, isNew: Boolean = false, showCloseTitle: Boolean = false) {
            val intent = Intent(context, QuestionDetailActivity::class.java)
            intent.putExtra(KEY_ID, id)
            intent.putExtra(keyShowClose, showCloseTitle)
            if (isNew) {
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(intent)
        }

        /**
         * Same as start with all defaults: no new task and no close button.
         */
        fun launch(context: Context, id: String) = start(context, id)

        val launcher = QuestionDetailLauncher
    }
}

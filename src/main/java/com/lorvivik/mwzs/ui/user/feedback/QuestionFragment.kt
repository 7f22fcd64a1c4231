/*
 * Loads feedback help content with one network request and shows it as two vertical lists: hot
 * questions and quick-help categories. initData and onReload both go through loadFeedback, whose
 * subscription is kept in disposables. On success, handleFeedback switches to the content state
 * and fills both adapters. Tapping a hot question opens QuestionDetailActivity with its id.
 * Tapping a quick-help entry opens QuestionListActivity with that entry's id and name.
 */
package com.lorvivik.mwzs.ui.user.feedback

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.loadUrl
import com.lorvivik.mwzs.entity.FeedbackQuEntity
import com.lorvivik.mwzs.entity.FeedbackQuItemEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.ui.base.BaseFragment
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import kotlinx.android.synthetic.main.fragment_question.*

class QuestionFragment: BaseFragment()  {

    companion object {
        fun createInstance(): QuestionFragment {
            return QuestionFragment()
        }
    }

    /**
     * 热门问题
     */
    private val hotQuestionAdapter: HotQuestionAdapter by lazy {
        HotQuestionAdapter(R.layout.item_feedback_qu)
            .apply {
                // The click reads the adapter's own data list at the tapped position, so it opens
                // the item from the latest setNewData, and it always asks the detail screen to
                // show its close title.
                setOnItemClickListener { _, _, position ->
                    QuestionDetailActivity.start(mActivity,
                        data[position].id,
                        showCloseTitle = true)
                }
            }
    }

    /**
     * 快速助手
     */
    private val quickHelpAdapter: QuickHelpAdapter by lazy {
        QuickHelpAdapter(R.layout.item_feedback_quick_helper)
            .apply {
                // The id becomes the list's category key and the name becomes its title; the
                // trailing true is showClose, which that list later forwards to each detail screen
                // it opens.
                setOnItemClickListener { _, _, position ->
                    QuestionListActivity.start(mActivity,
                        data[position].id,
                        data[position].name,
                        true)
                }
            }
    }


    override fun getMultiStateView(): SimpleMultiStateView = stateView

    override fun getLayoutId(): Int = R.layout.fragment_question


    override fun initView() {
        //hotQuestion
        rv_hot_qu.layoutManager =
            LinearLayoutManager(mActivity)
        // Nested scrolling is turned off for both lists, so neither takes part in nested scrolling
        // with its parent.
        rv_hot_qu.isNestedScrollingEnabled = false
       rv_hot_qu.adapter = hotQuestionAdapter

        //quickHelper
        rv_quick_helper.layoutManager =
            LinearLayoutManager(mActivity)
        rv_quick_helper.isNestedScrollingEnabled =
            false
        rv_quick_helper.adapter = quickHelpAdapter
    }


    override fun initData() {
        loadFeedback()
    }

    override fun onReload() {
        loadFeedback()
    }



    private fun loadFeedback() {
        // The scheduler transformer is applied before the error handler, and only a successful
        // response reaches onData.
        disposables.add(RetrofitHelper.getInstance().sdkApi
            .feedbackQuestion
            .compose(RxTransformers.schedulerTransformer())
            .compose(RxTransformers.errorHandler())
            .subscribeWith(object : DataObserver<FeedbackQuEntity>() {
                override fun onData(t: FeedbackQuEntity) {
                    handleFeedback(t)
                }
                // The base observer's error handling runs first, and then the loading indicator is
                // removed; the adapters keep whatever they showed before.
                override fun onError(e: Throwable) {
                    super.onError(e)
                    hideLoading()
                }
            }))
    }

    private fun handleFeedback(t: FeedbackQuEntity) {
        // Sections with no data are hidden just below instead of switching to the empty state.
        showContent()
        // Only the hot list is checked: when it is empty, its heading and the divider are hidden
        // and the hot adapter keeps its old data. The quick-help list is set even when it is
        // empty.
        if (t.hotquestion.isNotEmpty()) {
            hotQuestionAdapter.setNewData(t.hotquestion)
        } else {
            tv_hot_qu.visibility = View.GONE
            div.visibility = View.GONE
        }
        quickHelpAdapter.setNewData(t.quickhelp)
    }

    private inner class QuickHelpAdapter(layoutRes: Int) : BaseSingleItemAdapter<FeedbackQuEntity.QuickHelpEntity>(layoutRes) {
        /**
         * Each quick-help row shows the name and description, and loads the image from item.img
         * into iv_logo.
         */
        override fun convert(helper: BaseViewHolder, item: FeedbackQuEntity.QuickHelpEntity) {
            helper.setText(R.id.tv_name, item.name)
                .setText(R.id.tv_content, item.descript)
            helper.getView<ImageView>(R.id.iv_logo)
                .loadUrl(item.img)
        }
    }

    private inner class HotQuestionAdapter(layoutRes: Int) : BaseSingleItemAdapter<FeedbackQuItemEntity>(layoutRes) {
        override fun convert(helper: BaseViewHolder, item: FeedbackQuItemEntity) {
            // Hot-question rows show only the question name.
            helper.setText(R.id.tv_name, item.name)
        }
    }
}

/*
 * Shows a paged list of feedback questions for one category. start is the entry point and puts the
 * category id, the title and the show-close flag into the intent extras. The list base class uses
 * createAdapter for the rows and loadPageData to request each page, sending the page number with
 * the stored id. Tapping a row opens QuestionDetailActivity and forwards the show-close flag.
 */
package com.lorvivik.mwzs.ui.user.feedback

import android.content.Context
import android.content.Intent
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.FeedbackQuItemEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.list.BaseListActivity
import io.reactivex.Observable

class QuestionListActivity : BaseListActivity<FeedbackQuItemEntity>() {

    companion object {

        private const val KEY_ID = "key_id"
        private const val KEY_TITLE = "key_title"
        private const val KEY_SHOW_CLOSE = "key_show_close"

        /**
         * The new-task flag is added only on request, for callers whose context is not an
         * activity. Example: QuestionFragment calls start(mActivity, id, name, true), which gives
         * showClose = true and newTask = false.
         */
        fun start(context: Context, id: String, title: String, showClose: Boolean = false, newTask: Boolean = false) {
            val intent = Intent(context, QuestionListActivity::class.java)
            intent.putExtra(KEY_SHOW_CLOSE, showClose)
            intent.putExtra(KEY_ID, id)
            intent.putExtra(KEY_TITLE, title)
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun initView() {
        super.initView()
        // If the title extra is missing, getStringExtra returns null and that null goes straight
        // to setCenterTitle.
        val s = intent.getStringExtra(KEY_TITLE)
        setCenterTitle(s)
    }

    override fun createAdapter(): BaseQuickAdapter<FeedbackQuItemEntity, BaseViewHolder> {
        val adapter = FeedbackQuAdapter(R.layout.item_feedback_qu)
        // The flag is read from the intent at click time and defaults to false when the extra is
        // absent.
        adapter.setOnItemClickListener { _, _, position ->
            QuestionDetailActivity.start(
                mActivity,
                adapter.data[position].id, showCloseTitle = intent.getBooleanExtra(KEY_SHOW_CLOSE, false))
        }
        return adapter
    }

    override fun loadPageData(nextPage: Int): Observable<DataResp<ListPagerEntity<FeedbackQuItemEntity>>> {
        // The category id is read from the intent on every page request, and it can be null if
        // start was not used.
        return RetrofitHelper.getInstance().sdkApi.getFeedbackQuItemList(nextPage, intent.getStringExtra(KEY_ID))
    }

    private class FeedbackQuAdapter(layoutRes: Int) : BaseSingleItemAdapter<FeedbackQuItemEntity>(layoutRes) {

        override fun convert(helper: BaseViewHolder, item: FeedbackQuItemEntity) {
            helper.setText(R.id.tv_name, item.name)
        }
    }
}

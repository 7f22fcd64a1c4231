/*
 * Hosts two tabs in a ViewPager, a common-questions list and a feedback form, with scaled titles
 * set up by IndicatorHelper. The boolean extra written by start decides two things: how
 * FeedBackFragment is created, and whether the pager opens on the feedback tab.
 */
package com.lorvivik.mwzs.ui.user.feedback

import android.content.Context
import android.content.Intent
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.base.BaseFragment
import com.lorvivik.mwzs.ui.base.adapter.CommonPagerAdapter
import com.lorvivik.mwzs.utils.IndicatorHelper
import kotlinx.android.synthetic.main.activity_question_feedback.*

class QuestionFeedbackActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_question_feedback

    override fun isStatusBarEnabled(): Boolean {
        return feedbackSuggest
    }

    override fun initView() {
        iv_back.setOnClickListener { finish() }

        // This one flag both configures FeedBackFragment and selects the starting page.
        val pos = intent.getBooleanExtra(keyToFeedbackSuggest, false)

        view_pager.adapter = CommonPagerAdapter(supportFragmentManager, listOf<BaseFragment>(QuestionFragment.createInstance(), FeedBackFragment.newInstance(pos)))

        IndicatorHelper.setupScaleTitles(
            this,
            indicator,
            view_pager,
            listOf("常见问题", "意见反馈"),
            14f
        )
        // Page 1 is FeedBackFragment, the second entry in both the fragment list and the title
        // list. A false flag leaves the pager on the question list.
        if (pos) {
            view_pager.setCurrentItem(1)
        }

    }

    private var feedbackSuggest = false

    companion object Launcher {
        private const val keyToFeedbackSuggest = "key_to_feedback_suggest"
        fun start(context: Context, toFeedbackSuggest: Boolean = false) {
            val intent = Intent(context, QuestionFeedbackActivity::class.java)
            intent.putExtra(keyToFeedbackSuggest, toFeedbackSuggest)
            context.startActivity(intent)
        }

        fun open(context: Context) = start(context)
    }
}

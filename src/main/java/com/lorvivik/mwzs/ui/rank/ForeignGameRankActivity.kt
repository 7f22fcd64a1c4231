/*
 * Opens a ranking screen for one foreign market with two tabs, free and paid, each a
 * ForeignGameRankListFragment built from the same type and sort type. The start helper writes
 * three extras, and the lazy properties read them back the first time initView2 touches them.
 * initView2 then wires the back button, both titles, the collapsing-header behaviour and the pager
 * with its indicator.
 */
package com.lorvivik.mwzs.ui.rank

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.appbar.AppBarLayout
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ext.hide
import com.lorvivik.mwzs.ext.show
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.base.adapter.CommonPagerAdapter
import com.lorvivik.mwzs.ui.witget.NoScrollAnimViewPager
import com.lorvivik.mwzs.utils.IndicatorHelper
import net.lucode.hackware.magicindicator.MagicIndicator

class ForeignGameRankActivity : BaseActivity() {

    companion object {
        private const val TYPE_KEY = "key_type"
        private const val NAME_KEY = "key_name"
        private const val SORT_TYPE_KEY = "key_sort_type"

        /**
         * Callers holding a non-activity context, such as the application context, must pass
         * newTask true, because Android needs FLAG_ACTIVITY_NEW_TASK to start an activity from
         * such a context.
         */
        fun start(context: Context, type: String, name: String, sortType: String, newTask: Boolean = false) {
            val intent = Intent(context, ForeignGameRankActivity::class.java)
            intent.putExtra(TYPE_KEY, type)
            intent.putExtra(NAME_KEY, name)
            intent.putExtra(SORT_TYPE_KEY, sortType)

            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }


    /**
     * Each of these is typed as a non-null String while getStringExtra can return null, so an
     * extra missing from the intent fails on first access; start always puts all three.
     */
    private val typeLazy: String by lazy {
        intent.getStringExtra(TYPE_KEY)
    }
    private val sortTypeLazy: String by lazy {
        intent.getStringExtra(SORT_TYPE_KEY)
    }
    private val nameLazy: String by lazy {
        intent.getStringExtra(NAME_KEY)
    }

    val enabled = false

    override fun getLayoutId3() = R.layout.activity_foreign_game_rank

    override fun initViews() = Unit

    override fun initView2() {


        findViewById<ImageView>(R.id.iv_back)
            .setOnClickListener { finish() }

        findViewById<TextView>(R.id.tv_center_title).text =
            nameLazy
        findViewById<TextView>(R.id.tv_title).text =
            nameLazy

        // Shows or hides the collapsed title and gradient from the header offset. An offset of 0
        // means fully expanded, so both hide. An absolute offset equal to totalScrollRange means
        // fully collapsed, so both show. Anything in between hides them. With a range of 300, an
        // offset of -300 shows them and -150 hides them.
        findViewById<AppBarLayout>(R.id.appBarLayout)
            .addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
                when {
                    verticalOffset == 0 -> {
                        findViewById<TextView>(R.id.tv_center_title).hide()
                        findViewById<View>(R.id.view_gradient).hide()
                    }
                    Math.abs(verticalOffset) == appBarLayout!!.totalScrollRange -> {
                        findViewById<TextView>(R.id.tv_center_title).show()
                        findViewById<View>(R.id.view_gradient).show()
                    }
                    else -> {
                        findViewById<View>(R.id.view_gradient).hide()
                        findViewById<TextView>(R.id.tv_center_title).hide()
                    }
                }
            })

        val pager = findViewById<NoScrollAnimViewPager>(R.id.view_pager)

        val fragmentManager = supportFragmentManager

        // The analytics id depends on the market type: "1" gives "list_US_f" here and "list_US"
        // below, and any other type gives null for both tabs.
        val umFreeEventId = when(typeLazy) {
            "1" -> "list_US_f"
            "2" -> "list_Japan_f"
            "3" -> "list_Korea_f"
            else -> null
        }

        val umEventId = when(typeLazy) {
            "1" -> "list_US"
            "2" -> "list_Japan"
            "3" -> "list_Korea"
            else -> null
        }
        // Order matters: index 0 is built with isFree true and index 1 with false, matching the
        // title order that follows.
        val fragments = listOf(
            ForeignGameRankListFragment.newInstance(typeLazy, sortTypeLazy, true, umFreeEventId),
            ForeignGameRankListFragment.newInstance(typeLazy, sortTypeLazy, false, umEventId)
        )
        val titles = listOf("免费榜", "付费榜")
        pager.adapter = CommonPagerAdapter(fragmentManager, fragments, titles)

        IndicatorHelper.setupDefaultTitles(
            this, findViewById<MagicIndicator>(R.id.indicator), pager,
            listOf("免费榜", "付费榜")
        )
    }
}

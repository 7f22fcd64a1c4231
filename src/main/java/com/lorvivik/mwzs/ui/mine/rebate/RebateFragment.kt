/*
 * Shows the user's rebate requests as two lists: failed requests, which can be resubmitted, and
 * ordinary requests. Data is reloaded from a signed request on first load, on reload, on
 * pull-to-refresh and on rebate events. Each response switches the MultiStateView between content,
 * empty and error pages. It also fills both adapters, shows or hides the failed-list title and the
 * divider, and adds a single "no more content" footer. All pay times are joined and saved to
 * SLApp.appCache.
 */
package com.lorvivik.mwzs.ui.mine.rebate

import android.view.Gravity
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.loadUrlWithBorder
import com.lorvivik.mwzs.entity.RebateDataEntity
import com.lorvivik.mwzs.entity.RebateEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ext.gone
import com.lorvivik.mwzs.ext.show
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.client.RetrofitClient
import com.lorvivik.mwzs.ui.base.BaseFragment
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.utils.DateUtils
import com.lorvivik.mwzs.utils.DensityUtils
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.Md5Utils
import com.lorvivik.mwzs.utils.SpanUtils
import kotlinx.android.synthetic.main.fragment_rebate.*

/**
 * ================================================
 * 返利申请的 Fragment
 * ================================================
 */
class RebateFragment : BaseFragment() {


    override val eventBusEnabled = true

    override fun isLazyEnabled() = eventBusEnabled

    override fun getMultiStateView() = stateView

    // Built with isFailed set to true, so its apply button reads as a retry. Both adapters are
    // created lazily on first access in initView2.
    private val mFailedAdapter: RebateAdapter by lazy { RebateAdapter(true) }

    private val mAdapter: RebateAdapter by lazy { RebateAdapter() }

    override fun onEventBus(event: Event<Any>) {
        if (event.isRebateEvent()) {
            loadRebateData()
        }
    }

    override fun initView2() {

        stateView.setOnInflateListener(EmptyStateInflateListener)

        rv_rebate_failed.layoutManager = LinearLayoutManager(mActivity)
        rv_rebate_failed.adapter = mFailedAdapter

        // The child click fires only for tv_apply, which convert registers. It opens
        // ApplyRebateActivity with the tapped entity from this adapter's own data.
        mFailedAdapter.setOnItemChildClickListener { _, _, position ->
            ApplyRebateActivity.start(mActivity, mFailedAdapter.data[position])
        }

        rv_rebate.layoutManager = LinearLayoutManager(mActivity)
        rv_rebate.adapter = mAdapter

        mAdapter.setOnItemChildClickListener { _, _, position ->
            ApplyRebateActivity.start(mActivity, mAdapter.data[position])
        }

        // Pull-to-refresh reuses the same load path, and each response callback turns the spinner
        // off again.
        refreshView.setOnRefreshListener { loadRebateData() }

    }

    override fun initData() {
        loadRebateData()
    }

    override fun onReload3() {
        loadRebateData()
    }

    // Called from initData, onReload3, pull-to-refresh and rebate events. Concurrent calls are not
    // deduplicated; each adds its own subscription to disposables.
    private fun loadRebateData() {

        val uid = UserInfoManager.getInstance().userInfo.sdk_user_id
        val playkey = "YOUR_SIGN_KEY"
        // The sign is the MD5 of "uid=" plus the user id, directly followed by playkey with no
        // separator. Only sign is sent to getRebateList.
        val sign = Md5Utils.md5("uid=$uid" + playkey)

        // Adding the subscription to disposables lets the base fragment dispose it with the
        // fragment lifecycle, so late callbacks do not reach the views.
        disposables.add(RetrofitClient.getApiService().getRebateList(sign)
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : DataObserver<RebateDataEntity>() {
                    override fun onData(t: RebateDataEntity) {
                        bindRebateData(t)
                        refreshView.isRefreshing = false
                    }

                    // Calls super first so the shared DataObserver error handling still runs, then
                    // stops refreshing and shows the error page.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        refreshView.isRefreshing = false
                        showError()
                    }

                    override fun onEmpty() {
                        showEmpty()
                        refreshView.isRefreshing = false
                    }
                }))

    }

    private fun bindRebateData(entity: RebateDataEntity) {

        showContent()
        // showContent runs first, then is overridden by the empty page only when fail is null or
        // empty and data is a non-null empty list. A null data list keeps the content page.
        if (entity.fail.isNullOrEmpty() && entity.data?.isEmpty() == true) {
            showEmpty()
        }

        // 用来保存时间
        val builder = StringBuilder()

        entity.fail.let { list ->
            if (!list.isNullOrEmpty()) {
                tv_failed_title.show()
                mFailedAdapter.setNewData(list)

                // Failed pay times are appended before the ordinary ones, each followed by a
                // comma.
                list.forEach {
                    builder.append(it.pay_time).append(",")
                }
            } else {
                tv_failed_title.gone()
                mFailedAdapter.setNewData(null)
            }
        }

        entity.data?.let {
            if (it.isNotEmpty()) {
                it.forEach { update ->
                    builder.append(update.pay_time).append(",")
                }
            }
        }

        if (builder.isNotEmpty()) {
            // Drops the trailing comma. For example, pay times 100 and 200 build "100,200," and
            // are saved as "100,200". Nothing is saved when both lists are empty or null.
            val build = builder.toString().substring(0, builder.length - 1)
            Logger2.info("setRebatePayTimes", build)
            SLApp.appCache.save(build)
        }

        // The divider shows only when neither list is a known empty list. A null list does not
        // count as empty here.
        if (entity.fail?.isEmpty() != true && entity.data?.isEmpty() != true) {
            div.show()
        } else {
            div.gone()
        }

        mAdapter.setNewData(entity.data)

        // The footer is added when data has items, or when only failed items exist. The
        // footerLayoutCount check stops repeated loads from stacking more than one footer.
        if ((entity.data?.isNotEmpty() == true || (!entity.fail.isNullOrEmpty() && entity.data?.isEmpty() == true))
                && mAdapter.footerLayoutCount <= 0) {
            val dp14 = DensityUtils.dp2px(mActivity, 14f)
            val textView = TextView(mActivity).apply {
                text = "没有更多内容了"
                textSize = 13f
                gravity = Gravity.CENTER
                setTextColor(ContextCompat.getColor(mActivity, R.color.text_color_light))
                setPadding(dp14, dp14, dp14, dp14)
            }
            mAdapter.addFooterView(textView)
        }
    }


    // Shared by both lists. isFailed changes only the apply button label.
    private inner class RebateAdapter(private val isFailed: Boolean = false) : BaseSingleItemAdapter<RebateEntity>(R.layout.item_rebate) {
        override fun convert(helper: BaseViewHolder, item: RebateEntity) {
            with(item) {

                // With day 3 the label reads the formatted date, then "还剩", then 3 in red, then
                // "天". When day is 0 or less, the red part reads "截止今天".
                val builder = if (day > 0) {
                    val diff = day
                    SpanUtils.newBuilder(DateUtils.formatTimestamp(pay_time, "yyyy-MM-dd"))
                            .append("   申请时间：还剩")
                            .setForegroundColor(ContextCompat.getColor(mActivity, R.color.text_color_light))
                            .append(diff.toString())
                            .setForegroundColor(ContextCompat.getColor(mActivity, R.color.red))
                            .append("天")
                            .setForegroundColor(ContextCompat.getColor(mActivity, R.color.text_color_light))
                            .build()
                } else {
                    SpanUtils.newBuilder(DateUtils.formatTimestamp(pay_time, "yyyy-MM-dd"))
                            .append("   申请时间：")
                            .setForegroundColor(ContextCompat.getColor(mActivity, R.color.text_color_light))
                            .append("截止今天")
                            .setForegroundColor(ContextCompat.getColor(mActivity, R.color.red))
                            .build()
                }

                helper.setText(R.id.tv_game_name, game_name)
                        .setText(R.id.tv_server_name, "区服：" + serverName)
                        .setText(R.id.tv_pay_money, "充值金额(元)：" + money)
                        .setText(R.id.tv_pay_time, "充值日期：" + DateUtils.formatTimestamp(pay_time, "yyyy-MM-dd"))
                        .setText(R.id.tv_apply, if (isFailed) "重新申请" else "申请返利")
                        .setText(R.id.tv_time, builder)
                        .setGone(R.id.tv_time, isDayBoundary(helper.adapterPosition))
                        .addOnClickListener(R.id.tv_apply)

                // The first row always hides its divider. Later rows toggle it from the same
                // day-boundary check used for tv_time.
                when {
                    helper.adapterPosition == 0 -> helper.setVisible(R.id.div, false)
                // 若当前 item 的 day 值与上一个 item 的 day 值相同，则不显示分割线
                    else -> helper.setGone(R.id.div, isDayBoundary(helper.adapterPosition))
                }


                val ivThumb = helper.getView<ImageView>(R.id.iv_logo)
                ivThumb.loadUrlWithBorder(logo, R.drawable.placeholder_game_icon)

            }
        }

        /**
         * 返回此 item 的 day 值是否与上一个不同，第一个 item 始终返回 `true`
         */
        private fun isDayBoundary(position: Int): Boolean {
            // Compares with the previous item in the adapter's data. The position == 0
            // short-circuit avoids reading index -1.
            return position == 0 || data[position - 1].day != data[position].day
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun getLayoutId() = R.layout.fragment_rebate
}

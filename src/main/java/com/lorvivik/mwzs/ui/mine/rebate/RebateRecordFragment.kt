/*
 * Paged list of the user's rebate applications. It shows game, server, amount, time and status,
 * and opens the detail page on tap. The base list fragment drives paging through loadPageData and
 * rebuilds from the start through refresh. Rebate events from elsewhere trigger that refresh.
 */
package com.lorvivik.mwzs.ui.mine.rebate

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.loadUrlWithBorder
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.RebateRecordEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.network.client.RetrofitClient
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.list.BaseListFragment
import com.lorvivik.mwzs.utils.DateUtils
import com.lorvivik.mwzs.utils.Md5Utils
import io.reactivex.Observable

/**
 * 返利申请记录，点击查看详情
 */
class RebateRecordFragment : BaseListFragment<RebateRecordEntity>() {

    override fun getEmptyText(): CharSequence = "暂无返利申请"

    // 申请、撤销后刷新记录
    override fun onEventBus(event: Event<Any>) {
        if (event.isRebateEvent()) {
            refresh()
        }
    }

    override fun createAdapter(): BaseQuickAdapter<RebateRecordEntity, BaseViewHolder> {
        val adapter = object : BaseSingleItemAdapter<RebateRecordEntity>(R.layout.item_rebate_record) {
            override fun convert(helper: BaseViewHolder, item: RebateRecordEntity) {
                helper.setText(R.id.tv_game_name, item.game_name)
                        .setText(R.id.tv_server_name, "区服：" + item.serverName)
                        .setText(R.id.tv_pay_money, "充值金额(元)：" + item.money)
                        .setText(R.id.tv_time, "申请时间：" + DateUtils.formatTimestamp(item.create_time, "yyyy-MM-dd HH:mm"))
                        .setText(R.id.tv_status, item.getStatusText())
                helper.getView<ImageView>(R.id.iv_logo).loadUrlWithBorder(item.logo, R.drawable.placeholder_game_icon)
            }
        }
        // Only the record id is passed; the detail page loads the rest itself.
        adapter.setOnItemClickListener { _, _, position ->
            RebateDetailActivity.start(mActivity, adapter.data[position].id)
        }
        return adapter
    }

    /**
     * Called by the base list for each page number.
     */
    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<RebateRecordEntity>>> {
        val uid = UserInfoManager.getInstance().userInfo.sdk_user_id
        // The second argument is an MD5 of "uid=<id>&page=<n>", for example "uid=42&page=1",
        // rebuilt for every page.
        return RetrofitClient.getApiService().getRebateRecordList(page, Md5Utils.md5("uid=$uid&page=$page"))
    }
}

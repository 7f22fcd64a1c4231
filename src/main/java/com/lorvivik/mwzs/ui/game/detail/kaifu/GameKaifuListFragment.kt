/*
 * Shows a paged list of server-opening entries for one SDK game, built on the lazy-loading list
 * base class. newInstance stores the game id and client key as arguments. refreshFirstPage and
 * lazyLoadData check the id first and show the error state instead of loading when it is missing
 * or "0". requestPage signs each page request with an MD5 of the parameters plus the client key.
 * The adapter highlights entries whose start time is today and carries a disclaimer header.
 */
package com.lorvivik.mwzs.ui.game.detail.kaifu

import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.KaiFuEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.network.client.RetrofitClient
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.list.sdk.BaseSdkLazyLoadListFragment
import com.lorvivik.mwzs.ui.witget.SLRefreshLayout
import com.lorvivik.mwzs.utils.DateUtils
import com.lorvivik.mwzs.utils.DensityUtils
import com.lorvivik.mwzs.utils.Md5Utils
import io.reactivex.Observable

class GameKaifuListFragment : BaseSdkLazyLoadListFragment<KaiFuEntity>() {

    companion object Factory {
        fun newInstance(sdkGameId: String, sdkClientKey: String) =
                GameKaifuListFragment().apply {
                    arguments = bundleOf(
                            "sdkGameId" to sdkGameId,
                            "sdkClientKey" to sdkClientKey
                    )
                }
    }

    override fun refreshFirstPage() {
        // A missing argument defaults to "0", the same value that is treated as an invalid game
        // id.
        val gameId = arguments?.getString("sdkGameId") ?: "0"

        if (gameId == "0") {
            showError()
            // The base refresh is skipped here, so the pull-to-refresh spinner has to be stopped
            // by hand or it would keep spinning.
            requireView().findViewById<SLRefreshLayout>(R.id.refreshView).isRefreshing = false
        } else {
            super.refreshFirstPage()
        }
    }

    override fun lazyLoadData() {
        val gameId = arguments?.getString("sdkGameId") ?: "0"

        if (gameId == "0") {
            showError()
        } else {
            super.lazyLoadData()
        }
    }

    override fun isCustomLayout(): Boolean = true

    override fun createAdapter(): BaseQuickAdapter<KaiFuEntity, BaseViewHolder> {
        val adapter = object : BaseSingleItemAdapter<KaiFuEntity>(R.layout.item_game_kaifu) {

            override fun convert(helper: BaseViewHolder, item: KaiFuEntity) {
                helper.setText(R.id.mw_tv_time, item.ymd)
                        .setText(R.id.mw_tv_date, item.hi)
                        .setText(R.id.mw_tv_server_name, item.server_name)

                val tvDate: TextView = helper.getView(R.id.mw_tv_server_name)
                val llContent: LinearLayout= helper.getView(R.id.mw_ll_content)
                // One same-day check picks both backgrounds: the blue tag and today card for
                // entries starting today, grey shapes otherwise.
                tvDate.setBackgroundResource(if (DateUtils.isSameDay(item.start_time)) R.drawable.mw_shape_solid_blue_4 else R.drawable.mw_shape_solid_bdbdbd_4)
                llContent.setBackgroundResource(if (DateUtils.isSameDay(item.start_time)) R.drawable.mw_shape_bg_kaifu_today else R.drawable.mw_shape_f5f5f5_4)
            }
        }

        // The header is added once, when the adapter is built; its text is padded 14dp on the
        // left, top and right, with no bottom padding.
        val headerView = TextView(mActivity).apply {
            text = "仅供参考，具体开服信息以游戏实际开服为准"
            textSize = 13F
            setTextColor(ContextCompat.getColor(mActivity, R.color.text_color_option_light))
            setPadding(
                    DensityUtils.dp2px(mActivity, 14F),
                    DensityUtils.dp2px(mActivity, 14F),
                    DensityUtils.dp2px(mActivity, 14F),
                    0
            )
        }
        adapter.addHeaderView(headerView)


        return adapter
    }

    override fun requestPage(page: Int): Observable<DataResp<ListPagerEntity<KaiFuEntity>>> {

        // Unlike the checks above, a missing id here becomes an empty string.
        val appid = arguments?.getString("sdkGameId") ?: ""
        val clientKey = arguments?.getString("sdkClientKey") ?: ""


        // The signature input is the query string with the client key appended directly, with no
        // separator. For example, appid 12, page 2 and key abc give "appid=12&page=2abc", whose
        // MD5 is sent as sign.
        var tmpMap = "appid=$appid&page=$page$clientKey";
        var sign = Md5Utils.md5(tmpMap)


        return RetrofitClient.getApiService().getOpenServerList(page, appid, sign)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

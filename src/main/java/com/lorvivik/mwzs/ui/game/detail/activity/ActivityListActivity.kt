/*
 * Shows a paged list of a game's activities and notices, with pinned entries in a header list
 * above the paged one. createRequest builds an MD5-signed request for each page. On page 1 it also
 * feeds the response's top items to the header adapter and toggles the header title and divider.
 * Tapping an item in either list opens ActivityDetailActivity, passing the entity only for level 0
 * items.
 */
package com.lorvivik.mwzs.ui.game.detail.activity

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ext.gone
import com.lorvivik.mwzs.ext.show
import com.lorvivik.mwzs.common.constant.SdkConstants
import com.lorvivik.mwzs.entity.ActivityEntity
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.network.client.RetrofitClient
import com.lorvivik.mwzs.ui.base.mvp.list.sdk.BaseSdkListActivity
import com.lorvivik.mwzs.utils.Md5Utils
import io.reactivex.Observable
import kotlinx.android.synthetic.main.header_activity.view.*

/**
 * 活动列表
 */
class ActivityListActivity : BaseSdkListActivity<ActivityEntity>() {

    companion object Launcher {

        /**
         * 启动活动公告列表页
         *
         * @param context     : 启动方的上下文
         */
        fun launch(context: Context, sdkGameId: String, sdkClientKey: String) {
            context.startActivity(Intent(context, ActivityListActivity::class.java).apply {
                putExtra("sdkGameId", sdkGameId)
                putExtra("sdkClientKey", sdkClientKey)
            })
        }
    }

    override fun initView2() {
        super.initView2()
        setCenterTitle("活动公告")
    }

    // Read lazily from the intent extras set by launch. Used in each request signature and passed
    // on to the detail screen.
    private val sdkGameId by lazy {
        intent.getStringExtra("sdkGameId")
    }

    private val sdkClientKey by lazy {
        intent.getStringExtra("sdkClientKey")
    }

    // Adapter for the header's pinned list, filled by updateList. It is kept separate from the
    // paged adapter that createAdapter returns.
    private val adapter by lazy {
        ActivityAdapter().apply {
            onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                    // Passing the entity for level 0 lets the detail screen render it without a
                    // request. Other levels are fetched there by id.
                    val item = this@apply.data[position] as ActivityEntity
                    ActivityDetailActivity.launch(self, item.id, sdkGameId, sdkClientKey, if (item.level == 0) item else null)
                }
            }
        }
    }

    // Inflated once and reused, so the header added in createAdapter and the views toggled later
    // are the same instance.
    private val headerView by lazy {
        View.inflate(self, R.layout.header_activity, null)
    }

    override fun createAdapter(): BaseQuickAdapter<ActivityEntity, BaseViewHolder> {
        return ActivityAdapter().apply {
            // Wires the header's RecyclerView to the pinned-items adapter before the header is
            // attached to the paged adapter.
            headerView.recyclerView.adapter = adapter
            headerView.recyclerView.layoutManager = LinearLayoutManager(self)
            addHeaderView(headerView)
            onItemClickListener = object : BaseQuickAdapter.OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                    val item = this@apply.data[position] as ActivityEntity
                    ActivityDetailActivity.launch(self, item.id, sdkGameId, sdkClientKey, if (item.level == 0) item else null)
                }
            }
        }
    }

    override fun createRequest(page: Int): Observable<DataResp<ListPagerEntity<ActivityEntity>>> {
        // The signature input appends the client key with no separator. For example, game 12, page
        // 1 and key K give "appid=12&channel=<channel>&page=1K".
        val appId = "appid=$sdkGameId&channel=${SdkConstants.channel}&page=$page$sdkClientKey"
        return RetrofitClient.apiService.getGameActivityList(
            page, sdkGameId,
            Md5Utils.md5(appId)
        )
            .map {
                val data = it.data
                val list = data.list
                // Only the first page updates the header, so later pages leave the pinned list
                // untouched.
                if (page == 1) {
                    updateList(data.top)
                    // runOnUiThread keeps the view changes on the main thread, whatever thread
                    // runs this map step. The title and divider show only when the paged list is
                    // non-empty.
                    runOnUiThread { updateHeaderDivider(!list.isNullOrEmpty()) }
                }
                // A null list becomes an empty one, so the paging base always receives a non-null
                // list. msg and status are copied into the rebuilt response.
                val listData = list ?: ArrayList()
                val dataEntity = ListPagerEntity<ActivityEntity>(list = listData)
                DataResp(it.msg, it.status, dataEntity)
            }
    }

    private fun updateHeaderDivider(isShow: Boolean) {
        if (isShow) {
            headerView.findViewById<View>(R.id.div).show()
            headerView.findViewById<LinearLayout>(R.id.ll_title).show()
        } else {
            headerView.findViewById<View>(R.id.div).gone()
            headerView.findViewById<LinearLayout>(R.id.ll_title).gone()
        }
    }

    private fun updateList(list: List<ActivityEntity>?) {
        // setNewData runs on the UI thread, and a null list is passed through as given.
        runOnUiThread {
            adapter.setNewData(list)
        }
    }
}

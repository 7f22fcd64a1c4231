/*
 * Shows a game's gift packs as a paged list whose header holds at most two of the game's top
 * activities. Gift pages come from requestPage through the base list fragment, while
 * loadTopActivities fills the header with a separate request. Both requests are signed with the
 * MD5 of their query fields followed directly by the client key. The flags isListEmpty and
 * isFirstPageLoaded let whichever of the two results arrives second show the error state when both
 * are empty. Event-bus events either patch a claimed gift code in place or reload the first page
 * after login, and a game id of "0" turns the first-page loads into the error state.
 */
package com.lorvivik.mwzs.ui.game.detail.gift

import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwgame.R.id.tv_desc
import com.lorvivik.mwgame.R.id.tv_get_gift
import com.lorvivik.mwgame.R.id.tv_name
import com.lorvivik.mwgame.R.id.tv_progress
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.constant.SdkConstants
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.ActivityDataEntity
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GiftEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.GetGiftData
import com.lorvivik.mwzs.ext.copyToClipboard
import com.lorvivik.mwzs.ext.gone
import com.lorvivik.mwzs.ext.show
import com.lorvivik.mwzs.network.client.RetrofitClient
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.list.sdk.BaseSdkLazyLoadListFragment
import com.lorvivik.mwzs.ui.game.detail.activity.ActivityAdapter
import com.lorvivik.mwzs.ui.game.detail.activity.ActivityDetailActivity
import com.lorvivik.mwzs.ui.game.detail.activity.ActivityListActivity
import com.lorvivik.mwzs.ui.user.login.bind.BindMobileActivity
import com.lorvivik.mwzs.ui.witget.SLRefreshLayout
import com.lorvivik.mwzs.utils.AppUtils
import com.lorvivik.mwzs.utils.DeviceInfoUtils
import com.lorvivik.mwzs.utils.DensityUtils
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.Md5Utils
import com.lorvivik.mwzs.utils.MiscUtils
import com.lorvivik.mwzs.utils.SpanUtils
import io.reactivex.Observable
import kotlinx.android.synthetic.main.header_game_gift.view.*

/**
 * 游戏礼包列表
 */

class GameGiftListFragment : BaseSdkLazyLoadListFragment<GiftEntity>() {


    companion object {
        /**
         * The three keys written here are the ones the lazy properties below read back, so they
         * must stay in step.
         */
        fun newInstance(sdkGameId: String, sdkClientKey: String, packageName: String) = GameGiftListFragment().apply {
            arguments = bundleOf(
                    "key_game_id" to sdkGameId,
                    "key_package_name" to packageName,
                    "key_client_key" to sdkClientKey
            )
        }

    }

    // "0" marks a missing id; refreshFirstPage and lazyLoadData check for it and show the error
    // state instead of making requests.
    private val gameId by lazy { arguments?.getString("key_game_id") ?: "0" }
    // An empty default still gets appended to every sign string, so a missing key gives a
    // signature without a secret suffix.
    private val clientKey by lazy { arguments?.getString("key_client_key") ?: "" }
    private val packageName by lazy { arguments?.getString("key_package_name") ?: "" }
    private val headerView by lazy {
        // The fragment's RecyclerView is passed only as the parent for layout params (attachToRoot
        // is false); the header is attached later through addHeaderView in createAdapter.
        LayoutInflater.from(mActivity).inflate(R.layout.header_game_gift, view?.findViewById<RecyclerView>(R.id.recyclerView), false)
    }
    private val activityAdapter by lazy {
        ActivityAdapter().apply {
            setOnItemClickListener { _, _, position ->
                var level = data[position].level
                ActivityDetailActivity.launch(mActivity, data[position].id, gameId, clientKey,
                        if (level == 0) data[position] else null)
            }
        }
    }
    // Set from each first page in showFirstPage and read by loadTopActivities to decide on the
    // error state.
    private var isListEmpty = false
    // Despite its name, this is set only when the activity request returns no top activities;
    // showFirstPage uses it to know the header is already empty.
    private var isFirstPageLoaded = false

    override fun isLazyEnabled() = true

    override fun onEventBus(event: Event<Any>) {
        if (event.isGetGiftEvent) {
            val data = event.eventData as GetGiftData
            // Row positions are offset by headerLayoutCount because the activity header sits at
            // adapter position 0, so list index 3 is redrawn at position 4 with one header.
            adapter.data.forEachIndexed { index, entity ->
                if (entity.id == data.giftId) {
                    entity.card = data.card
                    adapter.notifyItemChanged(index + adapter.headerLayoutCount)
                }
            }
        }else if (event.isLoginSuccess){
            //将第一页更新为新数据
            refreshFirstPage()
        }
    }

    override fun refreshFirstPage() {
        when (gameId) {
            "0" -> {
                // With no game id nothing is requested, so the pull-to-refresh spinner has to be
                // stopped by hand; view!! requires the fragment's view to exist at this point.
                showError()
                view!!.findViewById<SLRefreshLayout>(R.id.refreshView).isRefreshing = false
            }
            else -> {
                super.refreshFirstPage()
                // The header is reloaded on every refresh so that the activity list and the gift
                // list stay from the same moment.
                loadTopActivities()
            }
        }
    }

    override fun lazyLoadData() {
        when (gameId) {
            "0" -> showError()
            else -> {
                // The header request starts before the base class's page request, so both run side
                // by side.
                loadTopActivities()
                super.lazyLoadData()
            }
        }
    }

    override fun onReload3() {
        // A reload from the error view fetches the header again as well as the list.
        loadTopActivities()
        super.onReload3()
    }

    override fun showFirstPage(firstPageData: List<GiftEntity>) {
        super.showFirstPage(firstPageData)
        // The title above the gifts hides on an empty page, and the error state shows only if the
        // activity request has already come back empty.
        isListEmpty = firstPageData.isEmpty()
        headerView.tv_gift_title.visibility = if (firstPageData.isNotEmpty()) View.VISIBLE else View.GONE
        if (isListEmpty && isFirstPageLoaded) {
            showError()
        }
    }

    private fun loadTopActivities() {
        // The page is fixed at 1 and the client key follows "page=1" with no separator, matching
        // the other sign strings in this class.
        val signValue = Md5Utils.md5("appid=$gameId&channel=${SdkConstants.getChannel()}&page=1$clientKey")
        presenter.addDisposable(RetrofitClient.getApiService()
                .getGameActivityList(page = 1, appId = gameId, sign = signValue)
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : DataObserver<ActivityDataEntity>() {

                    override fun onData(t: ActivityDataEntity) {
                        val top = t.top
                        // With no top activities, the header is cleared and the flag is set, so a
                        // gift list that already came back empty turns into the error state.
                        if (top.isNullOrEmpty()){
                            activityAdapter.setNewData(null)
                            headerView.tv_more_activity.gone()
                            headerView.div.gone()
                            isFirstPageLoaded = true
                            if (isListEmpty){
                                showError()
                            }
                            return
                        }
                        // For one or two activities the header list gets 14dp of bottom padding
                        // and no "more" link; for three or more the link shows.
                        if (top.size <= 2) {
                            headerView.recyclerView.setPadding(0, 0, 0, DensityUtils.dp2px(mActivity, 14f))
                            headerView.tv_more_activity.gone()
                        } else {
                            headerView.tv_more_activity.show()
                        }
                        headerView.div.show()
                        // Only the first two entries are shown, so five top activities give two
                        // rows plus the "more" link to ActivityListActivity.
                        val list = if (top.size > 2) top.subList(0, 2) else top
                        activityAdapter.setNewData(list)
                    }

                    override fun onError(e: Throwable) {
                        // a failed request leaves the header as it is
                    }
                })
        )
    }

    override fun createAdapter(): BaseQuickAdapter<GiftEntity, BaseViewHolder> {
        val baseSingleItemAdapter = object : BaseSingleItemAdapter<GiftEntity>(R.layout.item_gift) {
            override fun convert(helper: BaseViewHolder, item: GiftEntity) {
                helper.setText(tv_name, item.pack_name)
                        .setText(tv_desc, item.pack_abstract)
                        .setText(tv_progress,
                                if (item.pack_counts == 0) "0%"
                                else MiscUtils.getPercent(item.pack_counts - item.pack_used_counts,
                                        item.pack_counts))
                        .setVisible(R.id.group_progress, item.card == null || item.card?.isEmpty()!!)
                        .setVisible(R.id.tv_gift_code, item.card != null && item.card?.isNotEmpty()!!)
                        .setText(tv_get_gift, if (item.card != null && item.card?.isNotEmpty()!!) "复制" else "领取")
                        .setText(R.id.tv_gift_code,
                                SpanUtils.newBuilder("礼包码：")
                                        .append(item.card.toString())
                                        .setForegroundColor(ContextCompat.getColor(mActivity,
                                                R.color.orange))
                                        .create())
                        .addOnClickListener(tv_get_gift)
                val progress = helper.getView<ProgressBar>(R.id.pb_gift)
                // The bar runs from 0 to the pack count and shows what is left, so 100 packs with
                // 30 used fills it to 70.
                progress.max = item.pack_counts
                progress.progress = item.pack_counts - item.pack_used_counts
            }
        }
        baseSingleItemAdapter.setOnItemClickListener { _, _, i ->
            with(baseSingleItemAdapter.data[i]) {
                GiftDetailActivity.start(mActivity, id, gameId, clientKey)
            }
        }
        // The header's own RecyclerView holds the activity rows through activityAdapter, separate
        // from the gift adapter.
        val headerContainer = headerView.findViewById<RecyclerView>(R.id.recyclerView)
        headerContainer.layoutManager = LinearLayoutManager(mActivity)
        headerContainer.adapter = activityAdapter
        headerView.tv_more_activity.setOnClickListener {
            ActivityListActivity.launch(mActivity, gameId, clientKey)
        }
        // The claim button only shows a toast telling the user to claim inside the game.
        baseSingleItemAdapter.setOnItemChildClickListener { _, view, _ ->
            when (view.id) {
                tv_get_gift -> {
                    showToast("请进入游戏内领取使用")
                }
            }
        }
        baseSingleItemAdapter.addHeaderView(headerView)
    return baseSingleItemAdapter
}

/**
 * 领取礼包码
 */
private fun receiveGift(entity: GiftEntity, position: Int) {
    // The checks run in order: login, then the game's package installed, then a bound mobile
    // number; each failure stops with a prompt.
    if (!ensureLogin()) return
    if (!AppUtils.isAppInstalled(mActivity, packageName)) {
        mActivity.toast("安装游戏后才可领取礼包喔~")
        return
    }
    if (UserInfoManager.getInstance().getUserInfo().mobile.isNotEmpty()) {
        // An already claimed pack just copies its stored code to the clipboard without a request.
        if (entity.isGetGift()) {
            entity.card?.let { it.copyToClipboard(mActivity) }
        } else {
            val uid = UserInfoManager.getInstance().getUserInfo().sdk_user_id
            val gameId = gameId
            val userName = UserInfoManager.getInstance().getUserInfo().username
            val machineCode = DeviceInfoUtils.getAndroidId()
            val packId = entity.id
            // uid, username, pack id and machine code enter only the signature; getPackageCode
            // itself is sent the game id, pack id and MD5.
            val signParams = "appid=$gameId&channel=${SdkConstants.getChannel()}&uid=$uid&username=$userName&pid=$packId&machine_code=$machineCode"
            // the client key is left out of the log
            Logger2.info("retrofit", "signValue:$signParams")
            // The client key is appended after logging, so it is in the signed string but not in
            // the log line.
            val sign = signParams + clientKey
            disposables.add(RetrofitClient.getApiService()
                    .getPackageCode(gameId, packId, Md5Utils.md5(sign))
                    .compose(RxTransformers.errorHandler())
                    .compose(RxTransformers.schedulerTransformer())
                    .subscribeWith(object : LoadingObserver<String>() {
                        override fun onDataReady(t: String) {
                            // The returned code is stored on the entity so the row redraws with
                            // the code and the "copy" label; the position is shifted past the
                            // header.
                            entity.card = t
                            showMessage("领取成功")
                            adapter.notifyItemChanged(position + adapter.headerLayoutCount)
                        }
                    })
            )
        }
    } else {
        showMessage("请先绑定手机，再领取礼包")
        // The false argument is passed through to BindMobileActivity as it stands.
        BindMobileActivity.start(mActivity, false)
    }
}

// Called by the base list fragment for each page; the page number goes both into the request and
// at the end of the sign string before the client key.
override fun requestPage(page: Int): Observable<DataResp<ListPagerEntity<GiftEntity>>> {
    val id = gameId
    val channel = SdkConstants.getChannel()
    val uid = UserInfoManager.getInstance().getUserInfo().sdk_user_id
    val userName = UserInfoManager.getInstance().getUserInfo().username
    val machineCode = DeviceInfoUtils.getAndroidId()
    // The constant "1" is signed as the system field but is not sent with the request.
    val system = "1"
    val signValue = "appid=$id&channel=$channel&uid=$uid&username=$userName&system=$system&machine_code=$machineCode&page=$page$clientKey"

    return RetrofitClient.getApiService().getGameGiftList(page, gameId, Md5Utils.md5(signValue))
}
}

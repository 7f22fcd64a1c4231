/*
 * Drives a gift detail screen. On start it fetches the single gift and the first page of the
 * game's gift list; on demand it fetches a gift key or further pages. Each request is signed with
 * an MD5 over a fixed-order string of user, channel and device values, then run through the base
 * request helper, whose callbacks update the view. Both list loaders share the page field:
 * loadFirstPage resets it to 1, and their success callbacks advance it.
 */
package com.lorvivik.mwzs.ui.game.detail.gift

import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.constant.SdkConstants
import com.lorvivik.mwzs.entity.GiftEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.network.client.RetrofitClient
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter
import com.lorvivik.mwzs.utils.DeviceInfoUtils
import com.lorvivik.mwzs.utils.Md5Utils

/**
 * 游戏详情 - 礼包信息 Presenter
 */
class GiftDetailPresenter(
        private val giftId: String,
        private val gameId: String,
        private val clientKey: String?
) : BasePresenter<GiftDetailContract.View2>(), GiftDetailContract.Presenter {

    /**
     * Next page number to sign and request. It is 1 after a reset and is bumped in the list
     * loaders' success callbacks.
     */
    private var page = 1

    override fun onStart() {
        loadGiftDetail()
        loadFirstPage()
    }

    override fun loadGiftDetail() {
        // The MD5 is over this exact string, so the field order and the fixed suffix at the end
        // must match what the server rebuilds.
        val sign = Md5Utils.md5("pid=$giftId&username=${UserInfoManager.getInstance().userInfo.username}" +
                "&channel=${SdkConstants.channel}&machine_code=${DeviceInfoUtils.getAndroidId()}" +
                "&terminal_type=2&system=1YOUR_SIGN_KEY")
        request<GiftEntity> {
            useBaseObserver = false
            onNext {
                view?.showGiftEntity(it)
                view?.showContent3()
            }
            // On failure only the loading indicator is hidden, and no content state is switched
            // in.
            onError {
                view?.hideLoading()
            }
            execute {
                RetrofitClient.apiService.getGiftDetail(giftId, sign = sign)
            }
        }
    }

    override fun requestGiftKey() {
        val uid = UserInfoManager.getInstance().userInfo.sdk_user_id
        val username = UserInfoManager.getInstance().userInfo.username
        val machineCode = DeviceInfoUtils.getAndroidId()

        // The nullable client key is appended after the parameters; a null key concatenates as the
        // text "null".
        val sign = Md5Utils.md5(
                "appid=$gameId&channel=${SdkConstants.channel}&uid=$uid&username=$username&pid=$giftId&machine_code=$machineCode" + clientKey)

        request<String> {
            onNext {
                view?.showGiftKey(it)
            }
            execute {
                RetrofitClient.apiService.getGift(gameId, giftId, sign)
            }
        }
    }

    override fun loadFirstPage() {
        page = 1
        val uid = UserInfoManager.getInstance().userInfo.sdk_user_id
        val username = UserInfoManager.getInstance().userInfo.username
        val machineCode = DeviceInfoUtils.getAndroidId()
        val sign = Md5Utils.md5(
                "appid=$gameId&channel=${SdkConstants.channel}&uid=$uid&username=$username" +
                        "&system=1&machine_code=$machineCode&page=$page" + clientKey
        )
        request<ListPagerEntity<GiftEntity>> {
            useBaseObserver = false
            showErrorToast = false
            // Page advances even when the filtered list ends up empty. For example, a first page
            // holding only the current gift leaves the adapter untouched but still sets page to 2.
            onNext { it ->
                page++
                val allGift = it.list
                // the gift shown in detail is left out of the related list
                val newList = allGift.filter {
                    it.id != giftId
                }
                if (newList.isNotEmpty()) {
                    view?.getAdapter()?.setNewData(newList)
                    view?.getAdapter()?.loadMoreComplete()
                    view?.hideConnectGift()
                }
            }
            execute {
                RetrofitClient.apiService.getGameGiftList(page, gameId, sign)
            }
        }
    }

    override fun loadMoreGifts() {
        val uid = UserInfoManager.getInstance().userInfo.sdk_user_id
        val username = UserInfoManager.getInstance().userInfo.username
        val machineCode = DeviceInfoUtils.getAndroidId()
        val sign = Md5Utils.md5(
                "appid=$gameId&channel=${SdkConstants.channel}&uid=$uid&username=$username" +
                        "&system=1&machine_code=$machineCode&page=$page" + clientKey
        )
        request<ListPagerEntity<GiftEntity>> {
            useBaseObserver = false
            showErrorToast = false
            onNext {
                val list = it.list
                // Page only advances when data arrives; an empty page tells the adapter there is
                // nothing more to load.
                if (list.isNotEmpty()) {
                    page++
                    view?.getAdapter()?.addData(list)
                    view?.getAdapter()?.loadMoreComplete()
                } else {
                    view?.getAdapter()?.loadMoreEnd()
                }
            }
            // Page is not advanced on failure, so the next loadMoreGifts call signs and requests
            // the same page again.
            onError {
                view?.getAdapter()?.loadMoreFail()
            }
            execute {
                RetrofitClient.apiService.getGameGiftList(page, gameId, sign)
            }
        }
    }
}

/*
 * Lists games of one type, chosen by the fragment's arguments, on top of the base filterable game
 * list. The overridden hooks set the empty hint, the list style and which filter groups show.
 * loadPageData turns the current page and filter state into a game-service request. The type and
 * discount flag are read lazily from the arguments and stay fixed for the fragment's life.
 */
package com.lorvivik.mwzs.ui.home.mod

import android.os.Bundle
import android.widget.ImageView
import androidx.core.os.bundleOf
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameMultiItemEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.game.BaseGameFilterListFragment
import com.lorvivik.mwzs.ui.home.mod.guide.ChangeListStyleGuide
import com.lorvivik.mwzs.ui.witget.guide_view.GuideBuilder
import com.lorvivik.mwzs.utils.DensityUtils
import io.reactivex.Observable

/**
 * 游戏列表页面 Fragment,通过传进来的游戏类型字段查询
 */

class GameFilterListFragment : BaseGameFilterListFragment() {

    /**
     * Builds the argument bundle this fragment reads. The umId goes under a literal key that this
     * file never reads, so whatever reads it must use the same string.
     */
    companion object {
        private const val KEY_GAME_TYPE = "key_game_type"

        private const val SHOW_VERSION_TYPE = "show_version_type"
        private const val SHOW_NET_TYPE = "show_net_type"
        private const val KEY_IS_DISCOUNT2 = "key_is_discount"

        /**
         *
         * @param showNetType 是否显示联网类型
         * @param showVersionType 是否显示版本选择类型
         */
        fun buildArguments(gameType: String,
                           umId: String,
                           showNetType: Boolean = true,
                           showVersionType: Boolean = true,
                           isDiscount:String="0"
        ): Bundle =
                bundleOf(
                        KEY_GAME_TYPE to gameType,
                        SHOW_NET_TYPE to showNetType,
                        SHOW_VERSION_TYPE to showVersionType,
                        "key_um_event_id" to umId,
                        KEY_IS_DISCOUNT2 to isDiscount)
    }


    /**
     * A missing argument gives an empty type, which takes the non-"1" path: no empty hint, list
     * style 2 and no guide.
     */
    private val gameType: String by lazy { arguments?.getString(KEY_GAME_TYPE) ?: "" }


    private val isDiscount:String by lazy { arguments?.getString(KEY_IS_DISCOUNT2)?:"0" }


    override fun onSetupExtra() {
        showEmptyHint = gameType == "1"
        listStyle = if (gameType == "1") 1 else 2
    }

    override fun initView2() {
        super.initView2()
        // The guide flag is cleared when the guide is scheduled, not when it is shown, so the
        // guide is not offered again even if it never appears.
        if (gameType == "1" && SLApp.getAppConfig().isShowListStyleGuide()) {
            view!!.findViewById<ImageView>(R.id.iv_list_style).postDelayed(::showChangeListStyleGuide, 400)
            SLApp.getAppConfig().setShowListStyleGuide(false)
        }
    }

    override fun onPrepareFilter() {
        // The version flag drives the tag filter and the net flag drives the price filter, and
        // both default to shown when absent. The sort filter shows unless isDiscount is exactly
        // "1".
        hasTagFilter = arguments?.getBoolean(SHOW_VERSION_TYPE) ?: true
        hasPriceFilter = arguments?.getBoolean(SHOW_NET_TYPE) ?: true
        hasSortFilter = isDiscount=="1" != true
    }

    private fun showChangeListStyleGuide() {

        GuideBuilder()
                .setTargetView(view?.findViewById<ImageView>(R.id.iv_list_style))
                .setHighTargetCorner(DensityUtils.dp2px(mActivity, 30f))
                .setHighTargetPadding(DensityUtils.dp2px(mActivity, 6f))
                .addComponent(ChangeListStyleGuide())
                .createGuide()
                .show(mActivity)
    }


    /**
     * Each page request passes the base class's current filter indices under the service's
     * parameter names, e.g. filterGenreIndex as netType and filterPlatformIndex as
     * currentLazyLoad. It also passes this fragment's fixed gameType and isDiscount.
     */
    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<GameMultiItemEntity>>> {

        return RetrofitHelper.getInstance().getGameService()
                .getGameList(
                        page,
                        currentLazyLoad = filterPlatformIndex,
                        sortType = sortType,
                        priceIndex = filterPriceIndex,
                        netType = filterGenreIndex,
                        gameType = gameType,
                        regionIndex = filterRegionIndex,
                        isDiscount= isDiscount
              )


    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

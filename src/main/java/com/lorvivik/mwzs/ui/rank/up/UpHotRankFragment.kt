package com.lorvivik.mwzs.ui.rank.up

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.RankTabEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ui.base.BaseFragment
import com.lorvivik.mwzs.ui.base.adapter.CommonStateAdapter
import com.lorvivik.mwzs.utils.IndicatorHelper
import kotlinx.android.synthetic.main.fragment_up_hot_rank.*

/**
 * A simple [Fragment] subclass. Use the [UpHotRankFragment.newInstance] factory method to create
 * instances of this fragment.
 */
class UpHotRankFragment : BaseFragment() {
    companion object {
        const val TYPE_MASTER = "7"
        const val TYPE_HOT = "8"
        const val TYPE_MOD = "1"
        private const val ARG_KEY_ENTITY = "key_entity"

        // 进入页面时默认选中的分类类型
        var selectedType: String = "0"

        /**
         * Use this factory method to create a new instance of this fragment using the provided
         * parameters.
         *
         * @param tabEntity 榜单分类信息
         *
         * @return A new instance of fragment UpHotRankFragment.
         */
        fun newInstance(tabEntity: RankTabEntity) =
            UpHotRankFragment().apply {
                arguments = bundleOf(ARG_KEY_ENTITY to tabEntity)
            }
    }


    // Throws if the arguments lack the entity, so instances must come from newInstance.
    private val tabEntity by lazy { arguments?.getSerializable(ARG_KEY_ENTITY) as RankTabEntity }


    override fun isLazyEnabled() = true

    override fun onEventBus(event: Event<Any>) {
         if (event.isToMainRankEvent) {
             val type = event.eventData as String
             // Every tab whose type matches is selected in turn, so with duplicate types the last
             // match wins; an unknown type leaves the page unchanged.
             tabEntity.up_top.forEachIndexed { index, rankTabChild ->
                 if (rankTabChild.type == type) {
                     view_pager.currentItem = index
                 }
             }
        }
    }

    override fun getLayoutId() = R.layout.fragment_up_hot_rank

    override fun initView() {
        val fragments = ArrayList<Fragment>()
        val tabList = ArrayList<String>()
        var defaultIndex = 0
        tabEntity.up_top.forEachIndexed { index, rankTabChild ->
            tabList.add(rankTabChild.name)
            if (rankTabChild.type == TYPE_MASTER) {
                fragments.add(UpMasterRankListFragment())
            } else {
                // Only the mod tab gets the "mod_list" analytics id; all other game tabs pass an
                // empty string.
                fragments.add(UpGameRankListFragment.newInstance(type = rankTabChild.type, umEventId = if (rankTabChild.type == TYPE_MOD) "mod_list" else ""))
            }
            if (rankTabChild.type == selectedType) {
                defaultIndex = index
            }
        }

        view_pager.adapter = CommonStateAdapter(childFragmentManager, fragments, tabList)
        tab_layout.setupWithViewPager(view_pager)
        // Keeps up to three pages on each side of the current one alive, so switching between
        // nearby tabs does not recreate their fragments.
        view_pager.offscreenPageLimit = 3
        IndicatorHelper.bindTabTitles(mActivity, tab_layout, tabList)
        // Applied after the adapter and tab binding so the preselected page is not reset; stays 0
        // when no tab type matches selectedType.
        view_pager.currentItem = defaultIndex
    }
}

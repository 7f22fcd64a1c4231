/*
 * Shows a bottom-anchored, full-width dialog listing coupons in a height-capped RecyclerView,
 * where tapping a coupon toggles whether its info text and white cover are shown. Selection lives
 * in selectedIds, keyed by coupon id. The click handler flips membership and updates the visible
 * row directly, while convert reads the same set, so rows rebound after scrolling match it.
 */
package com.lorvivik.mwzs.ui.game.detail.info

import android.view.Gravity
import android.widget.ImageView
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ext.show
import com.lorvivik.mwzs.ext.gone
import com.lorvivik.mwzs.entity.CouponEntity
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.witget.BaseDialogFragment
import com.lorvivik.mwzs.ui.witget.recyclerview.MaxHeightRecyclerView
import com.lorvivik.mwzs.ui.witget.recyclerview.decoration.SpacesItemDecoration
import com.lorvivik.mwzs.utils.RecyclerViewHelper

class GameInfoCouponDialog : BaseDialogFragment() {


    /**
     * Ids of coupons whose details are expanded; because the set accepts null, coupons with a null
     * id would all share one entry and toggle together.
     */
    private val selectedIds = hashSetOf<String?>()

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.setCancelable(true)
        dialog?.window?.setGravity(Gravity.BOTTOM)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_game_info_coupon
    }

    override fun setDefaultWidth() {
        setDialogWidthByScreen(1F)
    }

    override fun getStyleResId() = R.style.dialog_from_in_bottom_coupon


    override fun initView() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismissAllowingStateLoss()
        }

        mAdapter.bindToRecyclerView(requireView().findViewById<MaxHeightRecyclerView>(R.id.rv_coupon))
        mAdapter.setOnItemClickListener { _, _, position ->
            val couponEntity = mAdapter.data[position]
            // getViewByPosition returns null when the row's holder is not currently attached,
            // hence the safe calls; convert restores the correct state when that row is bound
            // later.
            val tvInfo = mAdapter.getViewByPosition(position, R.id.tv_info)
            val tvInfoCover = mAdapter.getViewByPosition(position, R.id.view_white_bg)

            // The id is checked first so a second tap on the same coupon removes it and hides the
            // views, instead of adding a duplicate.
            if (selectedIds.contains(couponEntity.id)) {
                selectedIds.remove(couponEntity.id)
                tvInfo?.gone()
                tvInfoCover?.gone()
            } else {
                selectedIds.add(couponEntity.id)
                tvInfo?.show()
                tvInfoCover?.show()
            }
        }
        RecyclerViewHelper.configure(requireView().findViewById<MaxHeightRecyclerView>(R.id.rv_coupon))
        requireView().findViewById<MaxHeightRecyclerView>(R.id.rv_coupon).addItemDecoration(SpacesItemDecoration(0, 14))

        val list = arrayListOf<CouponEntity>()

        mAdapter.setNewData(list)
    }

    private val mAdapter = object : BaseSingleItemAdapter<CouponEntity>(R.layout.item_dialog_coupon) {
        override fun convert(helper: BaseViewHolder, item: CouponEntity) {
            // In this adapter the boolean passed to setGone means visible, so selected coupons
            // show both views and the rest hide them, matching the click handler.
            helper.setGone(R.id.view_white_bg, selectedIds.contains(item.id))
                    .setGone(R.id.tv_info, selectedIds.contains(item.id))

        }

    }
}

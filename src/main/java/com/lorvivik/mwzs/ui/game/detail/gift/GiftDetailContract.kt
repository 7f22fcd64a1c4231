/*
 * Defines how the gift detail screen and its presenter talk to each other. The presenter pushes
 * the gift, a claimed key and list data to View2, and the view drives loading through the
 * Presenter calls.
 */
package com.lorvivik.mwzs.ui.game.detail.gift

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.entity.GiftEntity
import com.lorvivik.mwzs.ui.base.mvp.MvpContract

interface GiftDetailContract {

    interface View2 : MvpContract.MvpView {
        fun showGiftEntity(giftEntity: GiftEntity)

        fun showGiftKey(giftKey: String)

        fun getAdapter(): BaseQuickAdapter<GiftEntity, BaseViewHolder>

        fun hideConnectGift()


    }

    interface Presenter : MvpContract.MvpPresenter {
        fun loadGiftDetail()

        fun requestGiftKey()
        fun loadFirstPage()
        fun loadMoreGifts()

    }

}

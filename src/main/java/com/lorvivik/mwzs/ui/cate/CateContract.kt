/*
 * Declares the category screen's MVP pair: the presenter's loadCates() fetches a MainCateEntity
 * and the view's showCates() renders it.
 */
package com.lorvivik.mwzs.ui.cate

import com.lorvivik.mwzs.entity.MainCateEntity
import com.lorvivik.mwzs.ui.base.mvp.MvpContract.MvpPresenter
import com.lorvivik.mwzs.ui.base.mvp.MvpContract.MvpView

interface CateContract {

    interface CateView : MvpView {

        fun showCates(data: MainCateEntity)
    }

    interface CatePresenter : MvpPresenter {

        fun loadCates()
    }
}

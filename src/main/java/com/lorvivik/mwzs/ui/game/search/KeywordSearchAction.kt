/*
 * Configures a presenter request that sends the keyword to searchGameWord, with useBaseObserver
 * and showErrorToast both set to false before execute runs the call.
 */
package com.lorvivik.mwzs.ui.game.search

import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter

class KeywordSearchAction(private val keyword: String) : (BasePresenter<SearchContract.View2>.RequestBuilder<Any>) -> Unit {

    override fun invoke(builder: BasePresenter<SearchContract.View2>.RequestBuilder<Any>) {
        builder.apply {
            useBaseObserver = false
            showErrorToast = false
            execute {
                RetrofitHelper.instance.userApi.searchGameWord(keyword)
            }
        }
    }
}

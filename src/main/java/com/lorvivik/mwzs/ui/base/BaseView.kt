/*
 * Contract for switching a screen among its loading, content, empty, error, no-network and
 * no-login states, and for showing messages.
 */
package com.lorvivik.mwzs.ui.base

/**
 * 页面状态：加载、内容、未登录、错误、无网络、空数据、提示
 */
interface BaseView {
    fun showLoading()
    fun showContent()
    fun showNoLogin()
    fun showError()
    fun showNetworkError()
    fun showEmpty()
    fun showMessage(msg: String)
}

/*
 * Delays the first page load until the fragment has run initData and has also become visible to
 * the user, then loads once. A visibility hint that arrives before initData is retried from
 * onResume.
 */
package com.lorvivik.mwzs.ui.base.mvp.list.sdk

import com.lorvivik.mwzs.utils.Logger2

/**
 * 重写可见性
 */
abstract class BaseSdkLazyLoadListFragment<E> : BaseSdkListFragment<E>() {

  private var isViewCreated: Boolean = false
  private var lazyVisible: Boolean = false
  private var userVisible: Boolean = false

  fun setLazyVisible(visible: Boolean) {
    lazyVisible = visible
  }

  fun isLazyVisible() = lazyVisible

  fun setUserVisible(visible: Boolean) {
    userVisible = visible
  }

  fun getUserVisible() = userVisible

  override fun setUserVisibleHint(isVisibleToUser: Boolean) {
    super.setUserVisibleHint(isVisibleToUser)
    if (isVisibleToUser) {
      lazyVisible = true
      // 控制加载时机
      tryLazyLoad()
    } else {
      lazyVisible = false
    }
    // userVisible tracks the raw hint and, unlike lazyVisible, is not cleared by tryLazyLoad.
    this.userVisible = isVisibleToUser
  }

  override fun onResume() {
    super.onResume()
    // 惰性加载
    if (userVisibleHint) {
      setUserVisibleHint(true)
    }
  }

  private fun tryLazyLoad() {
    // 只有当视图绘制完毕，visible情况下才能允许加载数据
    if (isViewCreated && lazyVisible) {
      // 加载子类的数据
      lazyLoadData()
      // 仅需要首次加载
      isViewCreated = false
      // With both flags cleared, later visibility changes do not reload until initData runs again.
      lazyVisible = false
    }
  }

  override fun initData() {
    isViewCreated = true
  }

  open fun lazyLoadData() {
    Logger2.logInfo("lazyLoadData", "lazyLoadData")
    loadFirstPage()
  }
}

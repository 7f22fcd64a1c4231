/*
 * Holds back the first-page request until the fragment has both reached initData and become
 * visible to the user. initData only marks the fragment prepared. Each true visibility hint, and
 * onResume while the hint is true, calls tryLazyLoad, which loads once and then clears both flags.
 */
package com.lorvivik.mwzs.ui.base.mvp.list

import com.lorvivik.mwzs.utils.Logger2

/**
 * @detail 列表 MVP Fragment 懒加载
 */
abstract class BaseLazyLoadListFragment<E> : BaseListFragment<E>() {
    private var prepared: Boolean = false
    private var visibleToUser: Boolean = false
    private var visibleHint: Boolean = false

    fun setVisibleToUser(visibleToUser: Boolean) {
        this.visibleToUser = visibleToUser
    }

    fun getVisibleToUser() = visibleToUser

    fun setVisibleHint(visibleHint: Boolean) {
        this.visibleHint = visibleHint
    }

    fun getVisibleHint() = visibleHint

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            visibleToUser = true
            tryLazyLoad()
        } else {
            visibleToUser = false
        }
        visibleHint = isVisibleToUser
    }

    /**
     * Sends a true hint again on resume. This covers the case where the hint arrived before
     * initData set prepared.
     */
    override fun onResume() {
        super.onResume()
        if (this.userVisibleHint) {
            setUserVisibleHint(true)
        }
    }

    /**
     * Both flags are cleared after loading. Later visibility changes set visibleToUser again, but
     * prepared stays false, so nothing reloads until initData runs again.
     */
    private fun tryLazyLoad() {
        if (this.prepared && this.visibleToUser) {
            lazyLoadData()
            this.prepared = false
            this.visibleToUser = false
        }
    }

    /**
     * 可在子类中重载
     */
    open fun lazyLoadData() {
        Logger2.info("lazyLoadData", "lazyLoadData")
        requestFirstPage()
    }

    override fun initData() {
        this.prepared = true
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}

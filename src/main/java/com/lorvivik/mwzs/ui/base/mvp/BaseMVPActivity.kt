/*
 * Activity base that creates its presenter lazily through createPresenter and ties the presenter
 * to the activity's lifetime.
 */
package com.lorvivik.mwzs.ui.base.mvp

import android.os.Bundle
import com.lorvivik.mwzs.ui.base.BaseActivity

/**
 * Description:基类
 */
abstract class BaseMVPActivity<out P : MvpContract.MvpPresenter> : BaseActivity(), MvpContract.MvpView {

    val presenter: P by lazy {
        createPresenter()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Reading presenter here creates it, and attaching before super.onCreate means setup in
        // the base activity can already use it.
        presenter.attachView(this)
        super.onCreate(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    val mPresenter: P
        get() = presenter

    abstract fun createPresenter(): P

}

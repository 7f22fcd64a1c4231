/*
 * Fragment base whose lazily created presenter holds the fragment as its view from onAttach to
 * onDetach, so the binding follows the fragment's attachment rather than the life of its view;
 * onDestroyView adds nothing to super.
 */
package com.lorvivik.mwzs.ui.base.mvp

import android.content.Context
import com.lorvivik.mwzs.ui.base.BaseFragment

/**
 * Description:基类
 */
abstract class BaseMVPFragment<out P : MvpContract.MvpPresenter> : BaseFragment(), MvpContract.MvpView {

    val presenter: P by lazy {
        createPresenter()
    }

    val mPresenter: P
        get() = presenter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter.attachView(this)
    }

    override fun onDetach() {
        super.onDetach()
        presenter.detachView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    abstract fun createPresenter(): P

}

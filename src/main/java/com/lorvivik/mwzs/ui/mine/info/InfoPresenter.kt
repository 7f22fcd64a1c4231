package com.lorvivik.mwzs.ui.mine.info

import com.lorvivik.mwzs.ui.base.mvp.BasePresenter

/**
 * 个人资料：请求由页面自己发起，这里只持有页面并在页面销毁时取消订阅
 */
class InfoPresenter : BasePresenter<InfoContract.View>(), InfoContract.Presenter

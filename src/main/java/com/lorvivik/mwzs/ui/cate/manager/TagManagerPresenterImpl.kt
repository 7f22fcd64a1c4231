/*
 * Submits the given tag ids to the SDK API and, on success, passes the caller's checked flag back
 * to the view.
 */
package com.lorvivik.mwzs.ui.cate.manager

import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter

class TagManagerPresenterImpl : BasePresenter<TagManagerContract.TagManagerView>(), TagManagerContract.TagManagerPresenter {
    override fun saveTags(tagIds: String, checked: Boolean) {

        RetrofitHelper.instance.sdkApi.submitTags(tagIds)
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : LoadingObserver<Any>() {
                    override fun onPreSuccess() {
                        // Echoes the checked argument, not anything from the response. On failure,
                        // onTagsSaved is not called from here.
                        view?.onTagsSaved(checked)
                    }
                })
                .apply {
                    addDisposable(this)
                }
    }
}

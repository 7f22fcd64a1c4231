/*
 * Validates the credentials, calls loginByUsername and stores the returned member in
 * UserInfoManager. It then branches on the response's mytag to finish login or ask the view to
 * show the merge dialog. syncTags and mergeTags are the two follow-ups to that dialog. Each
 * reports onLoginSuccess before posting UPDATE_MAIN_MY_TAGS_EVENT, or reports onLoginError on
 * failure. Every callback goes through view?, so nothing is called when no view is attached.
 */
package com.lorvivik.mwzs.ui.user.login.username

import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.entity.MemberEntity
import com.lorvivik.mwzs.entity.TagEntity
import com.lorvivik.mwzs.entity.UserInfo
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ext.isValidPassword
import com.lorvivik.mwzs.ext.isValidUsername
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.cache.TagCache

class LoginPresenterImpl : BasePresenter<LoginContract.LoginView>(), LoginContract.LoginPresenter {

    override fun syncTags() {
        // Takes the server's tag list without saving it to TagCache. Success is reported even when
        // data is null, but the update event is posted only with data.
        addDisposable(RetrofitHelper.instance.sdkApi.getTagList()
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : LoadingObserver<List<TagEntity>>() {
                    override fun onDataReady(data: List<TagEntity>?) {
                        view?.onLoginSuccess()
                        data?.let {
                            EventBusHelper.postEvent(Event(Event.UPDATE_MAIN_MY_TAGS_EVENT, it))
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view?.onLoginError()
                    }
                }))
    }

    /**
     * Sends the comma-joined id string to createTagList, then caches and broadcasts the returned
     * list. A failure calls onLoginError after the observer's own onError.
     */
    override fun mergeTags(tag: String) {
        addDisposable(
                RetrofitHelper.instance.sdkApi.createTagList(tag)
                        .compose(RxTransformers.errorHandler())
                        .compose(RxTransformers.schedulerTransformer())
                        .subscribeWith(object : LoadingObserver<List<TagEntity>>() {
                            override fun onDataReady(data: List<TagEntity>?) {
                                view?.onLoginSuccess()
                                data?.let {
                                    TagCache.saveMyTags(it)
                                    EventBusHelper.postEvent(Event(Event.UPDATE_MAIN_MY_TAGS_EVENT, it))
                                }
                            }

                            override fun onError(e: Throwable) {
                                super.onError(e)
                                view?.onLoginError()
                            }
                        })
        )
    }

    override fun login(username: String, pwd: String) {
        // Invalid input returns before any request, so the view gets no callback from here.
        if (!username.isValidUsername()) return
        if (!pwd.isValidPassword()) return

        request<MemberEntity<UserInfo>> {
            onNext {
                // The member is stored with the response's access_token copied onto it, before the
                // mytag branch runs.
                UserInfoManager.getInstance().login(it.member!!.apply {
                    access_token = it.access_token
                    setPwd(true)
                })
                // A value of 0 posts SET_TAGS_EVENT before success, and 1 defers success to the
                // merge dialog. Any other value finishes login at once.
                when (it.mytag) {
                    0 -> {
                        EventBusHelper.postEvent(Event<Any>(Event.SET_TAGS_EVENT))
                        // 登录成功处理
                        view?.onLoginSuccess()
                    }
                    1 -> view?.showTagMergeDialog()
                    else -> view?.onLoginSuccess()
                }
            }
            execute {
                RetrofitHelper.instance.sdkApi.loginByUsername(username, pwd)
            }
        }

    }


}

/*
 * Drives the mobile-number login screen: it checks input, requests an SMS code, logs in, and then
 * settles the user's tags before telling the view that login finished. Every request goes through
 * the same RxTransformers chain and a LoadingObserver, and its subscription is passed to
 * addDisposable. login uses the response to choose between the invite-code step, the tag dialog
 * and finishing. After login, skipMerge and mergeTags each fetch or create tags, and both end in
 * onLoginSuccess whether the tag request succeeds or fails. The view is read as a nullable, so a
 * callback that arrives with no view attached does nothing.
 */
package com.lorvivik.mwzs.ui.user.login.mobile

import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.entity.MemberEntity
import com.lorvivik.mwzs.entity.TagEntity
import com.lorvivik.mwzs.entity.UserInfo
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.exception.ApiException
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.ui.base.mvp.countdown.CountDownPresenterImpl
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.cache.TagCache

class MobileLoginPresenter : CountDownPresenterImpl<LoginMobileContract.View2>(), LoginMobileContract.Presenter {
    /**
     * Fetches the tag list without creating any. onLoginSuccess fires on both success and error,
     * so a failed tag request still lets the login finish.
     */
    override fun skipMerge() {
        RetrofitHelper.instance.sdkApi.getTagList()
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : LoadingObserver<List<TagEntity>>() {
                    override fun onDataReady(t: List<TagEntity>) {
                        onTagsReceived(t)
                    }

                    // onLoginSuccess is called before the event is posted. The update event
                    // carries the received list and is skipped only when the list is null.
                    private fun onTagsReceived(tags: List<TagEntity>?) {
                        view?.onLoginSuccess()
                        tags?.let {
                            EventBusHelper.postEvent(Event(Event.UPDATE_MAIN_MY_TAGS_EVENT, it))
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view?.onLoginSuccess()
                    }
                }).also { addDisposable(it) }
    }

    /**
     * Sends the chosen tag ids to the server and treats the returned list as the user's tags. The
     * list is saved to TagCache before the update event is posted, which skipMerge does not do.
     */
    override fun mergeTags(tagIds: String) {
        RetrofitHelper.instance.sdkApi.createTagList(tagIds)
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : LoadingObserver<List<TagEntity>>() {
                    override fun onDataReady(t: List<TagEntity>) {
                        onTagsReceived(t)
                    }

                    private fun onTagsReceived(tags: List<TagEntity>?) {
                        view?.onLoginSuccess()
                        tags?.let {
                            TagCache.saveMyTags(it)
                            EventBusHelper.postEvent(Event(Event.UPDATE_MAIN_MY_TAGS_EVENT, it))
                        }
                    }

                    // An error still ends the login, but nothing is cached and no tag event is
                    // posted.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        view?.onLoginSuccess()
                    }
                }).also { addDisposable(it) }
    }

    /**
     * Shows a message and returns false for an empty number or one shorter than 11 characters, so
     * a 10-character input gets the second message. Anything 11 characters or longer passes, and
     * no check is made that the characters are digits.
     */
    private fun validateMobile(mobile: String): Boolean {
        when {
            mobile.isEmpty() -> view?.showMessage("请输入手机号！")
            mobile.length < 11 -> view?.showMessage("请输入正确的手机号！")
            else -> {
                return true
            }
        }
        return false
    }

    /**
     * Checks run in order, number first and then code, so an empty number shows the number message
     * even when the code is also empty.
     */
    override fun login(mobile: String, code: String) {
        if (!validateMobile(mobile)) return

        if (code.isEmpty()) {
            view?.showMessage("请输入验证码！")
            return
        }

        RetrofitHelper.instance.sdkApi.loginByMobile(mobile, code)
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : LoadingObserver<MemberEntity<UserInfo>>() {
                    override fun onDataReady(t: MemberEntity<UserInfo>) {
                        onMemberReceived(t)
                    }

                    private fun onMemberReceived(t: MemberEntity<UserInfo>) {
                        // Status 202 means an invite code is needed; the invite screen logs in.
                        if (t.isToInviteCode()) {
                            // Returns before UserInfoManager.login, so no user is stored on this
                            // path.
                            view?.onToInviteCode(mobile, code)
                            return
                        }
                        // The token arrives on the wrapper, not on the member, so it is copied
                        // onto the member before UserInfoManager stores it; member must be
                        // non-null here.
                        val userInfo = t.member!!.apply {
                            access_token = t.access_token
                        }

                        UserInfoManager.getInstance().login(userInfo)
                        // A mytag of 1 keeps the screen open with the tag dialog. A mytag of 0
                        // posts Event(Event.SET_TAGS_EVENT) and then finishes, and any other value just finishes.
                        when (t.mytag) {
                            0 -> {
                                EventBusHelper.postEvent(Event<Any>(Event.SET_TAGS_EVENT))
                                view?.onLoginSuccess()
                            }
                            1 -> {
                                view?.showTagDialog()
                            }
                            else -> {
                                view?.onLoginSuccess()
                            }
                        }
                    }
                }).also { addDisposable(it) }
    }

    /**
     * Requests an SMS code for the "login" purpose after the same number check that login uses; no
     * code check applies here.
     */
    override fun requestCode(mobile: String) {
        if (!validateMobile(mobile)) return

        RetrofitHelper.instance.sdkApi.sendSmsCode(mobile, "login")
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : LoadingObserver<Any>() {
                    // The view is told the code was sent from the onPreSuccess hook. There is no
                    // onDataReady override because the response is typed Any and is not used.
                    override fun onPreSuccess() {
                        view?.onCodeSent()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // An ApiException whose code is the string "501" is sent to onBindSuccess
                        // after the base error handling runs; any other error gets only the base
                        // handling.
                        if (e is ApiException && e.code == "501") {
                            view?.onBindSuccess()
                        }
                    }
                })
                .also { addDisposable(it) }
    }
}

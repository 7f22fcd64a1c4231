/*
 * Drives the countdown view from an RxJava timer that ticks once a second and delivers its
 * callbacks on the Android main thread.
 */
package com.lorvivik.mwzs.ui.base.mvp.countdown

import com.lorvivik.mwzs.ui.base.mvp.BasePresenter
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import java.util.concurrent.TimeUnit

/**
 * 倒计时
 */
open class CountDownPresenterImpl<V : CountDownContract.CountDownView> : BasePresenter<V>(), CountDownContract.CountDownPresenter {
    override fun startCountDown(seconds: Int) {
        // intervalRange(1, seconds + 1) emits 1 to seconds+1 with no initial delay, and seconds -
        // p + 1 turns that into seconds down to 0. For example, 60 shows 60, 59 … 0 (61 ticks)
        // before onCountdownFinish. Every call goes through view?, so a tick after the view is
        // gone does nothing.
        addDisposable(Flowable
                .intervalRange(1, seconds + 1L, 0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe { view?.onCountdownStart() }
                .doOnNext { p -> view?.showCountdownText((seconds - p + 1).toString()) }
                .doOnComplete(Action { view?.onCountdownFinish() })
                .subscribe())
    }
}

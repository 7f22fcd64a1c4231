/*
 * Declares the countdown MVP pair: a view that gets start, per-second text and finish callbacks,
 * and a presenter that starts the countdown.
 */
package com.lorvivik.mwzs.ui.base.mvp.countdown

import com.lorvivik.mwzs.ui.base.mvp.MvpContract

/**
 * 倒计时
 */
interface CountDownContract {
    interface CountDownView : MvpContract.MvpView {
        fun onCountdownStart()//开始倒计时
        fun onCountdownFinish()//倒计时结束
        fun showCountdownText(countDownText: String)//显示当前的进度
    }

    interface CountDownPresenter : MvpContract.MvpPresenter {
        /**
         * Counts 60 seconds when called without an argument.
         */
        fun startCountDown(seconds:Int=60)
    }
}

/*
 * Dialog that unbinds the account's phone number. It shows the number masked, requests an SMS code
 * with a 60-second resend countdown, and submits the code with bindMobile type 2. On success it
 * clears the mobile in the cached user info and broadcasts a user info change. It then calls the
 * host activity's listener and dismisses. Requests and the timer are tied to the view and released
 * in onDestroyView.
 */
package com.lorvivik.mwzs.ui.mine.info

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.utils.EventBusHelper
import io.reactivex.disposables.CompositeDisposable

/**
 * 解绑手机号：向已绑定的手机号发验证码，校验通过后解除绑定，再通知宿主（UnbindListener）
 */
class UnBindMobileDialog : DialogFragment() {

    /**
     * Implemented by the host activity. The dialog finds it by casting activity, not through a
     * setter.
     */
    interface UnbindListener {
        fun onUnbindSuccess()
    }

    private val disposables = CompositeDisposable()
    /**
     * Kept so onDestroyView can stop ticks that would otherwise update a destroyed view.
     */
    private var countDownTimer: CountDownTimer? = null

    fun show(manager: FragmentManager) {
        show(manager, "UnBindMobileDialog")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.dialog_unbind_mobile, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mobile = UserInfoManager.getInstance().userInfo.mobile
        view.findViewById<TextView>(R.id.tv_mobile).text =
                if (mobile.length > 7) mobile.substring(0, 3) + "****" + mobile.substring(7) else mobile
        val tvGetCode = view.findViewById<TextView>(R.id.tv_get_code)
        val etCode = view.findViewById<EditText>(R.id.et_code)
        tvGetCode.setOnClickListener { sendCode(mobile, tvGetCode) }
        view.findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
        view.findViewById<TextView>(R.id.tv_ok).setOnClickListener {
            val code = etCode.text.toString().trim()
            if (code.isEmpty()) {
                requireContext().toast("请输入验证码")
            } else {
                unbind(mobile, code)
            }
        }
    }

    private fun sendCode(mobile: String, tvGetCode: TextView) {
        // Requests a code for the bound mobile with type "mobile_bind". The countdown starts only
        // in the success callback, so a failed send leaves the button usable.
        disposables.add(RetrofitHelper.userApi.sdkApi.sendSmsCode(mobile, "mobile_bind")
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : LoadingObserver<Any>() {
                    override fun onPreSuccess() {
                        context?.toast("验证码已发送")
                        tvGetCode.isEnabled = false
                        // Ticks every second for 60 seconds. The label shows whole seconds left,
                        // for example 45_000 ms shows "45s". The button stays disabled until
                        // onFinish re-enables it with a retry label.
                        countDownTimer = object : CountDownTimer(60_000, 1000) {
                            override fun onTick(millisUntilFinished: Long) {
                                tvGetCode.text = "${millisUntilFinished / 1000}s"
                            }

                            override fun onFinish() {
                                tvGetCode.isEnabled = true
                                tvGetCode.text = "重新获取"
                            }
                        }.start()
                    }
                }))
    }

    // type 2：解除绑定
    private fun unbind(mobile: String, code: String) {
        disposables.add(RetrofitHelper.userApi.sdkApi.bindMobile(mobile, code, 2)
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : LoadingObserver<Any>() {
                    override fun onPreSuccess() {
                        // The cached user info is written back with an empty mobile, then
                        // MODIFY_USER_INFO_EVENT tells other screens to refresh.
                        val userInfo = UserInfoManager.getInstance().userInfo
                        userInfo.mobile = ""
                        UserInfoManager.getInstance().userInfo = userInfo
                        EventBusHelper.postEvent(Event<Any>(Event.MODIFY_USER_INFO_EVENT))
                        context?.toast("解绑成功")
                        (activity as? UnbindListener)?.onUnbindSuccess()
                        dismiss()
                    }
                }))
    }

    override fun onDestroyView() {
        countDownTimer?.cancel()
        // clear() disposes pending requests but keeps the container usable if the view is created
        // again.
        disposables.clear()
        super.onDestroyView()
    }
}

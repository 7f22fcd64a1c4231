/*
 * Lets the user enter and confirm a new password, then submits it with the mobile number and SMS
 * code passed in through the starting Intent. start packs those values under string keys that
 * initMultiStateView reads back, so both sides must use the same keys. Each field has an eye
 * toggle and a live text watcher that shows or hides its tip line. Tapping tv_set runs the final
 * checks and the resetPwd request, whose subscription is kept in disposables. On success the
 * screen shows a toast chosen by key_from_forget_pwd, posts SET_PWD_EVENT and finishes.
 */
package com.lorvivik.mwzs.ui.user.login.pwd.forget

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ext.isValidPassword
import com.lorvivik.mwzs.ext.setPasswordVisibility
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.utils.EventBusHelper
import kotlinx.android.synthetic.main.activity_check_success_set_pwd.*

class CheckSuccessSetPwdActivity : BaseActivity() {

    // Eye-toggle state for et_pwd. It starts false, so the first tap passes true to
    // setPasswordVisibility.
    private var passwordVisible = false

    // The same toggle state, kept separately for et_confirm_pwd so each field can be shown on its
    // own.
    private var confirmPasswordVisible = false

    companion object {
        /**
         * [fromForgetPwd] 为 true 表示从忘记密码进入，设置成功后的提示文案随之不同
         */
        fun start(context: Context, mobile: String, code: String, fromForgetPwd: Boolean = true) {
            // These keys must match the getStringExtra and getBooleanExtra calls in
            // initMultiStateView.
            val starter = Intent(context, CheckSuccessSetPwdActivity::class.java)
                .putExtra("key_mobile", mobile)
                .putExtra("key_code", code)
                .putExtra("key_from_forget_pwd", fromForgetPwd)

            context.startActivity(starter)
        }
    }

    override fun isBaseLayoutEnabled(): Boolean {
        return true
    }

    override fun initViews() {
        setCenterTitle("设置新密码")

        et_pwd.requestFocus()
        et_pwd.isFocusable = true
        et_pwd.isFocusableInTouchMode = true

        iv_pwd_visible.setOnClickListener {
            passwordVisible = !passwordVisible
            et_pwd.setPasswordVisibility(passwordVisible)
            // Moves the caret to the end of the text after the visibility change.
            et_pwd.setSelection(et_pwd.length())
            (it as ImageView).setImageResource(
                if (passwordVisible) R.drawable.ic_pwd_visible else R.drawable.ic_pwd_invisible
            )
        }

        iv_confirm_pwd_visible.setOnClickListener {
            confirmPasswordVisible = !confirmPasswordVisible
            et_confirm_pwd.setPasswordVisibility(confirmPasswordVisible)
            (it as ImageView).setImageResource(
                if (confirmPasswordVisible) R.drawable.ic_pwd_visible else R.drawable.ic_pwd_invisible
            )
            // Places the caret the same way as for et_pwd, but only after the icon has been
            // swapped.
            et_confirm_pwd.setSelection(et_confirm_pwd.length())
        }

        et_pwd.onFocusChangeListener = PwdFocusListener
        et_confirm_pwd.onFocusChangeListener = ConfirmPwdFocusListener

        et_pwd.addTextChangedListener(object : TextWatcher {
            // The tip is hidden whenever isValidPassword(false) accepts the text. Its text is set
            // only when the length is under 6, so other rejected input leaves the tip showing
            // whatever text it last had. For "abc" (3 characters) the text becomes the length
            // message, and whether the tip shows still depends on isValidPassword(false).
            override fun afterTextChanged(s: Editable) {
                val pwd = s.toString()
                tv_pwd_tips.visibility = if (pwd.isValidPassword(false)) View.INVISIBLE else View.VISIBLE
                if (pwd.length < 6) {
                    tv_pwd_tips.text = "密码长度6-16位"
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        et_confirm_pwd.addTextChangedListener(object : TextWatcher {
            // Mirrors the et_pwd watcher for the confirm field, using its own tip line. It does
            // not compare its text with et_pwd; that comparison happens only on submit.
            override fun afterTextChanged(s: Editable) {
                val pwd = s.toString()
                tv_confirm_pwd_tips.visibility =
                    if (pwd.isValidPassword(false)) View.INVISIBLE else View.VISIBLE
                if (pwd.length < 6) {
                    tv_confirm_pwd_tips.text = "密码长度6-16位"
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Submission runs only from this tap; the watchers above only update the tips.
        tv_set.setOnClickListener {
            initMultiStateView()
        }
    }

    /**
     * 校验两次输入的密码，一致后提交新密码
     */
    private fun initMultiStateView() {
        // Both values are trimmed before they are checked and sent, so leading and trailing spaces
        // are dropped from the stored password. Each value must pass isValidPassword() with its
        // default argument, and a failure returns without sending a request.
        val pwd = et_pwd.text.toString().trim()
        if (!pwd.isValidPassword()) return

        val confirmPwd = et_confirm_pwd.text.toString().trim()
        if (!confirmPwd.isValidPassword()) return

        // The two values are compared only after each has passed on its own. A mismatch shows a
        // toast and nothing is sent.
        if (pwd != confirmPwd) {
            toast(this, "两次输入密码不一致")
            return
        }

        // Sends both the password and its confirmation, together with the mobile number and code
        // stored by start. The subscription goes into the activity's disposables.
        disposables.add(RetrofitHelper.instance.sdkApi.resetPwd(
            pwd,
            confirmPwd,
            intent.getStringExtra("key_mobile"),
            intent.getStringExtra("key_code")
        ).compose(RxTransformers.errorHandler())
            .compose(RxTransformers.schedulerTransformer())
            .subscribeWith(object : LoadingObserver<Any>() {
                override fun onPreSuccess() {
                    // The default of true matches the default in start, so a missing extra gives
                    // the forget-password message.
                    toast(
                        this@CheckSuccessSetPwdActivity,
                        if (intent.getBooleanExtra(
                                "key_from_forget_pwd",
                                true
                            )
                        ) "密码成功找回，请重新登录" else "密码修改成功"
                    )

                    // Event(Event.SET_PWD_EVENT) is posted before finish, so listeners get it while this screen is
                    // still closing.
                    EventBusHelper.postEvent(Event<Any>(Event.SET_PWD_EVENT))
                    finish()
                }
            }))
    }

    override fun getLayoutId(): Int = R.layout.activity_check_success_set_pwd

    private object PwdFocusListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {

        }

    }

    private object ConfirmPwdFocusListener : View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {

        }
    }
}

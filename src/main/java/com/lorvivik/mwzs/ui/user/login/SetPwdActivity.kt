/*
 * Lets the user choose a password by typing it twice, with an eye icon beside each field to show
 * or hide it and a hint under each field that updates as the user types. The set button checks
 * both trimmed entries and requires them to match, then sends them to the user API. On success the
 * cached user is marked as having a password, a set-password event is posted and the screen
 * closes. The launch extra decides whether the top-right skip text is shown, and it is shown when
 * the extra is missing.
 */
package com.lorvivik.mwzs.ui.user.login

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ext.isValidPassword
import com.lorvivik.mwzs.ext.setPasswordVisibility
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.utils.EventBusHelper
import kotlinx.android.synthetic.main.activity_set_pwd.*

class SetPwdActivity : BaseActivity() {

    // Whether the first password field currently shows its text; it starts hidden and flips on
    // each tap of its eye icon.
    private var pwdVisible = false
    private var confirmPwdVisible = false

    companion object {
        /**
         * Opens this screen; showRightTitle is stored under the extra that initView reads to show
         * or hide the skip text.
         */
        fun start(context: Context, showRightTitle: Boolean) {
            val intent = Intent(context, SetPwdActivity::class.java)
            intent.putExtra("is_show_right_title", showRightTitle)
            context.startActivity(intent)
        }

        fun toAct(context: Context, showRightTitle: Boolean) = start(context, showRightTitle)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_set_pwd
    }

    fun isSwipeEnabled(): Boolean {
        return true
    }

    override fun initView() {
        setCenterTitle("设置密码")
        tv_right.text = "暂不设置"
        tv_right.setTextColor(ContextCompat.getColor(this, R.color.text_color_light))

        // The default is true, so a launch without the extra still shows the skip text, which just
        // closes the screen without setting anything.
        tv_right.visibility = if (intent.getBooleanExtra("is_show_right_title", true)) View.VISIBLE else View.GONE
        tv_right.setOnClickListener { finish() }

        iv_pwd_visible.setOnClickListener {
            pwdVisible = !pwdVisible
            // The steps run in this order: flip the flag, change how the field shows its text,
            // swap the icon to match, then move the caret to the end of the text so typing
            // continues after the last character.
            et_pwd.setPasswordVisibility(pwdVisible)
            (it as ImageView).setImageResource(if (pwdVisible) R.drawable.ic_pwd_visible else R.drawable.ic_pwd_invisible)
            et_pwd.setSelection(et_pwd.length())
        }

        iv_confirm_pwd_visible.setOnClickListener {
            confirmPwdVisible = !confirmPwdVisible
            et_confirm_pwd.setPasswordVisibility(confirmPwdVisible)
            (it as ImageView).setImageResource(if (confirmPwdVisible) R.drawable.ic_pwd_visible else R.drawable.ic_pwd_invisible)
            et_confirm_pwd.setSelection(et_confirm_pwd.length())
        }

        et_pwd.requestFocus()
        et_pwd.isFocusable = true

        et_pwd.setFocusableInTouchMode(true)
        et_pwd.onFocusChangeListener = View.OnFocusChangeListener { _, _ -> }
        et_confirm_pwd.onFocusChangeListener = View.OnFocusChangeListener { _, _ -> }

        et_pwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val pwd = s.toString()
                // The hint is hidden while the text passes the check and shown otherwise. Its text
                // is replaced with the length hint (6 to 16 characters) only for input shorter
                // than 6, so longer invalid input keeps whatever text the hint already had.
                tv_pwd_tips.visibility = if (pwd.isValidPassword(false)) View.INVISIBLE else View.VISIBLE
                if (pwd.length < 6) {
                    tv_pwd_tips.text = "密码长度6-16位"
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        et_confirm_pwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                val confirmPwd = s.toString()
                // The same rule applies to the confirmation field, checked on its own text only;
                // whether the two fields match is checked only when the set button is pressed.
                tv_confirm_pwd_tips.visibility = if (confirmPwd.isValidPassword(false)) View.INVISIBLE else View.VISIBLE
                if (confirmPwd.length < 6) {
                    tv_confirm_pwd_tips.text = "密码长度6-16位"
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        })

        // Pressing the set button runs the validation and the request in initMultiStateView.
        tv_set.setOnClickListener { initMultiStateView() }
    }

    private fun initMultiStateView() {
        val pwd = et_pwd.text.toString().trim()
        // This calls isValidPassword with its default argument, unlike the text watchers, which
        // pass false. An invalid entry ends the method before any request is made.
        if (!pwd.isValidPassword()) return

        val confirmPwd = et_confirm_pwd.text.toString().trim()
        if (!confirmPwd.isValidPassword()) return

        // The comparison runs after trimming, so "abc123 " and "abc123" count as equal.
        if (pwd != confirmPwd) {
            toast(this, "两次输入密码不一致")
            return
        }

        // Both passwords are sent. The chain adds the shared error-handling and scheduling
        // transformers, and the subscription is kept in the base class's disposables.
        disposables.add(RetrofitHelper.getInstance().getUserApiService()
                .setPassword(pwd, confirmPwd)
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : LoadingObserver<Any>() {
                    override fun onPreSuccess() {
                        toast(this@SetPwdActivity, "设置成功")

                        // The stored user is read, flagged and written back before the event is
                        // posted, so a receiver that reads UserInfoManager when the event arrives
                        // sees the password flag already set.
                        val user = UserInfoManager.getInstance().userInfo
                        user.setPwd(true)
                        UserInfoManager.getInstance().userInfo = user
                        EventBusHelper.postEvent(Event<Any>(Event.SET_PWD_EVENT))
                        finish()
                    }
                }))

    }

}

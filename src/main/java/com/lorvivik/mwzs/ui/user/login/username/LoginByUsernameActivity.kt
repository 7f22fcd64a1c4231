/*
 * Runs the username and password login screen, handing trimmed input to the presenter and reacting
 * to its callbacks. A result of onLoginSuccess broadcasts LOGIN_SUCCESS_EVENT, shows a toast and
 * may open mobile binding before the screen closes. showTagMergeDialog makes the user choose
 * between the two tag requests, mergeTags or syncTags. Each of those requests ends in
 * onLoginSuccess or onLoginError. Other links open registration, password recovery or code login.
 */
package com.lorvivik.mwzs.ui.user.login.username

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView

import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ext.setPasswordVisibility
import com.lorvivik.mwzs.ui.base.dialog.FlexDialog
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.user.login.bind.BindMobileActivity
import com.lorvivik.mwzs.ui.user.login.mobile.LoginByMobileActivity
import com.lorvivik.mwzs.ui.user.login.pwd.forget.ForgetPwdActivity
import com.lorvivik.mwzs.ui.user.login.register.MobileRegisterActivity
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.cache.TagCache
import kotlinx.android.synthetic.main.activity_login_by_username.*

class LoginByUsernameActivity : BaseMVPActivity<LoginContract.LoginPresenter>(), LoginContract.LoginView {


    override fun getLayoutId() = R.layout.activity_login_by_username

    // Whether the password field shows plain text. It starts hidden and is flipped by
    // iv_pwd_visible.
    private var pwdVisible = false


    // Called once login, and any tag step, finishes. If the stored user's mobile is empty,
    // BindMobileActivity opens before this screen finishes.
    override fun onLoginSuccess() {
        EventBusHelper.postEvent(Event<Any>(Event.LOGIN_SUCCESS_EVENT))

        toast(this, "登录成功")

        if (UserInfoManager.getInstance().userInfo.mobile.isEmpty()) {
            BindMobileActivity.start(this)
        }
        finish()
    }

    // The dialog can't be cancelled, so the user must pick a button. Cancel uploads the cached
    // tags through mergeTags, and ok calls syncTags to use the server's list.
    override fun showTagMergeDialog() {
        FlexDialog.FlexDialogBuilder(this)
                .withLayoutRes(R.layout.dialog_merge_tag)
                .withCancelable(false)
                .withInflateListener(object : FlexDialog.DialogInflateListener {
                    override fun onInflate(dialog: DialogInterface, view: View) {
                        view.findViewById<RTextView>(R.id.tv_cancel).setOnClickListener {
                            dialog.dismiss()
                            // Joins the cached tag ids with commas, using interestTags when myTags
                            // is null. Ids 3 and 7 give "3,7,", cut to "3,7", and with no ids "0"
                            // is sent.
                            val tagIds = StringBuilder()
                            (TagCache.myTags ?: TagCache.interestTags).forEach {
                                tagIds.append("${it.tag_id},")
                            }
                            presenter.mergeTags(if (tagIds.isNotEmpty()) tagIds.substring(0, tagIds.length - 1) else "0")
                        }
                        view.findViewById<RTextView>(R.id.tv_ok).setOnClickListener {
                            dialog.dismiss()
                            presenter.syncTags()
                        }
                    }
                })
                .show()
    }

    // A failed tag step closes the screen without the success toast.
    override fun onLoginError() {
        finish()
    }

    override fun isEventBusEnabled(): Boolean = true

    // Closes this screen whenever a bus event reports login success.
    override fun onEventBus(event: Event<Any>) {
        if (event.isLoginSuccess()) {
            finish()
        }
    }

    override fun createPresenter(): LoginPresenterImpl = LoginPresenterImpl()

    override fun initView() {
        iv_back.setOnClickListener {
            finish()
        }
        et_username.apply {
            // 默认获取焦点
            requestFocus()
            isFocusable = true//这句就是设置控件是否可以被聚焦的
            isFocusableInTouchMode = true//这句就是设置点击屏幕时，该控件是否可以被聚焦
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

                override fun afterTextChanged(s: Editable) {
                    // The clear icon shows only while the trimmed text is non-empty, so whitespace
                    // alone keeps it hidden.
                    iv_username_clear.visibility = if (TextUtils.isEmpty(s.trim())) View.INVISIBLE else View.VISIBLE
                }

            })
            // On gaining focus the icon shows for any non-empty untrimmed text. It hides whenever
            // focus is lost.
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) {
                    if (text.isNotEmpty()) iv_username_clear.visibility = View.VISIBLE
                } else {
                    iv_username_clear.visibility = View.INVISIBLE
                }
            }
        }
        et_pwd.apply {
            setOnFocusChangeListener { _, _ -> }
        }
        iv_username_clear.setOnClickListener {
            et_username.setText(null)
        }
        tv_login.setOnClickListener {
            login()
        }
        iv_pwd_visible.setOnClickListener {
            // After toggling, the icon is swapped to match and the cursor moves to the end of the
            // text.
            pwdVisible = !pwdVisible
            et_pwd.setPasswordVisibility(pwdVisible)
            (it as ImageView).setImageResource(if (pwdVisible) R.drawable.ic_pwd_visible else R.drawable.ic_pwd_invisible)
            et_pwd.setSelection(et_pwd.length())
        }
        tv_to_mobile_register.setOnClickListener {
            startActivity(Intent(this, MobileRegisterActivity::class.java))
        }
        tv_get_pwd.setOnClickListener {
            startActivity(Intent(this, ForgetPwdActivity::class.java))
        }
        tv_to_code_login.setOnClickListener {
            startActivity(Intent(this, LoginByMobileActivity::class.java))
        }
    }


    // The presenter validates these trimmed values before sending any request.
    private fun login() {
        presenter.login(et_username.text.toString().trim(), et_pwd.text.toString().trim())
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, LoginByUsernameActivity::class.java))
        }

        /**
         * Same as start.
         */
        fun triggerLogin(context: Context) = start(context)
    }

}

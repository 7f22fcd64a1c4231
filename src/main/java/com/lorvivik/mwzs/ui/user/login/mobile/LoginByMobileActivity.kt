/*
 * Runs the mobile-number login screen by forwarding taps to a MobileLoginPresenter and reacting to
 * the View2 callbacks it fires. Requesting a code leads to onCodeSent, which starts a 60-second
 * countdown. The countdown's start, tick and finish callbacks disable, relabel and re-enable the
 * code button. Login leads to onLoginSuccess, which broadcasts an event and may open the password
 * screen. The invite-code and tag-merge prompts are also raised by the presenter.
 */
package com.lorvivik.mwzs.ui.user.login.mobile

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ui.base.dialog.FlexDialog
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.user.login.InviteCodeRegisterActivity
import com.lorvivik.mwzs.ui.user.login.SetPwdActivity
import com.lorvivik.mwzs.ui.user.login.register.MobileRegisterActivity
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.cache.TagCache
import kotlinx.android.synthetic.main.activity_login_by_mobile.*

class LoginByMobileActivity : BaseMVPActivity<MobileLoginPresenter>(),
    LoginMobileContract.View2 {


    // Set to true by onBindSuccess; nothing in this screen clears it again.
    private var bindSuccess = false

    companion object {

        /**
         * Carries the number under key_mobile so initView2 can prefill the mobile field with it.
         */
        fun start(context: Context, mobile: String) {
            val intent =
                Intent(context, LoginByMobileActivity::class.java)
            intent.putExtra("key_mobile", mobile)
            context.startActivity(intent)
        }

    }

    override fun createPresenter() = MobileLoginPresenter()

    override fun initView2() {

        iv_back.setOnClickListener { finish() }
        tv_to_username_login.setOnClickListener { finish() }
        tv_to_mobile_register.setOnClickListener {
            MobileRegisterActivity.start(this, et_mobile.text.toString().trim())
        }
        // A missing extra yields null, which leaves the field empty.
        et_mobile.setText(intent.getStringExtra("key_mobile"))
        et_mobile.requestFocus()
        et_mobile.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The check is on trimmed text, so typing only spaces keeps the clear icon hidden;
                // INVISIBLE keeps its layout space reserved.
                iv_mobile_clear.visibility = if (TextUtils.isEmpty(s.trim())) View.INVISIBLE else View.VISIBLE
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })

        // On focus the icon shows for any non-empty text, untrimmed, so a field of spaces shows it
        // until the next edit runs the watcher above; losing focus always hides it.
        et_mobile.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                if (et_mobile.text.isNotEmpty()) {
                    iv_mobile_clear.visibility = View.VISIBLE
                }
            } else {
                iv_mobile_clear.visibility = View.INVISIBLE
            }
        }

        et_code.setOnFocusChangeListener { v, hasFocus ->
            if (hasFocus) {
                val location = IntArray(2)
                et_mobile.getLocationInWindow(location)
                // The scroll offset is the mobile field's window y minus its height, e.g. a field
                // at y=600 and 120 tall scrolls to 480.
                scroll_view.smoothScrollTo(0, location[1] - et_mobile.height)
            }
        }

        iv_mobile_clear.setOnClickListener { et_mobile.setText(null) }

        tv_get_code.setOnClickListener {
            presenter.requestCode(et_mobile.text.toString().trim())
        }

        tv_login.setOnClickListener {
            submitLogin()
        }

    }

    private fun submitLogin() {
        presenter.login(et_mobile.text.toString().trim(), et_code.text.toString().trim())
    }

    override fun showCountdownText(millisInFuture: String) {
        tv_get_code.text = "${millisInFuture}s"
    }

    override fun onCountdownFinish() {
        tv_get_code.isEnabled = true
        tv_get_code.text = "获取验证码"
    }

    // The button stays disabled for the whole countdown, so no second code can be requested until
    // it finishes.
    override fun onCountdownStart() {
        tv_get_code.isEnabled = false
    }

    // The countdown starts only after the presenter confirms the send, not when the button is
    // tapped.
    override fun onCodeSent() {
        toast(this, "短信验证码已发送到您的手机，请注意查收")
        presenter.startCountDown(60)
    }

    override fun onToInviteCode(mobile: String, code: String) {
        InviteCodeRegisterActivity.start(this, mobile, code)
    }

    override fun onBindSuccess() {
        bindSuccess = true
    }

    override fun onLoginSuccess() {
        toast(this, "登录成功")
        EventBusHelper.postEvent(Event<Any>(Event.LOGIN_SUCCESS_EVENT))
        Logger2.info("loginSuccess", UserInfoManager.getInstance().userInfo?.isSetPwd().toString())
        val user = UserInfoManager.getInstance().userInfo
        // A null cached user is treated like one without a password and is sent to set one.
        if (user == null || !user.isSetPwd()) {
            SetPwdActivity.start(this, true)
        }
    }

    override fun isEventBusEnabled(): Boolean {
        return true
    }

    override fun onEventBus(event: Event<Any>) {
        // Closes this screen once an event reports invite-code registration or login success, so
        // whichever path completed ends the flow here.
        if (event.isInviteCodeRegisterEvent || event.isLoginSuccess) finish()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun showTagDialog() {
        FlexDialog.FlexDialogBuilder(this)
            .withLayoutRes(R.layout.dialog_merge_tag)
            .withCancelable(false)
            .withInflateListener(object : FlexDialog.DialogInflateListener {
                override fun onInflate(dialog: DialogInterface, view: View) {

                    // Send the locally kept tag ids joined by commas, or "0" when there are none
                    view.findViewById<RTextView>(R.id.tv_cancel)
                        .setOnClickListener {
                            dialog.dismiss()
                            val stringBuilder = StringBuilder()
                            // The user's own tags win; interest tags are used only when getMyTags
                            // returns null, not when it returns an empty list.
                            for (tag in (TagCache.getMyTags() ?: TagCache.getInterestTags())) {
                                stringBuilder.append("${tag.tag_id},")
                            }
                            // Drops the trailing comma, e.g. tags 3 and 7 build "3,7," and send
                            // "3,7".
                            val tagStr =
                                if (stringBuilder.isNotEmpty()) stringBuilder.substring(0, stringBuilder.length - 1)
                                else "0"
                            presenter.mergeTags(tagStr)
                        }

                    view.findViewById<RTextView>(R.id.tv_ok)
                        .setOnClickListener {
                            dialog.dismiss()
                            // The other button dismisses and skips merging; the dialog is not
                            // cancelable, so one of the two must be chosen.
                            presenter.skipMerge()
                        }
                }

            }).show()

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // A missing extra returns early and leaves the field as it was.
            val mobile = data?.getStringExtra("mobile") ?: return
            et_mobile.setText(mobile)
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_login_by_mobile

}

package com.lorvivik.mwzs.ui.user.login.register

import android.app.Activity
import android.content.Intent
import android.text.method.LinkMovementMethod
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.mine.setting.WebViewActivity
import com.lorvivik.mwzs.ui.user.login.mobile.LoginByMobileActivity
import kotlinx.android.synthetic.main.activity_mobile_register.*

class MobileRegisterActivity : BaseMVPActivity<RegisterPresenter>(), RegisterView {

    private var agreed = false

    private var countdownStarted = false

    override fun setTitle() = ""

    override fun getLayoutId() = R.layout.activity_mobile_register

    override fun initView() {
        et_mobile.setText(intent.getStringExtra("mobile"))
        et_mobile.setSelection(et_mobile.length())
        et_mobile.requestFocus()
        et_mobile.isFocusable = true
        et_mobile.isFocusableInTouchMode = true

        iv_back.setOnClickListener { finish() }
        tv_user_agreement.setOnClickListener {
            WebViewActivity.open(getSelf(), "", "", showShare = false, mIsMobileRegister = true)
        }
        tv_policy.setOnClickListener {
            WebViewActivity.open(getSelf(), "", "", showShare = false, mIsMobileRegister = true)
        }

        tv_agreement.movementMethod = LinkMovementMethod()
        tv_agreement.setOnClickListener {
            agreed = !agreed
            iv_agreement.setImageResource(if (agreed) R.drawable.ic_cb_checked else R.drawable.ic_cb_nor)
        }
        iv_agreement.setOnClickListener {
            agreed = !agreed
            iv_agreement.setImageResource(if (agreed) R.drawable.ic_cb_checked else R.drawable.ic_cb_nor)
        }

        tv_register.setOnClickListener {
            submitRegistration()
        }

        tv_get_code.setOnClickListener {
            submitMobile()
        }

        tv_to_login.setOnClickListener {
            LoginByMobileActivity.launcher.start(getSelf(), et_mobile.text.toString().trim())
            finish()
        }
    }

    override fun createPresenter(): RegisterPresenter = RegisterPresenterImpl(RegisterModelImpl())


    companion object {
        const val REQUEST_CODE = 100

        /**
         * @param context Activity
         * @param mobile 手机号码
         */
        fun start(context: Activity, mobile: String?) {
            val intent = Intent(context, MobileRegisterActivity::class.java)
                .apply {
                    putExtra("mobile", mobile)
                }
            context.startActivityForResult(intent, REQUEST_CODE)
        }

    }
}

/*
 * Registers a phone user by asking for a five-character invite code, using the mobile number and
 * code passed in through the start intent. Entering the fifth character sends a login request with
 * all three values. On success, the returned access token is attached to the member info before it
 * is stored. Two events are then posted and the screen closes.
 */
package com.lorvivik.mwzs.ui.user.login

import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ruffian.library.widget.REditText
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.MemberEntity
import com.lorvivik.mwzs.entity.UserInfo
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.SpanUtils

/**
 * @Description 填写邀请码
 */
class InviteCodeRegisterActivity : BaseActivity() {

    companion object {
        private const val KEY_MOBILE = "key_mobile"
        private const val KEY_CODE = "key_code"

        /**
         * Both values are stored as extras and read back lazily as mMobile and mCode; a launch
         * without this method leaves them null.
         */
        fun start(context: Context, mobile: String, code: String) {
            val intent = Intent(context, InviteCodeRegisterActivity::class.java)
            intent.putExtra(KEY_MOBILE, mobile)
            intent.putExtra(KEY_CODE, code)
            context.startActivity(intent)
        }
    }

    private val mMobile by lazy { intent.getStringExtra(KEY_MOBILE) }
    private val mCode by lazy { intent.getStringExtra(KEY_CODE) }

    /**
     * Nothing in this class changes it, so isStatusBarEnabled returns false.
     */
    private var swipeBackEnabled = false

    override fun isStatusBarEnabled() = swipeBackEnabled

    override fun getLayoutId3() = R.layout.activity_invite_code_login

    override fun initView2() {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.tv_way1).text =
            SpanUtils.newBuilder("方式一：").setForegroundColor(ContextCompat.getColor(this, R.color.text_color_title))
                .append("可以向已注册的好友获取，后期邀请码只能通过积分兑换哦！")
                .build()

        findViewById<TextView>(R.id.tv_way2).text =
            SpanUtils.newBuilder("方式二：").setForegroundColor(ContextCompat.getColor(this, R.color.text_color_title))
                .append("关注")
                .append("示例应用")
                .setForegroundColor(ContextCompat.getColor(this, R.color.common_blue))
                .append("回复【邀请码】，即可获得内测邀请码，（数量有限先到先得）！")
                .build()


        // Focus is requested as the views are set up, so typing can start without tapping the
        // field.
        findViewById<REditText>(R.id.et_invite_code).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Submits as soon as a five-character code has been entered
                override fun afterTextChanged(s: Editable?) {
                    s?.let {
                        // Only an exact length of 5 submits. A sixth character sends nothing, but
                        // deleting back to five sends the request again, and each send adds a new
                        // subscription.
                        if (it.length == 5) {
                            onCodeComplete()
                        }
                    }
                }
            })
        }
    }

    private fun onCodeComplete() {
        disposables.add(
            RetrofitHelper.getInstance().sdkApi
                .loginByMobile(mMobile, mCode, findViewById<REditText>(R.id.et_invite_code).text.toString())
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : LoadingObserver<MemberEntity<UserInfo>>() {

                    override fun onDataReady(t: MemberEntity<UserInfo>) {
                        // The token comes on the wrapper rather than on the member, so it is
                        // copied onto the member before handing it on. A null member throws here.
                        t.member!!.apply { access_token = t.access_token }.run { handleLoginResult(this) }
                    }
                })
        )

    }

    private fun handleLoginResult(info: UserInfo) {
        toast("登录成功")
        UMengHelper.onEvent(this, "app_registered")
        // Login state is stored before the events are posted and before the screen finishes.
        UserInfoManager.getInstance().login(info)
        EventBusHelper.postEvent(Event<Any>(Event.LOGIN_SUCCESS_EVENT))
        EventBusHelper.postEvent(Event<Any>(Event.INVITE_CODE_REGISTER_EVENT))
        finish()
    }
}

/*
 * Shows one rebate-eligible order from a RebateEntity passed in the launching Intent and lets the
 * user submit a rebate application for it. initView2 fills read-only fields from the entity and
 * wires the apply button to submitApply. submitApply builds an ordered parameter map from the
 * entity, the logged-in user and the remark, adds an MD5 signature, and posts it. On success it
 * opens the detail screen for the returned id, broadcasts a rebate event and closes itself.
 */
package com.lorvivik.mwzs.ui.mine.rebate

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ext.show
import com.lorvivik.mwzs.common.constant.SdkConstants
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.entity.RebateEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.client.RetrofitClient
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.utils.DateUtils
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.MD5Util
import com.lorvivik.mwzs.utils.ParamsUtils
import com.lorvivik.mwzs.utils.SpanUtils
import kotlinx.android.synthetic.main.activity_apply_rebate.*

/**
 * @Desc 申请返利
 */
class ApplyRebateActivity : BaseActivity(){

    companion object Launcher {

        /**
         * This is the way to open the screen with the data it needs, since rebateEntity is read
         * back from the "rebate_entity" extra, where the entity is stored as a Serializable.
         */
        fun start(context: Context, rebateEntity: RebateEntity) {
            val intent = Intent(context, ApplyRebateActivity::class.java)
            intent.putExtra("rebate_entity", rebateEntity)
            context.startActivity(intent)
        }
    }

    // Resolved on first access; if the extra is missing, casting null to the non-null RebateEntity
    // type throws, so the activity must be started through start.
    private val rebateEntity by lazy { intent.getSerializableExtra("rebate_entity") as RebateEntity }

    override fun isBaseLayoutEnabled(): Boolean = true

    override fun getLayoutId3(): Int = R.layout.activity_apply_rebate

    override fun initView2() {
        div_title.show()
        setCenterTitle("申请返利")
        tv_tips.text = SpanUtils.newBuilder("")
            .setForegroundColor(ContextCompat.getColor(this, R.color.orange))
            .append("返利前请勿修改角色名称，否则可能导致返利 发放失败")
            .build()

        with(rebateEntity) {
            tv_game_name.text = game_name
            tv_small_username.text = nick_name
            tv_server_name.text = serverName
            tv_role_name.text = roleName
            tv_role_id.text = roleID
            // pay_time is displayed as a date only, while submitApply sends its raw value
            // unchanged.
            tv_pay_time.text = DateUtils.formatTimestamp(pay_time, "yyyy-MM-dd")
            tv_pay_money.text = money
        }

        tv_apply.setOnClickListener {
            submitApply()
        }
    }

    private fun submitApply() {
        // insertion order matters for the signed parameter string
        val reqParamsMap = LinkedHashMap<String, String>()
        with(rebateEntity) {
            // A null id is sent as "0" rather than left out of the map.
            reqParamsMap["id"] = id ?: "0"
            reqParamsMap["uid"] = UserInfoManager.getInstance().getUserInfo().sdk_user_id
            reqParamsMap["pay_time"] = pay_time.toString()
            reqParamsMap["appid"] = appid
            reqParamsMap["serverID"] = serverID
            reqParamsMap["serverName"] = serverName
            reqParamsMap["channel"] = SdkConstants.getChannel()
            reqParamsMap["app_uid"] = app_uid
            reqParamsMap["roleID"] = roleID
            reqParamsMap["roleName"] = roleName
            reqParamsMap["money"] = money
            reqParamsMap["money_low"] = money_low
        }
        reqParamsMap["memo"] = et_remark.text.toString().trim()
        // The signature covers every entry added above, memo included, in insertion order; "sign"
        // is put into the map only afterwards, so it is never part of the hashed string.
        val sign = MD5Util.MD5(ParamsUtils.spliceSdkParams(reqParamsMap))
        reqParamsMap["sign"] = sign

        disposables.add(RetrofitClient.getApiService()
                .addRebate(reqParamsMap)
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : LoadingObserver<String>() {
                    override fun onDataReady(t: String) {

                        // The response body is used as the new application's id and handed
                        // straight to the detail screen.
                        RebateDetailActivity.start(self, t)
                        toast("返利申请已提交")
                        EventBusHelper.instance.postEvent(Event<Any>(Event.REBATE_EVENT))
                        finish()
                    }
                }))
    }
}

/*
 * Loads one rebate application by the id passed in the launching Intent and binds its fields.
 * While the application is still pending, it shows a countdown during which the application can be
 * withdrawn. The detail request and the cancel request carry the same MD5 of the id joined with
 * the current user's sdk_user_id. The countdown is a nested timer class that holds the activity
 * and is cancelled in onDestroy. A successful cancel broadcasts a rebate event and closes the
 * screen.
 */
package com.lorvivik.mwzs.ui.mine.rebate

import android.content.Context
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ext.copyToClipboard
import com.lorvivik.mwzs.ext.gone
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.isNotEmptyText
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.RebateRecordEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.client.RetrofitClient
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.DateUtils
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.MD5Util
import kotlinx.android.synthetic.main.activity_rebate_detail.*

/**
 * @Desc 返利记录-详情
 */
class RebateDetailActivity : BaseActivity() {

    companion object Launcher {

        fun start(context: Context, rebateId: String) {
            val intent = Intent(context, RebateDetailActivity::class.java)
            intent.putExtra("rebate_id", rebateId)
            context.startActivity(intent)
        }
    }

    override fun getLayoutId3(): Int = R.layout.activity_rebate_detail

    override fun isStatusBarEnabled(): Boolean = false

    // Read lazily from the "rebate_id" extra set by start; both requests use it.
    private val mRebateId by lazy { intent.getStringExtra("rebate_id") }

    private var countDownTimer: CountDownTimer? = null

    override fun getMultiStateView(): SimpleMultiStateView? = stateView

    override fun initView2() {
        iv_back.setOnClickListener { finish() }
        tv_cancel_apply.setOnClickListener {
            cancelApply()
        }


    }

    private fun cancelApply() {
        val rebateId = mRebateId
        // The sign input is the id followed by "&uid=" and the user id, for example "42&uid=7"
        // before hashing; loadDetail builds the identical string.
        val md5Str = rebateId + "&uid=${UserInfoManager.getInstance().getUserInfo().sdk_user_id}"
        disposables.add(RetrofitClient.getApiService()
                .cancelRebate(mRebateId, MD5Util.MD5(md5Str))
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : LoadingObserver<Any>() {
                    // On a successful response the rebate event is posted before the screen
                    // closes.
                    override fun onPreSuccess() {
                        EventBusHelper.instance.postEvent(Event<Any>(Event.REBATE_EVENT))
                        finish()
                        toast("已撤销返利申请")
                    }
                }))
    }

    override fun initViews() {
        loadDetail()
    }

    override fun onReload2() {
        loadDetail()
    }

    private fun loadDetail() {
        val rebateId = mRebateId
        val md5Str = rebateId + "&uid=${UserInfoManager.getInstance().getUserInfo().sdk_user_id}"
        disposables.add(RetrofitClient.getApiService()
                .getRebateDetail(mRebateId, MD5Util.MD5(md5Str))
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object : DataObserver<RebateRecordEntity>() {

                    // Content is shown only once data arrives; any error switches to the error
                    // state, from which onReload2 repeats the same request.
                    override fun onData(t: RebateRecordEntity) {
                        showContent()
                        bindRecord(t)
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        showError()
                    }
                }))
    }

    private fun bindRecord(entity: RebateRecordEntity) {
        tv_status.setText(entity.getStatusDetailText())
        tv_status_tips.setText(entity.getStatusTipsText())

        tv_copy_id.setOnClickListener(CopyIdClickListener(entity, this))

        tv_rebate_id.text = entity.id

        tv_game_name.text = entity.game_name
        tv_small_username.text = entity.nick_name
        tv_server_name.text = entity.serverName
        tv_role_name.text = entity.roleName
        tv_role_id.text = entity.roleID
        // A memo that fails isNotEmptyText is shown as an empty string.
        tv_remark.text = if (entity.memo.isNotEmptyText()) entity.memo else ""
        tv_pay_time.text = DateUtils.formatTimestamp(entity.pay_time, "yyyy-MM-dd")
        tv_apply_time.text = DateUtils.formatTimestamp(entity.create_time, "yyyy-MM-dd HH:mm:ss")
        tv_pay_money.text = entity.money

        //处于在申请且有剩余取消时间
        if (entity.isApplying() && entity.time > 0) {
            // The extra 50 ms keeps the first tick at the full starting value: for time = 90 the
            // timer starts at 90050 ms, so the first display reads "01 : 30" rather than slipping
            // to "01 : 29".
            countDownTimer = CancelCountDownTimer(entity, (entity.time * 1000) + 50, 1000, this)
            countDownTimer?.start()

        } else {
            ll_cancel_apply.gone()
        }
    }

    private class CancelCountDownTimer(val entity: RebateRecordEntity, millisInFuture: Long, countDownInterval: Long, val act: RebateDetailActivity) : CountDownTimer(millisInFuture, countDownInterval) {
        override fun onFinish() {
            // When the window runs out, the cancel block is hidden, so the user can no longer
            // start a cancel from this screen.
            act.ll_cancel_apply.gone()
        }

        override fun onTick(millisUntilFinished: Long) {
            // Splits the remainder into whole minutes and leftover seconds, padding each to two
            // digits: 125000 ms gives min 2 and sec 5, shown as "02 : 05 ".
            val min = millisUntilFinished / 1000 / 60
            val sec = (millisUntilFinished - min * 60 * 1000) / 1000
            val minDesc = if (min < 10) "0$min" else min.toString()
            val secDesc = if (sec < 10) "0$sec" else sec.toString()
            act.tv_remaining_time.setText("$minDesc : $secDesc ")
        }
    }

    private class CopyIdClickListener(private val entity: RebateRecordEntity,private val activity: RebateDetailActivity) : View.OnClickListener {

        override fun onClick(v: View) {
            entity.id.copyToClipboard(activity.self)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the timer so that its callbacks no longer touch this activity's views after it is
        // destroyed.
        countDownTimer?.cancel()
    }
}

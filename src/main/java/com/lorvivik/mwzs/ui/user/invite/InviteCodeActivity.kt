package com.lorvivik.mwzs.ui.user.invite

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.entity.InviteUsageEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.base.dialog.FlexDialog
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.MiscUtils
import com.lorvivik.mwzs.utils.SpanUtils

/**
 * @Description 邀请码
 */
class InviteCodeActivity : BaseActivity() {

    companion object {

        fun start(context: Context) {
            val intent = Intent(context, InviteCodeActivity::class.java)
            context.startActivity(intent)
        }
    }


    override fun getMultiStateView(): SimpleMultiStateView? {
        return findViewById<SimpleMultiStateView>(R.id.stateView)
    }

    override fun initView2() {
        // The seek bar only displays invite progress, so user dragging is disabled; updateUsage
        // sets its value.
        findViewById<AppCompatSeekBar>(R.id.seekBar).apply {
            isEnabled = false
        }

        findViewById<Button>(R.id.btn_copy).setOnClickListener {
            MiscUtils.copyToClipboard(this, findViewById<TextView>(R.id.tv_invite_code).text.toString())
        }

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    override fun getLayoutId3(): Int = R.layout.activity_invite_code

    override fun initViews() {
        initMultiStateView()
    }

    override fun onReload2() {
        initMultiStateView()
    }

    private fun initMultiStateView() {
        disposables.add(
            RetrofitHelper.getInstance().sdkApi
                .getInviteUsageList()
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : DataObserver<InviteUsageEntity>() {

                    // On success the state view shows the filled-in page content.
                    override fun onData(t: InviteUsageEntity) {
                        updateUsage(t)
                        showContent()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // Without this, a failed request would leave the loading indicator on
                        // screen; the superclass handles the error itself.
                        hideLoading()
                    }
                })
        )
    }

    private fun updateUsage(entity: InviteUsageEntity) {
        findViewById<TextView>(R.id.tv_invite_code).text = entity.invite_code

        findViewById<AppCompatSeekBar>(R.id.seekBar).apply {
            // Progress is the raw invite count, so the bar is full only if its max in the layout
            // matches the seven-invite target, e.g. total 3 of max 7 shows three sevenths.
            progress = entity.total
        }

        findViewById<TextView>(R.id.tv_invite_tips).text =
            SpanUtils.newBuilder("已邀请")
                .append("${entity.total}位")
                .setForegroundColor(ContextCompat.getColor(this@InviteCodeActivity, R.color.common_blue))
                .append("玩家")
                .build()

        // Renders as count over seven, e.g. "3/7", with only the count tinted.
        findViewById<TextView>(R.id.tv_invite_num).text =
            SpanUtils.newBuilder("${entity.total}")
                .setForegroundColor(ContextCompat.getColor(this@InviteCodeActivity, R.color.text_color_light))
                .append("/7")
                .build()

        // Once all seven invites are used, the success dialog is shown a single time
        if (entity.total == 7 && SLApp.appCache.isInviteSuccessPending) {
            // The dialog is shown before the pending flag is cleared; if the flag stays set, every
            // reload at seven invites would show the dialog again.
            showSuccessDialog()
            SLApp.appCache.clearInviteSuccessPending()
        }
    }

    private fun showSuccessDialog() {
        FlexDialog.FlexDialogBuilder(this)
            .withLayoutRes(R.layout.dialog_invite_succss)
            .withThemeRes(R.style.dialog_bg_transparent)
            .withInflateListener(object : FlexDialog.DialogInflateListener {
                override fun onInflate(dialog: DialogInterface, view: View) {
                    view.findViewById<TextView>(R.id.text).text =
                        SpanUtils.newBuilder("成功邀请")
                            .append("7位")
                            .setForegroundColor(ContextCompat.getColor(self, R.color.yellow))
                            .setRelativeSize(1.5f)
                            .append("玩家")
                            .build()

                    view.findViewById<RTextView>(R.id.tv_ok)
                        .setOnClickListener { dialog.dismiss() }
                    // This reads the property without assigning it, so it has no effect on the
                    // animation.
                    view.findViewById<LottieAnimationView>(R.id.animation_view).isHardwareAccelerated
                }
            })
            .show()
    }
}

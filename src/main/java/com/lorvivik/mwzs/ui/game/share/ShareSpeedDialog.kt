/*
 * Shows a bottom share prompt that closes on the close icon, on the share button, on an outside
 * touch, or by itself after five seconds. The share button dismisses first and then passes the
 * clicked view to shareListener, if one was given.
 */
package com.lorvivik.mwzs.ui.game.share

import android.content.Context
import android.os.Handler
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ui.base.dialog.BaseDialog
import com.lorvivik.mwzs.utils.DensityUtils

class ShareSpeedDialog(
        context: Context,
        val shareListener: View.OnClickListener? = null
) : BaseDialog(context, R.style.share_speed_dialog) {

    override fun getLayoutId(): Int = R.layout.dialog_share_speed

    override fun initView() {
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }

        findViewById<RTextView>(R.id.tv_share_game).apply {
            setOnClickListener {
                dismiss()
                shareListener?.onClick(it)
            }
        }

        // The timer posts to the current thread's looper and is not cancelled when the dialog
        // closes earlier.
        Handler().postDelayed({
            dismiss()
        },5000)
    }

    override fun onStart() {
        super.onStart()
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        window?.apply {

            attributes= attributes.apply {
                gravity = Gravity.BOTTOM
                dimAmount = 0F
                // With bottom gravity, y lifts the dialog above the bottom edge. On a screen 2000
                // px tall it sits 400 px up.
                y = (DensityUtils.getScreenHeight(context) * 0.2F).toInt()
            }
        }
    }

    override fun getMDefaultWidth(): Float = 0.8F
}

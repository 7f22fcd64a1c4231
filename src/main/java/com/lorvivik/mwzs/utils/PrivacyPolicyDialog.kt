/*
 * Binds a privacy-consent dialog's views. The exit button closes the dialog and finishes the host
 * activity, and the content text shows a notice whose highlighted links open a web page. The
 * confirm button closes the dialog, writes a privacy flag to the app cache and passes the clicked
 * view to the callback. The class is itself a (DialogInterface, View) -> Unit, so it can be handed
 * to anything expecting such a binder.
 */
package com.lorvivik.mwzs.utils

import android.app.Activity
import android.content.DialogInterface
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.ui.mine.setting.WebViewActivity

internal class PrivacyPolicyDialog(
    private val activity: Activity,
    private val callback: (View) -> Unit
) : (DialogInterface, View) -> Unit {
    override fun invoke(dialog: DialogInterface, view: View) {
        bindPrivacyDialog(dialog, view)
    }

    fun bindPrivacyDialog(dialog: DialogInterface, view: View) {
        view.findViewById<TextView>(R.id.tv_exit).setOnClickListener {
            dialog.dismiss()
            // Declining finishes the whole activity, not just the dialog.
            activity.finish()
        }
        val textView = view.findViewById<TextView>(R.id.tv_content)
        // Without LinkMovementMethod the ClickableSpans render but taps never reach onClick.
        textView.movementMethod = LinkMovementMethod()

        view.findViewById<TextView>(R.id.tv_content).text = SpanUtils
            .newBuilder("")
            .append("我们非常重视您的个人信息和隐私保护，乐途游戏会遵循隐私政策收集、使用信息，不会采取强制捆绑的方式采集信息。\n在您使用乐途游戏服务前，请您仔细阅读理解乐途")
            .append("《用户注册协议》").apply {
                setForegroundColor(ContextCompat.getColor(activity, R.color.common_blue))
                setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        WebViewActivity.open(activity, "", "")
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        // Removes the default ClickableSpan underline, so the blue color alone
                        // marks the link.
                        ds.isUnderlineText = false
                    }
                })
            }
            .append("").append("").apply {
                setForegroundColor(ContextCompat.getColor(activity, R.color.common_blue))
                setClickSpan(object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        WebViewActivity.open(activity, "", "")
                    }

                    override fun updateDrawState(ds: TextPaint) {
                        ds.isUnderlineText = false
                    }
                })
            }
            .append("")
            .build()
        // The callback runs last, after the dialog is dismissed and the cache flag is written.
        view.findViewById<RTextView>(R.id.tv_ok).setOnClickListener {
            dialog.dismiss()
            SLApp.appCache.setAgreePrivacy(false)
            callback.invoke(it)
        }

    }
}

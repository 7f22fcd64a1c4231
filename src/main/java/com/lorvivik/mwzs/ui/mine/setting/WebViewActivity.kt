/*
 * Shows a web page or an HTML string in an X5WebView created at runtime, configured by extras that
 * open() puts on the launch intent. initView picks one of three load paths: raw HTML through
 * loadDataWithBaseURL, a URL load after a location permission request, or a direct URL load.
 * Titles reported by the page replace the toolbar title, and the title extra is the fallback. Back
 * presses walk the page history first, and onDestroy passes the view to
 * RecyclerViewHelper.destroyWebView and drops the reference.
 */
package com.lorvivik.mwzs.ui.mine.setting

import android.content.Context
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView

import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.witget.X5WebView
import com.lorvivik.mwzs.ui.witget.popu.CommonPopup
import com.lorvivik.mwzs.utils.DensityUtils
import com.lorvivik.mwzs.utils.LogUtils
import com.lorvivik.mwzs.utils.AppUtils
import com.lorvivik.mwzs.utils.PermissionUtils
import com.lorvivik.mwzs.utils.RecyclerViewHelper

import kotlinx.android.synthetic.main.activity_webview.*

/**
 * 网页
 *
 */
class WebViewActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_webview

    /** 是否显示更多  */
    private val showMore by lazy {
        // Defaults to true when the extra is absent.
        intent.getBooleanExtra(KEY_IS_SHOW_MORE, true)
    }

    private val mUrl by lazy {
        if (intent.getBooleanExtra(KEY_ISLOADDATAWITHBASEURL, false)) {
            // In HTML mode the extra holds markup rather than a URL, and each newline becomes <br>
            // so line breaks show; for example "a\nb" becomes "a<br>b".
            intent.getStringExtra(KEY_URL).replace("\n", "<br>")
        } else {
            intent.getStringExtra(KEY_URL)
        }
    }

    private val mTitle by lazy {
        // Falls back to an empty string when no title was passed; open() writes a null title by
        // default, which reads back as absent.
        intent.getStringExtra(KEY_TITLE) ?: ""
    }

    private var webView: X5WebView? = null

    override fun initView() {
        // The view is created with applicationContext and added to fl_webView in code instead of
        // being declared in the layout.
        webView = X5WebView(applicationContext)
        fl_webView.addView(webView)

        LogUtils.d("WebViewActivity", "murl:$mUrl")
        setCenterTitle(mTitle)

        if (intent.getBooleanExtra(KEY_ISLOADDATAWITHBASEURL, false)) {

            // The base URL and history URL are both null, and the HTML first goes through
            // RecyclerViewHelper.adjustHtmlImages.
            webView?.loadDataWithBaseURL(
                null,
                RecyclerViewHelper.adjustHtmlImages(mUrl),
                "text/html",
                "utf-8",
                null
            )

        } else {
            if (intent.getBooleanExtra(KEY_NEED_LOCATION, false)) {

                // The page loads on both grant and denial, so the permission result never blocks
                // loading.
                PermissionUtils.permission("android.permission-group.LOCATION")
                    .callback(object : PermissionUtils.Callback {
                        override fun onGranted(permissionsGranted: List<String>) {
                            webView?.loadUrl(mUrl)
                        }

                        override fun onDenied(permissionsDeniedForever: List<String>, permissionsDenied: List<String>) {
                            webView?.loadUrl(mUrl)
                        }
                    }).request()


            } else {
                webView?.loadUrl(mUrl)
            }

        }

        webView?.setOnWebViewListener(object : X5WebView.OnWebViewListener {
            override fun onProgressChange(view: WebView, newProgress: Int) {

            }

            override fun onPageFinish() {

            }

            override fun onReceivedTitle(title: String?) {
                LogUtils.d("WebViewActivity", "title:$title")
                var msg = title
                if (msg != null) {
                    // A null or empty title, or the placeholder titles about:blank and
                    // agreement.html, falls back to mTitle; for example, the agreement asset keeps
                    // the title it was opened with.
                    if (msg.isEmpty() || msg == "about:blank" || msg == "agreement.html") {
                        msg = mTitle
                    }
                } else {
                    msg = mTitle
                }


                setCenterTitle(msg)
            }

        })

        iv_left.setOnClickListener { finish() }

        // Both toolbar buttons start hidden even though their click handlers are still set below.
        iv_right.visibility = View.GONE
        iv_refresh.visibility = View.GONE
        iv_refresh.setOnClickListener { webView?.reload() }
        iv_right.setOnClickListener {
            showMorePopup()

        }

    }

    private fun showMorePopup() {
        // The popup drops down from iv_right, moved up by 8dp converted to pixels.
        CommonPopup.builder(this)
            .setView(R.layout.popu_webview_more)
            .setViewInflateListener(object : CommonPopup.ViewInterface {
                override fun getChildView(popup: CommonPopup, contentView: View) {

                    // The open-externally item dismisses the popup first, then passes mUrl to
                    // AppUtils.openBrowser.
                    contentView.findViewById<TextView>(R.id.tv_open_out).setOnClickListener {

                        popup.dismiss()
                        AppUtils.openBrowser(self, mUrl)
                    }
                }
            })
            .create()
            .showAsDropDown(iv_right, 0, -DensityUtils.dp2px(getSelf(), 8f))

    }

    override fun onBackPressed() {
        // Back first steps through the page history, and the activity closes only when there is
        // nothing to go back to.
        if (webView != null && webView!!.canGoBack()) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The view is torn down after super.onDestroy, and the field is nulled so any later
        // webView?. calls do nothing.
        RecyclerViewHelper.destroyWebView(webView)
        webView = null
    }

    companion object Launcher {

        private const val KEY_TITLE = "key_title"
        private const val KEY_URL = "key_url"
        private const val KEY_IS_SHOW_MORE = "key_is_show_more"
        private const val KEY_NEED_LOCATION = "key_need_location"

        private const val KEY_ISLOADDATAWITHBASEURL = "key_isloaddatawithbaseurl"

        fun open(
            context: Context, title: String? = null, url: String,
            newTask: Boolean = false, showMore: Boolean = true,
            isloaddatawithbaseurl: Boolean? = false, needLocation: Boolean? = false
        ) {
            val launchIntent = Intent(context, WebViewActivity::class.java)
            launchIntent.putExtra(KEY_TITLE, title)
            launchIntent.putExtra(KEY_URL, url)
            launchIntent.putExtra(KEY_NEED_LOCATION, needLocation)
            launchIntent.putExtra(KEY_IS_SHOW_MORE, showMore)
            launchIntent.putExtra(KEY_ISLOADDATAWITHBASEURL, isloaddatawithbaseurl)
            // FLAG_ACTIVITY_NEW_TASK is required when the caller's context is not an Activity.
            if (newTask)
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(launchIntent)
        }

    }
}

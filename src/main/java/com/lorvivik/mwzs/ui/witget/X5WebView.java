/*
 * Web view with JavaScript, DOM storage, a wide viewport and overview mode enabled. Its web and
 * chrome clients forward page-finished, progress and title callbacks to one optional listener.
 * Callers set the listener and should call releaseListener when done, so callbacks that arrive
 * later are ignored.
 */
package com.lorvivik.mwzs.ui.witget;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 应用内网页：开启脚本和存储，把进度、加载完成和标题报给监听者
 */
public class X5WebView extends WebView {

    /**
     * Progress values come straight from WebChromeClient, from 0 to 100.
     */
    public interface OnWebViewListener {
        void onProgressChange(WebView view, int newProgress);

        void onPageFinish();

        void onReceivedTitle(String title);
    }

    private OnWebViewListener listener;

    public X5WebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        // Wide viewport together with overview mode scales the page's declared width to fit the
        // view.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Each callback checks the listener first, since it may be unset or already
                // released.
                if (listener != null) {
                    listener.onPageFinish();
                }
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (listener != null) {
                    listener.onProgressChange(view, newProgress);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (listener != null) {
                    listener.onReceivedTitle(title);
                }
            }
        });
    }

    public void setOnWebViewListener(OnWebViewListener listener) {
        this.listener = listener;
    }

    /**
     * After this call, every callback becomes a no-op.
     */
    public void releaseListener() {
        listener = null;
    }
}

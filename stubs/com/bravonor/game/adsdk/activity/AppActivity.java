// Stand-in for the KJ game ad SDK's landing page: shows the ad url in a WebView.
package com.bravonor.game.adsdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("bravonor_adTitle");
        if (title != null) setTitle(title);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String url = getIntent().getStringExtra("bravonor_adUrl");
        if (url != null) webView.loadUrl(url);
    }
}

/*
 * Extensions for View, TextView, EditText and WebView: visibility toggles, password masking, a DSL
 * that attaches a TextWatcherBuilder, compound drawables from resource ids, and a fixed WebView
 * settings profile. The functions after the divider only forward to these under other names.
 */
package com.lorvivik.mwzs.ext

import android.os.Build
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.lorvivik.mwzs.SLApp

fun EditText.changeVisible(showPassword: Boolean) {
    // HideReturnsTransformationMethod shows the typed characters; PasswordTransformationMethod
    // masks them.
    transformationMethod = if (showPassword) {
        HideReturnsTransformationMethod.getInstance()
    } else {
        PasswordTransformationMethod.getInstance()
    }
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * init runs on a fresh builder before it is attached, so only the callbacks set inside it ever
 * fire.
 */
fun TextView.addTextChangedListenerDsl(init: (TextWatcherBuilder.() -> Unit)) {
    addTextChangedListener(TextWatcherBuilder().apply(init))
}

fun TextView.setCompoundDrawablesExt(
    @DrawableRes
    start: Int? = null,
    @DrawableRes
    top: Int? = null,
    @DrawableRes
    end: Int? = null,
    @DrawableRes
    bottom: Int? = null
) {
    // A null id leaves that side empty. Drawables load from SLApp.context, not the view's context,
    // at their intrinsic size, and start/end follow the layout direction.
    setCompoundDrawablesRelativeWithIntrinsicBounds(
        start?.let { ContextCompat.getDrawable(SLApp.context, it) },
        top?.let { ContextCompat.getDrawable(SLApp.context, it) },
        end?.let { ContextCompat.getDrawable(SLApp.context, it) },
        bottom?.let { ContextCompat.getDrawable(SLApp.context, it) }
    )
}

fun WebView.initSetting() {
    val webSettings = settings
    webSettings.javaScriptEnabled = true
    webSettings.javaScriptCanOpenWindowsAutomatically = true
    webSettings.allowFileAccess = true
    webSettings.setSupportZoom(true)
    webSettings.builtInZoomControls = true
    webSettings.useWideViewPort = false
    webSettings.displayZoomControls = false
    webSettings.defaultTextEncodingName = "utf-8"
    webSettings.domStorageEnabled = true
    webSettings.setGeolocationEnabled(true)
    webSettings.setAppCacheMaxSize(java.lang.Long.MAX_VALUE)
    webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
    webSettings.loadWithOverviewMode = true
    webSettings.pluginState = WebSettings.PluginState.ON_DEMAND
    webSettings.setAppCacheEnabled(true)
    webSettings.setBlockNetworkImage(false)
    // Applied only when SDK_INT is above 21, so API 21 itself keeps the WebView's default
    // mixed-content mode.
    if (Build.VERSION.SDK_INT > 21) {
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }
}

// The names callers use, on top of the functions above.

fun View.show() = visible()

/**
 * hide maps to gone, not invisible, so the view also gives up its layout space.
 */
fun View.hide() = gone()

fun EditText.setPasswordVisibility(showPassword: Boolean) = changeVisible(showPassword)

fun TextView.addTextWatcher(init: (TextWatcherBuilder.() -> Unit)) = addTextChangedListenerDsl(init)

/**
 * rightDrawable defaults to right, so either one sets the end drawable; when both are given,
 * rightDrawable wins.
 */
fun TextView.setCompoundDrawables(
    @DrawableRes start: Int? = null,
    @DrawableRes top: Int? = null,
    @DrawableRes right: Int? = null,
    @DrawableRes bottom: Int? = null,
    @DrawableRes rightDrawable: Int? = right
) = setCompoundDrawablesExt(start, top, rightDrawable, bottom)

fun TextView.setDrawables(@DrawableRes start: Int?, @DrawableRes top: Int?, @DrawableRes end: Int?, @DrawableRes bottom: Int?) =
    setCompoundDrawablesExt(start, top, end, bottom)

fun initWebSettings(webView: WebView) = webView.initSetting()

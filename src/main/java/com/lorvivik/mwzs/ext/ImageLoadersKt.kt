/*
 * BaseViewHolder extensions that find an ImageView by id and pass it a URL to load. They go
 * through loadUrlWithBorder, loadAvatar or ImageLoaderProxy, and each returns the holder so calls
 * can be chained.
 */
package com.lorvivik.mwzs.ext

import android.widget.ImageView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.loadAvatar
import com.lorvivik.mwzs.common.loadUrlWithBorder
import com.lorvivik.mwzs.utils.image.ImageLoaderProxy

/**
 * radius goes in as the corner argument, 12f unless given; every other border setting keeps
 * loadUrlWithBorder's own defaults.
 */
fun BaseViewHolder.loadGameLogo(resId: Int, url: String, radius: Float = 12f): BaseViewHolder {
    this.getView<ImageView>(resId).loadUrlWithBorder(url, corner = radius)
    return this
}

fun BaseViewHolder.loadAvatar(resId: Int, url: String): BaseViewHolder {
    this.getView<ImageView>(resId).loadAvatar(url)
    return this
}

fun BaseViewHolder.loadImageUrl(imageViewResId: Int, url: Any?, @DrawableRes placeholder: Int = R.color.image_placeholder, radius: Float = 12f, strokeWidth: Float = 0.8f, @ColorRes borderColor: Int = R.color.divider): BaseViewHolder {
    getView<ImageView>(imageViewResId).loadUrlWithBorder(url, placeholder, radius, strokeWidth, borderColor)
    return this
}

/**
 * Unlike the loadImageUrl overloads, this calls ImageLoaderProxy directly, so no corner, stroke or
 * border colour is passed.
 */
fun BaseViewHolder.loadUrl(imageViewResId: Int, url: Any?, @DrawableRes placeholder: Int = R.color.image_placeholder, animated: Boolean = false): BaseViewHolder {
    ImageLoaderProxy.instance.load(getView<ImageView>(imageViewResId), url, placeholder, animated)
    return this
}

/**
 * Only placeholder is forwarded, so corner, stroke and colour come from loadUrlWithBorder's
 * defaults, not this file's 12f, 0.8f and divider values.
 */
fun BaseViewHolder.loadImageUrl(imageViewResId: Int, url: Any?, @DrawableRes placeholder: Int = R.color.image_placeholder): BaseViewHolder {
    getView<ImageView>(imageViewResId).loadUrlWithBorder(url, placeholder = placeholder)
    return this
}

fun BaseViewHolder.loadGameLogoOrDefault(resId: Int, url: String): BaseViewHolder = loadGameLogo(resId, url)

fun BaseViewHolder.setImageUrl(resId: Int, url: String): BaseViewHolder = loadGameLogo(resId, url)

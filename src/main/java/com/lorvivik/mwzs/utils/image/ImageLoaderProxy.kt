/*
 * Wraps Glide behind one shared instance. load and loadRounded build a request, add placeholder,
 * transform and fade options as asked, and start it into the ImageView, while loadWithListener
 * reports the outcome to a LoadListener. Glide.with(imageView) ties each request to the view's
 * host, so the request stops with that screen.
 */
package com.lorvivik.mwzs.utils.image

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * One image loader for the app, backed by Glide. A placeholder of 0 means none.
 */
class ImageLoaderProxy private constructor() {

    /**
     * animated fades the image in over 300 ms.
     */
    fun load(imageView: ImageView, url: Any?, placeholder: Int = 0, animated: Boolean = false) {
        var request = Glide.with(imageView).load(url)
        if (placeholder != 0) {
            // The same drawable is used as the error image, so a failed load keeps showing the
            // placeholder.
            request = request.apply(RequestOptions().placeholder(placeholder).error(placeholder))
        }
        if (animated) {
            request = request.transition(DrawableTransitionOptions.withCrossFade(FADE_MILLIS))
        }
        request.into(imageView)
    }

    /**
     * corner is in dp; null or 0 loads without rounding. isNoFade leaves the fade out.
     */
    fun loadRounded(imageView: ImageView, url: Any?, corner: Float?, placeholder: Int, isNoFade: Boolean) {
        var options = RequestOptions().placeholder(placeholder).error(placeholder)
        if (corner != null && corner > 0f) {
            // Converts dp to pixels with rounding: 8 dp at density 3 gives 24 px.
            val radius = (corner * imageView.resources.displayMetrics.density + 0.5f).toInt()
            // CenterCrop runs first, so the corners are cut on the cropped image that fills the
            // view.
            options = options.transform(CenterCrop(), RoundedCorners(radius))
        }
        var request = Glide.with(imageView).load(url).apply(options)
        if (!isNoFade) {
            request = request.transition(DrawableTransitionOptions.withCrossFade(FADE_MILLIS))
        }
        request.into(imageView)
    }

    fun loadWithListener(imageView: ImageView, url: String?, listener: LoadListener) {
        Glide.with(imageView).load(url)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    listener.onLoadFailed()
                    // Returning false lets Glide go on and put the error or the result into the
                    // view as usual.
                    return false
                }

                override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    listener.onLoadSuccess()
                    return false
                }
            })
            .into(imageView)
    }

    companion object {
        private const val FADE_MILLIS = 300

        /**
         * Kotlin's lazy is synchronized by default, so one instance is created even under
         * concurrent first access.
         */
        val loaderLazy: ImageLoaderProxy by lazy { ImageLoaderProxy() }

        /**
         * instance and loaderLazy are the same object.
         */
        val instance: ImageLoaderProxy
            get() = loaderLazy
    }
}

/*
 * Implements the picture selector library's ImageEngine with Glide. Full images load as given;
 * grid thumbnails are centre-cropped and show the image_placeholder colour until they arrive. The
 * private constructor and the lazily created companion value make getInstance and createEngine
 * return one shared instance.
 */
package com.lorvivik.mwzs.utils.image.engine

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.engine.ImageEngine
import com.lorvivik.mwzs.R

/**
 * 图片选择器的图片加载：用Glide加载大图和网格缩略图
 */
class PictureImageEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadGridImage(context: Context, path: String, imageView: ImageView) {
        Glide.with(context).load(path)
            .apply(RequestOptions().centerCrop().placeholder(R.color.image_placeholder))
            .into(imageView)
    }

    companion object {
        private val engine by lazy { PictureImageEngine() }

        @JvmStatic
        fun getInstance(): PictureImageEngine = engine

        @JvmStatic
        fun createEngine(): PictureImageEngine = engine
    }
}

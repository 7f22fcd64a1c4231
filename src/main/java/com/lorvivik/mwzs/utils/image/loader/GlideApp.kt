package com.lorvivik.mwzs.utils.image.loader

/**
 * The same entry to Glide under the package CommonExtensions imports.
 */
typealias GlideApp = com.lorvivik.mwzs.utils.image.glide.GlideApp

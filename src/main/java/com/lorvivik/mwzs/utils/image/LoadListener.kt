/*
 * Two callbacks that report the outcome of a single image load: one when the image arrived, one
 * when it failed.
 */
package com.lorvivik.mwzs.utils.image

/**
 * Told once per load whether the image arrived.
 */
interface LoadListener {

    fun onLoadSuccess()

    fun onLoadFailed()
}

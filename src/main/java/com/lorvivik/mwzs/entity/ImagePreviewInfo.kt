package com.lorvivik.mwzs.entity

/**
 * thumbnailUrl defaults to an empty string, so only bigImageUrl must be supplied.
 */
data class ImagePreviewInfo(
    val thumbnailUrl: String = "",
    val bigImageUrl: String
) : BaseEntity()

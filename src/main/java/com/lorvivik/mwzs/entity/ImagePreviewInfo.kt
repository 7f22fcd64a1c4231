package com.lorvivik.mwzs.entity

/**
 * thumbnailUrl defaults to an empty string, so only bigImageUrl must be supplied.
 */
data class ImagePreviewInfo(
    val thumbnailUrl: String = "",
    val bigImageUrl: String
) : BaseEntity() {

    // Callers name the one image url in several ways; only one of these is given.
    constructor(url: String = "", imgUrl: String = "", picUrl: String = "", media_url: String = "", origin_url: String = "") :
            this("", url + imgUrl + picUrl + media_url + origin_url)
}

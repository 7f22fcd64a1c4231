/*
 * Holds a URL with its title and size, size kept as a string.
 */
package com.lorvivik.mwzs.entity

data class ExternalAddressEntity(
    val url: String ,
    val title: String ,
    val size: String
): BaseEntity()

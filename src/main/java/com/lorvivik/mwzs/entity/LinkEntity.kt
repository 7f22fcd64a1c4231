/*
 * Pairs a name with a url and extends BaseEntity.
 */
package com.lorvivik.mwzs.entity

data class LinkEntity(
    val name: String,
    val url: String
): BaseEntity()

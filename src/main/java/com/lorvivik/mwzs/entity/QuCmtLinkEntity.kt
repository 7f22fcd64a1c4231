/*
 * Wraps a list of LinkEntity items in a BaseEntity subclass.
 */
package com.lorvivik.mwzs.entity

data class QuCmtLinkEntity(val links: List<LinkEntity>) : BaseEntity()

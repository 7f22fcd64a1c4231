/*
 * Pairs a list of tag categories with a separate list of tags.
 */
package com.lorvivik.mwzs.entity

data class MainCateEntity(
        val list:List<TagCateEntity>,
        val my_tag:List<TagEntity>
)

/*
 * Groups a list of tags under one type name, with no defaults.
 */
package com.lorvivik.mwzs.entity

data class TagManagerEntity(val type_name: String, val tag_list: List<TagEntity>)

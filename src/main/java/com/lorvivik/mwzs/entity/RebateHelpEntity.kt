/*
 * Holds one help entry; every field, is_hot included, is a non-null string.
 */
package com.lorvivik.mwzs.entity

data class RebateHelpEntity(val id: String, val name: String, val is_hot: String, val content: String)

/*
 * Wraps one head_portrait string for modifying user info.
 */
package com.lorvivik.mwzs.entity

data class ModifyUserInfoEntity(val head_portrait: String)

/*
 * Immutable user record; all six fields are required and non-null.
 */
package com.lorvivik.mwzs.entity

data class Member(
        val id:String,
        val username:String,
        val nickname:String,
        val head_portrait:String,
        val realname_status:Int,
        val sdk_user_id:String) {
}

/*
 * Holds access and refresh tokens, an expiry string, a status code and a nullable member.
 */
package com.lorvivik.mwzs.entity

/**
 * Member here names the generic type parameter, not the Member class.
 */
data class MemberEntity<Member>(
        val refresh_token:String,
        val access_token:String,
        val expiration_time:String,
        val status:Int,
        val member:Member?,
        val mytag:Int
) {
        //是否需要请填写邀请码
        fun isToInviteCode():Boolean{
                return status == 202
        }
}

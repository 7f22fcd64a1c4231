package com.lorvivik.mwzs.entity

import java.io.Serializable

/**
 * Describe: 充值返利列表
 */

data class RebateEntity(
    val id: String?,
    val money: String,
    val serverName: String,
    val roleName: String,
    val game_name: String,
    val tag: String,
    val appid: String,
    val pay_time: Long,
    val logo: String,
    val money_low: String,
    val app_uid: String,
    val roleID: String,
    val nick_name: String,
    val serverID: String,
    val day: Int
) : Serializable

/*
 * Holds one rebate application record and maps its integer status to display text and flags. Codes
 * 1 to 5 mean paid out, applying, paying out, failed and cancelled. Every text method treats any
 * other value as applying.
 */
package com.lorvivik.mwzs.entity

import java.io.Serializable

/**
 * 返利申请数据
 */
data class RebateRecordEntity(
        val id: String,
        val money: String,
        val serverName: String,
        val roleName: String,
        val game_name: String,
        val tag: String,
        val pay_time: Long,
        val logo: String,
        val roleID: String,
        val nick_name: String,
        val memo: String?,
        val remark: String,
        val status: Int,
        val create_time: Long,
        val time: Long
) : Serializable {

    fun getStatusText() = when (status) {
        1 -> "已发放"
        2 -> "申请中"
        3 -> "发放中"
        4 -> "申请失败"
        5 -> "撤销申请"
        else -> "申请中"
    }

    fun getStatusDetailText() = when (status) {
        1 -> "返利已发放"
        2 -> "返利申请中"
        3 -> "等待发放中"
        4 -> "返利申请失败"
        5 -> "撤销申请"
        else -> "返利申请中"
    }

    fun isApplying() = status == 2

    /**
     * Statuses 2 and 3 share the same review tip, so a rebate already being paid out still warns
     * the user not to change their name.
     */
    fun getStatusTipsText() = when (status) {
        2 -> "返利申请审核中，期间请勿改名"
        3 -> "返利申请审核中，期间请勿改名"
        1 -> "返利已发放，如未到账请联系客服"
        4 -> "申请失败原因，请见申请记录"
        5 -> "返利申请已撤销"
        else -> "返利申请审核中，期间请勿改名"
    }

    fun getApplyFailed() = status == 4

    fun getApplyCancel() = status == 5
}

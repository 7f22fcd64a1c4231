/*
 * Holds one coupon record and maps its integer status to three states: 1 is usable, 2 is used and
 * 3 is expired; any other status value answers false to all three checks.
 */
package com.lorvivik.mwzs.entity

data class CouponEntity(
        val id: String,
        val title: String,
        val thumb: String,
        val onedesc: String,
        val receive_time: Long,
        val end_time: Long,
        val num: String,
        val money: String,
        val status: Int,
        val game_name: String,
        val remark: String,
        val validity: String,
        val order_money: Int,
        val tags: ArrayList<String>) {

    fun isUseAble(): Boolean {
        return status == 1
    }

    fun isUsed(): Boolean {
        return status == 2
    }

    fun isExpired(): Boolean {
        return status == 3
    }
}

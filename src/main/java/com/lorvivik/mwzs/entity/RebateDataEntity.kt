package com.lorvivik.mwzs.entity

/**
 * Describe: 返利数据
 */
data class RebateDataEntity(val fail: MutableList<RebateEntity>?, val data: MutableList<RebateEntity>?)

package com.lorvivik.mwzs.entity

/**
 * 支持泛型的响应体
 */
data class DataResp<Data>(
        val msg: String,
        val status: Int,
        val data: Data
) : BaseEntity()

package com.lorvivik.mwzs.entity

/**
 * 账单
 */
data class CoinPayEntity (

        val type: String                         ,
        val platform_counts: String          ,
        val grant_reason: String             ,   //赠送原因
        val remark: String                         ,
        val create_time: String

)

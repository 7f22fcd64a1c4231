package com.lorvivik.mwzs.entity.event

/**
 * @param position Tab 位置
 * @param size 数量
 */
data class ModifyMineTabData(
        val position: Int,
        val size: Int
)

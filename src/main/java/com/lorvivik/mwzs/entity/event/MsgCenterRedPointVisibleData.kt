package com.lorvivik.mwzs.entity.event

/**
 * 消息中心 未读消息红点是否可见数据
 */
data class MsgCenterRedPointVisibleData(val position: Int, val showRedPoint: Boolean)

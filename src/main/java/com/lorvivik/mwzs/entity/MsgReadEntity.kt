/*
 * Maps the moment red-point flag to showRedPoint, and only the value 1 shows it.
 */
package com.lorvivik.mwzs.entity

data class MsgReadEntity(
    val show_moment_red: Int//是否显示朋友圈红点 1:显示 0:不显示
) {

    val showRedPoint: Boolean
        get() = show_moment_red == 1

}

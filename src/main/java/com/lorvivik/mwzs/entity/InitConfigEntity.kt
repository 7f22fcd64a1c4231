/*
 * Holds config strings and integer flags, and two derived properties turn flag values into
 * booleans.
 */
package com.lorvivik.mwzs.entity

data class InitConfigEntity(
    val agreement: String,
    val policy: String,
    val invite_code: Int, //1需要显示邀请码 0不显示，前端需要根据这个显示
    val app_ad_type: Int,
    val speed_test_status: Int, //1点展示测速
    val exclude_ad_type: List<Int>
) {

    /**
     * 是否显示邀请码
     */
    val isShowInviteCode: Boolean
        get() {
            // Only exactly 1 gives true, so 0, 2 or -1 all give false.
            return invite_code == 1
        }

    /**
     * 是否显示测速
     */
    val isShowSpeedTest: Boolean
        get() {
            // Same rule: only 1 gives true.
            return speed_test_status == 1
        }

}

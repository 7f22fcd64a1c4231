/*
 * Holds a user's profile plus a nickname awaiting review, and turns the numeric review status into
 * boolean checks.
 */
package com.lorvivik.mwzs.entity

data class UserInfoCheckEntity(
        // 用户id
        val id: String,
        // 用户昵称
        val nickname: String,
        // 头像
        val head_portrait: String,
        // 性别
        val gender: String,
        // 待审核的昵称
        val new_nickname: String,
        // 待审核状态 1审核中 2通过 -1不通过
        val new_nickname_status: Int
) : BaseEntity() {
    /**
     * Status 1 means under review; any value other than 1, 2 or -1, such as 0, makes all three
     * checks false.
     */
    fun getNicknameChecking(): Boolean = new_nickname_status == 1
    fun getNicknameCheckSuccess(): Boolean = new_nickname_status == 2
    fun getNicknameCheckFailed(): Boolean = new_nickname_status == -1
    /**
     * JvmName is needed because this getter would otherwise clash on the JVM with
     * getNicknameChecking().
     */
    val nicknameChecking @JvmName("nicknameCheckingValue") get() = getNicknameChecking()
    val nicknameCheckSuccess @JvmName("nicknameCheckSuccessValue") get() = getNicknameCheckSuccess()
}

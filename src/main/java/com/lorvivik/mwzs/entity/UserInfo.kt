/*
 * Holds a user's profile and login state as mutable fields with defaults. Derived flags read the
 * integer codes last_login_type, realname_status and hash_setting, and setPwd writes hash_setting
 * back.
 */
package com.lorvivik.mwzs.entity

/**
 * Every parameter has a default, so a no-argument instance has last_login_type 2 and therefore
 * counts as a mobile login.
 */
data class UserInfo(val id: String = "",
                          var mobile: String ="",
                          var nickname: String = "",
                          val username: String = "",
                          val visit_count: String = "",
                          var access_token: String = "", //访问标识
                          val merchant_id: String = "",//商户id
                          var head_portrait: String = "",//头像
                          var sdk_user_id: String = "",//SDK用户ID
                          var last_login_type: Int =2,  //登录方式 2:手机号
                          var pwd: String = "",//密码
                          var gender: Int = 0,
                          val status: Int = 0,
                          var hash_setting: Int = 0, //是否设置密码    0:未设置  1:已设置

                          val mytag:Int = 0,  //我的页面的tag
                          var realname_status: Int = 0 //实名认证状态 0:未实名  1:已实名
                          ) : BaseEntity() {
    val isMobileLogin get() = last_login_type == 2 //是否是手机号登录
    /** 1已实名认证  0未实名认证*/
    val isRealName get() = realname_status ==  1  //是否是已实名认证

    /**  hash_setting 1 已经设置过密码   0未设置过密码*/
    fun isSetPwd() = hash_setting ==  1 //是否设置密码 默认未设置
    val isSetPwd @JvmName("isSetPwdValue") get() = isSetPwd()
    fun setPwd(isSetPwd:Boolean) {
        hash_setting = if (isSetPwd) 1 else 0
    } //是否设置密码 默认未设置

}

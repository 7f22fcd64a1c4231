/*
 * Error with a string code and a user-facing message; its flags compare the code to fixed strings,
 * so the empty default matches none of them.
 */
package com.lorvivik.mwzs.network.exception

/**
 * @description 自定义异常
 */
class ApiException(var code: String = "",
                   var msg: String = "") : IllegalArgumentException() {

    //401未授权，需要登录
    val isUnauthorized: Boolean
        get() = "401" == code

    val isAccepted: Boolean
        get() = "202" == code

    val isSessionInvalid: Boolean
        get() = "1004" == code || "1003" == code


}

/*
 * Defines four fixed action strings used to tag which verification flow applies.
 */
package com.lorvivik.mwzs.common.constant

object VerifyActionConstants {
    const val LOGIN_ACTION = "login"
    const val REGISTER_ACTION = "register"
    const val PWD_RESET_ACTION = "pwd_reset"
    const val MOBILE_BIND_ACTION = "mobile_bind"
}

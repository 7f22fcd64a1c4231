/*
 * Checks phone, username and password input by length alone. When a rule fails, it shows one toast
 * on the application context and returns false. The isValid names forward to the check functions.
 */
package com.lorvivik.mwzs.ext

import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.toast

fun CharSequence.checkMobileLegal(): Boolean {
    // Only length counts: any 11 or more characters pass, so "abcdefghijk" returns true, while 10
    // characters fail with the toast.
    if (this.isEmpty() || this.length < 11) {
        SLApp.context.toast("请输入正确的手机号~")
        return false
    }
    return true
}

fun CharSequence.checkUsernameLegal(): Boolean {
    return when {
        isEmpty() -> {
            SLApp.context.toast("请输入账号")
            false
        }
        this.length < 6 -> {
            SLApp.context.toast("用户名长度不能小于6位~")
            false
        }
        else -> true
    }
}

fun CharSequence.checkPwdLegal(showPrompt: Boolean = true): Boolean {
    return when {
        isEmpty() -> {
            if (showPrompt) {
                SLApp.context.toast("请输入密码~")
            }
            false
        }
        this.length < 6 -> {
            if (showPrompt) {
                SLApp.context.toast("密码长度不能小于6位~")
            }
            false
        }
        else -> true
    }
}

fun CharSequence.isValidMobile(): Boolean = checkMobileLegal()

fun CharSequence.isValidUsername(): Boolean = checkUsernameLegal()

fun CharSequence.isValidPassword(showPrompt: Boolean = true): Boolean = checkPwdLegal(showPrompt)

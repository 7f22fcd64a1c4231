/*
 * Rationale handler that always declines to request again, so a refused permission is not asked
 * for a second time.
 */
package com.lorvivik.mwzs.ui.home.good

import com.lorvivik.mwzs.utils.PermissionUtils

/**
 * 被拒绝后不再重新请求权限
 */
object PermissionRejecter : PermissionUtils.OnRationaleListener {

    override fun rationale(shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
        shouldRequest.again(false)
    }

}

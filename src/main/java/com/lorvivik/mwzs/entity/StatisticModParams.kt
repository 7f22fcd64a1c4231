/*
 * Carries the fields of a statistics request; only package_name has no default, and the device and
 * channel defaults are fetched again each time an instance is built.
 */
package com.lorvivik.mwzs.entity

import com.lorvivik.mwzs.utils.CommonUtils
import com.lorvivik.mwzs.utils.DeviceInfoUtils

data class StatisticModParams (
        val stat_from : String = "1",
        val dev_id: String = DeviceInfoUtils.getDeviceId3(),
        val and_id: String = DeviceInfoUtils.getAndroidId(),
        val uuid: String = DeviceInfoUtils.getMd5AndroidId(),
        val package_name: String,
        val ch: String = CommonUtils.getChannelName()
)

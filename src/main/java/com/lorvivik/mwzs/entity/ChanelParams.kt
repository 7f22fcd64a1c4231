/*
 * Builds a device, timestamp and channel parameter set and signs it with a fixed key as soon as it
 * is constructed.
 */
package com.lorvivik.mwzs.entity

import com.lorvivik.mwzs.common.constant.Constant
import com.lorvivik.mwzs.utils.CommonUtils
import com.lorvivik.mwzs.utils.DeviceInfoUtils
import com.lorvivik.mwzs.utils.ParamsUtils

data class ChanelParams(
    val dev_id: String = DeviceInfoUtils.instance.getDeviceId3(),
    val and_id: String = DeviceInfoUtils.instance.getAndroidId(),
    val uuid: String = DeviceInfoUtils.instance.getMd5AndroidId(),
    var sign: String = "",
    var target_url: String = "",
    var stat_type: String = "",
    val ts: String = CommonUtils.getTimeStamp(),
    var package_name : String ="",
    val ch  : String = CommonUtils.getChannelName()

) : BaseEntity() {
    /**
     * Runs after every property is set, so it signs the constructor values; later changes to the
     * var fields do not update sign.
     */
    init {
        val params = HashMap<String, String>()
        params["ts"] = ts
        params["dev_id"] = dev_id
        params["and_id"] = and_id
        params["uuid"] = uuid
        params["package_name"] = package_name
        params["ch"] = ch
        params["stat_type"] = stat_type
        params["target_url"] = target_url
        // Overwrites any sign passed in, and sign itself is left out of the signed map.
        this.sign = ParamsUtils.getSign(params, Constant.CHANEL_KEY)
    }
}

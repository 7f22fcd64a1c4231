/*
 * Builds a signed parameter set: device ids, timestamp and channel name default from utility
 * calls, and sign is computed during construction from every other field using the channel key.
 */
package com.lorvivik.mwzs.entity

import com.lorvivik.mwzs.common.constant.Constant
import com.lorvivik.mwzs.utils.CommonUtils
import com.lorvivik.mwzs.utils.DeviceInfoUtils
import com.lorvivik.mwzs.utils.ParamsUtils

data class DeepLinkChanelParams(
        val dev_id: String = DeviceInfoUtils.deviceId3,
        val and_id: String = DeviceInfoUtils.androidId,
        val uuid: String = DeviceInfoUtils.md5AndroidId,
        var sign: String = "",
        var durl: String = "",
        val ts: String = CommonUtils.getTimeStamp(),
        var package_name: String = "",
        val ch: String = CommonUtils.getChannelName()
) : BaseEntity() {

    /**
     * Pass durl and package_name through the constructor, because sign is computed only here from
     * the values held at construction; the key set excludes sign itself.
     */
    init {
        val map: MutableMap<String, String> = HashMap()
        map["ts"] = ts
        map["dev_id"] = dev_id
        map["and_id"] = and_id
        map["uuid"] = uuid
        map["package_name"] = package_name
        map["ch"] = ch
        map["durl"] = durl
        sign = ParamsUtils.getSign(map, Constant.CHANEL_KEY)
    }
}

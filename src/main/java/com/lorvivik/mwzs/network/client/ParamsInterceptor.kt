/*
 * OkHttp interceptor that appends common device and channel fields to form-encoded POST bodies,
 * while every other request passes through unchanged. The original fields are copied first, the
 * common ones are added after them, and the request is rebuilt with the new body.
 */
package com.lorvivik.mwzs.network.client

import com.lorvivik.mwzs.common.constant.SdkConstants
import com.lorvivik.mwzs.utils.DeviceInfoUtils
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * 为 POST 表单请求添加公共参数
 */
class ParamsInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        //请求方式
        val method = request.method()

        if (method == "POST" && request.body() is FormBody) {
            //添加公共参数
            var body = request.body() as FormBody
            //保留原有参数并添加设备信息
            val builder = FormBody.Builder().apply {
                // For an empty form size() is 0, so 0..-1 is an empty range and only the common
                // fields end up in the body.
                for (i in 0..body.size() - 1) {
                    this.add(body.name(i), body.value(i))
                }
                // add appends rather than replaces, so a field the caller already sent under one
                // of these names appears twice.
                this.add("channel", SdkConstants.channel)
                this.add("system", "1")
                this.add("maker", DeviceInfoUtils.manufacturer)
                this.add("mobile_model", DeviceInfoUtils.model)
                this.add("machine_code", DeviceInfoUtils.androidId)
                this.add("system_version", DeviceInfoUtils.osVersion)
            }
            val bodyParamMaps = linkedMapOf<String, String>()
            body = builder.build()
            for (i in 0..body.size() - 1) {
                if (body.name(i) != "sdk_version" && body.name(i) != "source") {
                    bodyParamMaps.put(body.name(i), body.value(i))
                }
            }

            request = request.newBuilder()
                    .post(body)
                    .build()
        }

        return chain.proceed(request)

    }


}

/*
 * Maps any throwable from a network call to an ApiException with a user-facing message chosen by
 * the throwable's type. Only a ServerException passes its code through; every other case keeps the
 * empty default code, so BaseObserver just toasts the message.
 */
package com.lorvivik.mwzs.network.exception

import android.os.NetworkOnMainThreadException
import android.util.MalformedJsonException
import com.google.gson.JsonParseException
import com.lorvivik.mwzs.utils.Logger2
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import org.json.JSONException
import retrofit2.HttpException

object ExceptionHandler {

    fun toApiException(e: Throwable): ApiException {
        val ex = ApiException()
        Logger2.info("processException", "processException:${e.javaClass.name}" + ":" + e.message)
        when (e) {
            is HttpException -> //HTTP错误
                ex.msg = "服务器似乎开小差,请稍后再试~"
            is NetworkOnMainThreadException, is ConnectException, is UnknownHostException -> //连接错误
                ex.msg = "当前的网络不给力，请检查网络连接！"
            is ServerException -> { //服务器返回的错误
                ex.msg = e.msg

                // For example, ServerException("1004", msg) becomes an ApiException with code
                // 1004, which BaseObserver treats as an invalid session, so it logs the user out.
                ex.code = e.code
            }
            is JsonParseException, is JSONException, is ParseException, is MalformedJsonException -> //解析错误
                ex.msg = "数据异常，请稍候再试！"
            is SocketTimeoutException -> ex.msg = "网络连接超时,请稍候再试！"
            else ->                 //未知错误
                ex.msg = "未知错误,请稍候再试！"
        }

        return ex
    }
}

package com.lorvivik.mwzs.network.exception

/**
 * 服务器返回的错误，携带错误码和错误信息
 */
class ServerException(val code: String, val msg: String) : RuntimeException()

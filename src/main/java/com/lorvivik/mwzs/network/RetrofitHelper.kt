/*
 * Builds one Retrofit client and the three service implementations made from it, and hands them
 * out through a process-wide singleton under several names. Every request passes through the
 * interceptors in the order they were added: BaseUrlInterceptor redirects tagged requests to
 * another host, TokenInterceptor sets X-Api-Key from the stored user info, CommonParamsInterceptor
 * appends device and channel query parameters, and LoggingInterceptor records the result.
 * Responses are parsed with Gson and exposed as RxJava 2 Observables. The client is built only on
 * the first read of instance or one of its aliases.
 */
package com.lorvivik.mwzs.network

import android.util.Log
import com.lorvivik.mwzs.BuildConfig
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.constant.AppConstants
import com.lorvivik.mwzs.api.ApiService
import com.lorvivik.mwzs.api.GameService
import com.lorvivik.mwzs.api.UserApi
import com.lorvivik.mwzs.net.gson.GsonConverterFactory
import com.lorvivik.mwzs.net.log.LogLevel
import com.lorvivik.mwzs.net.log.LoggingInterceptor
import com.lorvivik.mwzs.utils.DeviceInfoUtils
import com.lorvivik.mwzs.utils.Logger2
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import java.util.concurrent.TimeUnit

/**
 * 网络处理
 */
class RetrofitHelper private constructor() {
    companion object {

        /** 超时时长：20s  */
        private const val timeoutSeconds = 20L

        private const val logTag = "RetrofitHelper"

        /**
         * Reading this loads SingletonHolder, which builds the client once. The getter is renamed
         * because a property named instance would compile to getInstance(), the same JVM name as
         * the function below.
         */
        @get:JvmName("instanceValue")
        val instance: RetrofitHelper by lazy { SingletonHolder.holder }

        private const val urlTypeKey = "url_type"

        private const val secondUrlValue = "second"

        const val secondUrlTag = "${urlTypeKey}:${secondUrlValue}"

        private const val sdkUrlValue = "sdk"
        const val sdkUrlTag = "${urlTypeKey}:${sdkUrlValue}"

        fun getInstance(): RetrofitHelper = instance

        // The helper is reached under these names too.
        @get:JvmName("userApiHelper")
        val userApi: RetrofitHelper
            get() = instance

        /**
         * Can sit beside the userApi property only because that getter is renamed to
         * userApiHelper; otherwise both would compile to getUserApi().
         */
        fun getUserApi(): RetrofitHelper = instance

        val api: RetrofitHelper
            get() = instance

        val apiClient: RetrofitHelper
            get() = instance
    }

    private object SingletonHolder {
        val holder = RetrofitHelper()
    }

    private val tokenInterceptor = TokenInterceptor

    private val commonParamsInterceptor = CommonParamsInterceptor

    private val baseUrlInterceptor = BaseUrlInterceptor

    private var retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(HostSetting.url("http://api.example/"))
            .client(OkHttpClient.Builder().run {
                // Each limit covers its own phase, so one call can take longer than 20 s in total,
                // for example a slow connect followed by a slow read.
                connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                writeTimeout(timeoutSeconds, TimeUnit.SECONDS)

                // Added first so the host is changed and the url_type header removed before the
                // others run, because application interceptors run in the order they are added.
                addInterceptor(baseUrlInterceptor)

                addInterceptor(tokenInterceptor)

                addInterceptor(commonParamsInterceptor)

                // Added last, so it logs the request as actually sent. Bodies are logged only when
                // BuildConfig.Log_Switch is set.
                addInterceptor(LoggingInterceptor.Builder()
                        .logBody(BuildConfig.Log_Switch)
                        .level(LogLevel.BODY)
                        .priority(Log.INFO)
                        .requestTag("Retrofit")
                        .responseTag("Retrofit")
                        .build())

                build()
            })
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    /**
     * Must stay below retrofit: properties initialise top to bottom, and getApi would read an
     * unset retrofit if this came earlier. The getter is renamed so it does not clash with
     * getGameService().
     */
    @get:JvmName("gameServiceValue")
    val gameService: GameService = getApi(GameService::class.java)

    private val commonApi: ApiService = getApi(ApiService::class.java)

    private val sdkUserApi: UserApi = getApi(UserApi::class.java)

    fun getUserApi(): GameService = gameService

    fun getApiService(): ApiService {
        return commonApi
    }

    fun getSdkApi(): UserApi {
        return sdkUserApi
    }

    // The services are reached under these names too.
    @get:JvmName("userApiValue")
    val userApi: GameService
        get() = gameService

    fun getGameService(): GameService = gameService

    val service: GameService
        get() = gameService

    fun getServer(): GameService = gameService

    fun getApi(): GameService = gameService

    @get:JvmName("sdkApiValue")
    val sdkApi: UserApi
        get() = sdkUserApi

    val userService: UserApi
        get() = sdkUserApi

    val api: UserApi
        get() = sdkUserApi

    fun getUserApiService(): UserApi = sdkUserApi

    @get:JvmName("apiServiceValue")
    val apiService: ApiService
        get() = commonApi

    fun apiService(): ApiService = commonApi

    fun create(): ApiService = commonApi


    private fun <T> getApi(clazz: Class<T>): T {
        return retrofit.create(clazz)
    }

    /**
     * Token拦截器
     */
    private object TokenInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val token = UserInfoManager.getInstance().getUserInfo().access_token
            Logger2.info(logTag, "token present:${!token.isNullOrEmpty()}")
            // header() replaces any X-Api-Key already on the request instead of adding a second
            // one.
            val request = chain.request().newBuilder()
                .header("X-Api-Key", token)
                .build()
            return chain.proceed(request)
        }
    }

    private object CommonParamsInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // addQueryParameter appends, so an existing query is kept:
            // index.php?m=api&c=home&a=app_update_sy gets dev_model through and_id after
            // a=app_update_sy. A request that already has one of these names gets a second copy,
            // not a replacement.
            val url = request.url().newBuilder()
                .addQueryParameter("dev_model", DeviceInfoUtils.model)
                .addQueryParameter("dev_sdk", DeviceInfoUtils.osVersion)
                .addQueryParameter("chanel", AppConstants.channel)
                .addQueryParameter("version_name", "1.0.0")
                .addQueryParameter("version_code", "104")
                .addQueryParameter("and_id", DeviceInfoUtils.androidId)
                .build()
            return chain.proceed(request.newBuilder().url(url).build())
        }
    }

    private object BaseUrlInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val request = chain.request()
            // Retrofit turns url_type:second into a header named url_type with the value second.
            // Untagged requests give null here and take the else branch unchanged.
            val type = request.header(urlTypeKey)
            when (type) {
                secondUrlValue -> {
                    val builder = request.newBuilder()
                    builder.removeHeader(urlTypeKey)
                    val url = HttpUrl.parse(HostSetting.url("http://api2.example/")) ?: return chain.proceed(request)
                    // Only scheme, host and port come from the second host; the path and query
                    // stay. Building from builder, which no longer has url_type, keeps the tag out
                    // of the sent request.
                    val newRequest = builder.url(
                        request.url().newBuilder()
                            .scheme(url.scheme())
                            .host(url.host())
                            .port(url.port())
                            .build()
                    ).build()
                    return chain.proceed(newRequest)
                }
                sdkUrlValue -> {
                    val builder = request.newBuilder()
                    builder.removeHeader(urlTypeKey)
                    val url = HttpUrl.parse(HostSetting.url("http://api3.example/")) ?: return chain.proceed(request)
                    val newRequest = builder.url(
                        request.url().newBuilder()
                            .scheme(url.scheme())
                            .host(url.host())
                            .port(url.port())
                            .build()
                    ).build()
                    return chain.proceed(newRequest)
                }
                else -> return chain.proceed(request)
            }
        }

    }
}

/*
 * Builds one shared Retrofit for the GameGiftApi service. It uses an OkHttp client with 20-second
 * connect, read and write timeouts, ParamsInterceptor then the logging interceptor, Gson
 * conversion and RxJava2 call adapters. The base url passes through HostSetting, so the server
 * property only takes effect if it is set before the first access to this object.
 */
package com.lorvivik.mwzs.network.client

import android.util.Log
import com.lorvivik.mwzs.BuildConfig
import com.lorvivik.mwzs.api.GameGiftApi
import com.lorvivik.mwzs.net.gson.GsonConverterFactory
import com.lorvivik.mwzs.net.log.LogLevel
import com.lorvivik.mwzs.net.log.LoggingInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import com.lorvivik.mwzs.network.HostSetting
import java.util.concurrent.TimeUnit

object RetrofitClient {

    /**
     * In seconds, applied to connect, read and write alike.
     */
    private const val TIMEOUT_SECONDS = 20L

    private const val TAG = "RetrofitHelper"

    /**
     * Must stay declared above apiService: object properties initialize in order, and apiService's
     * initializer reads this value.
     */
    private val retrofitLazy = lazy {
        createRetrofit()
    }

    /**
     * 懒加载生成的 Retrofit
     *
     * @return 根据内部策略配置好的 Retrofit
     */
    private val retrofit: Retrofit
        get() {
            return retrofitLazy.value
        }

    /**
     * Initialized when RetrofitClient is first touched, which builds the Retrofit and the client
     * right then. JvmName keeps this getter from clashing with getApiService on the JVM.
     */
    @get:JvmName("apiServiceValue")
    val apiService = createService(GameGiftApi::class.java)

    /**
     * Returns the same instance each time; no new service is created.
     */
    fun getApiService(): GameGiftApi = apiService

    private fun createRetrofit(): Retrofit {
        val loggingInterceptor = LoggingInterceptor.Builder()
                .logBody(BuildConfig.Log_Switch)
                .level(LogLevel.BODY)
                .priority(Log.INFO)
                .requestTag("Retrofit")
                .responseTag("Retrofit")
                .build()
        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(ParamsInterceptor())
                .addInterceptor(loggingInterceptor)
                .build()
        return Retrofit.Builder()
                .baseUrl(HostSetting.url("http://sdk.example/"))
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
    }

    /**
     * 创建服务
     */
    private fun <T> createService(service: Class<T>): T {
        return retrofit.create(service)
    }
}

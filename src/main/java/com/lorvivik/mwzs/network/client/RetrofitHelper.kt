package com.lorvivik.mwzs.network.client

import android.util.Log
import com.lorvivik.mwzs.BuildConfig
import com.lorvivik.mwzs.api.GameGiftApi
import com.lorvivik.mwzs.net.gson.GsonConverterFactory
import com.lorvivik.mwzs.net.log.LogLevel
import com.lorvivik.mwzs.net.log.LoggingInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.a.a.h
import java.util.concurrent.TimeUnit

object RetrofitHelper {

    private const val TIMEOUT_SECONDS = 20L

    private const val TAG = "RetrofitHelper"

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

    val apiService = createService(GameGiftApi::class.java)

    private fun createRetrofit(): Retrofit {
        val loggingInterceptor = LoggingInterceptor.Builder()
                .logBody(BuildConfig.Log_Switch)
                .level(LogLevel.BODY)
                .priority(Log.INFO)
                .requestTag("Retrofit")
                .responseTag("Retrofit")
                .build()
        val okHttpClient = OkHttpClient.Builder()
                .a(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .b(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .c(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .a(ParamsInterceptor())
                .a(loggingInterceptor)
                .build()
        return Retrofit.Builder()
                .baseUrl("http://sdk.example/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(h.a())
                .build()
    }

    /**
     * 创建服务
     */
    private fun <T> createService(service: Class<T>): T {
        return retrofit.create(service)
    }
}

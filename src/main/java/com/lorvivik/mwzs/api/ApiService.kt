package com.lorvivik.mwzs.api

import com.lorvivik.mwzs.entity.AppLatestInfo
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameInfoByPkEntity
import com.lorvivik.mwzs.entity.InitConfigEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.utils.DeviceInfoUtils
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * 接口
 */
interface ApiService {

    /**
     * 应用更新
     */
    @GET("index.php?m=api&c=home&a=app_update_sy")
    fun fetchAppUpdate(): Observable<DataResp<AppLatestInfo>>

    /**
     * 渠道包打包统计
     */
    @FormUrlEncoded
    @POST("index.php?m=api&c=count&a=chanel_package_stat")
    fun reportChannelPackageStat(@Field("arg_data") argData: String): Observable<DataResp<Any>>

    /**
     * 渠道包分发下载统计上传
     */
    @FormUrlEncoded
    @POST("index.php?m=api&c=count&a=chanel_game_stat")
    fun reportChannelGameStat(@Field("arg_data") argData: String): Observable<DataResp<Any>>

    /**
     * pk任务接口
     */
    @FormUrlEncoded
    @POST("index.php?m=api&c=home&a=getPkTask")
    fun fetchPkTask(@Field("arg_data") args: String): Observable<DataResp<GameInfoByPkEntity>>

    /**
     * mod下载统计上传
     */
    @FormUrlEncoded
    @POST("index.php?m=api&c=count&a=mod_package_stat")
    fun reportModPackageStat(@Field("arg_data") argData: String): Observable<DataResp<Any>>

    /**
     * 应用激活上报
     */
    @FormUrlEncoded
    @Headers(RetrofitHelper.secondUrlTag)
    @POST("/v1/sdk/app-activate")
    fun statisticGameBundleChanel(
            @Field("game_id") game_id: String,
            @Field("package_name") packageName: String = "",
            @Field("android_id") android_id: String = DeviceInfoUtils.androidId
    ): Observable<DataResp<Any>>

    /**
     * 注册设置
     */
    @GET("v1/site/register-setting")
    @Headers(RetrofitHelper.secondUrlTag)
    fun fetchRegisterSetting(): Observable<DataResp<InitConfigEntity>>


}

/*
 * Declares the server endpoints as a Retrofit interface, whose implementation RetrofitHelper
 * builds with retrofit.create and hands out through getApiService. Each method returns a cold
 * Observable<DataResp<…>>, so no request goes out until something subscribes, and RxTransformers
 * offers transformers that move that work off the main thread and map its errors. Methods marked
 * @Headers(RetrofitHelper.secondUrlTag) carry a url_type header, which BaseUrlInterceptor reads,
 * strips and uses to switch scheme, host and port; the others go to the base URL. Kotlin default
 * arguments are filled in at the call site, so Retrofit always receives every field and query
 * value.
 */
package com.lorvivik.mwzs.api

import com.lorvivik.mwzs.entity.AppLatestInfo
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameInfoByPkEntity
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.GameMultiItemEntity
import com.lorvivik.mwzs.entity.GoodGameEntity
import com.lorvivik.mwzs.entity.InitConfigEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.TopicEntity
import com.lorvivik.mwzs.entity.UpMasterRankEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.utils.DeviceInfoUtils
import io.reactivex.Observable
import okhttp3.RequestBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PartMap
import retrofit2.http.Query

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
     * Same GET path and response type as fetchAppUpdate, so either name sends the same request.
     * Paths beginning with index.php resolve against the base URL's path. Those with a leading
     * slash, such as the foreign rank list and app activation, drop the base URL's path and keep
     * only its origin. The count endpoints below post a single form field, arg_data, which holds
     * the whole payload as one string.
     */
    @GET("index.php?m=api&c=home&a=app_update_sy")
    fun getApkLatestInfo(): Observable<DataResp<AppLatestInfo>>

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

    /**
     * Same path, header tag and response type as fetchRegisterSetting. The tag only marks the
     * route: BaseUrlInterceptor removes it before sending and swaps in the second host, so
     * v1/site/register-setting keeps that path on the new host. reserveGame and cancelReserveGame
     * post to one endpoint and differ only in their operate default, "1" for reserveGame and "2"
     * for cancelReserveGame. A caller that passes operate explicitly overrides that default.
     */
    @GET("v1/site/register-setting")
    @Headers(RetrofitHelper.secondUrlTag)
    fun getInitConfig(): Observable<DataResp<InitConfigEntity>>

    /**
     * 游戏预约
     */
    @FormUrlEncoded
    @Headers(RetrofitHelper.secondUrlTag)
    @POST("v1/appointment/appointment")
    fun reserveGame(@Field("game_id") game_id: String, @Field("is_receive") is_receive: String, @Field("operate") operate: String = "1"): Observable<DataResp<Any>>

    /**
     * 取消预约
     */
    @FormUrlEncoded
    @Headers(RetrofitHelper.secondUrlTag)
    @POST("v1/appointment/appointment")
    fun cancelReserveGame(@Field("game_id") game_id: String, @Field("operate") operate: String = "2"): Observable<DataResp<Any>>

    /**
     * 国外排行榜
     */
    @GET("/index.php?m=api&c=home&a=get_foreign_rank_list")
    fun getForeignRankList(@Query("type") type: String, @Query("is_free") is_free: String = "1", @Query("sort_type") sort_type: String = "1"): Observable<DataResp<ListPagerEntity<GameItemEntity>>>

    /**
     * 单机、网游列表
     */
    @Headers(RetrofitHelper.secondUrlTag)
    @GET("v1/bt-game/tag-game-list")
    fun getGoogleFrameList(@Query("page") page: Int = 1, @Query("tag_id") tag_id: String = "0", @Query("net_type") net_type: String = "0", @Query("sort_type") sort_type: String = "2", @Query("addBt") addBt: Int = 0): Observable<DataResp<ListPagerEntity<GameMultiItemEntity>>>

    /**
     * 排行榜游戏
     */
    @Headers(RetrofitHelper.secondUrlTag)
    @GET("v1/bt-game/rank-list-by-type")
    fun getRankGameList(@Query("page") page: Int = 1, @Query("type") type: String): Observable<DataResp<ListPagerEntity<GameItemEntity>>>

    /**
     * UP主排行
     */
    @Headers(RetrofitHelper.secondUrlTag)
    @GET("v1/bt-game/rank-list-by-type")
    fun getUpMasterRankList(@Query("page") page: Int = 1, @Query("type") type: String = "7"): Observable<DataResp<ListPagerEntity<UpMasterRankEntity>>>

    /**
     * 好游首页
     */
    @Headers(RetrofitHelper.secondUrlTag)
    @GET("v1/bt-game/good-game")
    fun goodGame(): Observable<DataResp<GoodGameEntity>>

    /**
     * 风向标标签列表
     */
    @Headers(RetrofitHelper.secondUrlTag)
    @GET("v1/bt-game/wind-vane-tag-list")
    fun tagCateGameList(): Observable<DataResp<ListPagerEntity<GoodGameEntity.Detail>>>

    /**
     * 推荐专题
     */
    @Headers(RetrofitHelper.secondUrlTag)
    @GET("v1/special/recommend-list")
    fun topicList(@Query("page") page: Int = 1): Observable<DataResp<ListPagerEntity<TopicEntity>>>

    /**
     * 发布评论
     */
    @Headers(RetrofitHelper.secondUrlTag)
    @POST("v1/moment/create-comment")
    @Multipart
    fun postComment(@PartMap map: MutableMap<String, RequestBody>): Observable<DataResp<Any>>


}

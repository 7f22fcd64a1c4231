package com.lorvivik.mwzs.api

import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.entity.ActivityDataEntity
import com.lorvivik.mwzs.entity.ActivityEntity
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GiftEntity
import com.lorvivik.mwzs.entity.KFEntity
import com.lorvivik.mwzs.entity.KaiFuEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.MineGiftEntity
import com.lorvivik.mwzs.entity.RebateDataEntity
import com.lorvivik.mwzs.entity.RebateRecordEntity
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import java.util.HashMap

/**
 * SDK 接口：礼包、活动、开服、返利、实名
 * POST 表单由 ParamsInterceptor 补上 channel、system、machine_code 等公共参数
 */
interface GameGiftApi {

    /**
     * 游戏礼包列表
     */
    @FormUrlEncoded
    @POST("v1/gift/list")
    fun getGameGiftList(@Field("page") page: Int, @Field("appid") appid: String, @Field("sign") sign: String,
                        @Field("uid") uid: String = UserInfoManager.getInstance().userInfo.sdk_user_id,
                        @Field("username") username: String = UserInfoManager.getInstance().userInfo.username): Observable<DataResp<ListPagerEntity<GiftEntity>>>

    /**
     * 礼包详情
     */
    @FormUrlEncoded
    @POST("v1/gift/detail")
    fun getGiftDetail(@Field("pid") pid: String, @Field("terminal_type") terminal_type: String = "2", @Field("sign") sign: String,
                      @Field("username") username: String = UserInfoManager.getInstance().userInfo.username): Observable<DataResp<GiftEntity>>

    /**
     * 领取礼包（礼包详情页），返回礼包码
     */
    @FormUrlEncoded
    @POST("v1/gift/receive")
    fun getGift(@Field("appid") appid: String, @Field("pid") pid: String, @Field("sign") sign: String,
                @Field("uid") uid: String = UserInfoManager.getInstance().userInfo.sdk_user_id,
                @Field("username") username: String = UserInfoManager.getInstance().userInfo.username): Observable<DataResp<String>>

    /**
     * 领取礼包（游戏详情礼包列表），返回礼包码
     */
    @FormUrlEncoded
    @POST("v1/gift/receive")
    fun getPackageCode(@Field("appid") appid: String, @Field("pid") pid: String, @Field("sign") sign: String,
                       @Field("uid") uid: String = UserInfoManager.getInstance().userInfo.sdk_user_id,
                       @Field("username") username: String = UserInfoManager.getInstance().userInfo.username): Observable<DataResp<String>>

    /**
     * 我的礼包
     */
    @FormUrlEncoded
    @POST("v1/gift/my-list")
    fun getMineGiftList(@Field("page") page: Int, @Field("sign") sign: String,
                        @Field("username") username: String = UserInfoManager.getInstance().userInfo.username,
                        @Field("appid") appid: String = "900"): Observable<DataResp<ListPagerEntity<MineGiftEntity>>>

    /**
     * 游戏活动列表：置顶 + 普通
     */
    @FormUrlEncoded
    @POST("v1/activity/list")
    fun getGameActivityList(@Field("page") page: Int, @Field("appid") appId: String?, @Field("sign") sign: String): Observable<DataResp<ActivityDataEntity>>

    /**
     * 活动详情
     */
    @FormUrlEncoded
    @POST("v1/activity/detail")
    fun getActivityDetail(@Field("activity_id") activity_id: String?, @Field("appid") appid: String?, @Field("sign") sign: String): Observable<DataResp<ActivityEntity>>

    /**
     * 开服表
     */
    @FormUrlEncoded
    @POST("v1/server/list")
    fun getOpenServerList(@Field("page") page: Int, @Field("appid") appid: String, @Field("sign") sign: String): Observable<DataResp<ListPagerEntity<KaiFuEntity>>>

    /**
     * 客服信息
     */
    @GET("v1/site/kf-info")
    fun getKFInfo(): Observable<DataResp<KFEntity>>

    /**
     * 可申请返利（data）与申请失败（fail）
     */
    @FormUrlEncoded
    @POST("v1/rebate/list")
    fun getRebateList(@Field("sign") sign: String,
                      @Field("uid") uid: String = UserInfoManager.getInstance().userInfo.sdk_user_id): Observable<DataResp<RebateDataEntity>>

    /**
     * 返利申请记录，分页
     */
    @FormUrlEncoded
    @POST("v1/rebate/record-list")
    fun getRebateRecordList(@Field("page") page: Int, @Field("sign") sign: String,
                            @Field("uid") uid: String = UserInfoManager.getInstance().userInfo.sdk_user_id): Observable<DataResp<ListPagerEntity<RebateRecordEntity>>>

    /**
     * 申请返利，返回申请记录 id
     */
    @FormUrlEncoded
    @POST("v1/rebate/apply")
    fun addRebate(@FieldMap map: HashMap<String, String>): Observable<DataResp<String>>

    /**
     * 返利申请详情
     */
    @FormUrlEncoded
    @POST("v1/rebate/detail")
    fun getRebateDetail(@Field("id") id: String?, @Field("sign") sign: String,
                        @Field("uid") uid: String = UserInfoManager.getInstance().userInfo.sdk_user_id): Observable<DataResp<RebateRecordEntity>>

    /**
     * 撤销返利申请
     */
    @FormUrlEncoded
    @POST("v1/rebate/cancel")
    fun cancelRebate(@Field("id") id: String?, @Field("sign") sign: String,
                     @Field("uid") uid: String = UserInfoManager.getInstance().userInfo.sdk_user_id): Observable<DataResp<Any>>

    /**
     * 实名认证
     */
    @FormUrlEncoded
    @POST("v1/member/real-name")
    fun realName(@Field("real_name") real_name: String, @Field("id_card") id_card: String, @Field("sign") sign: String,
                 @Field("uid") uid: String = UserInfoManager.getInstance().userInfo.sdk_user_id): Observable<DataResp<Any>>
}

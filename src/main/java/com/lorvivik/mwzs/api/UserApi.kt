package com.lorvivik.mwzs.api

import com.lorvivik.mwzs.entity.AppLatestInfo
import com.lorvivik.mwzs.entity.AvatarListEntity
import com.lorvivik.mwzs.entity.CollectGameEntity
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.FeedbackQuDetailEntity
import com.lorvivik.mwzs.entity.FeedbackQuEntity
import com.lorvivik.mwzs.entity.FeedbackQuItemEntity
import com.lorvivik.mwzs.entity.GameQuEntity
import com.lorvivik.mwzs.entity.InviteUsageEntity
import com.lorvivik.mwzs.entity.KFEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.MemberEntity
import com.lorvivik.mwzs.entity.MineCmtEntity
import com.lorvivik.mwzs.entity.MineReplyEntity
import com.lorvivik.mwzs.entity.ModifyUserInfoEntity
import com.lorvivik.mwzs.entity.TagEntity
import com.lorvivik.mwzs.entity.UserInfo
import com.lorvivik.mwzs.entity.UserInfoCheckEntity
import com.lorvivik.mwzs.entity.YYGameEntity
import com.lorvivik.mwzs.network.RetrofitHelper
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
import java.util.HashMap

/**
 * 用户中心接口（url_type:sdk）
 */
interface UserApi {

    /**
     * 手机验证码发送，type: login / register / pwd_reset
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @FormUrlEncoded
    @POST("v1/sms/send")
    fun sendSmsCode(@Field("mobile") mobile: String, @Field("type") type: String): Observable<DataResp<Any>>

    /**
     * 发送验证码（找回密码等场景）
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @FormUrlEncoded
    @POST("v1/sms/send")
    fun sendCode(@Field("mobile") mobile: String, @Field("type") type: String): Observable<DataResp<Any>>

    /**
     * 已登录用户设置密码
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @FormUrlEncoded
    @POST("v1/member/set-password")
    fun setPassword(@Field("password") password: String, @Field("confirm_password") confirmPassword: String): Observable<DataResp<Any>>

    /** Changes the password of the logged-in account, given its current one. */
    @Headers(RetrofitHelper.sdkUrlTag)
    @FormUrlEncoded
    @POST("v1/member/modify-password")
    fun modifyPassword(@Field("old_password") oldPassword: String, @Field("password") password: String, @Field("confirm_password") confirmPassword: String): Observable<DataResp<Any>>

    /**
     * 绑定手机号
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @FormUrlEncoded
    @POST("v1/member/bind-mobile")
    fun bindMobile(@Field("mobile") mobile: String, @Field("code") code: String, @Field("type") type: Int): Observable<DataResp<Any>>

    /**
     * 验证码校验
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @FormUrlEncoded
    @POST("v1/sms/verify")
    fun verifyCode(@Field("mobile") mobile: String, @Field("code") code: String, @Field("type") type: String): Observable<DataResp<Any>>

    /**
     * 注册
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @FormUrlEncoded
    @POST("v1/member/register")
    fun register(@Field("mobile") mobile: String, @Field("code") code: String): Observable<DataResp<MemberEntity<UserInfo>>>

    /**
     * 手机号登录
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @FormUrlEncoded
    @POST("v1/member/mobile-login")
    fun loginByMobile(@Field("mobile") mobile: String, @Field("code") code: String, @Field("invite_code") invite_code: String = ""): Observable<DataResp<MemberEntity<UserInfo>>>

    /**
     * 账号密码登录
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @FormUrlEncoded
    @POST("v1/member/login")
    fun loginByUsername(@Field("username") username: String, @Field("password") password: String): Observable<DataResp<MemberEntity<UserInfo>>>

    /**
     * 重置密码
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @FormUrlEncoded
    @POST("v1/member/reset-password")
    fun resetPwd(@Field("password") password: String, @Field("confirm_password") confirmPassword: String, @Field("mobile") mobile: String?, @Field("code") code: String?): Observable<DataResp<Any>>

    /**
     * 昵称审核状态
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @GET("v1/member/check-info")
    fun checkUserInfo(): Observable<DataResp<UserInfoCheckEntity>>

    /**
     * 修改资料（编辑页）
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @Multipart
    @POST("v1/member/modify-info")
    fun modifyUserInfo(@PartMap map: HashMap<String, RequestBody>): Observable<DataResp<ModifyUserInfoEntity>>

    /**
     * 修改资料（单项）
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @Multipart
    @POST("v1/member/update-info")
    fun updateUserInfo(@PartMap map: HashMap<String, RequestBody>): Observable<DataResp<ModifyUserInfoEntity>>

    /**
     * 头像列表
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @GET("v1/member/avatar-list")
    fun getAvatarList(): Observable<DataResp<AvatarListEntity>>

    /**
     * 邀请码使用情况
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @GET("v1/member/invite-info")
    fun getInviteUsageList(): Observable<DataResp<InviteUsageEntity>>

    /**
     * 我的标签
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @GET("v1/tag/my-tags")
    fun getTagList(): Observable<DataResp<List<TagEntity>>>

    /**
     * 合并本地标签，返回合并后的标签
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @FormUrlEncoded
    @POST("v1/tag/merge")
    fun createTagList(@Field("tag_ids") tagIds: String): Observable<DataResp<List<TagEntity>>>

    /**
     * 保存我的标签
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @FormUrlEncoded
    @POST("v1/tag/save")
    fun submitTags(@Field("tag_ids") tagIds: String): Observable<DataResp<Any>>

    /**
     * 收藏的游戏
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @GET("v1/collect/list")
    fun getCollectGamesList(@Query("page") page: Int = 1): Observable<DataResp<ListPagerEntity<CollectGameEntity>>>

    /**
     * 我预约的游戏
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @GET("v1/appointment/my-list")
    fun getMomentCollectList(): Observable<DataResp<ListPagerEntity<YYGameEntity>>>

    /**
     * 我发布的问答
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @GET("v1/moment/my-moment-list")
    fun requestArticleList(@Query("page") page: Int = 1): Observable<DataResp<ListPagerEntity<GameQuEntity>>>

    /**
     * 我关注的问答
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @GET("v1/moment/my-attention-list")
    fun requestFollowList(@Query("page") page: Int = 1): Observable<DataResp<ListPagerEntity<GameQuEntity>>>

    /**
     * 我的回答
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @GET("v1/moment/my-comment-list")
    fun getMineQuCmtList(@Query("page") page: Int = 1): Observable<DataResp<ListPagerEntity<MineCmtEntity>>>

    /**
     * 我的回复
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @GET("v1/moment/my-reply-list")
    fun mineReplyList(@Query("page") page: Int = 1): Observable<DataResp<ListPagerEntity<MineReplyEntity>>>

    /**
     * 回答点赞 operate 1点赞 2取消，type 2回答
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @FormUrlEncoded
    @POST("v1/moment/comment-praise")
    fun likeComment(@Field("target_id") target_id: String, @Field("operate") operate: String, @Field("type") type: String): Observable<DataResp<Any>>

    /**
     * 客服信息
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @GET("v1/site/kf-info")
    fun getKFInfo(): Observable<DataResp<KFEntity>>

    /**
     * 最新版本
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @GET("v1/site/latest")
    fun latest(): Observable<DataResp<AppLatestInfo>>

    /**
     * 帮助首页：热门问题、快速帮助
     */
    @get:Headers(RetrofitHelper.sdkUrlTag)
    @get:GET("v1/feedback/question-index")
    val feedbackQuestion: Observable<DataResp<FeedbackQuEntity>>

    /**
     * 某类问题列表
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @GET("v1/feedback/question-list")
    fun getFeedbackQuItemList(@Query("page") page: Int, @Query("type_id") type_id: String?): Observable<DataResp<ListPagerEntity<FeedbackQuItemEntity>>>

    /**
     * 问题详情
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @GET("v1/feedback/question-detail")
    fun getFeedbackQuDetail(@Query("id") id: String?): Observable<DataResp<FeedbackQuDetailEntity>>

    /**
     * 问题是否有用 useful 1有用 0没用
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @FormUrlEncoded
    @POST("v1/feedback/useful")
    fun markQuestionUseful(@Field("id") id: String, @Field("useful") useful: Int, @Field("android_id") android_id: String): Observable<DataResp<Any>>

    /**
     * 意见反馈（文字 + 图片）
     */
    @Headers(RetrofitHelper.sdkUrlTag)
    @Multipart
    @POST("v1/feedback/create")
    fun sendFeedback(@PartMap map: HashMap<String, RequestBody>): Observable<DataResp<Any>>
}

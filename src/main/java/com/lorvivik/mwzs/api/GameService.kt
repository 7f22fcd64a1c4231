/*
 * Declares the HTTP endpoints the app calls for game lists, rankings, reservations, search,
 * favorites, specials, reports, and moments with their comments, replies and likes. A caller gets
 * an implementation of GameService from Retrofit, calls a method, and subscribes to the returned
 * RxJava Observable, which emits a DataResp wrapping the payload type the method declares. The
 * interface holds no state, and no method depends on another having been called first. Many
 * endpoints are declared several times under different names. These copies send the same request,
 * and some parse the same response into a different entity type. All methods send the header
 * url_type: second except six, and those six are exactly the ones on index.php paths.
 */
package com.lorvivik.mwzs.api

import com.lorvivik.mwzs.entity.CmtReplyEntity
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameInfo
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.GameMultiItemEntity
import com.lorvivik.mwzs.entity.GameNoticeEntity
import com.lorvivik.mwzs.entity.GameQuCmtEntity
import com.lorvivik.mwzs.entity.GameQuEntity
import com.lorvivik.mwzs.entity.GameShareInfo
import com.lorvivik.mwzs.entity.GoodGameEntity
import com.lorvivik.mwzs.entity.HotSearchEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.MainCateEntity
import com.lorvivik.mwzs.entity.MainHomeEntity
import com.lorvivik.mwzs.entity.MainRankTabEntity
import com.lorvivik.mwzs.entity.MopanEntity
import com.lorvivik.mwzs.entity.RebateHelpEntity
import com.lorvivik.mwzs.entity.SearchResultEntity
import com.lorvivik.mwzs.entity.TagEntity
import com.lorvivik.mwzs.entity.TestSpeedEntity
import com.lorvivik.mwzs.entity.TopicEntity
import com.lorvivik.mwzs.entity.UpMasterRankEntity
import com.lorvivik.mwzs.entity.YYGameEntity
import com.lorvivik.mwzs.utils.DeviceInfoUtils

import io.reactivex.Observable

import java.util.LinkedHashMap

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
 * Retrofit builds the implementation at runtime, and each method becomes one request. Kotlin fills
 * in any omitted default arguments before the call reaches that implementation, so the server
 * receives every listed query or field, whether the caller set it or not. RxJava Observables are
 * cold, so nothing is sent until subscription.
 */
interface GameService {

    /**
     * 移动端应用列表（new） 排行榜列表（new）
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/index")
    fun getMainHome(): Observable<DataResp<MainHomeEntity>>

    /**
     * Sends the same request as getMainHome. getGoodGame also calls v1/bt-game/index, but it
     * parses the body into GoodGameEntity rather than MainHomeEntity, so the two types must both
     * match that one response.
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/index")
    fun mainHome(): Observable<DataResp<MainHomeEntity>>

    /**
     * 游戏预约列表（new）
     */
    @Headers("url_type:second")
    @GET("v1/appointment/list")
    fun getYyGameList(@Query("is_page") is_page: Int = 0): Observable<DataResp<ListPagerEntity<YYGameEntity>>>

    /**
     * Same request as getYyGameList. Both default is_page to 0 and send no page. getYyGamePageList
     * is the variant that sends page and defaults is_page to 1.
     */
    @Headers("url_type:second")
    @GET("v1/appointment/list")
    fun yyGameList(@Query("is_page") is_page: Int = 0): Observable<DataResp<ListPagerEntity<YYGameEntity>>>

    /**
     * 游戏预约列表（new）
     */
    @Headers("url_type:second")
    @GET("v1/appointment/list")
    fun getYyGamePageList(@Query("page") page: Int = 1, @Query("is_page") is_page: Int = 1): Observable<DataResp<ListPagerEntity<YYGameEntity>>>

    /**
     * 新游上线列表（new）
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/new-game-list")
    fun getTodayNewGameList(@Query("page") page: Int = 1, @Query("sort_type") sort_type: String = "1"): Observable<DataResp<ListPagerEntity<GameItemEntity>>>

    /**
     * 标签游戏列表（new）
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/tag-game-list")
    fun getTagGameList(@Query("page") page: Int = 1, @Query("tag_id") tag_id: String = "0", @Query("net_type") net_type: Int = 2, @Query("sort_type") sort_type: String = "2",
                       @Query("version_type") version_type: Int = 0, @Query("language") language: Int = 0, @Query("addBt") addBt: Int = 1, @Query("size_type") size_type : Int = 0): Observable<DataResp<ListPagerEntity<GameMultiItemEntity>>>

    /**
     * 标签游戏列表（筛选）
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/tag-game-list")
    fun getGameList(@Query("page") page: Int = 1, @Query("tag_id") tagId: String = "0", @Query("net_type") category: Int = 0, @Query("sort_type") sortType: String = "2",
                    @Query("version_type") typeCode: Int = 0, @Query("language") price: Int = 0, @Query("addBt") sortOrder: Int = 1, @Query("size_type") lazyType: Int = 0): Observable<DataResp<ListPagerEntity<GameMultiItemEntity>>>

    /**
     * 头部合集游戏列表（new）
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/position-list")
    fun getRecommendGameList(@Query("page") page: Int = 1, @Query("tag_id") tag_id: String = "0", @Query("net_type") net_type: Int = 2, @Query("sort_type") sort_type: String = "2",
                            @Query("version_type") version_type: Int = 0, @Query("size_type") size_type: Int = 0, @Query("show_type") show_type: Int = 1, @Query("language") language: Int = 0, @Query("target_id") target_id: Int): Observable<DataResp<ListPagerEntity<GameMultiItemEntity>>>

    /**
     * Overloads the method above on the same endpoint, but sends fewer keys: no tag_id, net_type
     * or language. The Kotlin names differ from the query keys: type fills size_type, sort fills
     * sort_type, region fills version_type and hasLinshi fills show_type. targetId has no default
     * and comes after defaulted parameters, so a call that skips the others must pass it by name.
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/position-list")
    fun getRecommendGameList(@Query("page") page: Int = 1, @Query("size_type") type: Int = 0, @Query("sort_type") sort: String = "2", @Query("version_type") region: Int = 0,
                             @Query("show_type") hasLinshi: Int = 1, @Query("target_id") targetId: Int): Observable<DataResp<ListPagerEntity<GameMultiItemEntity>>>

    /**
     * Calls position-list with a different set of keys from both getRecommendGameList overloads.
     * lazyLoadKey goes to size_type, field to sort_type, region to version_type, genre to net_type
     * and price to language. It sends no show_type or tag_id at all, so the server sees only what
     * is listed here. As with the others, targetId must be named when the defaults are used.
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/position-list")
    fun getPositionGameList(@Query("page") page: Int = 1, @Query("size_type") lazyLoadKey: Int = 0, @Query("sort_type") field: String = "2", @Query("version_type") region: Int = 0,
                            @Query("net_type") genre: Int = 0, @Query("language") price: Int = 0, @Query("target_id") targetId: Int): Observable<DataResp<ListPagerEntity<GameMultiItemEntity>>>

    /**
     * 手游列表（new）
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/game-list")
    fun getModGameList(@Query("page") page: Int = 1, @Query("tag_id") tag_id: String = "0", @Query("net_type") net_type: Int = 2, @Query("sort_type") sort_type: String = "2",
                    @Query("language") language: Int = 0, @Query("game_type") game_type: String = "1", @Query("size_type") size_type : Int = 0, @Query("is_discount") is_discount: String = "0"): Observable<DataResp<ListPagerEntity<GameMultiItemEntity>>>

    /**
     * 手游列表（筛选）
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/game-list")
    fun getGameList(@Query("page") page: Int = 1, @Query("size_type") currentLazyLoad: Int = 0, @Query("sort_type") sortType: String = "2", @Query("language") priceIndex: Int = 0,
                    @Query("game_type") gameType: String = "1", @Query("version_type") regionIndex: Int = 0, @Query("is_discount") isDiscount: String = "0",
                    @Query("net_type") netType: Int = 0): Observable<DataResp<ListPagerEntity<GameMultiItemEntity>>>

    /**
     * 手游列表（new）
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/game-list")
    fun getModGameList(@Query("page") page: Int = 1, @Query("tag_id") tag_id: String = "0", @Query("game_type") game_type: String = "1", @Query("sort_type") sort_type: String = "2"): Observable<DataResp<ListPagerEntity<GameMultiItemEntity>>>

    /**
     * 单机、网游列表（new）
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/tag-game-list")
    fun getGoogleFrameList(@Query("page") page: Int = 1, @Query("tag_id") tag_id: String = "0", @Query("net_type") net_type: String = "0", @Query("sort_type") sort_type: String = "2", @Query("addBt") addBt: Int = 0): Observable<DataResp<ListPagerEntity<GameMultiItemEntity>>>

    /**
     * 标签游戏列表（new）
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/tag-game-list")
    fun getTagGameList(@Query("page") page: Int = 1, @Query("tag_id") tag_id: String = "0", @Query("net_type") net_type: String = "2", @Query("sort_type") sort_type: String = "2"): Observable<DataResp<ListPagerEntity<GameItemEntity>>>

    /**
     * Sends the same request as the four-argument getTagGameList that returns GameItemEntity. The
     * Kotlin parameter type fills tag_id and apiSort fills sort_type; the server sees only the key
     * names.
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/tag-game-list")
    fun getTagGameListItems(@Query("page") page: Int = 1, @Query("tag_id") type: String = "0", @Query("net_type") net_type: String = "2", @Query("sort_type") apiSort: String = "2"): Observable<DataResp<ListPagerEntity<GameItemEntity>>>

    /**
     * 折扣游戏列表（new）
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/game-list")
    fun getGameList(@Query("page") page: Int = 1, @Query("tag_id") tag_id: String = "0", @Query("game_type") game_type: String = "0", @Query("sort_type") sort_type: String = "2",
                            @Query("is_discount") is_discount: String = "0"): Observable<DataResp<ListPagerEntity<GameItemEntity>>>

    /**
     * Differs from the getGameList just above in two ways: is_discount defaults to 1 instead of 0,
     * and it also sends filter_game_ids. A call with no arguments therefore asks game-list for
     * page 1 with is_discount=1.
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/game-list")
    fun getDiscountGameList(@Query("page") page: Int = 1, @Query("tag_id") tag_id: String = "0", @Query("game_type") game_type: String = "0", @Query("sort_type") sort_type: String = "2",
                            @Query("is_discount") is_discount: String = "1", @Query("filter_game_ids") filter_game_ids: String = ""): Observable<DataResp<ListPagerEntity<GameItemEntity>>>

    /**
     * 搜索词（new）
     */
    @Headers("url_type:second")
    @FormUrlEncoded
    @POST("v1/bt-game/game-word-search")
    fun searchGameWord(@Field("q") q: String): Observable<DataResp<Any>>

    /**
     * 获取评论楼层评论列表（new）
     * comment_id	评论ID	必填
     * page 页码 必填
     * sort 排序类型	必填
     */
    @Headers("url_type:second")
    @POST("v1/moment/comment-reply-list")
    fun getCommentReplyList(@Query("comment_id") comment_id: String, @Query("page") page: Int, @Query("sort") sort: Int): Observable<DataResp<ListPagerEntity<CmtReplyEntity>>>

    /**
     * 获取小趣评论列表
     */
    @Headers("url_type:second")
    @GET("v1/moment/moment-comment-list")
    fun getMomentCommentList(@Query("moment_id") moment_id: String, @Query("page") page: Int, @Query("sort") sort: String): Observable<DataResp<ListPagerEntity<GameQuCmtEntity>>>

    /**
     * Same request and result type as getMomentCommentList. Here sort is a String, while
     * getCommentReplyList takes its sort as an Int.
     */
    @Headers("url_type:second")
    @GET("v1/moment/moment-comment-list")
    fun getGameQuCmtList(@Query("moment_id") moment_id: String, @Query("page") page: Int, @Query("sort") sort: String): Observable<DataResp<ListPagerEntity<GameQuCmtEntity>>>

    /**
     * The leading slash makes Retrofit resolve this path from the host root and drop any path
     * segment in the base URL. Paths without the slash are resolved relative to the base URL
     * instead. catid defaults to 6 unless the caller overrides it.
     */
    @Headers("url_type:second")
    @GET("/v1/bt-game/detail")
    fun getGameInfo(@Query("id") id: String, @Query("catid") catid: String = "6"): Observable<DataResp<GameInfo>>

    /**
     * Same request and result type as getGameInfo, including the root-relative path and the catid
     * default of 6.
     */
    @Headers("url_type:second")
    @GET("/v1/bt-game/detail")
    fun getGameDetail(@Query("id") id: String, @Query("catid") catid: String = "6"): Observable<DataResp<GameInfo>>


    /**
     * Sends no url_type header. Retrofit appends type, is_free and sort_type after the m, c and a
     * parameters already in the path. The leading slash resolves the path from the host root.
     */
    @GET("/index.php?m=api&c=home&a=get_foreign_rank_list")
    fun getForeignRankList(@Query("type") type: String, @Query("is_free") is_free: String = "1", @Query("sort_type") sort_type: String = "1"): Observable<DataResp<ListPagerEntity<GameItemEntity>>>

    /**
     * 举报下载（new）
     * @param gameId 游戏ID
     */
    @Headers("url_type:second")
    @POST("v1/bt-game/game-report")
    @FormUrlEncoded
    fun reportGame(@Field("game_id") gameId: String, @Field("catid") catId: String, @Field("content") reportContent: String, @Field("note") note: String): Observable<DataResp<Any>>


    /**
     * 新发布举报评论
     */
    @Headers("url_type:second")
    @POST("v1/report/create")
    @FormUrlEncoded
    fun createReport(
            @Field("content_id") contentId: String,//举报id
            @Field("content_type") contentType: String,//举报内容类型
            @Field("content_member_id") contentMemberId: String,//被举报人id
            @Field("type") type: String,//举报类型
            @Field("type_ext") typeExt: String//补充状态
    ): Observable<DataResp<Any>>


    /**
     * 发布小趣
     */
    @Headers("url_type:second")
    @POST("v1/moment/create-moment")
    @Multipart
    fun createMoment(@PartMap map: LinkedHashMap<String, RequestBody>): Observable<DataResp<Any>>

    /**
     * Same multipart request as createMoment. Each map key becomes a part name, and the
     * LinkedHashMap writes the parts in insertion order. Retrofit puts only a name in each part's
     * disposition header, so any filename has to be carried inside the key itself.
     */
    @Headers("url_type:second")
    @POST("v1/moment/create-moment")
    @Multipart
    fun postQuPublish(@PartMap map: LinkedHashMap<String, RequestBody>): Observable<DataResp<Any>>


    /**
     * 排行榜分类（new）
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/rank-type-list")
    fun getRankTypeList(): Observable<DataResp<List<MainRankTabEntity>>>

    /**
     * Same request as getRankTypeList. Unlike most list endpoints here, the payload is a plain
     * List of MainRankTabEntity rather than a ListPagerEntity page.
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/rank-type-list")
    fun getMainRankTabs(): Observable<DataResp<List<MainRankTabEntity>>>


    /**
     * 新问答列表（new）
     * type_id 类型ID
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/question-list")
    fun getQuestionList(@Query("type_id") type_id: Int = 4): Observable<DataResp<ListPagerEntity<RebateHelpEntity>>>


    /**
     * 游戏预约列表（new）
     */
    @Headers("url_type:second")
    @GET("v1/appointment/appointment-list")
    fun getTodayYyNewGameList(@Query("page") page: Int = 1, @Query("sort_type") sort_type: String = "1"): Observable<DataResp<ListPagerEntity<GameItemEntity>>>


    /**
     * 手游列表（new）
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/game-list")
    fun getAssitGameList(@Query("page") page: Int = 1, @Query("tag_id") tag_id: String = "0", @Query("game_type") game_type: String = "1", @Query("sort_type") sort_type: String = "2"): Observable<DataResp<ListPagerEntity<MopanEntity>>>

    /**
     * Same request as getAssitGameList, parsed into MopanEntity. The same game-list endpoint is
     * parsed elsewhere into GameItemEntity and GameMultiItemEntity. Gson-style parsing fills
     * whatever type the method declares, so each of those types must fit the one response.
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/game-list")
    fun getResourceList(@Query("page") page: Int = 1, @Query("tag_id") tag_id: String = "0", @Query("game_type") game_type: String = "1", @Query("sort_type") sort_type: String = "2"): Observable<DataResp<ListPagerEntity<MopanEntity>>>

    /**
     * 折扣游戏列表（new）
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/game-list")
    fun getMultiGameList(@Query("page") page: Int = 1, @Query("tag_id") tag_id: String = "0", @Query("game_type") game_type: String = "0", @Query("sort_type") sort_type: String = "2",
                                 @Query("is_discount") is_discount: String = "0"): Observable<DataResp<ListPagerEntity<GameMultiItemEntity>>>

    /**
     * Same request and defaults as getMultiGameList. Both default is_discount to 0, unlike
     * getDiscountGameList, which defaults it to 1.
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/game-list")
    fun getGames(@Query("page") page: Int = 1, @Query("tag_id") tag_id: String = "0", @Query("game_type") game_type: String = "0", @Query("sort_type") sort_type: String = "2",
                 @Query("is_discount") is_discount: String = "0"): Observable<DataResp<ListPagerEntity<GameMultiItemEntity>>>

    /**
     * 更多下载（new）
     */
    @Headers("url_type:second")
    @POST("v1/bt-game/more-game-report")
    @FormUrlEncoded
    fun reportMoreGame(@Field("name") name: String): Observable<DataResp<Any>>

    /**
     * 搜索无结果时反馈想要的游戏
     */
    @Headers("url_type:second")
    @POST("v1/bt-game/more-game-report")
    @FormUrlEncoded
    fun searchFeedback(@Field("name") name: String): Observable<DataResp<Any>>

    /**
     * 游戏预约（new）
     * @param operate 状态
     */
    @Headers("url_type:second")
    @POST("v1/appointment/appointment")
    @FormUrlEncoded
    fun cancelYyGame(@Field("game_id") video_id: String, @Field("operate") operate: String = "2"): Observable<DataResp<Any>>

    /**
     * Same request as cancelYyGame, with operate defaulting to 2. The reserve variants default
     * operate to 1 and also send is_receive.
     */
    @Headers("url_type:second")
    @POST("v1/appointment/appointment")
    @FormUrlEncoded
    fun cancelReserveGame(@Field("game_id") video_id: String, @Field("operate") operate: String = "2"): Observable<DataResp<Any>>

    /**
     * A third name for the same appointment call. Passing operate explicitly is the only way this
     * method differs in behavior from cancelYyGame; it never sends is_receive.
     */
    @Headers("url_type:second")
    @POST("v1/appointment/appointment")
    @FormUrlEncoded
    fun operateAppointment(@Field("game_id") video_id: String, @Field("operate") operate: String = "2"): Observable<DataResp<Any>>

    /**
     * 预约领取（new）
     * @param operate 状态
     */
    @Headers("url_type:second")
    @POST("v1/appointment/appointment")
    @FormUrlEncoded
    fun yyGame(@Field("game_id") video_id: String, @Field("is_receive") is_receive: String, @Field("operate") operate: String = "1"): Observable<DataResp<Any>>

    /**
     * Same request as yyGame. is_receive has no default, so every caller must supply it; operate
     * defaults to 1.
     */
    @Headers("url_type:second")
    @POST("v1/appointment/appointment")
    @FormUrlEncoded
    fun reserveGame(@Field("game_id") video_id: String, @Field("is_receive") is_receive: String, @Field("operate") operate: String = "1"): Observable<DataResp<Any>>

    /**
     * Same as yyGame and reserveGame: is_receive is required and operate defaults to 1.
     */
    @Headers("url_type:second")
    @POST("v1/appointment/appointment")
    @FormUrlEncoded
    fun operateAppointmentReceive(@Field("game_id") video_id: String, @Field("is_receive") is_receive: String, @Field("operate") operate: String = "1"): Observable<DataResp<Any>>


    /**
     * 发布回复
     */
    @Headers("url_type:second")
    @POST("v1/moment/create-reply")
    @FormUrlEncoded
    fun createReply(
            @Field("comment_id") comment_id: String,
            @Field("content") content: String,
            @Field("reply_id") reply_id: String,
            @Field("is_display") is_display: String
    ): Observable<DataResp<Any>>

    /**
     * Posts a comment as multipart form parts to create-comment. createReply, by contrast, sends
     * plain form-encoded fields. Part names come from the map keys in insertion order, as with
     * createMoment.
     */
    @Headers("url_type:second")
    @POST("v1/moment/create-comment")
    @Multipart
    fun createComment(@PartMap map: LinkedHashMap<String, RequestBody>): Observable<DataResp<Any>>

    /**
     * 初始化搜索游戏
     */
    @get:Headers("url_type:second")
    @get:GET("v1/bt-game/search-init")
    val searchInit: Observable<DataResp<HotSearchEntity>>


    /**
     * 获取推荐专题
     * @param page 页码
     */
    @Headers("url_type:second")
    @GET("v1/special/recommend-list")
    fun getTopicList(@Query("page") page: Int = 1): Observable<DataResp<ListPagerEntity<TopicEntity>>>


    /**
     * 排行榜游戏
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/rank-list-by-type")
    fun getGameRankList(@Query("page") page: Int = 1, @Query("type") type: String): Observable<DataResp<ListPagerEntity<GameItemEntity>>>

    /**
     * Same request as getGameRankList, and type is required. getUpMainRankList uses the same
     * endpoint with type defaulting to 7, but parses the rows as UpMasterRankEntity instead of
     * GameItemEntity.
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/rank-list-by-type")
    fun getUpGameRankList(@Query("page") page: Int = 1, @Query("type") type: String): Observable<DataResp<ListPagerEntity<GameItemEntity>>>

    /**
     * 小趣标签列表
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/interest-tag-list")
    fun getInterestTags(): Observable<DataResp<ListPagerEntity<TagEntity>>>

    /**
     * Same request and result type as getInterestTags. It takes no parameters, so every call
     * fetches the same list.
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/interest-tag-list")
    fun getGameSearchTags(): Observable<DataResp<ListPagerEntity<TagEntity>>>

    /**
     * 游戏小趣列表
     */
    @Headers("url_type:second")
    @GET("v1/moment/game-moment-list")
    fun getGameMoments(@Query("page") page: Int, @Query("game_id") gameId: String): Observable<DataResp<ListPagerEntity<GameQuEntity>>>

    /**
     * Same request as getGameMoments. page has no default here, so each caller tracks and passes
     * the page number itself.
     */
    @Headers("url_type:second")
    @GET("v1/moment/game-moment-list")
    fun getGameQuList(@Query("page") page: Int, @Query("game_id") gameId: String): Observable<DataResp<ListPagerEntity<GameQuEntity>>>

    /**
     * 游戏详情-公告列表（new）
     */
    @Headers("url_type:second")
    @GET("v1/notice/index")
    fun getNotice(@Query("id") id: String): Observable<DataResp<ListPagerEntity<GameNoticeEntity>>>

    /**
     * Same request as getNotice; id is the only query sent.
     */
    @Headers("url_type:second")
    @GET("v1/notice/index")
    fun getGameNoticeList(@Query("id") id: String): Observable<DataResp<ListPagerEntity<GameNoticeEntity>>>

    /**
     * Sends no url_type header. Because the path has no leading slash, it is resolved relative to
     * the base URL, unlike the /index.php path of getForeignRankList. catid is required here,
     * while getGameInfo defaults it.
     */
    @GET("index.php?m=api&c=home&a=getShareInfo")
    fun getGameShareInfo(@Query("id") id: String, @Query("catid") catid: String): Observable<DataResp<GameShareInfo>>

    /**
     * 创建收藏
     * @param download_id 游戏ID
     */
    @Headers("url_type:second")
    @POST("v1/collect/create")
    @FormUrlEncoded
    fun createCollect(@Field("download_id") download_id: String): Observable<DataResp<Any>>

    /**
     * Same form post as createCollect, sending download_id as the only field.
     */
    @Headers("url_type:second")
    @POST("v1/collect/create")
    @FormUrlEncoded
    fun collectGame(@Field("download_id") download_id: String): Observable<DataResp<Any>>

    /**
     * 取消收藏
     * @param download_id 游戏ID
     */
    @Headers("url_type:second")
    @POST("v1/collect/cancel")
    @FormUrlEncoded
    fun cancelCollect(@Field("download_id") download_id: String): Observable<DataResp<Any>>

    /**
     * Same form post as cancelCollect, sending download_id as the only field.
     */
    @Headers("url_type:second")
    @POST("v1/collect/cancel")
    @FormUrlEncoded
    fun uncollectGame(@Field("download_id") download_id: String): Observable<DataResp<Any>>


    /**
     * Sends no url_type header. id and modelid are appended to the query string already in the
     * path, and modelid defaults to 2.
     */
    @GET("index.php?m=api&c=count&a=views")
    fun gameDetailCounts(@Query("id") id: String, @Query("modelid") modelid: String = "2"): Observable<DataResp<Any>>

    /**
     * Same request as gameDetailCounts, including the modelid default of 2. The payload is typed
     * Any, so callers get no structured result.
     */
    @GET("index.php?m=api&c=count&a=views")
    fun countViews(@Query("id") id: String, @Query("modelid") modelid: String = "2"): Observable<DataResp<Any>>

    /**
     * 小趣点赞
     * @param target_id  目标ID
     * @param operate       点赞状态
     * @param type 点赞类型
     */
    @Headers("url_type:second")
    @POST("v1/moment/moment-praise")
    @FormUrlEncoded
    fun praiseMoment(@Field("target_id") target_id: String, @Field("operate") operate: String, @Field("type") type: String): Observable<DataResp<Any>>

    /**
     * 评论(type 2)、回复(type 3)点赞
     */
    @Headers("url_type:second")
    @POST("v1/moment/moment-praise")
    @FormUrlEncoded
    fun likeComment(@Field("target_id") target_id: String, @Field("operate") operate: String, @Field("type") type: String = "2"): Observable<DataResp<Any>>

    /**
     * Differs from likeComment only in its default type: 3 instead of 2. A call that omits type
     * therefore likes a reply rather than a comment, by the type codes listed above likeComment.
     * praiseMoment uses the same endpoint with no default type.
     */
    @Headers("url_type:second")
    @POST("v1/moment/moment-praise")
    @FormUrlEncoded
    fun postLike(@Field("target_id") target_id: String, @Field("operate") operate: String, @Field("type") type: String = "3"): Observable<DataResp<Any>>


    /**
     * 专题分享
     */
    @Headers("url_type:second")
    @POST("v1/special/share")
    @FormUrlEncoded
    fun shareSpecial(@Field("special_id") special_id: String): Observable<DataResp<Any>>

    /**
     * 分享成功后上报（专题分享）
     */
    @Headers("url_type:second")
    @POST("v1/special/share")
    @FormUrlEncoded
    fun deleteTopic(@Field("special_id") special_id: String): Observable<DataResp<Any>>

    /**
     * 删除小趣
     */
    @Headers("url_type:second")
    @POST("v1/moment/del-moment")
    @FormUrlEncoded
    fun deleteMoment(@Field("moment_id") moment_id: String): Observable<DataResp<Any>>

    /**
     * Same form post as deleteMoment, sending moment_id as the only field.
     */
    @Headers("url_type:second")
    @POST("v1/moment/del-moment")
    @FormUrlEncoded
    fun requestMomentDelete(@Field("moment_id") moment_id: String): Observable<DataResp<Any>>

    /**
     * 下载举报
     */
    @FormUrlEncoded
    @POST("index.php?m=api&c=home&a=down_report")
    fun reportDownload(@Field("id") id: String, @Field("content") content: String): Observable<DataResp<Any>>

    /**
     * 新版好游app的首页
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/index")
    fun getGoodGame(): Observable<DataResp<GoodGameEntity>>

    /**
     * 小趣详情
     */
    @Headers("url_type:second")
    @GET("v1/moment/moment-detail")
    fun getMomentDetail(@Query("moment_id") moment_id: String): Observable<DataResp<GameQuEntity>>

    /**
     * Same request as getMomentDetail. It returns a single GameQuEntity rather than a page, so
     * callers read the entity straight from the DataResp.
     */
    @Headers("url_type:second")
    @GET("v1/moment/moment-detail")
    fun getGameQuDetail(@Query("moment_id") moment_id: String): Observable<DataResp<GameQuEntity>>


    /**
     * 关注、取消关注
     */
    @Headers("url_type:second")
    @POST("v1/moment/moment-attention")
    @FormUrlEncoded
    fun attentionMoment(@Field("moment_id") moment_id: String, @Field("operate") operate: String): Observable<DataResp<Any>>

    /**
     * Same request as attentionMoment. operate has no default, so each caller picks the follow or
     * unfollow value itself. likeGameQu also posts to this endpoint.
     */
    @Headers("url_type:second")
    @POST("v1/moment/moment-attention")
    @FormUrlEncoded
    fun followQu(@Field("moment_id") moment_id: String, @Field("operate") operate: String): Observable<DataResp<Any>>

    /**
     * A further copy of the moment-attention call with identical fields and no defaults.
     */
    @Headers("url_type:second")
    @POST("v1/moment/moment-attention")
    @FormUrlEncoded
    fun requestFollow(@Field("moment_id") moment_id: String, @Field("operate") operate: String): Observable<DataResp<Any>>

    /**
     * 问题详情页的关注/取消关注
     */
    @Headers("url_type:second")
    @POST("v1/moment/moment-attention")
    @FormUrlEncoded
    fun likeGameQu(@Field("moment_id") moment_id: String, @Field("operate") operate: String): Observable<DataResp<Any>>


    /**
     * 风向标标签列表
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/wind-vane-tag-list")
    fun getWindVaneTags(): Observable<DataResp<ListPagerEntity<GoodGameEntity.Detail>>>

    /**
     * 删除评论
     */
    @Headers("url_type:second")
    @POST("v1/moment/del-comment")
    @FormUrlEncoded
    fun deleteComment(@Field("comment_id") comment_id: String): Observable<DataResp<Any>>

    /**
     * Same form post as deleteComment, sending comment_id as the only field.
     */
    @Headers("url_type:second")
    @POST("v1/moment/del-comment")
    @FormUrlEncoded
    fun deleteGameQuCmt(@Field("comment_id") comment_id: String): Observable<DataResp<Any>>

    /**
     * Another copy of deleteComment; all three send the same single comment_id field.
     */
    @Headers("url_type:second")
    @POST("v1/moment/del-comment")
    @FormUrlEncoded
    fun deleteQuComment(@Field("comment_id") comment_id: String): Observable<DataResp<Any>>

    /**
     * 专题收藏/取消收藏
     */
    @Headers("url_type:second")
    @POST("v1/special/collect")
    @FormUrlEncoded
    fun collectSpecial(@Field("special_id") special_id: String, @Field("operate") operate: String): Observable<DataResp<Any>>

    /**
     * Same request as collectSpecial. operate is required and decides whether this collects or
     * uncollects.
     */
    @Headers("url_type:second")
    @POST("v1/special/collect")
    @FormUrlEncoded
    fun collectTopic(@Field("special_id") special_id: String, @Field("operate") operate: String): Observable<DataResp<Any>>

    /**
     * 评论详情
     * @param comment_id    评论ID
     */
    @Headers("url_type:second")
    @GET("v1/moment/comment-detail")
    fun getCommentDetail(@Query("comment_id") comment_id: String): Observable<DataResp<GameQuCmtEntity>>

    /**
     * 专题点赞
     */
    @Headers("url_type:second")
    @POST("v1/special/praise")
    @FormUrlEncoded
    fun praiseSpecial(@Field("special_id") special_id: String, @Field("operate") operate: String): Observable<DataResp<Any>>

    /**
     * Same request as praiseSpecial. operate is required, and special_id names the target.
     */
    @Headers("url_type:second")
    @POST("v1/special/praise")
    @FormUrlEncoded
    fun praiseTopic(@Field("special_id") special_id: String, @Field("operate") operate: String): Observable<DataResp<Any>>

    /**
     * 删除回复
     * reply_id                回复ID    必填
     */
    @Headers("url_type:second")
    @POST("v1/moment/del-reply")
    @FormUrlEncoded
    fun deleteReply(@Field("reply_id") reply_id: String): Observable<DataResp<Any>>


    /**
     * 类型标签列表
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/type-tag-list")
    fun getTypeTags(@Query("game_type") game_type: String): Observable<DataResp<ListPagerEntity<TagEntity>>>

    /**
     * Same request as getTypeTags. game_type has no default, so the caller must always choose
     * which type's tags to load.
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/type-tag-list")
    fun getTags(@Query("game_type") game_type: String): Observable<DataResp<ListPagerEntity<TagEntity>>>

    /**
     * A third copy of the type-tag-list call, with game_type required.
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/type-tag-list")
    fun getTagList(@Query("game_type") game_type: String): Observable<DataResp<ListPagerEntity<TagEntity>>>

    /**
     * 专题详情
     */
    @Headers("url_type:second")
    @GET("v1/special/detail")
    fun getSpecialDetail(@Query("special_id") special_id: String): Observable<DataResp<TopicEntity>>

    /**
     * Same request and TopicEntity result as getSpecialDetail.
     */
    @Headers("url_type:second")
    @GET("v1/special/detail")
    fun getTopicDetail(@Query("special_id") special_id: String): Observable<DataResp<TopicEntity>>

    /**
     * 点击分类标签
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/tag-category")
    fun getMainCate(): Observable<DataResp<MainCateEntity>>

    /**
     * 专题列表
     */
    @Headers("url_type:second")
    @GET("v1/special/list")
    fun getCollectTopicList(@Query("page") page: Int = 1): Observable<DataResp<ListPagerEntity<TopicEntity>>>

    /**
     * Same request as getCollectTopicList. page defaults to 1, so calling it with no arguments
     * loads the first page.
     */
    @Headers("url_type:second")
    @GET("v1/special/list")
    fun getMineCollectTopics(@Query("page") page: Int = 1): Observable<DataResp<ListPagerEntity<TopicEntity>>>

    /**
     *UP主排行
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/rank-list-by-type")
    fun getUpMainRankList(@Query("page") page: Int = 1, @Query("type") type: String = "7"): Observable<DataResp<ListPagerEntity<UpMasterRankEntity>>>


    /**
     * 游戏搜索
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/search")
    fun search(@Query("page") page: Int = 1, @Query("q") q: String, @Query("game_type") game_type: String = "0", @Query("type") type: String = "0"): Observable<DataResp<SearchResultEntity>>

    /**
     * Same request as search. q has no default and comes after the defaulted page, so a call that
     * passes only the query must name it, as in q = text.
     */
    @Headers("url_type:second")
    @GET("v1/bt-game/search")
    fun searchGame(@Query("page") page: Int = 1, @Query("q") q: String, @Query("game_type") game_type: String = "0", @Query("type") type: String = "0"): Observable<DataResp<SearchResultEntity>>

    /**
     * 安装统计
     * @param gameId    游戏ID
     */
    @Headers("url_type:second")
    @FormUrlEncoded
    @POST("v1/bt-game/install-statistics")
    fun statisticsInstall(@Field("game_id") gameId: String, @Field("android_id") androidId: String = DeviceInfoUtils.getAndroidId()): Observable<DataResp<Any>>

    /**
     * 检测包更新
     */
    @FormUrlEncoded
    @POST("index.php?m=api&c=home&a=check_package_update")
    fun checkPackageUpdate(@Field("package_list") List: String, @Field("type") hotRank: String, @Field("belong_type") type: String = "1"): Observable<DataResp<ListPagerEntity<GameItemEntity>>>


    /**
     * 获取测速的url
     */
    @Headers("url_type:second")
    @GET("/v1/bt-game/speed-test-list")
    fun getSpeedTestList(): Observable<DataResp<List<TestSpeedEntity>>>

    /**
     * Same request as getSpeedTestList, with a root-relative path. It returns a plain List of
     * TestSpeedEntity, not a page.
     */
    @Headers("url_type:second")
    @GET("/v1/bt-game/speed-test-list")
    fun getTestSpeedList(): Observable<DataResp<List<TestSpeedEntity>>>
}

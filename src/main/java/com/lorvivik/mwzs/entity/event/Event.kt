/*
 * Defines a generic bus event made of an integer action code and an optional payload, with one
 * precomputed boolean flag for each known code. The flags are computed once during construction.
 * The action itself is not kept as a property, so receivers test flags rather than reading the
 * code. Since every code is distinct, at most one flag is true for a given action, and an unknown
 * code leaves all flags false. Function forms with renamed JVM names mirror some of the flags. A
 * top-level Event(action) builds an Event<Any> with no payload.
 */
package com.lorvivik.mwzs.entity.event

import com.lorvivik.mwzs.entity.BaseEntity

/**
 * action is a plain constructor parameter that is read only while the flag initializers run.
 * eventData is mutable and defaults to null, so receivers must null-check it.
 */
class Event<T>(
        action: Int,
        var eventData: T? = null
) : BaseEntity() {
    /**
     * Codes are neither contiguous nor ordered: 35 is listed between 10 and 11, and 1, 6, 8, 14
     * and 37 are unused. A new code needs a value not already in this list, or two flags would be
     * true for the same event.
     */
    companion object {
        const val MINE_TAB_SIZE_EVENT = 2
        const val DOWNLOAD_RED_POINT = 3
        const val DELETE_DOWNLOAD_EVENT = 4   // 删除下载任务
        const val IGNORE_UPDATE_EVENT = 5     // 忽略更新
        const val REMOVE_IGNORE_DATA_EVENT = 7//移除ignoreData数据
        // 游戏下载统计
        const val GAME_DOWNLOAD_STATISTICS = 9
        // Mod 游戏安装成功回调
        const val MOD_GAME_INSTALLED_STATISTICS = 10
        // 文件解压
        const val UNZIP_EVENT = 35
        // 游戏文件解压成功
        const val UNZIP_SUCCESS = 11
        // 游戏文件解压失败
        const val UNZIP_FAILED = 23
        // 下载失败
        const val DOWNLOAD_ERROR = 12
        // 卸载签名错误的游戏
        const val UNINSTALL_SIGN_ERROR_EVENT = 13
        // 用户登录成功事件
        const val LOGIN_SUCCESS_EVENT = 15
        // 收藏游戏
        const val COLLECT_GAME_EVENT = 16
        // 退出登录
        const val LOGOUT_EVENT = 17
        // 发布朝圣圈评论事件
        const val QU_CMT_RELEASE = 18
        // 删除朝圣圈cmt事件
        const val QU_CMT_DELETE = 19
        // 发布朝圣圈事件
        const val RELEASE_QU_EVENT = 20
        // 发布评论和回复成功
        const val CMT_REPLY_EVENT = 21
        // 修改用户信息成功
        const val MODIFY_USER_INFO_EVENT = 22
        // 设置标签成功
        const val SET_TAGS_EVENT = 24
        // 更新我的账号页面标签（游戏偏好）
        const val UPDATE_MAIN_MY_TAGS_EVENT = 25
        // 邀请码注册成功
        const val INVITE_CODE_REGISTER_EVENT = 26
        // 预约游戏成功
        const val YY_GAME_EVENT = 27
        // 消息中心，点击一键已读按钮
        const val MSG_CENTER_CLICK_MSG_ALL_READ = 28
        // 修改主页消息入口红点
        const val MSG_CENTER_RED_POINT_VISIBLE = 29
        // Main 首页我的界面，修改消息红点
        const val MAIN_MINE_MSG_RED_POINT_VISIBLE = 30
        // Main 首页点击排行
        const val TO_MAIN_RANK_EVENT = 31
        // 设置Main 首页 current item
        const val SET_MAIN_CURRENT_ITEM_EVENT = 32
        // Main 点击我的
        const val MAIN_TAB_MINE_CLICK_EVENT = 33
        // Main 页面 我的 fragment 页面切换事件，position
        const val MAIN_MINE_PAGE_CHANGE_EVENT = 34
        // 设置面板红点消失
        const val MAIN_SETTING_RED_POINT_GONE_EVENT = 39
        // 获取礼包事件
        const val GET_GIFT_EVENT = 38
        // 返利事件
        const val REBATE_EVENT = 40
        // 刷新排行榜日期状态
        const val RANK_UPDATE_DATE_EVENT = 41
        // 设置密码/忘记密码成功
        const val SET_PWD_EVENT = 36

    }

    // 首页底部我的 红点事件
    val isMineTabEvent: Boolean = action == MINE_TAB_SIZE_EVENT
    // 游戏下载红点
    val isRedPointEvent: Boolean = action == DOWNLOAD_RED_POINT
    // 删除下载任务
    val isDeleteDownloadEvent: Boolean = action == DELETE_DOWNLOAD_EVENT
    // 忽略更新
    val isIgnoreUpdateEvent: Boolean = action == IGNORE_UPDATE_EVENT
    // 移除ignore中更新数据
    val isRemoveIgnoreDataEvent: Boolean = action == REMOVE_IGNORE_DATA_EVENT

    // Mod 游戏安装成功回调
    val isModGameInstallEvent: Boolean = action == MOD_GAME_INSTALLED_STATISTICS


    // 游戏下载统计
    val isGameDownloadEvent: Boolean = action == GAME_DOWNLOAD_STATISTICS

    // 解压成功
    val isUnzipSuccess: Boolean = action == UNZIP_SUCCESS
    // 解压失败
    val isUnzipFailed: Boolean = action == UNZIP_FAILED
    // 下载失败
    val isDownloadError: Boolean = action == DOWNLOAD_ERROR

    /**
     * 卸载签名错误的游戏
     */
    val isUninstallSignErrorGame: Boolean = action == UNINSTALL_SIGN_ERROR_EVENT

    /**
     * Each flag is a val fixed at construction; for example, an event built with 15 has
     * isLoginSuccess true and every other flag false.
     */
    val isLoginSuccess: Boolean = action == LOGIN_SUCCESS_EVENT

    val isLogout: Boolean = action == LOGOUT_EVENT

    val isCollectGame: Boolean = action == COLLECT_GAME_EVENT

    val isReleaseQuCmt: Boolean = action == QU_CMT_RELEASE

    val isDeleteQuCmt: Boolean = action == QU_CMT_DELETE

    val isReleaseQu: Boolean = action == RELEASE_QU_EVENT

    val isCmtReplyEvent: Boolean = action == CMT_REPLY_EVENT

    val isModifyUserInfo: Boolean = action == MODIFY_USER_INFO_EVENT

    val isSetTagsEvent: Boolean = action == SET_TAGS_EVENT

    val isUpdateMyTagsEvent: Boolean = action == UPDATE_MAIN_MY_TAGS_EVENT

    val isInviteCodeRegisterEvent: Boolean = action == INVITE_CODE_REGISTER_EVENT

    val isYyGameEvent: Boolean = action == YY_GAME_EVENT

    val isMsgCenterClickAllRead: Boolean = action == MSG_CENTER_CLICK_MSG_ALL_READ

    /**
     * MSG_CENTER_RED_POINT_VISIBLE (29) and MAIN_MINE_MSG_RED_POINT_VISIBLE (30) are separate
     * codes, so a receiver that checks one flag does not react to the other.
     */
    val isMsgCenterRedPointVisibleEvent: Boolean = action == MSG_CENTER_RED_POINT_VISIBLE

    val isMainMineMsgRedPointVisibleEvent: Boolean = action == MAIN_MINE_MSG_RED_POINT_VISIBLE

    val isToMainRankEvent = action == TO_MAIN_RANK_EVENT

    val isSetMainCurrentItemEvent: Boolean = action == SET_MAIN_CURRENT_ITEM_EVENT

    val isClickMineEvent: Boolean = action == MAIN_TAB_MINE_CLICK_EVENT

    val isMainMinePageChangeEvent: Boolean = action == MAIN_MINE_PAGE_CHANGE_EVENT

    /**
     * UNZIP_EVENT (35) is distinct from UNZIP_SUCCESS (11) and UNZIP_FAILED (23), and each has its
     * own flag, so one event never sets more than one of them.
     */
    val isUnzipEvent: Boolean = action == UNZIP_EVENT

    val isSetPwdEvent: Boolean = action == SET_PWD_EVENT

    val isRebateEvent: Boolean = action == REBATE_EVENT

    val isGetGiftEvent: Boolean = action == GET_GIFT_EVENT

    // 设置面板红点消失
    val isMainSettingRedPointGoneEvent: Boolean = action == MAIN_SETTING_RED_POINT_GONE_EVENT


    // 排行榜刷新日期事件
    val isRankUpdateDateEvent:Boolean = action == RANK_UPDATE_DATE_EVENT

    // Call forms of the flags above, as some callers write them.
    @JvmName("isMineTabEventFn") fun isMineTabEvent() = isMineTabEvent
    /**
     * Each function needs a JvmName because its default JVM name would match the property getter
     * of the same name (isRedPointEvent), which is a platform declaration clash.
     */
    @JvmName("isRedPointEventFn") fun isRedPointEvent() = isRedPointEvent
    @JvmName("isDeleteDownloadEventFn") fun isDeleteDownloadEvent() = isDeleteDownloadEvent
    @JvmName("isIgnoreUpdateEventFn") fun isIgnoreUpdateEvent() = isIgnoreUpdateEvent
    @JvmName("isRemoveIgnoreDataEventFn") fun isRemoveIgnoreDataEvent() = isRemoveIgnoreDataEvent
    @JvmName("isLoginSuccessFn") fun isLoginSuccess() = isLoginSuccess
    @JvmName("isLogoutFn") fun isLogout() = isLogout
    @JvmName("isReleaseQuCmtFn") fun isReleaseQuCmt() = isReleaseQuCmt
    @JvmName("isDeleteQuCmtFn") fun isDeleteQuCmt() = isDeleteQuCmt
    @JvmName("isCmtReplyEventFn") fun isCmtReplyEvent() = isCmtReplyEvent
    @JvmName("isYyGameEventFn") fun isYyGameEvent() = isYyGameEvent
    @JvmName("isToMainRankEventFn") fun isToMainRankEvent() = isToMainRankEvent
    @JvmName("isUnzipEventFn") fun isUnzipEvent() = isUnzipEvent
    @JvmName("isSetPwdEventFn") fun isSetPwdEvent() = isSetPwdEvent
    @JvmName("isRebateEventFn") fun isRebateEvent() = isRebateEvent
    /**
     * Only some flags have function forms; isModGameInstallEvent, for example, has none and can
     * only be read as a property.
     */
    @JvmName("isRankUpdateDateEventFn") fun isRankUpdateDateEvent() = isRankUpdateDateEvent
}

/**
 * An event with no data, for callers that write Event(action) without a type argument.
 */
fun Event(action: Int): Event<Any> = Event<Any>(action, null)

/*
 * Central setup for Umeng push. A lazily built map ties each notification type string to the
 * PushHandler that both PushClickHandler and PushMiddleActivity look up, so adding a push type
 * needs a constant and a map entry. The init methods install the click and message handlers on a
 * given PushAgent. The other calls go through SLApp.pushAgent to switch push on or off and to
 * manage tags and aliases. Their callbacks ignore the results, except setAlias2, which logs.
 */
package com.lorvivik.mwzs.push

import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.utils.Logger2
import com.umeng.message.IUmengCallback
import com.umeng.message.PushAgent
import com.umeng.message.UTrack
import com.umeng.message.tag.TagManager
import kotlin.jvm.JvmStatic

object PushHelper {

    private const val TYPE_GAME_DETAIL = "1"

    private const val TYPE_SECOND_HANDLER = "2"

    private const val TYPE_UTILITY = "3"

    private const val TYPE_FOURTH_HANDLER = "4"

    private const val TYPE_QUESTION_DETAIL = "5"

    private const val TYPE_FOREIGN_RANK = "6"

    private const val TYPE_MAIN = "7"

    private const val LOG_TAG = "PUSH_HELPER"

    /**
     * Built on first access; keys must match the "type" extra exactly, so only "1" through "7" are
     * dispatched.
     */
    val handlerMap:HashMap<String, PushHandler> by lazy {
         hashMapOf<String,PushHandler>(
            TYPE_GAME_DETAIL to GameDetailPushHandler(),
            TYPE_SECOND_HANDLER to WebViewPushHandler(),
            TYPE_UTILITY to UtilPushHandler(),
            TYPE_FOURTH_HANDLER to QuestionPushHandler(),
            TYPE_QUESTION_DETAIL to QuestionDetailPushHandler(),
            TYPE_FOREIGN_RANK to ForeignRankPushHandler(),
            TYPE_MAIN to MainPushHandler())
    }

    fun initClickHandler(pushAgent: PushAgent){
        //设置点击事件处理
        pushAgent.notificationClickHandler = PushClickHandler()
    }

    fun initMessageHandler(pushAgent: PushAgent){
        pushAgent.messageHandler = PushMessageHandler()
    }

    /**
     * 禁用推送
     */
    fun disablePush(){
        //禁用推送
        SLApp.pushAgent.disable(object : IUmengCallback {
            override fun onSuccess() {

            }

            override fun onFailure(s: String?, s1: String?) {
            }
        })
    }

    /**
     * 启用推送
     */
    fun enablePush(){
        SLApp.pushAgent.enable(object : IUmengCallback {
            override fun onSuccess() {

            }

            override fun onFailure(s: String?, s1: String?) {
            }
        })
    }

    /**
     * 添加标签
     */
    fun addTags2(vararg tags: String){
        // Spreads the varargs into the tag manager; the result callback is empty, so failures are
        // silent.
        SLApp.pushAgent.tagManager.addTags(TagManager.TCallBack { _, _ -> }, *tags)

    }
    /**
     * 移除标签
     */
    fun removeTags(vararg tags: String){
        SLApp.pushAgent.tagManager.deleteTags(TagManager.TCallBack { _, _ -> }, *tags)
    }

    /**
     * 添加别名
     */
    fun addAlias2(aliasId: String){
        // Uses a different alias type string from the one setAlias2 and deleteAlias2 use.
        SLApp.pushAgent.addAlias(aliasId,"alias_type",UTrack.ICallBack { _, _ ->  })
    }

    /**
     * Lets Java callers invoke it as a static method.
     */
    @JvmStatic
    fun setAlias2(aliasId: String){
        SLApp.pushAgent.setAlias(aliasId,"user_id") { result, message ->
            Logger2.info(LOG_TAG,"setAlias:$aliasId---->isSuccess:$result ---->message:$message")
        }
    }

    /**
     * 移除别名
     */
    @JvmStatic
    fun deleteAlias2(aliasId: String){
        SLApp.pushAgent.deleteAlias(aliasId,"user_id") { _, _ ->  }
    }


}

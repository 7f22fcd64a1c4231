/*
 * Models a home-feed response made of Car banners and Pos sections, where each section holds
 * Detail game entries. Each Pos passes its show_type to the multi-item adapter contract as the
 * view type, so a section's layout is chosen per section. Each Detail gives its GameItemEntity
 * base a download directory and a download id. On Car, the type code decides what a tap opens.
 */
package com.lorvivik.mwzs.entity

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.lorvivik.mwzs.utils.FileUtils
import com.lorvivik.mwzs.utils.MiscUtils

data class GoodGameEntity(
    val car_list: List<Car>,
    val pos_list: List<Pos>
) {
    data class Detail(
        val mod_edition: List<Any>,
        val special_id: String,
        val background_color: String,
        val num: String,
        val original_edition: List<Any>,
        val show_type: Int,
        val tag_desc: String,
        val tag_id: String,
        val tag_name: String,
        val tag_thumb: String,
        val stype: Int,
        val cover_pic: String,
        val video_list: List<Any>,
        val windvane_order: String,
        val windvane_recommend: String
    ) : GameItemEntity() {
        override fun path(): String {
            return FileUtils.getApkPath()
        }

        override fun getDownloadId(): Int {
            // The id is derived from the encoded apk_url and path, so the same URL and directory
            // always produce the same id.
            return FileDownloadUtils.generateId(MiscUtils.encodeUrl(apk_url), path)
        }

        fun isUpTopic() = stype == 2
    }
    data class Pos(
        val list: List<Detail>,
        val show_name: String,
        val show_type: Int,
        val target_id: Int
    ) : MultiItemEntity {
        /**
         * show_type is returned unchanged, so a value of 3 reports TYPE_TOPIC; a value outside
         * 1..8 matches none of the constants below.
         */
        override fun getItemType() = show_type

        companion object {
            //最新游戏
            const val TYPE_NEW_GAME = 1
            //横向列表
            const val TYPE_HORIZONTAL_LIST = 2
            //专题
            const val TYPE_TOPIC = 3
            //游戏分类
            const val TYPE_CATE = 4
            //横版3排
            const val TYPE_HORIZONTAL_THREE_LINES = 5
            //1*3
            const val TYPE_1X3 = 6
            //2*2
            const val TYPE_2X2 = 7
            //只有一个
            const val TYPE_ONLY_ONE = 8
        }
    }
    data class DetailWrap(
        val list: List<Detail>
    )

    data class Car(
        val alt: String,
        val catid: Int,
        val stype: Int,
        val imageurl: String,
        val linkurl: String,
        val poster_desc: String,
        val poster_title: String,
        val qq_key: String,
        val target_id: String,
        val background_color: String,
        val type: Int // '1 跳小外链   2 打开游戏详情   3 加群 ， 4  跳活动外链 ,5 跳话题专题  6 跳标签 7 跳排行榜'
    ) {
        /**
         * Checks stype == 2, the same test as Detail.isUpTopic.
         */
        fun isUpTopic() = stype == 2
        /**
         * Each predicate matches exactly one type code, so at most one is true; a code outside
         * 1..7 leaves every one false.
         */
        fun isToOutWeb() = type == 1
        fun isToGameDetail() = type == 2
        fun isToQQGroup() = type == 3
        fun isToWebView() = type == 4
        fun isToTopicDetail() = type == 5
        fun isToTagList() = type == 6
        fun isToRank() = type == 7
    }
}

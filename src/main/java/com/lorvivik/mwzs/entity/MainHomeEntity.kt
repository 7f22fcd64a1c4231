/*
 * Holds the parsed home-screen payload as nested immutable data classes, with one field per
 * section of the response. The nested classes add predicates that turn numeric or string codes
 * into named choices. Each predicate tests one code, so callers check them in turn. A code that
 * matches none of them makes every predicate return false.
 */
package com.lorvivik.mwzs.entity

data class MainHomeEntity(
        val car_list: List<BannerEntity>,
        val game_type_list: List<GameTypeEntity>,
        val pos_list: ListEntity,
        val mod_list: ListEntity,
        val wy_list: ListEntity,
        val dj_list: ListEntity,
        val bt_list: ListEntity,
        val change_list: ListEntity?,
        val new_game_list: ArrayList<GameItemEntity>,
        val new_appointment_list: List<GameItemEntity>,
        val notice: List<NoticeEntity>
) {
    data class BannerEntity(
            val linkurl: String,
            val imageurl: String,
            val alt: String,
            val target_id: String,
            val type: Int,
            val stype: Int,
            val qq_key: String,
            val poster_title: String,
            val poster_desc: String,
            val background_color: String,
            val catid: String
    ) {
        /**
         * This checks stype rather than type, so a banner can be an up topic and also match one of
         * the type-based routes below.
         */
        fun isUpTopic(): Boolean {
            return stype==2
        }

        fun isToOutWeb(): Boolean {
            return type==1
        }

        fun isToGameDetail(): Boolean {
            return type==2
        }

        fun isToQQGroup(): Boolean {
            return type==3
        }

        fun isToWebView(): Boolean {
            return type==4
        }

        fun isToTopicDetail(): Boolean {
            return type==5
        }

        fun isToTagList(): Boolean {
            return type==6
        }

        fun isToRank(): Boolean {
            return type==7
        }
    }

    data class GameTypeEntity(
            val game_type: String,
            val name: String,
            val thumb: String,
            val sort_type: String,
            val is_discount: String,
            val tag_id: Int
    ) {
        /**
         * Codes are compared as exact strings, so a value such as "01" or " 1" matches none of
         * isMod, isBT or isLarge.
         */
        fun isMod(): Boolean {
            return game_type == "1"
        }

        fun isDiscount(): Boolean {
            return is_discount == "1"
        }

        fun isBT(): Boolean {
            return game_type == "2"
        }

        fun isLarge(): Boolean {
            return game_type == "3"
        }

        /**
         * This matches the display name exactly rather than a code, so any change to the name text
         * makes it return false.
         */
        fun isOnline(): Boolean {
            return name == "网游"
        }

        fun isToTagGameList(): Boolean {
            // A tag_id of zero or below means there is no tag list to open.
            return tag_id > 0
        }
    }
    data class ListEntity(
            val show_name: String,
            val target_id: Int,
            val list: List<GameItemEntity>
    )

    /**
     * Any type outside 0 to 7 makes every predicate on this class return false.
     */
    data class NoticeEntity(
            val type: Int, //跳转类型 0=跳WEB 1=游戏详情 2=富文本 3=跳外部连接 4=问答列表页 5=问答详情页面 7=玩家排行页
            val game_type: String, //游戏类型 1=mod 2=bt 3=大型网页 （跳WEB,富文本,跳外部用）
            val title: String,//标题
            val content: String,
            val is_yy: String //是否需要预约 0=否 1=是

    ) {
        fun isToRank(): Boolean {
            return type == 7
        }
        fun isToGameDetailQu(): Boolean {
            return type == 6
        }

        fun isToWeb(): Boolean {
            return type == 0
        }

        fun isToGameDetail(): Boolean {
            return type == 1
        }

        fun isToRichWeb(): Boolean {
            return type == 2
        }

        fun isToOutWeb(): Boolean {
            return type == 3
        }

        fun isToQuestionList(): Boolean {
            return type == 4
        }

        fun isToQuestionDetail(): Boolean {
            return type == 5
        }
    }
}

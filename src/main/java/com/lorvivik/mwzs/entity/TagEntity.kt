/*
 * Represents a tag whose type_id selects its kind through the fixed codes "1" to "4"; a null
 * type_id matches none of them.
 */
package com.lorvivik.mwzs.entity

data class TagEntity(val tag_id: String, val type_id: String? = null, val tag_name: String,
                     var isMine: Boolean = false) : BaseEntity() {
    companion object {
        const val MINE_LAST_TAG_ID = "mine_last_tag_id"
    }

    fun isPlay(): Boolean = type_id == "1"

    fun isStyle(): Boolean = type_id == "2"

    fun isTheme(): Boolean = type_id == "3"

    fun isCharacter(): Boolean = type_id == "4"

    /**
     * Compares tag_id, not type_id, so it does not depend on the kind checks above.
     */
    fun isLast(): Boolean = tag_id == MINE_LAST_TAG_ID
}

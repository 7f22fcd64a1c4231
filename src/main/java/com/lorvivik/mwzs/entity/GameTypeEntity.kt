/*
 * Groups a list of game items with type options, tag fields and count fields.
 */
package com.lorvivik.mwzs.entity

data class GameTypeEntity(
    val has_more: Int,
    val net_type: String,
    val net_type_name: String,
    val total: Int,
    val type_list: List<TypeEntity>,
    val tag_id: String,
    val tag_name: String,
    val list: List<GameMultiItemEntity>
) {
    /**
     * Pairs a net_type code with a name.
     */
    data class TypeEntity(
        val net_type: String,
        val name: String
    )
}

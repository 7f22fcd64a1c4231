/*
 * Pairs a name string with a single RankTabEntity, not a list.
 */
package com.lorvivik.mwzs.entity

data class MainRankTabEntity(
        val name:String,
        val list: RankTabEntity
)

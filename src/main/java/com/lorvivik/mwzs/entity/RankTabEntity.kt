/*
 * Groups three ranking lists into one object that implements java.io.Serializable.
 */
package com.lorvivik.mwzs.entity

import java.io.Serializable

data class RankTabEntity(val foreign_top: List<ForeignRankEntity>, val mw_top: List<MoWanTabEntity>, val up_top: List<MoWanTabEntity>) : Serializable

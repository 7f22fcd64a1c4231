/*
 * Holds exactly one non-null member value in a data class.
 */
package com.lorvivik.mwzs.entity

data class UserHomeEntity(
    val member: Member
)

/*
 * A tab's type and display name, Serializable so it can pass through Java serialization.
 */
package com.lorvivik.mwzs.entity

import java.io.Serializable

data class MoWanTabEntity(val type: String, val name: String) : Serializable

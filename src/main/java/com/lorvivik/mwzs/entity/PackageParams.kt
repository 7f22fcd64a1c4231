/*
 * A package name with an optional vc and sign, both defaulting to empty strings.
 */
package com.lorvivik.mwzs.entity

data class PackageParams(var pk_name: String, var vc: String = "", var sign: String? = "") : BaseEntity()

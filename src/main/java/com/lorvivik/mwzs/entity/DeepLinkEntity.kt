/*
 * Describes a deep link target by package name and URL; stat_type defaults to 0.
 */
package com.lorvivik.mwzs.entity

data class DeepLinkEntity (
    var package_name : String ,
    var stat_type : Int = 0 ,
    var target_url : String
): BaseEntity()

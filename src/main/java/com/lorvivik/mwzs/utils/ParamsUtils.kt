/*
 * Builds the query-style strings that request signing uses: getSign sorts the keys and appends the
 * key before hashing, while spliceSdkParams keeps the given order.
 */
package com.lorvivik.mwzs.utils

object ParamsUtils {

    /**
     * Keys sorted ascending, joined as "k1=v1&k2=v2", the key appended directly, then MD5.
     * For example {ts=1, ch=a} with key K signs "ch=a&ts=1K".
     */
    fun getSign(params: Map<String, String>, key: String): String {
        // Sorting is by String order, so uppercase keys come before lowercase ones; values are
        // joined unescaped.
        return MD5Util.MD5(params.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" } + key)
    }

    /**
     * Joins the parameters in the map's own order as "k1=v1&k2=v2"; the caller hashes the result.
     */
    fun spliceSdkParams(params: Map<String, String>): String {
        return params.entries.joinToString("&") { "${it.key}=${it.value}" }
    }
}

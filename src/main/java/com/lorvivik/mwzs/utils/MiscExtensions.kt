/*
 * Both forward unchanged, so null gives "" and a zero total gives "0%".
 */
package com.lorvivik.mwzs.utils

/**
 * Extension forms of MiscUtils helpers, as callers write them.
 */
fun String?.stripHtml(): String = MiscUtils.stripHtml(this)

fun Number.getPercent(total: Number): String = MiscUtils.getPercent(this, total)

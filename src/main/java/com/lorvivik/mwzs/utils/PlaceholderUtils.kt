/*
 * Declares an empty singleton object that has no members or behaviour.
 */
package com.lorvivik.mwzs.utils

object PlaceholderUtils

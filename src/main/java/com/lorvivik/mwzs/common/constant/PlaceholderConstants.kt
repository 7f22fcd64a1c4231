/*
 * Declares a singleton object that has no members or body.
 */
package com.lorvivik.mwzs.common.constant

object PlaceholderConstants

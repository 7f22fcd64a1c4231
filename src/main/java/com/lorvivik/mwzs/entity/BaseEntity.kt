/*
 * Declares an open, empty Serializable base class for entity types to extend.
 */
package com.lorvivik.mwzs.entity

import java.io.Serializable

open class BaseEntity : Serializable

/*
 * Exposes SearchResultFragment.emptyTipsView as a Kotlin mutable property reference: get and set
 * go straight to the fragment's field, and the owner, name and JVM getter signature let reflection
 * identify the property.
 */
package com.lorvivik.mwzs.ui.game.search

import android.widget.TextView
import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

/**
 * Hand-written property reference for SearchResultFragment.emptyTipsView, giving a delegate or
 * reflective caller get and set access.
 */
internal class EmptyTipsProperty(private val fragment: SearchResultFragment) : MutablePropertyReference0(fragment) {

        override fun get(): Any? {
            return fragment.emptyTipsView
        }

        override fun set(value: Any?) {
            // The cast requires a TextView, so a null or any other type throws and never reaches
            // the fragment.
            fragment.emptyTipsView = value as TextView
        }

        override fun getOwner(): KDeclarationContainer {
            return Reflection.getOrCreateKotlinClass(SearchResultFragment::class.java)
        }

        override val name: String
            get() = "emptyTipsView"

        override fun getSignature(): String {
            return "getEmptyTipsView()Landroid/widget/TextView;"
        }
    }

/*
 * Wraps a SpanUtils.SpanBuilder in a chainable Builder. Each call forwards to the wrapped builder
 * and returns the same Builder, and create hands back what the SpanBuilder builds.
 */
package com.lorvivik.mwzs.utils

import android.text.SpannableStringBuilder

/**
 * The builder names the question and detail screens use, over SpanUtils: a style set after
 * append applies to the text appended last.
 */
object SpannableStringUtils {

    /**
     * Null text starts the builder from an empty string instead of failing.
     */
    fun getBuilder(text: CharSequence?): Builder = Builder(SpanUtils.newBuilder(text ?: ""))

    fun get(text: CharSequence?): Builder = getBuilder(text)

    class Builder(private val spanBuilder: SpanUtils.SpanBuilder) {

        fun append(text: CharSequence?): Builder {
            // Null appends nothing visible, but it still becomes the latest piece that the next
            // style applies to.
            spanBuilder.append(text ?: "")
            return this
        }

        fun setForegroundColor(color: Int): Builder {
            spanBuilder.setForegroundColor(color)
            return this
        }

        fun setBold(): Builder {
            spanBuilder.setBold()
            return this
        }

        /**
         * Replaces the current text with the drawable, centred on the line.
         */
        fun setResourceId(resourceId: Int): Builder {
            spanBuilder.setCenterImage(resourceId)
            return this
        }

        fun create(): SpannableStringBuilder = spanBuilder.build()
    }
}

/*
 * Holds one feedback question item as the detail, plus a list of question items.
 */
package com.lorvivik.mwzs.entity

data class FeedbackQuDetailEntity(
    val detail: FeedbackQuItemEntity,
    val question: List<FeedbackQuItemEntity>
)

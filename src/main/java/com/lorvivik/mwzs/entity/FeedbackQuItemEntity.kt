/*
 * Describes one feedback question item. Every field is a plain String, including id, sort, status,
 * is_hot and the timestamps.
 */
package com.lorvivik.mwzs.entity

data class FeedbackQuItemEntity(
        val id: String,
        val type_id: String,
        val name: String,
        val content: String,
        val type_name: String,
        val sort: String,
        val status: String,
        val manage_id: String,
        val created_at: String,
        val updated_at: String,
        val is_hot: String
)

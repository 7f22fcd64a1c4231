/*
 * Groups a list of hot feedback question items with a list of quick-help entries, each held as a
 * nested QuickHelpEntity.
 */
package com.lorvivik.mwzs.entity

data class FeedbackQuEntity(
        val hotquestion: List<FeedbackQuItemEntity>,
        val quickhelp: List<QuickHelpEntity>
) {

    /**
     * Every field is a plain String, including status and timestamps, so no parsing happens here.
     */
    data class QuickHelpEntity(
            val id: String,
            val name: String,
            val descript: String,
            val img: String,
            val status: String,
            val created_at: String,
            val updated_at: String
    )
}

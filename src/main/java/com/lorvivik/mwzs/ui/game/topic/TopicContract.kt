/*
 * Sets the MVP contract for a single topic screen, where the presenter loads, favorites, praises
 * and deletes one topic and the view gets the topic and each toggle's outcome.
 */
package com.lorvivik.mwzs.ui.game.topic

import com.lorvivik.mwzs.entity.TopicEntity
import com.lorvivik.mwzs.ui.base.mvp.MvpContract

interface TopicContract {

    interface TopicView : MvpContract.MvpView {

        fun showTopic(topic: TopicEntity)

        fun onFavoriteAdded()

        fun onFavoriteRemoved()

        /** 点赞 */
        fun onPraised()

        /** 取消点赞 */
        fun onPraiseCancelled()

    }

    interface TopicPresenter : MvpContract.MvpPresenter {

        fun loadTopic()

        fun setFavorite(favorite: Boolean)

        fun setPraised(praised: Boolean)

        fun deleteTopic()
    }
}

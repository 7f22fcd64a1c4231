/*
 * Sets an MVP contract for a topic list: the presenter loads a topic and toggles favorite, and the
 * view is told whether an action finished or failed.
 */
package com.lorvivik.mwzs.ui.game.topic

import com.lorvivik.mwzs.entity.TopicEntity
import com.lorvivik.mwzs.ui.base.mvp.MvpContract

interface TopicListContract {

    interface TopicListView : MvpContract.MvpView {

        fun showTopic(topic: TopicEntity)

        fun onActionDone()

        fun onActionFailed()
    }

    interface TopicListPresenter : MvpContract.MvpPresenter {

        fun loadTopic()

        fun setFavorite(favorite: Boolean)

    }
}

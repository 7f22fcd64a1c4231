/*
 * Runs the topic detail operations for one fixed topic id, and each one is set up through
 * disposablesOf with handlers registered before execute issues the request through
 * RetrofitHelper's userApi. Loading starts from onStart. The favorite and praise toggles send "2"
 * when their flag is true and "1" otherwise, and report the outcome through the nullable view, so
 * a detached view gets no callback. Toggles and delete set no error handler here.
 */
package com.lorvivik.mwzs.ui.game.topic

import com.lorvivik.mwzs.entity.TopicEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter
import com.lorvivik.mwzs.ui.home.*

class TopicPresenterImpl(id: String) : BasePresenter<TopicContract.TopicView>(),
    TopicContract.TopicPresenter {


    // Fixed for the presenter's lifetime and sent with every request.
    private val topicId = id

    /************************ 生命周期 ************************/

    override fun onStart() {
        // Each onStart reloads the topic, so returning to the screen fetches it again.
        loadTopic()
    }

    /********************** 公有方法 *********************/

    override fun loadTopic() {
        disposablesOf<TopicContract.TopicView, TopicEntity> {
            setUseBaseObserver(false)
            onNext {
                // The content state is shown before showTopic fills it.
                view?.showContent3()
                view?.showTopic(it)
            }
            onError {
                // Base observer is off, so on failure the only handling is the retry state.
                view?.showError()
            }
            execute { RetrofitHelper.instance.userApi.getTopicDetail(topicId) }
        }
    }

    override fun setFavorite(favorite: Boolean) {
        disposablesOf<TopicContract.TopicView, Any> {
            setUseBaseObserver(false)
            onSuccess {
                // favorite true sends "2" and reports a removal, while false sends "1" and reports
                // an addition, each with its own message.
                if (favorite) {
                    view?.showMessage("已取消收藏")
                    view?.onFavoriteRemoved()
                } else {
                    view?.showMessage("收藏成功")
                    view?.onFavoriteAdded()
                }
            }
            execute {
                RetrofitHelper.instance.userApi.collectTopic(topicId, if (favorite) "2" else "1")
            }
        }
    }

    override fun setPraised(praised: Boolean) {
        disposablesOf<TopicContract.TopicView, Any> {
            setUseBaseObserver(false)
            onSuccess {
                // Unlike setFavorite, true here sends "2" and calls onPraised, and false sends "1"
                // and calls onPraiseCancelled.
                if (praised) {
                    view?.onPraised()

                } else {
                    view?.onPraiseCancelled()
                }
            }
            execute {
                RetrofitHelper.instance.userApi.praiseTopic(topicId, if (praised) "2" else "1")
            }
        }
    }

    override fun deleteTopic() {
        disposablesOf<TopicContract.TopicView, Any> {
            // Reports a successful share; no success handler and no error toast, so the view gets
            // no result from it.
            setShowErrorToast(false)
            execute {
                RetrofitHelper.instance.userApi.deleteTopic(topicId)
            }
        }
    }
}

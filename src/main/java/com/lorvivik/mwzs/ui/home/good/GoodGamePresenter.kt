/*
 * Starts a request for the good-games entity each time the screen starts, then passes either the
 * result or the failure to the attached view.
 */
package com.lorvivik.mwzs.ui.home.good

import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.entity.GoodGameEntity
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter
import com.lorvivik.mwzs.ui.home.*

class GoodGamePresenter : BasePresenter<GoodGameContract.View2>(),
    GoodGameContract.Presenter {


    // Set after the first successful response and never reset, so any later failure calls only
    // showErrorView and skips showError.
    private var hasLoadedData = false

    override fun onStart() {
        // A new request is sent on every onStart, even when data has already been shown.
        loadData()
    }

    override fun loadData() {
        disposablesOf<GoodGameContract.View2, GoodGameEntity> {
            setUseBaseObserver(false)
            setOnNext {
                hasLoadedData = true
                // The content state is shown before showGoodGames fills it.
                view?.showContent3()
                view?.showGoodGames(it)
            }
            setOnError {
                // only the first, not yet successful load touches the loading state
                if (!hasLoadedData) {
                    view?.showError()
                }
                view?.showErrorView()
            }
            execute { RetrofitHelper.userApi.apiService().goodGame() }
        }
    }
}

/*
 * Routes download-related events to a list adapter of game items and refreshes the rows they
 * affect. onDownloadEvent checks the event's flags in a fixed order: delete, unzip, reservation
 * change, logout, login. It handles only the first flag that is set and casts eventData to the
 * type that flag implies. Rows are found by comparing item ids or download ids, and
 * headerLayoutCount is added to each data index because adapter positions also count header views.
 * Some branches rebind rows through notifyItemChanged, others restyle the visible DownloadButton
 * in place, and login starts a network fetch that marks items when its result arrives.
 */
package com.lorvivik.mwzs.utils

import android.content.Context
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwgame.R
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.YYGameEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.UnzipEventData
import com.lorvivik.mwzs.entity.event.YYEventData
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.ListObserver
import com.lorvivik.mwzs.ui.download.game.DownloadViewUtils
import com.lorvivik.mwzs.ui.witget.DownloadButton

object EventDispatcher {

  /**
   * 下载事件分发
   *
   * @param context 上下文
   * @param adapter 子类适配器
   * @param event 事件
   * @param <E> 游戏实体
   */
  fun <E : GameItemEntity> dispatch(context: Context, adapter: BaseQuickAdapter<E, BaseViewHolder>, event: Event<Any>) =
    onDownloadEvent(context, adapter, event)

  /**
   * Same as dispatch: both pass their arguments unchanged to onDownloadEvent.
   */
  fun <E : GameItemEntity> handleEvent(context: Context, adapter: BaseQuickAdapter<E, BaseViewHolder>, event: Event<Any>) =
    onDownloadEvent(context, adapter, event)

  fun <E : GameItemEntity> onDownloadEvent(
    context: Context,
    adapter: BaseQuickAdapter<E, BaseViewHolder>,
    event: Event<Any>
    ) {
    if (event.isDeleteDownloadEvent) {
      // Here eventData is a list of ids compared against each item's id, and every matching row is
      // rebound so its button reflects the removed download.
      val downloadIds = event.eventData as ArrayList<*>
      val data = adapter.data
      data.forEachIndexed { i, gameItemEntity ->
        if (downloadIds.contains(gameItemEntity.id)) {
          adapter.notifyItemChanged(adapter.headerLayoutCount + i)
        }
      }
    } else if (event.isUnzipEvent) {
      val unzipEventData = event.eventData as UnzipEventData
      when (unzipEventData.unzipState) {
        UnzipEventData.UnzipState.START -> {
          // 显示解压中Dialog
          DialogUtils.showUnzipDialog(context, unzipEventData.gameId, unzipEventData.gameName)
          // 修改按钮状态为解压中
          val size = adapter.data.size
          for (i in 0 until size) {
            // Only the first item with this download id is updated, and if no DownloadButton is
            // found for its row the whole call returns.
            if ((adapter.data[i] as GameItemEntity).getDownloadId() == unzipEventData.downloadId) {
              val view =
                adapter.getViewByPosition(i + adapter.headerLayoutCount, R.id.btn_download) as? DownloadButton ?: return
              DownloadViewUtils.updateUnzipping(view, "解压中")
              break
            }
          }
        }
        UnzipEventData.UnzipState.COMPLETE, UnzipEventData.UnzipState.ERROR -> {
          val size = adapter.data.size
          // Unlike START, every matching item is visited, and rows without a found button are
          // skipped with continue, so each visible match is set to the completed style.
          for (i in 0 until size) {
            if ((adapter.data[i] as GameItemEntity).getDownloadId() == unzipEventData.downloadId) {
              val btnDownload =
                adapter.getViewByPosition(adapter.headerLayoutCount + i, R.id.btn_download) as? DownloadButton ?: continue
              DownloadViewUtils.updateCompleted(btnDownload)
            }
          }
          // The dialog appears only for ERROR, and only when the event asks for it; COMPLETE just
          // resets the buttons.
          if (UnzipEventData.UnzipState.ERROR == unzipEventData.unzipState && unzipEventData.showUnzipErrorDialog) {
            DialogUtils.showUnzipErrorDialog(context)
          }
        }
        else -> {
        }
      }
    } else if (event.isYyGameEvent) {
      val yyEventData = event.eventData as YYEventData
      val gameId = yyEventData.gameId
      val size = adapter.data.size
      for (i in 0 until size) {
        // Matching here is by game id rather than download id; only the first match is handled,
        // and a missing button ends the call.
        if (adapter.data[i].id == gameId) {
          // The flag is updated before the button lookup. The button is then restyled
          // directly, without a rebind.
          adapter.data[i].isYyGame = yyEventData.isYY
          val btnDownload =
            adapter.getViewByPosition(adapter.headerLayoutCount + i, R.id.btn_download) as? DownloadButton ?: return
          if (yyEventData.isYY) {
            DownloadViewUtils.updateReserved(btnDownload)
          } else {
            DownloadViewUtils.updateReservable(btnDownload)
          }
          break
        }
      }
    } else if (event.isLogout) {
      // After logout the flag is cleared only for items that are reservations, have an empty
      // apk_url and are currently marked. For example, data index 2 with one header rebinds
      // position 3.
      val dataList = adapter.data
      dataList.forEachIndexed { position, entity ->
        if (entity.isReservation() && entity.apk_url.isEmpty() && entity.isYYGame()) {
          entity.isYyGame = false
          adapter.notifyItemChanged(adapter.headerLayoutCount + position)
        }
      }
    } else if (event.isLoginSuccess) {
      loadYyGameIds(adapter)
    }
  }

  /**
   * Fetches the user's reserved games and collects their game_id values into a set for lookup.
   * onError is empty, so a failed request leaves the list as it was.
   */
  private fun <E : GameItemEntity> loadYyGameIds(adapter: BaseQuickAdapter<E, BaseViewHolder>) {
    RetrofitHelper.getInstance().getUserApi().getYyGameList().compose(RxTransformers.errorHandler()).compose(RxTransformers.schedulerTransformer())
      .subscribe(object : ListObserver<YYGameEntity>() {
        override fun onList(list: List<YYGameEntity>) {
          val yyGameIds = HashSet<String>()
          for (entity in list) {
            yyGameIds.add(entity.game_id)
          }
          markReservedGames(adapter, yyGameIds)
        }

        override fun onError(throwable: Throwable) {}
      })
  }

  /**
   * Mirror of the logout branch: an item is marked only if its id is in the set, it is a
   * reservation and its apk_url is empty. For ids {"7"}, a matching item at index 0 under one
   * header is flagged and position 1 is rebound.
   */
  private fun <E : GameItemEntity> markReservedGames(
    adapter: BaseQuickAdapter<E, BaseViewHolder>,
    yyGameIds: HashSet<String>
    ) {
    val dataList = adapter.data
    dataList.forEachIndexed { position, entity ->
      if (yyGameIds.contains(entity.id) && entity.isReservation() && entity.apk_url.isEmpty()) {
        entity.isYyGame = true
        adapter.notifyItemChanged(adapter.headerLayoutCount + position)
      }
    }
  }
}

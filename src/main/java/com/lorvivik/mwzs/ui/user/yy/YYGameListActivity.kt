/*
 * Shows the signed-in user's reserved games as a paged list built on BaseListActivity, with
 * loadPageData supplying each page and every loaded entry marked has_order = 1 before display.
 * Rows are bound by a DownloadAdapter subclass that stays registered with the activity between
 * initView2 and onDestroy. Tapping a row's status button opens a popup whose one action reserves
 * the game, cancels the reservation, or cancels it and removes the row. On success, changes are
 * posted on the event bus. onEventBus receives those events, along with login and
 * download-deletion events, and rebinds or reloads the matching rows.
 */
package com.lorvivik.mwzs.ui.user.yy

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.ext.loadGameLogo
import com.lorvivik.mwzs.ext.setCompoundDrawables
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.isSameYear
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.YYGameEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.YYEventData
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.dialog.FlexDialog
import com.lorvivik.mwzs.ui.base.mvp.list.BaseListActivity
import com.lorvivik.mwzs.ui.download.game.DownloadAdapter
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.user.login.bind.BindMobileActivity
import com.lorvivik.mwzs.ui.witget.popu.CommonPopup
import com.lorvivik.mwzs.utils.DateUtils
import com.lorvivik.mwzs.utils.DensityUtils
import com.lorvivik.mwzs.utils.EventBusHelper

/**
 * 我的预约列表界面
 */
class YYGameListActivity : BaseListActivity<YYGameEntity>() {
  companion object Launcher {
    /**
     * Starts the screen with a plain intent carrying no extras, so everything shown comes from
     * loadPageData.
     */
    fun start(context: Context) {
      context.startActivity(Intent(context, YYGameListActivity::class.java))
    }
  }

  val enabled: Boolean
    get() = true

  override fun getEmptyText(): CharSequence = "暂无预约游戏"

  // Reservation changes reach the list through onEventBus, so the bus must be on.
  override fun isEventBusEnabled() = true

  /**
   * The first matching branch wins. A download deletion rebinds every row whose game_id is in the
   * posted list: for ids [5, 9] held by rows 0 and 3, items 0 and 3 are notified. A login reloads
   * from the first page. A reservation event updates one row.
   */
  override fun onEventBus(event: Event<Any>) {
    when {
      event.isDeleteDownloadEvent -> {
        // The cast throws if the event carries anything other than an ArrayList.
        val gameIds = event.eventData as ArrayList<*>
        mAdapter.data.withIndex().filter { gameIds.contains(it.value.game_id) }.forEach { mAdapter.notifyItemChanged(it.index) }
      }
      event.isLoginSuccess -> refresh()
      event.isYyGameEvent -> {
        val data = event.eventData as YYEventData
        val gameId = data.gameId
        // Inside apply, index is the IndexedValue's position, and only the first row whose id
        // matches is updated. convert copies game_id into id, so this compares game ids of rows
        // that have been bound.
        mAdapter.data.withIndex().firstOrNull { it.value.id == gameId }?.apply {
          mAdapter.data[index].isYyGame = data.isYY
          mAdapter.notifyItemChanged(index)
        }
      }
    }
  }

  override fun initView2() {
    super.initView2()
    setCenterTitle("我的预约")
    // The same type check guards the unregister call in onDestroy, so registration and release
    // stay paired.
    if (mAdapter is DownloadAdapter<*>) {
      (mAdapter as DownloadAdapter<*>).register(self)
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    if (mAdapter is DownloadAdapter<*>) {
      (mAdapter as DownloadAdapter<*>).unregister(self)
    }
  }

  /** 重写显示数据 */
  override fun showFirstPage(firstPageData: List<YYGameEntity>) {
    // Every row here comes from the reservation list, so the order flag is forced on before the
    // base class displays the page.
    firstPageData.forEach { it.has_order = 1 }
    super.showFirstPage(firstPageData)
  }

  override fun showMoreData(moreListData: List<YYGameEntity>) {
    // Later pages get the same flag, so appended rows bind like the first page.
    moreListData.forEach { it.has_order = 1 }
    super.showMoreData(moreListData)
  }

  override fun createAdapter(): BaseQuickAdapter<YYGameEntity, BaseViewHolder> = object : DownloadAdapter<YYGameEntity>(R.layout.item_yy_game) {

    override fun convert(helper: BaseViewHolder, entity: YYGameEntity) {
      // This must run before super.convert, so the base adapter and the id-based lookups elsewhere
      // in this activity see the game id.
      entity.id = entity.game_id
      super.convert(helper, entity)
      // The status button stays visible unless the entry is a reservation without a trial apk. The
      // date omits the year when created_at falls in the current year.
      helper.setText(com.lorvivik.mwgame.R.id.tv_name, entity.title)
          .setText(com.lorvivik.mwgame.R.id.tv_desc, entity.onedesc)
          .setVisible(com.lorvivik.mwgame.R.id.tv_status, !entity.isReservation || entity.apk_url.isNotEmpty())
          .addOnClickListener(com.lorvivik.mwgame.R.id.tv_status)
          .setText(com.lorvivik.mwgame.R.id.tv_time, DateUtils.formatTimestamp(entity.created_at, if (isSameYear(entity.created_at)) "MM-dd" else "yyyy-MM-dd"))
          .loadGameLogo(com.lorvivik.mwgame.R.id.iv_logo, entity.thumb)
          .setText(com.lorvivik.mwgame.R.id.tv_status, getStatusText(entity))

      val mLabel = helper.getView<ImageView>(R.id.iv_label)
      // INVISIBLE keeps the label's space in the row. In BT-only mode, only BT games show the
      // label; otherwise mod or BT games do.
      if (SLApp.isBtLabelOnly()) {
        mLabel.visibility = if (entity.isBT) View.VISIBLE else View.INVISIBLE
      } else {
        mLabel.visibility = if (entity.isMod || entity.isBT) View.VISIBLE else View.INVISIBLE
      }

      when {
        entity.isMod -> mLabel.setImageResource(R.drawable.ic_label_mod)
        entity.isBT -> mLabel.setImageResource(R.drawable.ic_label_bt)
      }
    }

    // A reservation with a trial apk reads "试玩版", a reservation without one reads empty, and
    // anything else reads "已上架".
    private fun getStatusText(entity: YYGameEntity) = if (entity.isReservation) if (entity.apk_url.isNotEmpty()) "试玩版" else "" else "已上架"

    override fun onChildClick(view: View, i: Int) {
      super.onChildClick(view, i)
      when (view.id) {
        // Status-button taps open the operate popup anchored to that button.
        com.lorvivik.mwgame.R.id.tv_status -> showOperateMenu(i, view)
      }
    }
  }.apply {
    // A row tap opens the game detail by game_id, not by the row's id.
    setOnItemClickListener { _, view, position ->
      GameDetailActivity.start(self, data[position].game_id)
    }
  }

  /**
   * The popup drops below the status button, shifted 40dp left and 8dp up.
   */
  private fun showOperateMenu(position: Int, view: View) {
    CommonPopup.builder(self)
        .setView(R.layout.popu_yy_game_operate)
        .setViewInflateListener(object : CommonPopup.ViewInterface {
          override fun getChildView(popup: CommonPopup, view: View) {
            // A reservation with a trial apk gets a toggle label based on isYYGame. A reservation
            // without one keeps the layout's default text.
            if (mAdapter.data[position].isReservation) {
              if (mAdapter.data[position].apk_url.isNotEmpty()) {
                // toggle the button text only when a trial apk exists
                view.findViewById<TextView>(R.id.tv_operate).text =
                    if (mAdapter.data[position].isYYGame) "取消预约" else "预约"
              }
            } else {
              // delete button is needed when reservation type is NOT reservation
              view.findViewById<TextView>(R.id.tv_operate).apply {
                // Entries that are not reservations turn the button into a delete action with its
                // own icon.
                text = "删除"
              }
              view.findViewById<TextView>(R.id.tv_operate).setCompoundDrawables(R.drawable.ic_operate_delete)
            }

            view.findViewById<TextView>(R.id.tv_operate).setOnClickListener(object : View.OnClickListener {
              override fun onClick(view: View) {
                // The popup is dismissed first, then handleItemTap rereads the row by position.
                popup.dismiss()
                handleItemTap(position)
              }
            })
          }
        })
        .create()
        .showAsDropDown(view, -DensityUtils.dp2px(self, 40f), -DensityUtils.dp2px(self, 8f))
  }

  /**
   * This mirrors the menu text. A reservation with an apk toggles, a reservation without one does
   * nothing, and any other entry is cancelled and removed from the list.
   */
  private fun handleItemTap(position: Int) {
    val entity = mAdapter.data[position]
    when {
      entity.isReservation -> {
        if (entity.apk_url.isNotEmpty()) {
          if (entity.isYYGame) {
            cancelReserve(position, entity.id)
          } else {
            // 如果未预约  弹出预约提示框
            showReserveDialog(position, entity.id)
          }
        }
      }
      else -> cancelReserve(position, entity.id, true)
    }
  }

  /**
   * 预约游戏,弹出确认手机号的提示框
   */
  private fun showReserveDialog(position: Int, gameId: String) {
    // The dialog spans 80% of the width and shows the stored mobile number. The checkbox state is
    // passed on as the coupon flag.
    FlexDialog.FlexDialogBuilder(this)
        .withLayoutRes(R.layout.dialog_game_yy)
        .withWidthRatio(0.8f)
        .withInflateListener(object : FlexDialog.DialogInflateListener {
          override fun onInflate(dialog: DialogInterface, view: View) {
            // 填充手机号
            view.findViewById<TextView>(R.id.tv_mobile).text = "预约手机号：${UserInfoManager.getInstance().getUserInfo().mobile}"
            view.findViewById<RTextView>(R.id.tv_ok).setOnClickListener(object : View.OnClickListener {
              override fun onClick(button: View) {
                dialog.dismiss()
                reserveGame(position, gameId, view.findViewById<CheckBox>(R.id.checkbox).isChecked())
              }
            })
          }
        })
        .show()
  }

  /** 预约游戏 */
  private fun reserveGame(position: Int, gameId: String, isCouponEnable: Boolean) {
    // Reserving requires a bound mobile number; without one, the user is sent to
    // BindMobileActivity and no request is made. The coupon flag is sent as "1" or "0".
    if (UserInfoManager.getInstance().getUserInfo().mobile.isNotEmpty()) {
      RetrofitHelper.getInstance()
          .userApi
          .yyGame(gameId, if (isCouponEnable) "1" else "0")
          .compose(RxTransformers.schedulerTransformer())
          .compose(RxTransformers.errorHandler())
          .subscribe(object : LoadingObserver<Any?>() {
            override fun onPreSuccess() {
              toast(self, SLApp.context.getString(R.string.toast_yy_success))
              // The posted event also reaches this activity's onEventBus, which rebinds the
              // matching row.
              mAdapter.data[position].isYyGame = true
              EventBusHelper.postEvent(Event(Event.YY_GAME_EVENT, YYEventData(gameId, true)))
            }
          })
    } else {
      BindMobileActivity.start(self, false)
    }
  }

  /** 取消预约 */
  private fun cancelReserve(position: Int, gameId: String, removeItem: Boolean = false) {
    // This subscription is added to disposables. A cancellation also needs a bound mobile number
    // and otherwise redirects to binding.
    if (UserInfoManager.getInstance().getUserInfo().mobile.isNotEmpty()) {
      disposables.add(RetrofitHelper.getInstance()
          .userApi
          .cancelYyGame(gameId)
          .compose(RxTransformers.schedulerTransformer())
          .compose(RxTransformers.errorHandler())
          .subscribeWith(object : LoadingObserver<Any?>() {
            override fun onPreSuccess() {
              if (removeItem) {
                // The delete path removes the row without a toast, and later rows shift up one
                // position.
                mAdapter.remove(position)
              } else {
                toast(self, "已取消预约")
                mAdapter.data[position].isYyGame = false
              }
              // The event is posted on both paths so other screens can clear their reserved state.
              EventBusHelper.postEvent(Event(Event.YY_GAME_EVENT, YYEventData(gameId, false)))
            }
          }))
    } else {
      BindMobileActivity.start(self, false)
    }
  }

  /**
   * The page number is passed straight to the API, and BaseListActivity decides which page to
   * request.
   */
  override fun loadPageData(page: Int) = RetrofitHelper.getInstance().userApi.getYyGamePageList(page)
}

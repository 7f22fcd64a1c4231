/*
 * Shows a bottom-anchored dialog with a four-column grid of avatars fetched from the user API, and
 * lets the user pick one and confirm it. Loading starts from initData, and the shared state view
 * switches between content, empty and error, with retry reloading. Tapping a grid item stores it
 * in avatar and redraws the grid so only that item is highlighted. The OK button passes the chosen
 * URL to the listener and closes the dialog, and closing also cancels any pending request.
 */
package com.lorvivik.mwzs.ui.user

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.loadUrl
import com.lorvivik.mwzs.entity.AvatarEntity
import com.lorvivik.mwzs.entity.AvatarListEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.dialog.BaseDialog
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.dialog_avatar_select.*

class AvatarPickerPopup constructor(context: Context)
    : BaseDialog(context, R.style.dialog_in_bottom) {

    interface AvatarPickerListener {
        fun onAvatarPicked(url: String?)
    }

    private var avatar: AvatarEntity? = null
    private var listener: AvatarPickerListener? = null

    private val defaultWidth get() = 1f

    override fun getLayoutId() = R.layout.dialog_avatar_select

    override fun getMDefaultWidth() = defaultWidth

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the window is pinned to the bottom of the screen each time the
        // dialog is shown.
        window?.run { setGravity(Gravity.BOTTOM) }
    }

    // Returns the dialog so calls chain, as in AvatarPickerPopup(ctx).setListener(l).showPopup().
    fun setListener(l: AvatarPickerListener): AvatarPickerPopup {
        this.listener = l
        return this
    }

    fun showPopup() = also {
        show()
    }

    override fun initView() {
        if (null != avatar) {
            tv_ok.isEnabled = true
        }
        tv_ok.setOnClickListener {
            // Sends avatar?.url, which is null if no item has been picked.
            listener?.onAvatarPicked(avatar?.url)
            dismiss()
        }
        stateView.setEmptyResource(R.layout.state_empty)
                .setLoadingResource(R.layout.state_loading)
                .setRetryResource(R.layout.state_retry)
                .setNoNetResource(R.layout.state_no_net)
                .build()
                .setOnReLoadListener { loadAvatars() }

        recyclerView.layoutManager = GridLayoutManager(context, 4)
        recyclerView.adapter = adapter
    }

    override fun initData() {
        super.initData()
        loadAvatars()
    }

    // Created on first use and holds every avatar request, so dismiss can cancel them all at once.
    private val disposables by lazy { CompositeDisposable() }

    private fun loadAvatars() {
        disposables.add(RetrofitHelper.getUserApi().sdkApi
                .getAvatarList()
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : DataObserver<AvatarListEntity>() {
                    override fun onData(t: AvatarListEntity) {
                        // An empty list shows the empty state instead of a blank grid.
                        if (t.avatar_list.isNotEmpty()) {
                            stateView.showContent()
                            adapter.setNewData(t.avatar_list)
                        } else {
                            stateView.showEmptyView()
                        }
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // The error state carries the retry handler set in initView, so a retry
                        // adds a new request to the same disposables.
                        stateView.showErrorView()
                    }
                }))
    }

    override fun dismiss() {
        super.dismiss()
        // Disposing after dismissal stops a late response from updating this dialog's views.
        disposables.dispose()
    }

    private val adapter by lazy {

        object : BaseSingleItemAdapter<AvatarEntity>(R.layout.item_avatar_select) {
            override fun convert(holder: BaseViewHolder, item: AvatarEntity) {
                holder.getView<ImageView>(R.id.image)
                        .loadUrl(item.url)

                // highlight the currently selected avatar
                holder.setVisible(R.id.iv_bg, avatar != null && avatar!!.id == item.id)

            }
        }.apply {
            // Stores the tapped item and then rebinds every row. convert compares ids, so tapping
            // an item with id 7 clears the old highlight and shows iv_bg only on id 7.
            setOnItemClickListener { _, _, position ->
                this@AvatarPickerPopup.avatar = data[position]
                notifyDataSetChanged()
                if (null != avatar) {
                    tv_ok.isEnabled = true
                }
            }
        }
    }

}

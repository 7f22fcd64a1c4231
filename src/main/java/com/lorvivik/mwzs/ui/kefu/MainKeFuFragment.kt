/*
 * Customer-service tab that shows contact details and offers shortcuts to settings, game
 * management, rebate help, the agreement and feedback. initView2 wires the static click listeners,
 * and initData then calls refreshKefu. refreshKefu shows the entity cached in the companion object
 * if one exists and otherwise fetches it from the API. A successful fetch stores the result in
 * that cache, so later instances of this fragment skip the request. A failed fetch hides the
 * contact block and shows a retry label.
 */
package com.lorvivik.mwzs.ui.kefu

import android.view.View
import com.github.florent37.viewanimator.ViewAnimator
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ext.gone
import com.lorvivik.mwzs.ext.hide
import com.lorvivik.mwzs.ext.show
import com.lorvivik.mwzs.entity.KFEntity
import com.lorvivik.mwzs.network.client.RetrofitClient
import com.lorvivik.mwzs.ui.base.BaseFragment
import com.lorvivik.mwzs.ui.base.FrgContainerActivity
import com.lorvivik.mwzs.ui.base.FrgContainerTitleActivity
import com.lorvivik.mwzs.ui.mine.ChangeGameFragment
import com.lorvivik.mwzs.ui.mine.GameManagerFragment
import com.lorvivik.mwzs.ui.mine.RebateHelpFragment
import com.lorvivik.mwzs.ui.mine.setting.SettingActivity
import com.lorvivik.mwzs.ui.mine.setting.WebViewActivity
import com.lorvivik.mwzs.ui.mine.update.GameUpdateFragment
import com.lorvivik.mwzs.ui.user.feedback.FeedBackFragment
import com.lorvivik.mwzs.utils.AppUtils
import com.lorvivik.mwzs.utils.MiscUtils.copyToClipboard
import kotlinx.android.synthetic.main.fragment_main_kefu.*

class MainKeFuFragment : BaseFragment() {

    // Set to true the first time the user taps retry and never reset, so every later fetch from
    // this instance passes true to setUseRawObserver.
    private var retry = false

    override fun initView2() {

        ll_window_play.setOnClickListener {


            // The tips' visibility is the toggle state, and the arrow follows it: 0 degrees while
            // the tips are hidden, -90 degrees while they are shown.
            if (tv_window_play_tips.visibility == View.VISIBLE) {
                tv_window_play_tips.gone()
                ViewAnimator.animate(iv_window_arrow).rotation(0F).duration(150L).start()

            } else {
                tv_window_play_tips.show()
                // Posting waits until the newly shown tips are laid out, so ll_content.height
                // already includes them when the view scrolls to the bottom.
                tv_window_play_tips.post {
                    scroll_view.scrollTo(0, ll_content.height)
                }
                ViewAnimator.animate(iv_window_arrow).rotation(-90F).duration(150L).start()

            }
        }


        tv_retry.setOnClickListener {
            retry = true
            refreshKefu()
        }

        tv_copy_email.setOnClickListener {
            copyToClipboard(mActivity, "")
        }

        ll_web.setOnClickListener {
            AppUtils.openUrl(mActivity, "http://m.portal.example/home/")
        }

        tv_setting.setOnClickListener {
            SettingActivity.start(mActivity)
        }


        iv_change_game.setOnClickListener {//换游戏
            UMengHelper.onEvent(mActivity, "")
            FrgContainerActivity.start(mActivity, ChangeGameFragment::class.java.name)
        }


        tv_installed.setOnClickListener {
            FrgContainerTitleActivity.start(mActivity, GameManagerFragment::class.java.name, "游戏管理", GameManagerFragment.createArguments(0))
        }

        tv_update.setOnClickListener {
            // Clears the skip flag before opening the manager on index 1, where tv_installed opens
            // it on index 0.
            GameUpdateFragment.setSkipRefresh(false)
            FrgContainerTitleActivity.start(mActivity, GameManagerFragment::class.java.name, "游戏管理", GameManagerFragment.createArguments(1))
        }

        tv_rebate_helper.setOnClickListener {
            FrgContainerTitleActivity.start(mActivity, RebateHelpFragment::class.java.name, "返利助手")
        }

        tv_agreement.setOnClickListener {
            WebViewActivity.Launcher.open(mActivity, "用户协议", "欢迎使用本应用。使用本应用即表示您已阅读并同意本协议的全部内容。", false, false, true)
        }

        tv_feed_back.setOnClickListener {
            FrgContainerTitleActivity.start(mActivity, FeedBackFragment::class.java.name, "意见反馈")
        }
    }


    companion object {

        /**
         * Shared by every instance of this fragment. It stays null until the first successful
         * fetch, and nothing shown here clears it.
         */
        var kefuEntity: KFEntity? = null
    }

    override fun initData() {
        refreshKefu()
    }


    private fun refreshKefu() {
        // apply returns its non-null receiver, so the fallback branch runs only when nothing is
        // cached yet.
        kefuEntity?.apply {
            showKefuInfo(this)
        } ?: also {
            fetchKefu()
        }
    }

    private fun fetchKefu() {
        request<KFEntity> {
            // Reads retry at call time, so only fetches made after a retry tap use true.
            setUseRawObserver(retry)
            setOnSuccessCallback {
                kefuEntity = it
                showKefuInfo(it)
            }
            // Leaves the cache untouched, so the next refreshKefu tries the network again.
            setOnErrorCallback {
                ll_kefu.hide()
                tv_retry.show()
            }

            execute { RetrofitClient.getApiService().getKFInfo() }

        }
    }


    private fun showKefuInfo(kefuEntity: KFEntity) {
        tv_wechat.text = "${kefuEntity.wechat}"
        tv_qq.text = "${kefuEntity.qq}"
        tv_mobile.text = "${kefuEntity.mobile}"
        tv_work_time.text = kefuEntity.work_time.toString()

        // These buttons become enabled only once real data is bound.
        tv_to_wechat.setEnabled(true)
        tv_to_qq.setEnabled(true)
        tv_to_mobile.setEnabled(true)

        // These listeners capture the parameter, which shadows the companion field, so each action
        // uses exactly the values on screen.
        tv_to_wechat.setOnClickListener {
            copyToClipboard(mActivity, kefuEntity.wechat ?: "")
            AppUtils.launchApp(mActivity, "com.tencent.mm")
            UMengHelper.onEvent(mActivity, "")
        }

        tv_to_qq.setOnClickListener {
            AppUtils.openQqChat(mActivity, kefuEntity.qq)
            UMengHelper.onEvent(mActivity, "")
        }
        tv_to_mobile.setOnClickListener {
            AppUtils.callPhone(mActivity, kefuEntity.mobile)
            UMengHelper.onEvent(mActivity, "kfphone")
        }

        // Reverses the error state, so a successful retry swaps the retry label back for the
        // contact block.
        ll_kefu.show()
        tv_retry.gone()

    }


    override fun getLayoutId3(): Int = R.layout.fragment_main_kefu
}

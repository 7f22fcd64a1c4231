/*
 * Base for the app's fragments. It ties together view lifecycle, lazy loading, EventBus
 * registration, state views and Rx requests. onViewCreated resets the lazy flags, builds the state
 * view, calls initView, registers with EventBus and, unless lazy, calls initData. onResume,
 * setUserVisibleHint and onHiddenChanged all lead to dispatchVisible, which needs the fragment
 * resumed, user-visible and not hidden. onDestroyView undoes the registration and clears requests,
 * so a recreated view starts over. Subclasses supply layouts and the state view through the open
 * hooks, and the defaults delegate to the numbered variants.
 */
package com.lorvivik.mwzs.ui.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ui.user.login.username.LoginByUsernameActivity
import com.lorvivik.mwzs.ui.witget.state.MultiStateView
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.EventBusHelper
import io.reactivex.disposables.CompositeDisposable
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Fragment base: inflates getLayoutId(), sets up the state view, then runs initView() and
 * initData(). With lazy loading on, initData() waits until the fragment is first visible;
 * onVisible() runs each time it becomes visible.
 */
abstract class BaseFragment : Fragment(), BaseView {

    //宿主Activity
    lateinit var mActivity: AppCompatActivity

    /**
     * Both this getter and mContext read mActivity, which onAttach sets. Before attach they throw
     * UninitializedPropertyAccessException.
     */
    val hostActivity: AppCompatActivity
        get() = mActivity

    val mContext: Context
        get() = mActivity

    /**
     * Created on first use. onDestroyView clears it rather than disposing it, so it still accepts
     * requests for the next view.
     */
    val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    private var multiStateView: SimpleMultiStateView? = null

    // Lazy loading: initData has run for the current view / the fragment is shown now.
    private var dataLoaded = false
    /**
     * Stops dispatchVisible from repeating while the fragment stays shown; hiding, pausing or a
     * false visible hint resets it.
     */
    private var visibleNow = false

    //通过layout文件获取布局
    open fun getLayoutId(): Int = getLayoutId3()

    /**
     * 0 means no layout; onCreateView then falls back to super.
     */
    open fun getLayoutId3(): Int = 0

    //空数据状态布局
    open fun getLayoutId2(): Int = R.layout.state_empty

    open fun getLoadingResource(): Int = R.layout.state_loading

    //是否懒加载：首次可见时才调用initData
    open val lazyLoadEnabled: Boolean = false

    open fun isLazyEnabled(): Boolean = lazyLoadEnabled

    /**
     * On by default: most fragments override onEventBus without turning this on, and only a
     * registered fragment receives events. Registered while the view exists.
     */
    open val eventBusEnabled: Boolean = true

    open fun isEventBusEnabled(): Boolean = eventBusEnabled

    /**
     * The cast throws ClassCastException if the host is not an AppCompatActivity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as AppCompatActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val layoutId = getLayoutId()
        // With 0, the no-argument Fragment constructor gives super no layout, so it returns null.
        // With no view, onViewCreated, initView and initData never run.
        return if (layoutId != 0) inflater.inflate(layoutId, container, false)
        else super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reset for each new view, so a lazy fragment loads again after its view is recreated.
        dataLoaded = false
        visibleNow = false
        initMultiStateView()
        initView()
        // The isRegistered check avoids EventBus's exception on a second registration of the same
        // subscriber.
        if (isEventBusEnabled() && !EventBus.getDefault().isRegistered(this)) {
            EventBusHelper.register(this)
        }
        // Marking loaded first stops dispatchVisible from calling initData again; onVisible still
        // runs on each showing.
        if (!isLazyEnabled()) {
            dataLoaded = true
            initData()
        }
    }

    override fun onResume() {
        super.onResume()
        // Resumed, visible hint and not hidden must all hold. Each of the three callbacks checks
        // the other two before dispatching.
        if (userVisibleHint && !isHidden) dispatchVisible()
    }

    override fun onPause() {
        super.onPause()
        // A pause counts as hidden, so the next resume fires onVisible again.
        visibleNow = false
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) visibleNow = false
        else if (isResumed && !isHidden) dispatchVisible()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (hidden) visibleNow = false
        else if (isResumed && userVisibleHint) dispatchVisible()
    }

    /**
     * Runs once per change from hidden to shown while the view exists; the first time, a lazy
     * fragment loads its data.
     */
    private fun dispatchVisible() {
        // The visible hint can arrive before the view exists or after it is destroyed; those calls
        // are skipped. Example, a lazy fragment in a pager: view created, hint true while resumed
        // runs initData and onVisible; swiping away resets visibleNow; swiping back runs only
        // onVisible.
        if (view == null || visibleNow) return
        visibleNow = true
        if (!dataLoaded) {
            dataLoaded = true
            initData()
        }
        onVisible()
    }

    open fun onVisible() {

    }

    override fun onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBusHelper.unregister(this)
        }
        // Requests update views, so they end with the view.
        disposables.clear()
        // Dropped so that show* calls after the view is gone do nothing.
        multiStateView = null
        super.onDestroyView()
    }

    private fun initMultiStateView() {
        multiStateView = getMultiStateView()
        // If getMultiStateView returns null, the whole chain is skipped and every show* call does
        // nothing.
        multiStateView?.setEmptyResource(getLayoutId2())
                ?.setLoadingResource(getLoadingResource())
                ?.setRetryResource(R.layout.state_retry)
                ?.setNoNetResource(R.layout.state_no_net)
                ?.setNoLoginResource(R.layout.state_no_login)?.build()
                ?.setOnReLoadListener(object : MultiStateView.onReLoadListener {
                    override fun onReload() {
                        this@BaseFragment.onReload()
                    }
                })
    }

    /**
     * Override to return the view whose loading, empty, retry, no-network and no-login states the
     * show* methods switch between.
     */
    open fun getMultiStateView(): SimpleMultiStateView? = getStateView()

    open fun getStateView(): SimpleMultiStateView? = null

    //状态视图的重试
    open fun onReload() {
        onReload3()
    }

    open fun onReload3() {

    }

    open fun initView() {
        initView2()
    }

    open fun initView2() {

    }

    open fun initData() {

    }

    /**
     * Only receives events while registered (isEventBusEnabled).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventBus(event: Event<Any>) {

    }

    override fun showLoading() {
        multiStateView?.showLoadingView()
    }

    override fun showContent() {
        multiStateView?.showContent()
    }

    override fun showNoLogin() {
        multiStateView?.showNoLoginView()
    }

    override fun showError() {
        multiStateView?.showErrorView()
    }

    override fun showNetworkError() {
        multiStateView?.showNoNetView()
    }

    override fun showEmpty() {
        multiStateView?.showEmptyView()
    }

    /**
     * No separate hidden state: hiding the loading view shows the content.
     */
    open fun hideLoading() = showContent()

    open fun showContent3() = showContent()

    //等待中：显示加载状态
    open fun showWaitingStatus() = showLoading()

    override fun showMessage(msg: String) {
        showToast(msg)
    }

    fun showToast(msg: String) {
        // A toast after the fragment is detached has no context to show in.
        context?.let { toast(it, msg) }
    }

    fun finishActivity() {
        activity?.finish()
    }

    /**
     * True when logged in; otherwise opens the login screen and returns false.
     */
    fun ensureLogin(): Boolean {
        // Reads the login state from the shared UserInfoManager.
        return if (UserInfoManager.getInstance().isLogin) {
            true
        } else {
            // Uses mActivity, so calling before onAttach throws.
            LoginByUsernameActivity.start(mActivity)
            false
        }
    }

    /**
     * Usage: request<T> { setOnSuccessCallback {...}; execute { api call } }, or
     * request<T> { onSuccess {...}; api { api call } }. Callbacks must be set before execute/api,
     * which subscribes at once.
     */
    fun <E> request(block: BaseActivity.RequestCallbacks<E>.() -> Unit) {
        // The callbacks receive this fragment's disposables, the same set onDestroyView clears.
        BaseActivity.RequestCallbacks<E>(disposables).block()
    }
}

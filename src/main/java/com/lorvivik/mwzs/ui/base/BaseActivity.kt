/*
 * Base activity that runs each screen's setup in a fixed order. onCreate applies the status bar,
 * registers with ActivityManager2 and, if enabled, EventBus, and sets either the shared base
 * layout or the subclass layout. It then builds the multi-state view and calls the init hooks.
 * Subclasses choose features by overriding the is…Enabled and layout hooks. Network calls go
 * through request, which adds each subscription to disposables, and onDestroy clears them.
 */
package com.lorvivik.mwzs.ui.base

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.ActivityManager2
import com.lorvivik.mwzs.common.StatisticManager
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.user.login.username.LoginByUsernameActivity
import com.lorvivik.mwzs.ui.witget.state.MultiStateView
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.StatusBarUtils
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity : AppCompatActivity(), BaseView {
    //是否启用状态栏
    open fun isStatusBarEnabled(): Boolean {
        return false
    }

    //是否启用基础布局
    open fun isBaseLayoutEnabled(): Boolean {
        return false
    }

    //是否启用eventbus，默认不启用
    open fun isEventBusEnabled(): Boolean {
        return false
    }

    //通过layout文件获取布局
    open fun getLayoutId(): Int = getLayoutId3()

    /**
     * Zero means no layout: onCreate then sets no content view, or leaves the base frame empty.
     */
    open fun getLayoutId3(): Int = 0

    /**
     * Created on first findView; clearViewCache empties it.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Created on first access; onDestroy clears it, disposing every subscription that execute
     * added.
     */
    val disposables: CompositeDisposable by lazy { CompositeDisposable() }

    //用于匿名方法的this使用
    @get:JvmName("selfValue")
    val self: BaseActivity by lazy { this }

    fun getSelf(): BaseActivity = this

    val mActivity: BaseActivity
        get() = this

    /**
     * Stays null unless getMultiStateView is overridden, and then every show method does nothing.
     */
    private var multiStateView: SimpleMultiStateView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        StatusBarUtils.setStatusBar(this, isStatusBarEnabled())
        ActivityManager2.getInstance().push(this)
        // isEventBusEnabled is read again in onDestroy, so an override must return the same value
        // both times or register and unregister won't pair.
        if (isEventBusEnabled()) {
            EventBusHelper.register(this)
        }
        if (isBaseLayoutEnabled()) {
            setContentView(R.layout.activity_base)
            // The base layout must contain iv_left, or the non-null assertion throws; its click
            // runs goBack, which finishes by default.
            findView<ImageView>(R.id.iv_left)!!.setOnClickListener { goBack() }
            if (getLayoutId() != 0) {
                // The subclass layout is inflated straight into fl_content with attachToRoot true.
                layoutInflater.inflate(getLayoutId(), findView<FrameLayout>(R.id.fl_content), true)
            }
        } else {
            if (getLayoutId() != 0) setContentView(getLayoutId())
        }
        // Runs after the content view is set, so an override of getMultiStateView can find views
        // in it; then come initView (which calls initView2), initViews and initData.
        initMultiStateView()
        initView()
        initViews()
        initData()
        UMengHelper.onAppStart2(this)
    }

    open fun goBack() {
        finish()
    }

    fun setCenterTitle(title: String) {
        findView<TextView>(R.id.tv_center_title)?.text = title
    }

    /**
     * Returns true when logged in; otherwise it starts the login flow and returns false so the
     * caller can stop.
     */
    fun checkLogin(): Boolean {
        return if (UserInfoManager.getInstance().isLogin) {
            true
        } else {
            LoginByUsernameActivity.triggerLogin(this)
            false
        }
    }

    override fun onResume() {
        super.onResume()
        UMengHelper.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        UMengHelper.onPause(this)
    }

    override fun onDestroy() {
        ActivityManager2.getInstance().remove(this)
        super.onDestroy()
        if (isEventBusEnabled()) {
            EventBusHelper.unregister(this)
        }
        StatisticManager.dispose()
        disposables.clear()
    }

    open fun getLoadingResource(): Int{
        return R.layout.state_loading
    }

    private fun initMultiStateView() {
        multiStateView = getMultiStateView()
        // The safe-call chain skips everything when no view is supplied; otherwise it sets the
        // state layouts, builds, and routes reloads through onReload2 to onReload.
        multiStateView?.setEmptyResource(R.layout.state_empty)
                ?.setLoadingResource(getLoadingResource())
                ?.setRetryResource(R.layout.state_retry)
                ?.setNoNetResource(R.layout.state_no_net)
                ?.setNoLoginResource(R.layout.state_no_login)?.build()
                ?.setOnReLoadListener(object : MultiStateView.onReLoadListener {
                    override fun onReload() {
                        onReload2()
                    }
                })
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
     * hideLoading and showContent3 both just call showContent but can be overridden separately.
     */
    open fun hideLoading() = showContent()

    open fun showContent3() = showContent()

    override fun showMessage(msg: String) {
        toast(this, msg)
    }

    open fun getMultiStateView(): SimpleMultiStateView? {
        return null
    }

    /**
     * The reload listener calls this; the default forwards to onReload, so a subclass may override
     * either.
     */
    open fun onReload2() {
        onReload()
    }

    open fun onReload() {

    }

    /**
     * Delivered on the main thread, and only if isEventBusEnabled returned true in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventBus(event: Event<Any>) {

    }

    open fun initView() {
        initView2()
    }

    open fun initView2() {

    }

    open fun initViews() {

    }

    open fun initData() {

    }

    /**
     * Checks the cache, then falls back to findViewById and stores the result. A stored null reads
     * back as null, so the next call searches again. The safe cast gives null on a type mismatch,
     * e.g. findView<TextView>(R.id.iv_left) finds an ImageView.
     */
    open fun <T : View> findView(id: Int): T? {
        if (viewCache == null) viewCache = HashMap()
        var view = viewCache!!.get(id)
        if (view == null) {
            view = findViewById(id)
            viewCache!!.put(id, view)
        }
        return view as? T
    }

    open fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Builds a fresh RequestCallbacks on this activity's disposables and applies block to it;
     * nothing is sent unless block calls execute or api.
     */
    fun <E> request(block: RequestCallbacks<E>.() -> Unit) {
        RequestCallbacks<E>(disposables).block()
    }

    /** Also serves BaseFragment, whose requests go into the fragment's own disposables. */
    class RequestCallbacks<T>(private val disposables: CompositeDisposable) {
        private var onStart: (() -> Unit)? = null
        private var onFinally: (() -> Unit)? = null
        /**
         * Only the default observer's onDataLoaded calls this; with the raw DataObserver it never
         * runs.
         */
        private var onResponse: ((DataResp<T>) -> Unit)? = null
        private var onSuccess: ((T) -> Unit)? = null
        private var onError: ((Throwable) -> Unit)? = null

        /**
         * Read once, in execute, to pick the observer, so it and setUseRawObserver must be set
         * before execute.
         */
        var defaultObserver = true
        /**
         * Read when an error arrives; false skips LoadingObserver's own onError, while the onError
         * callback still runs.
         */
        var showErrorToast = true

        /**
         * Subscribes at once with the scheduler and error-handling transformers applied. The
         * callbacks are read only when events arrive, so ones set after execute still apply.
         */
        fun execute(block: () -> Observable<DataResp<T>>) {
            val dis = block()
                    .compose(RxTransformers.schedulerTransformer())
                    .compose(RxTransformers.errorHandler())
                    .subscribeWith(
                            if (defaultObserver)
                                object : LoadingObserver<T>() {
                                    override fun onPreSuccess() {
                                        onStart?.invoke()
                                    }

                                    override fun onDataReady(t: T) {
                                        onSuccess?.invoke(t)
                                    }

                                    override fun onDataLoaded(dataResp: DataResp<T>) {
                                        onResponse?.invoke(dataResp)
                                    }

                                    override fun onError(e: Throwable) {
                                        if (showErrorToast) super.onError(e)
                                        onError?.invoke(e)
                                    }

                                    override fun onComplete() {
                                        super.onComplete()
                                        onFinally?.invoke()
                                    }
                                }
                            else
                                object : DataObserver<T>() {
                                    override fun onPreSuccess() {
                                        onStart?.invoke()
                                    }

                                    override fun onData(t: T) {
                                        onSuccess?.invoke(t)
                                    }

                                    override fun onComplete() {
                                        super.onComplete()
                                        onFinally?.invoke()
                                    }

                                    override fun onError(e: Throwable) {
                                        // isHandleSuperError comes from DataObserver and decides
                                        // whether its base onError runs; the callback runs either
                                        // way.
                                        if (isHandleSuperError) super.onError(e)
                                        onError?.invoke(e)
                                    }
                                })

            // Tracking the subscription lets onDestroy's disposables.clear dispose it.
            disposables.add(dis as Disposable)

        }

        fun setUseRawObserver(raw: Boolean) {
            defaultObserver = !raw
        }

        fun api(block: () -> Observable<DataResp<T>>) = execute(block)

        fun setOnSuccessCallback(block: (T) -> Unit) = setOnSuccess(block)

        fun onSuccess(block: (T) -> Unit) = setOnSuccess(block)

        fun setOnErrorCallback(block: (Throwable) -> Unit) = setOnError(block)

        /**
         * Runs from onPreSuccess in the loading observer and from onPreSuccess otherwise.
         */
        fun setOnStart(block: () -> Unit) {
            onStart = block
        }

        fun setOnSuccess(block: (T) -> Unit) {
            this.onSuccess = block
        }

        fun setOnError(block: (Throwable) -> Unit) {
            this.onError = block
        }

        fun setOnResponse(block: (DataResp<T>) -> Unit) {
            this.onResponse = block
        }

    }
}

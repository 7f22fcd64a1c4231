/*
 * Application subclass that stores itself in companion fields in attachBaseContext, then runs its
 * setup steps in a fixed order in onCreate. The order is: download helper, splash ad SDK, a batch
 * wrapped in an Rx Observable, and push registration last. The companion exposes the stored
 * instance, an AppPreferences created on first use from that stored context, and the PushAgent
 * that initPush assigns.
 */
package com.lorvivik.mwzs

import android.app.Application
import android.content.Context
import androidx.multidex.MultiDex
import com.a.a.b_2
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.common.constant.AppConstants
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.SilentObserver
import com.lorvivik.mwzs.push.PushHelper
import com.lorvivik.mwzs.ui.splash.ad.AdSdkInitializer
import com.lorvivik.mwzs.utils.AppPreferences
import com.lorvivik.mwzs.utils.DownloadHelper
import com.umeng.message.PushAgent
import com.zzhoujay.richtext.RichText
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import kotlin.jvm.JvmStatic

class SLApp : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Both lateinit fields are set first, so later code, including the lazy AppPreferences,
        // can reach the application. Reading either of them before this point throws.
        context = this
        instance = this
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        initDefaults()
        initBootstrap()
        initSplashAd()
        runStartupTasks()
        initPush()
    }

    private fun runStartupTasks() {
        // The three calls run in order when the Observable is subscribed, and onComplete is
        // reached only if none of them throws. RxTransformers.schedulerTransformer decides their
        // thread, and SilentObserver gets the terminal event.
        Observable.create(
            ObservableOnSubscribe<Unit> {
                initRichText()
                initThirdParty()
                initOptional()
                it.onComplete()
            }
        )
            .compose(RxTransformers.schedulerTransformer())
            .subscribe(SilentObserver())

    }

    private fun initSplashAd() {
        AdSdkInitializer.init(this)
    }

    private fun initThirdParty() {
        b_2.a(this)
    }

    private fun initDefaults() {
    }

    private fun initRichText() {
        RichText.initCacheDir(this)
    }

    private fun initBootstrap() {
        DownloadHelper.init(this)
    }

    private fun initOptional() {

    }

    private fun initDeferred() {
    }

    private fun initPush() {
        // pushAgent is assigned only here, as the last step of onCreate, and the handlers are
        // registered with it afterwards. Reading pushAgent before this throws, because it is
        // lateinit.
        pushAgent = UMengHelper.init(this, AppConstants.channel, BuildConfig.Log_Switch)
        PushHelper.initClickHandler(pushAgent)
        PushHelper.initMessageHandler(pushAgent)
    }

    companion object {
        lateinit var context: SLApp

        @get:JvmName("instanceValue")
        lateinit var instance: SLApp

        fun getInstance(): SLApp = instance
        /**
         * Built on the first read of appCache, so that read must come after attachBaseContext has
         * set context.
         */
        private val cacheHelperLazy = lazy { AppPreferences(context) }
        private val debugFlagLazy = lazy { false }

        lateinit var pushAgent: PushAgent

        @JvmStatic
        val appCache: AppPreferences
            get() = cacheHelperLazy.value

        /**
         * The backing lazy always yields false, so this is false in every build.
         */
        val isDebugEnabled: Boolean
            get() = debugFlagLazy.value

        // The app's settings are read under these names too; each is appCache.
        fun debugFlagLazy(): AppPreferences = appCache

        fun getDebugFlagLazy(): AppPreferences = appCache

        fun getAppPreferences(): AppPreferences = appCache

        fun appPreferences(): AppPreferences = appCache

        fun getAppConfig(): AppPreferences = appCache

        val config: AppPreferences
            get() = appCache

        val settings: AppPreferences
            get() = appCache

        /**
         * Whether update lists label only BT games; this build labels every kind.
         */
        fun isBtLabelOnly(): Boolean = false
    }
}

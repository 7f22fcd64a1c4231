/*
 * Gathers top-level helpers that the rest of the app calls directly. They cover an RxJava chain
 * adapter and Context shortcuts for starting activities, colors, toasts and network checks. There
 * are string checks that show a toast and return false on bad input, and timestamp comparisons
 * against the current date. Images are loaded into an ImageView either through ImageLoaderProxy's
 * loader or straight through GlideApp, with placeholders, rounded corners, borders and crossfades.
 * The functions keep no state of their own; the two string checks rely on Context.toast and
 * isNetworkAvailable from this same file.
 */
package com.lorvivik.mwzs.common

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.annotation.LayoutRes
import androidx.core.content.ContextCompat
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.utils.MiscUtils
import com.lorvivik.mwzs.utils.image.loader.GlideApp
import com.lorvivik.mwzs.utils.image.ImageLoaderProxy
import com.lorvivik.mwzs.utils.image.LoadListener
import com.lorvivik.mwzs.utils.image.RoundedBorderTransformation
import io.reactivex.Observable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/**
 * @Description: Common extension functions.
 */

/*************************************************** RxJava ***************************************************/

/**
 * [Observable.compose] for [RxTransformers].
 */
fun <T : Any> Observable<T>.composeRxUtils(): Observable<T> =
    this.compose(RxTransformers.errorHandler<T>())
        .compose(RxTransformers.schedulerTransformer<T>())

/*************************************************** Context ***************************************************/

/**
 * [android.app.Activity.startActivity] for [Context].
 */
inline fun <reified T : Activity> Context.startActivity() {
    // T is reified because the function is inline, so T::class.java resolves to the concrete
    // activity class at each call site; the intent carries no extras or flags.
    startActivity(Intent(this, T::class.java))
}

/**
 * ContextCompat resolves the color resource id to its ARGB value on every API level, including
 * those where Context.getColor is absent.
 */
fun Context.getColorRes(resId: Int): Int {
    return ContextCompat.getColor(this, resId)
}

/**
 * Show toast.
 */
fun Context.toast(msg: String) {
    // Always uses the long duration and shows the message exactly as given.
    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
}

/**
 * The JVM name is changed because this function and the Context.toast extension would both compile
 * to a static toast(Context, String) in the same file class.
 */
@JvmName("toastIn")
fun toast(context: Context, msg: String) = context.toast(msg)

/**
 * [android.view.LayoutInflater.inflate] for [ViewGroup].
 *
 * @receiver [ViewGroup]
 * @param layoutRes [Int]
 * @return [View]
 */
fun ViewGroup.inflate(@LayoutRes layoutRes: Int) =
    LayoutInflater.from(context)
        .inflate(layoutRes, this, false) as View

/**
 * Delegates entirely to MiscUtils.isActivityOnTop with this context.
 */
fun Context.activityOnTaskTop(): Boolean {
    return MiscUtils.isActivityOnTop(this)
}

/**
 * Renamed on the JVM for the same reason as toastIn: it would otherwise clash with the
 * Context.isNetworkAvailable extension below.
 */
@JvmName("isNetworkAvailableIn")
fun isNetworkAvailable(context: Context) = context.isNetworkAvailable()

fun Context.isNetworkAvailable(): Boolean {
    // The service is looked up on the application context; a null active network info yields
    // false.
    val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return connectivityManager.activeNetworkInfo?.isAvailable ?: false
}

fun Context.isWifiConnected(): Boolean {
    // 检查 Wifi 状态
    val mConnectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // Only the currently active network is checked, so this is true only when it exists and is of
    // the Wi-Fi type.
    val wifiNetworkInfo = mConnectivityManager.activeNetworkInfo
    return wifiNetworkInfo != null && wifiNetworkInfo.type == ConnectivityManager.TYPE_WIFI
}

/*************************************************** String ***************************************************/

/**
 * Parse [String] to [Int].
 */
fun String.parseToInt(): Int = try {
    // Any parse failure, such as "12a", "" or a number beyond Int range, is swallowed and yields
    // 0, so 0 cannot tell a real zero from bad input.
    toInt()
} catch (e: Exception) {
    0
}

/**
 * Counts only characters in the range U+4E00 to U+9FA5 and ignores everything else; for "ab中文1"
 * the result is 2, not the string's length of 5.
 */
fun String.getChineseLength(): Int {
    var valueLength = 0
    for (i in 0 until length) {
        // 获取一个字符
        val temp = substring(i, i + 1)
        // 判断是否为中文字符
        if (Regex("[\u4E00-\u9FA5]").matches(temp)) {
            valueLength += 1
        }
    }
    return valueLength
}

/**
 * Null and empty both give false.
 */
inline fun isNotEmptyText(text: CharSequence?): Boolean {
    return !text.isNullOrEmpty()
}

/**
 * Renamed on the JVM because this extension and the top-level isNotEmptyText would both compile to
 * isNotEmptyText(CharSequence).
 */
@JvmName("isNotEmptyTextExt")
fun CharSequence?.isNotEmptyText(): Boolean = isNotEmptyText(this)

/**
 * Only emptiness is checked: any non-empty text, even spaces or letters, passes; on empty it shows
 * a toast and returns false.
 */
inline fun String.checkMobileAvailable(context: Context): Boolean {
    if (isEmpty()) {
        context.toast("请输入手机号")
        return false
    } else {
        return true
    }
}

/**
 * An empty link shows a toast and fails before the network is looked at; then an unavailable
 * network shows a toast and fails, so true needs both checks to pass.
 */
inline fun String.checkCanDownload(context: Context): Boolean {
    if (isEmpty()) {
        context.toast("下载链接丢失了，请在游戏详情中反馈给我们哝~")
        return false
    }
    if (!context.isNetworkAvailable()) {
        context.toast("网络连接不可用，请稍候再试")
        return false
    }
    return true
}

/**
 * Hands the work to ImageLoaderProxy's loaderLazy with a null corner by default; how corner and
 * isNoFade are applied is up to that loader.
 */
fun ImageView.loadUrl(url: Any?, corner: Float? = null, placeholder: Int = R.color.image_placeholder, isNoFade: Boolean = false) {
    ImageLoaderProxy.run { loaderLazy.loadRounded(this@loadUrl, url, corner, placeholder, isNoFade) }
}

fun ImageView.loadAvatar(url: Any?) {
    GlideApp.with(this)
        .load(url)
        .apply(RequestOptions().placeholder(R.drawable.ic_default_avatar1)
            .error(R.drawable.placeholder_avatar))
        .into(this)
}

/**
 * Unlike loadAvatar, the same drawable serves as both placeholder and error image.
 */
fun ImageView.loadListAvatar(url: Any?) {

    GlideApp.with(this)
        .load(url)
        .apply(RequestOptions().placeholder(R.drawable.ic_default_avatar)
            .error(R.drawable.ic_default_avatar))
        .into(this)
}

/**
 * Decodes as a GIF, caches only the decoded resource on disk and asks for ARGB_8888 frames.
 */
fun ImageView.loadGif(url: Any?) {
    GlideApp.with(this)
        .asGif()
        .load(url)
        .apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            .format(DecodeFormat.PREFER_ARGB_8888))
        .into(this)
}

/**
 * Uses the proxy loader's plain load with no placeholder argument.
 */
fun ImageView.loadUrlNotAnim(url: Any?) {
    ImageLoaderProxy.run {
        loaderLazy.load(this@loadUrlNotAnim, url)
    }
}

fun ImageView.loadUrlListener(url: String?, listener: LoadListener) {
    ImageLoaderProxy.run { loaderLazy.loadWithListener(this@loadUrlListener, url, listener) }
}

fun ImageView.loadUrlPlaceHolder(url: Any?,
                                 placeholder: Int = R.color.image_placeholder, isNoFade: Boolean = true) {
    // With the default isNoFade true the proxy loader does the work; with false Glide is called
    // directly, the placeholder doubles as error image and no transition is set here.
    if (isNoFade) {
        ImageLoaderProxy.run { loaderLazy.load(this@loadUrlPlaceHolder, url, placeholder) }
    } else {
        GlideApp.with(this)
            .load(url)
            .apply(RequestOptions().placeholder(placeholder)
                .error(placeholder)
            )
            .into(this)
    }
}

/**
 * RoundedCorners takes its radius in pixels, so 15 is not scaled for screen density; the crossfade
 * lasts 500 ms.
 */
fun ImageView.loadRound(url: Any?, holder: Int = R.color.divider) {
    GlideApp.with(this)
        .load(url)
        .apply(RequestOptions().placeholder(holder)
            .error(holder)
            .transform(RoundedCorners(15)))
        .transition(DrawableTransitionOptions().crossFade(500))
        .into(this)
}

/**
 * The default border width of 0 gives rounded corners with no visible border.
 */
fun ImageView.loadUrlWithBorder(url: Any?,
                                placeholder: Int = R.drawable.placeholder_game_icon,
                                corner: Float = 12f, borderWidth: Float = 0f,
                                borderColor: Int = R.color.divider) {

    GlideApp.with(this)
        .load(url)
        .apply(RequestOptions().placeholder(placeholder)
            .error(placeholder)
            .transform(RoundedBorderTransformation(corner, borderWidth, borderColor)))
        .transition(DrawableTransitionOptions().crossFade(500))
        .into(this)
}

/**
 * The second positional argument picks the overload: an Int drawable id lands here, while a Float
 * corner goes to the loadUrl above.
 */
fun ImageView.loadUrl(url: Any?,
                      @DrawableRes placeholder: Int,
                      corner: Float = 12f,
                      borderWidth: Float = 0.8f,
                      borderColor: Int = R.color.divider,
                      transitionOptions: Boolean = false) {

    GlideApp.with(this)
        .load(url)
        .apply(RequestOptions().placeholder(placeholder)
            .error(placeholder)
            .transform(RoundedBorderTransformation(corner, borderWidth, borderColor)))
        .run {
            // The 500 ms crossfade is added only when transitionOptions is true; otherwise the
            // builder is passed on unchanged.
            if (transitionOptions) {
                transition(DrawableTransitionOptions().crossFade(500))
            }
            this
        }.into(this)
}

/**
 * 时间戳是否为当天
 */
fun isSameDay(timestamp: Long): Boolean {
    val nowDate = Date()
    // The timestamp is read as milliseconds, and both instants are formatted to a date string in
    // the default time zone, so any two moments on the same local day compare equal.
    val sdf = SimpleDateFormat("yyyMMdd")

    val nowDateStr = sdf.format(nowDate)
    val targetDateStr = sdf.format(Date(timestamp))
    return targetDateStr == nowDateStr
}

/**
 * 时间戳是否为当年
 */
fun isSameYear(timestamp: Long): Boolean {
    val calendar = Calendar.getInstance()
    // Here the timestamp is read as seconds and multiplied by 1000, unlike isSameDay, which takes
    // milliseconds.
    calendar.timeInMillis = (timestamp * 1000)
    val targetYear = calendar.get(Calendar.YEAR).toLong()
    // The same Calendar is reused, so it must be reset to now only after the target year has been
    // read.
    calendar.timeInMillis = System.currentTimeMillis()
    val currentYear = calendar.get(Calendar.YEAR).toLong()
    return targetYear == currentYear
}

/**
 * Resolves the drawable through the SLApp instance rather than an Activity context.
 */
fun getDrawable(@DrawableRes id: Int): Drawable? = ContextCompat.getDrawable(SLApp.instance, id)

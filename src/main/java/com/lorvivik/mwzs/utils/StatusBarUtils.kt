/*
 * Switches an activity's status bar between a solid white bar and a transparent one over the
 * content. It does this through window flags, the bar colour and the decor view's system UI flags.
 * setStatusBar and setTransparent both end in setLightStatusBar, which sets the icon colour.
 */
package com.lorvivik.mwzs.utils

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

/**
 * A light status bar has dark icons for a light background behind it.
 */
object StatusBarUtils {

    /**
     * enabled: a white bar with dark icons above the content. Otherwise the bar is transparent
     * and the content (a header image) is drawn under it, with light icons.
     */
    fun setStatusBar(activity: Activity, enabled: Boolean) {
        if (enabled) {
            val window = activity.window
            // The translucent flag must be off and the bar-background flag on for statusBarColor
            // to be drawn.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.WHITE
            setLightStatusBar(activity, true)
        } else {
            setTransparent(activity, false)
        }
    }

    /**
     * Lays the content out under a transparent bar; lightStatus picks dark icons.
     */
    fun setTransparent(activity: Activity, lightStatus: Boolean) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        val decorView = window.decorView
        // The flags are OR-ed onto the current ones, so other system UI settings survive;
        // LAYOUT_STABLE keeps the insets fixed when bars show or hide.
        decorView.systemUiVisibility = decorView.systemUiVisibility or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        setLightStatusBar(activity, lightStatus)
    }

    fun setLightStatusBar(activity: Activity, light: Boolean) {
        // Dark status bar icons exist from Android 6.0; below that the call does nothing and the
        // icons stay light.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return
        }
        val decorView = activity.window.decorView
        val flags = decorView.systemUiVisibility
        decorView.systemUiVisibility = if (light) {
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            // Only the light-bar bit is cleared.
            flags and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }

    fun setLightStatus(activity: Activity, light: Boolean) = setLightStatusBar(activity, light)
}

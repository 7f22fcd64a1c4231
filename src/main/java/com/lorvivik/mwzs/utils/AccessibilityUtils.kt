/*
 * Reads two secure settings to tell whether this app's accessibility service is switched on, and
 * stamps the start time of an install into a private preference file of its own; prepareInstall
 * depends on check for its decision.
 */
package com.lorvivik.mwzs.utils

import android.content.Context
import android.provider.Settings

/**
 * Auto-install goes through an accessibility service of this app that the user turns on in the
 * system settings; these helpers read that switch and hand the service the pending install.
 */
object AccessibilityUtils {

    private const val PREFS_NAME = "accessibility_install"
    private const val KEY_PENDING_INSTALL = "pending_install_time"

    /**
     * True when accessibility is on and one of the enabled services belongs to this package.
     */
    fun check(context: Context): Boolean {
        val resolver = context.contentResolver
        val enabled = try {
            // The setting may be missing on some systems; getInt then throws, and the switch
            // counts as off.
            Settings.Secure.getInt(resolver, Settings.Secure.ACCESSIBILITY_ENABLED) == 1
        } catch (e: Settings.SettingNotFoundException) {
            false
        }
        if (!enabled) {
            return false
        }
        val services = Settings.Secure.getString(resolver, Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES) ?: return false
        // The setting lists colon-separated "package/class" names; the trailing slash stops
        // another package that merely starts with this name, like com.x.ab for com.x.a, from
        // matching.
        return services.split(':').any { it.startsWith(context.packageName + "/") }
    }

    /**
     * Records when an install was started, so the service only clicks through installer screens
     * that follow it; nothing is recorded while the service is off.
     */
    fun prepareInstall(context: Context) {
        if (!check(context)) {
            return
        }
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
            .putLong(KEY_PENDING_INSTALL, System.currentTimeMillis())
            .apply()
    }
}

/*
 * Receives URI-scheme intents and acts as a pass-through: onCreate relaunches the app through its
 * launch intent, and onResume then closes this activity.
 */
package com.lorvivik.mwzs.ui.deep_link

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorvivik.mwzs.utils.Logger2

/***
 *  固定跳转至主页
 */
class UriSchemeProcessActivity : AppCompatActivity() {

    /**
     * Relaunches the app's own launch intent, adding this activity's intent flags to its own.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger2.info("MiddleActivity", "UriSchemeProcessActivity onCreate()")

        // 直接启动app即可
        val newIntent: Intent? = packageManager.getLaunchIntentForPackage(packageName)
        // If the package has no launch intent, nothing is started, but the activity still finishes
        // in onResume.
        newIntent?.let {
            it.addFlags(intent.flags)
            startActivity(newIntent)
        }
    }

    override fun onResume() {
        super.onResume()

        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) {
        }

        // finish() runs on every resume, whatever the flag check above finds.
        finish()
    }
}

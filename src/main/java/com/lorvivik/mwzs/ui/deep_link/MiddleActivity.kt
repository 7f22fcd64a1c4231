/*
 * Logs its own creation and then finishes inside onCreate, so it never stays on screen.
 */
package com.lorvivik.mwzs.ui.deep_link

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.lorvivik.mwzs.utils.Logger2

class MiddleActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Logger2.info(TAG, "onCreate: MiddleActivity is called.")

        when(intent){

            else -> {

            }
        }

        finish()
    }

    companion object {
        private const val TAG = "MiddleActivity"
    }
}

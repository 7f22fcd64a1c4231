/*
 * Treats the push content itself as a link and opens it, with no JSON parsing.
 */
package com.lorvivik.mwzs.push

import android.content.Context
import com.lorvivik.mwzs.utils.AppUtils

class UtilPushHandler : PushHandler {

    override fun handle(context: Context, extraContent: String) {
        AppUtils.openLink(context, extraContent, true)
    }
}

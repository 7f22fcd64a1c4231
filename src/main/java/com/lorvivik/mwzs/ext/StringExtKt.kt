/*
 * Wraps a string as a plain-text UTF-8 OkHttp request body, or copies it to the clipboard and
 * confirms with a toast.
 */
package com.lorvivik.mwzs.ext

import android.content.ClipboardManager
import android.content.Context
import com.lorvivik.mwzs.common.toast
import okhttp3.MediaType
import okhttp3.RequestBody

fun String.convertToRequestBody(): RequestBody {
    val mediaType = MediaType.parse("text/plain;charset=UTF-8")
    return RequestBody.create(mediaType, this)
}

fun String.copyToClipboard(context: Context) {
    val cmb = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    cmb.text = this
    context.toast("已复制到粘贴板")
}

fun String.toRequestBody(): RequestBody = convertToRequestBody()

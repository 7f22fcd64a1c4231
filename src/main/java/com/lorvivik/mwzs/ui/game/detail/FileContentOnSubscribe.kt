/*
 * Emits one item, the APK signature MD5 that FileUtils computes for the file at path.
 */
package com.lorvivik.mwzs.ui.game.detail

import com.lorvivik.mwzs.utils.FileUtils
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class FileContentOnSubscribe(private val path: String) : ObservableOnSubscribe<String> {

    override fun subscribe(emitter: ObservableEmitter<String>) {
        emitter.onNext(FileUtils.getApkSignatureMd5(path))
    }
}

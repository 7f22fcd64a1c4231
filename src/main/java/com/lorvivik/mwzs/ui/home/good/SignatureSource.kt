/*
 * Observable source that reads the signature of the package file at the given path and emits it as
 * a single value.
 */
package com.lorvivik.mwzs.ui.home.good

import com.lorvivik.mwzs.utils.FileUtils

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

/**
 * 读取安装包文件的签名
 */
internal class SignatureSource(private val value: String) : ObservableOnSubscribe<String> {
    override fun subscribe(it: ObservableEmitter<String>) {
        it.onNext(FileUtils.getApkSignature(value))
    }
}

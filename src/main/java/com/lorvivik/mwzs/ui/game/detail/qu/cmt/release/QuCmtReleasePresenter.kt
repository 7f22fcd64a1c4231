/*
 * Turns the editor's HTML into a multipart comment request. saveDraft replaces each img tag with
 * [[img_N]] and uploads the file named by its src. It replaces each a tag with [[link_N]] and
 * sends those links as a JSON list. It then checks that some text remains once placeholders and
 * HTML are stripped. Messages and success go back through the attached view, and parseCount uses
 * the same img pattern so the screen's limit matches what is uploaded.
 */
package com.lorvivik.mwzs.ui.game.detail.qu.cmt.release

import com.google.gson.Gson
import com.lorvivik.mwzs.entity.LinkEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter
import com.lorvivik.mwzs.ui.game.detail.qu.release.GameQuEditContract
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.MiscUtils
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File
import java.util.ArrayList
import java.util.regex.Pattern

class QuCmtReleasePresenter : BasePresenter<GameQuEditContract.View2>(), GameQuEditContract.Presenter {

    companion object {

        /**
         * Group 1 captures the src value; an img tag without a quoted src isn't matched.
         */
        private const val IMG_TAG_REGEX = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>" // img标签正则表达式
        private const val SRC_REGEX = "src\\s*=\\s*[\"|']([^\"|']+)[\"|']" // src属性正则表达式
        /**
         * The backreference \1 forces the closing quote to match the opening one, and the lazy
         * quantifiers keep each match to a single anchor.
         */
        private const val LINK_TAG_REGEX = "<[Aa]\\s+href\\s*=\\s*(['\"]).+?\\1>.+?</[Aa]>" // a标签正则表达式
        private const val LINK_TEXT_REGEX = ">(.*)?</a>" // 链接text正则表达式
        private const val HREF_REGEX = "href=\"(.*)\"" // href正则表达式
        /**
         * Matches the [[img_N]] and [[link_N]] markers that saveDraft inserts, so they can be
         * removed for the emptiness test.
         */
        private const val PLACEHOLDER_REGEX = "\\[\\[[link_|img_]+(\\d)+\\]\\]" // 占位符正则
        private const val TAG = "QuCmtReplyPresenter"
    }

    /**
     * The contains test skips regex work when there are no images; otherwise every img match
     * counts, e.g. two tags give 2.
     */
    override fun parseCount(richText: String): Int {
        if (!richText.contains("<img")) {
            return 0
        }
        var count = 0
        val matcher = Pattern.compile(IMG_TAG_REGEX).matcher(richText)
        while (matcher.find()) {
            count++
        }
        return count
    }

    override fun saveDraft(quId: String, richText: String, showDev: Boolean) {
        val multipartBodyMap = mutableMapOf<String, RequestBody>("moment_id" to quId.toRequestBody())
        var localRichText = richText
        // 解析图片
        if (localRichText.contains("<img")) {
            val pathList = ArrayList<String>()
            val imgMatcher = Pattern.compile(IMG_TAG_REGEX).matcher(localRichText)
            val srcPattern = Pattern.compile(SRC_REGEX)
            // Numbering starts at 1 in document order, so the first image becomes [[img_1]] and
            // its path is the first entry in pathList.
            var imgCount = 1
            while (imgMatcher.find()) {
                val img = imgMatcher.group()
                localRichText = localRichText.replace(img, "[[img_$imgCount]]")
                Logger2.info(TAG, "replace:$localRichText")
                // The src is read from the current match, which comes from the original string the
                // matcher was built on, not from the already-replaced localRichText.
                val srcMatcher = srcPattern.matcher(imgMatcher.group())
                if (srcMatcher.find()) {
                    pathList.add(srcMatcher.group(1))
                }
                imgCount += 1
            }
            for (path in pathList) {
                val file = File(path)
                // A path not found on disk adds no file part, though its placeholder stays in the
                // content.
                if (file.exists()) {
                    Logger2.info(TAG, "file:${file.name}")
                    multipartBodyMap["file[]\"; filename=\"${file.name}"] =
                        RequestBody.create(MediaType.parse("image/jpg"), file)
                }
            }
        }
        // 解析链接
        if (localRichText.contains("<a")) {
            // 重置匹配器
            val aMatcher = Pattern.compile(LINK_TAG_REGEX).matcher(localRichText)
            // Link numbers start at 1, counted separately from image numbers.
            var count = 1
            val linkList = ArrayList<LinkEntity>()
            while (aMatcher.find()) {
                val linkUnit = aMatcher.group()
                val linkNameMatcher = Pattern.compile(LINK_TEXT_REGEX).matcher(linkUnit)
                var linkName: String? = null
                if (linkNameMatcher.find()) {
                    linkName = linkNameMatcher.group(1)
                    Logger2.info(TAG, "NAME:$linkName")
                }
                var linkUrl: String? = null
                val linkUrlMatcher = Pattern.compile(HREF_REGEX).matcher(linkUnit)
                if (linkUrlMatcher.find()) {
                    linkUrl = linkUrlMatcher.group(1)
                    Logger2.info(TAG, "url:$linkUrl")
                }
                // A link missing its text or href is left out of link_list, but its tag is still
                // replaced below.
                if (linkName != null && linkUrl != null) {
                    linkList.add(LinkEntity(linkName, linkUrl))
                }
                localRichText = localRichText.replace(linkUnit, "[[link_$count]]")
                count += 1
            }
            if (linkList.isNotEmpty()) {
                val linkStr = Gson().toJson(linkList)
                Logger2.info(TAG, "linklist:$linkStr")
                multipartBodyMap["link_list"] = linkStr.toRequestBody()
            }
        }
        // Placeholders are stripped on a copy used only for the emptiness test; localRichText
        // keeps them for the content field.
        val placeHolderMatcher = Pattern.compile(PLACEHOLDER_REGEX).matcher(localRichText)
        var replacedText = localRichText
        while (placeHolderMatcher.find()) {
            val placeHolder = placeHolderMatcher.group()
            replacedText = replacedText.replace(placeHolder, "")
        }
        Logger2.info(TAG, "replace:$replacedText")
        Logger2.info(TAG, "localRichText:$localRichText")
        if (MiscUtils.stripHtml(replacedText).isEmpty()) {
            view?.showMessage("写点东西再发布吧~")
            return
        } else if (localRichText.contains("http")) {
            view?.showMessage("含有禁止发布的链接，请修改后发布")
            return
        }

        // Drops one trailing double line break (8 characters) before sending.
        if (localRichText.endsWith("<br><br>")) {
            localRichText = localRichText.substring(0, localRichText.length - 8)
        }

        Logger2.info(TAG, "localRichText later:$localRichText")
        multipartBodyMap["content"] = localRichText.toRequestBody()
        multipartBodyMap["is_display"] = if (showDev) "1".toRequestBody() else "0".toRequestBody()
        // On success only the view's onPublishSuccess is called; the subscription is registered
        // through addDisposable.
        val disposable = RetrofitHelper.instance.getApiService()
            .postComment(multipartBodyMap)
            .compose(RxTransformers.schedulerTransformer())
            .compose(RxTransformers.errorHandler())
            .subscribeWith(object : LoadingObserver<Any>("发表评论", "正在发表评论中...") {
                override fun onPreSuccess() {
                    view?.onPublishSuccess()
                }
            })
        addDisposable(disposable)
    }

    /**
     * Wraps a string as a UTF-8 plain-text part, used for every field that isn't a file.
     */
    private fun String.toRequestBody(): RequestBody {
        return RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"), this)
    }
}

/*
 * Turns the editor's HTML into a multipart upload. Each img tag is replaced by a numbered
 * [[img_n]] placeholder and its src file is attached, and each anchor is replaced by a [[link_n]]
 * placeholder. Link text and href go into a JSON link_list. The rewritten text is sent as content,
 * and success is reported to the view through onPublishSuccess.
 */
package com.lorvivik.mwzs.ui.game.detail.qu.release

import com.google.gson.Gson
import com.lorvivik.mwzs.entity.LinkEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.mvp.BasePresenter
import com.lorvivik.mwzs.utils.Logger2
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File
import java.util.regex.Pattern

class GameQuReleasePresenter : BasePresenter<GameQuReleaseContract.View>(), GameQuReleaseContract.Presenter {

    companion object {
        private const val TAG = "GameQuReleasePresenter"
        // 图片的匹配表达式
        private const val IMG_TAG_PATTERN = "<img[^>]+src\\s*=\\s*['\"]([^'\"]+)['\"][^>]*>"
        private const val IMG_SRC_PATTERN = "src\\s*=\\s*[\"|']([^\"|']+)[\"|']"
        // 链接的匹配表达式
        private const val LINK_TAG_PATTERN = "<[Aa]\\s+href\\s*=\\s*(['\"]).+?\\1>.+?</[Aa]>"
        private const val LINK_TEXT_PATTERN = ">(.*?)</a>"
        private const val HREF_PATTERN = "href=\"(.*?)\""
    }

    override fun publish(gameId: String, title: String, richText: String) {
        var localRichText = richText
        if (title.isEmpty()) {
            view?.showMessage("请输入标题!")
            return
        }
        // Insertion order is kept, so parts go game_id, title, image files, link_list, content.
        val bodyMap = linkedMapOf<String, RequestBody>(
                "game_id" to createTextBody(gameId),
                "title" to createTextBody(title)
        )
        // 1、收集富文本中的图片、并根据链接即图片上传的链接的顺序替换图片标签
        if (richText.contains("<img")) {
            val imgList = ArrayList<String>()
            // 对图片文本中的图片处理
            val imgRex = Pattern.compile(IMG_TAG_PATTERN)
            val imgUrlRex = Pattern.compile(IMG_SRC_PATTERN)
            var index = 1
            // Matching runs on the original richText while replacements go into localRichText, so
            // the placeholders never disturb the scan.
            val matcher = imgRex.matcher(richText)
            while (matcher.find()) {
                // 更新文本
                localRichText = localRichText.replace(matcher.group(), "[[img_${index++}]]")
                Logger2.info(TAG, "replace:$localRichText")
                val imgUrlMatcher = imgUrlRex.matcher(matcher.group())
                if (imgUrlMatcher.find()) {
                    imgList.add(imgUrlMatcher.group(1))
                }
            }
            // 添加到 bodyMap中
            imgList.forEach {
                val imgFile: File = File(it)
                // A src that is not an existing local file, such as a remote address, is skipped,
                // but its placeholder stays in the text.
                if (imgFile.exists()) {
                    // 生成RequestBody
                    Logger2.info(TAG, "filename:${imgFile.name}")
                    // The key closes the quoted part name and appends a filename attribute with
                    // the image's name. Two images with the same file name share a key, so the
                    // later one replaces the earlier in the map.
                    val imgKey = "file[]\"; filename=\"" + imgFile.name
                    val imgRequestBody = RequestBody.create(MediaType.parse("image/jpg"), imgFile)
                    bodyMap[imgKey] = imgRequestBody
                }
            }
        }
        // 2、收集链接、并根据title和href和超链接的顺序替换超链接标签
        if (localRichText.contains("<a")) {
            val linkRex = Pattern.compile(LINK_TAG_PATTERN)
            val linkMatcher = linkRex.matcher(localRichText)
            var linkIndex = 1
            val linkList = ArrayList<LinkEntity>()
            while (linkMatcher.find()) {
                val link = linkMatcher.group()
                val titleMatcher = Pattern.compile(LINK_TEXT_PATTERN).matcher(link)
                // Group 1 holds the link text and the href value, without the markup.
                val titleGroup = if (titleMatcher.find()) titleMatcher.group(1) else null

                val hrefMatcher = Pattern.compile(HREF_PATTERN).matcher(link)
                val hrefGroup = if (hrefMatcher.find()) hrefMatcher.group(1) else null
                if (titleGroup != null && hrefGroup != null) {
                    val linkEntity = LinkEntity(titleGroup, hrefGroup)
                    linkList.add(linkEntity)
                }
                // Every matched anchor gets a placeholder numbered from 1 in match order, even
                // when its text or href could not be parsed.
                localRichText = localRichText.replace(linkMatcher.group(), "[[link_${linkIndex++}]]")

            }
            // link_list is sent only when at least one anchor yielded both text and href.
            if (linkList.isNotEmpty()) {
                val linkJsonArr = Gson().toJson(linkList)
                Logger2.info(TAG, "linklist:$linkJsonArr")
                bodyMap["link_list"] = createTextBody(linkJsonArr)
            }
        }
        Logger2.info(TAG, "localRichText:$localRichText")
        bodyMap["content"] = createTextBody(localRichText)
        // The request runs through the project's scheduler and error transformers. The
        // LoadingObserver shows a progress label while it runs, and on success notifies the view,
        // if one is still attached.
        val d = RetrofitHelper.instance.getServer().postQuPublish(bodyMap)
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : LoadingObserver<Any>("发表问答", "发表问答中...") {
                    override fun onPreSuccess() {
                        view?.onPublishSuccess()
                    }
                })
        addDisposable(d)
    }

    private fun createTextBody(body: String): RequestBody {
        // Every text part, including the JSON link list, is sent as UTF-8 plain text.
        return RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"), body)
    }
}

/*
 * Hosts the screen for writing a rich-text comment on the item whose id arrives in the intent
 * extra set by start. The editor's change callback keeps richText current. The presenter's
 * parseCount turns richText into both the image counter and the 9-image cap the picker obeys. The
 * link dialog and the image picker insert content into the editor. The release button hands the
 * id, text and display flag to the presenter, whose onPublishSuccess callback closes the screen
 * and posts an event.
 */
package com.lorvivik.mwzs.ui.game.detail.qu.cmt.release

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import android.view.View
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog
import com.lorvivik.mwzs.ui.base.dialog.FlexDialog
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.game.detail.qu.release.GameQuEditContract
import com.lorvivik.mwzs.ui.witget.rich.RichEditor
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.KeyboardUtils
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.MiscUtils
import com.lorvivik.mwzs.utils.image.engine.PictureImageEngine
import kotlinx.android.synthetic.main.activity_qu_cmt_release.*

class QuCmtReleaseActivity : BaseMVPActivity<GameQuEditContract.Presenter>(), GameQuEditContract.View2 {

    companion object {
        private const val TAG = "QuCmtReleaseActivity"
        private const val EXTRA_QU_ID = "qu_id"

        /**
         * The bottom slide-in set here pairs with the slide-out in finish, so opening and closing
         * use matching transitions.
         */
        fun start(activity: Activity, quId: String) {
            activity.startActivity(Intent(activity, QuCmtReleaseActivity::class.java).apply {
                putExtra(EXTRA_QU_ID, quId)
            })
            activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out)
        }
    }

    // Read lazily on first access; start is the only shown code that puts this extra.
    private val quIdLazy by lazy { intent.getStringExtra(EXTRA_QU_ID) }

    override fun getLayoutId() = R.layout.activity_qu_cmt_release

    override fun createPresenter() = QuCmtReleasePresenter()

    // Latest HTML from the editor, replaced on every text change; the empty check, the image count
    // and the submitted content all read it.
    private var richText: String = ""

    // Sent as is_display "1" or "0"; starts true and then follows switch_btn.
    private var showDev = true

    // Besides the empty string, markup made only of one or two line breaks also counts as empty.
    private fun isRichTextEmpty() = TextUtils.isEmpty(richText) || richText == "<br><br>" || richText == "<br>"

    // Only non-empty content asks for confirmation; the OK listener calls the superclass handler
    // directly, so this check isn't run again.
    override fun onBackPressed() {
        if (!isRichTextEmpty()) {
            CommonDialog.create(this)
                .withMessage("是否放弃编辑？<br>退出后内容将不再保存")
                .withOkClickListener(View.OnClickListener {
                    super.onBackPressed()
                })
                .show()
        } else {
            super.onBackPressed()
        }
    }

    override fun initView() {
        editor.setOnTextChangeListener(object : RichEditor.OnTextChangeListener {
            override fun onTextChange(text: String) {
                this@QuCmtReleaseActivity.richText = text
                Logger2.info(TAG, "text:" + text)
                // Two img tags show "2/9"; with none the label becomes INVISIBLE, so it keeps its
                // layout space.
                val imgCount = (presenter as GameQuEditContract.Presenter).parseCount(text)
                if (imgCount > 0) {
                    tv_img_num.visibility = View.VISIBLE
                    tv_img_num.text = "$imgCount/9"
                } else {
                    tv_img_num.visibility = View.INVISIBLE
                }
                tv_hint.visibility = if (!isRichTextEmpty()) View.INVISIBLE else View.VISIBLE
            }
        })
        iv_back.setOnClickListener { onBackPressed() }
        iv_link.setOnClickListener { showLinkDialog() }
        iv_select_img.setOnClickListener { openImagePicker() }
        editor.focusEditor()
        showKeyboardDelayed()
        tv_release.setOnClickListener { submitComment() }
        tv_model.text = Build.MODEL
        // Tapping the device-model label flips the switch, and the switch's listener then updates
        // showDev.
        tv_model.setOnClickListener {
            switch_btn.isChecked = !switch_btn.isChecked
        }
        switch_btn.setOnCheckedChangeListener { _, isChecked ->
            showDev = isChecked
        }
    }

    private fun submitComment() {
        presenter.saveDraft(quIdLazy, richText, showDev)
    }

    // The keyboard request waits 300 ms on the editor's queue; this runs both on open and after
    // images are inserted.
    private fun showKeyboardDelayed() {
        editor.postDelayed({
            KeyboardUtils.showKeyboard(this, editor)
        }, 300)
    }

    private fun openImagePicker() {
        // The picker offers only the remaining slots: with 3 images already in the text,
        // maxSelectNum becomes 6, and at 9 the picker isn't opened.
        val imgCount = (presenter as GameQuEditContract.Presenter).parseCount(richText)
        if (imgCount == 9) {
            toast(this, "最多只能选择9张图片")
            return
        }
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .imageSpanCount(4)
            .loadImageEngine(PictureImageEngine.getInstance())
            .theme(R.style.picture_style)
            .selectionMode(PictureConfig.MULTIPLE)
            .compress(true)
            .maxSelectNum(9 - imgCount)
            .minimumCompressSize(200)
            .isCamera(true)
            .compress(true)
            .forResult(PictureConfig.CHOOSE_REQUEST)
    }

    private fun showLinkDialog() {
        FlexDialog.FlexDialogBuilder(this)
            .withLayoutRes(R.layout.dialog_cmt_add_link)
            .withInflateListener(object : FlexDialog.DialogInflateListener {
                override fun onInflate(dialog: DialogInterface, view: View) {
                    view.findViewById<RTextView>(R.id.tv_cancel).setOnClickListener { dialog.dismiss() }
                    // Checks run in order (title present, URL valid per MiscUtils, no banned
                    // host); on the first failure a toast shows and the dialog stays open.
                    view.findViewById<RTextView>(R.id.tv_ok).setOnClickListener {
                        val linkTitle = view.findViewById<REditText>(R.id.et_link_title).text.toString()
                        val linkUrl = view.findViewById<REditText>(R.id.et_link).text.toString()
                        if (linkTitle.isEmpty()) {
                            toast(this@QuCmtReleaseActivity, "请输入链接标题！")
                            return@setOnClickListener
                        }
                        if (!MiscUtils.isValidUrl(linkUrl)) {
                            toast(this@QuCmtReleaseActivity, "请输入正确的链接！")
                            return@setOnClickListener
                        }
                        if (containsBannedDomain(linkUrl)) {
                            toast(this@QuCmtReleaseActivity, "含有禁止发布链接，请修改后发布！")
                            return@setOnClickListener
                        }
                        editor.insertLink(linkUrl, linkTitle)
                        dialog.dismiss()
                    }
                }
            })
            .show()
    }

    // A plain substring test on the whole URL, so a match in the path or query also counts.
    private fun containsBannedDomain(url: String): Boolean {
        return url.contains("lanzous") || url.contains("pan.baidu.com") ||
                url.contains("share.weiyun.com") || url.contains("c-t.work")
    }

    // Because finish itself is overridden, every close path, including onPublishSuccess, plays the
    // slide-out animation.
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.alpha_in, R.anim.slide_out_from_bottom)
    }

    // finish runs first, but the toast and the event post still run in this same call.
    override fun onPublishSuccess() {
        finish()
        toast(this, "评论成功！")
        EventBusHelper.postEvent(Event<Any>(Event.QU_CMT_RELEASE))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful picker results are handled. Each picked image is inserted by its
        // compressed path, which the presenter later reads back from the img src to upload the
        // file.
        if (resultCode == RESULT_OK) {
            // 图片选择结果回调
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    Logger2.info(TAG, selectList[0].compressPath) // 图片压缩后文件的地址
                    for (media in selectList) {
                        editor.insertImage(media.compressPath)
                    }
                    // Refocusing and scrolling to the bottom keep the cursor after the newly
                    // inserted images.
                    editor.focusEditor()
                    editor.scrollToBottom()
                    showKeyboardDelayed()
                }
            }
        }
    }
}

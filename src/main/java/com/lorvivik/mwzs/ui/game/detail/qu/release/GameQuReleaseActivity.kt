/*
 * Screen for writing a question about a game. It has a title field with a length counter and a
 * RichEditor body whose HTML is copied into richText on every change. Toolbar buttons insert a
 * link through a dialog or an image through a gallery picker, whose result comes back in
 * onActivityResult. Submitting passes the game id, the title and that HTML to the presenter. On
 * success the presenter calls onPublishSuccess, which closes the screen and posts
 * RELEASE_QU_EVENT. It must be opened through start so the game id extra is present.
 */
package com.lorvivik.mwzs.ui.game.detail.qu.release

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.ruffian.library.widget.REditText
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ui.base.dialog.FlexDialog
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.witget.rich.RichEditor
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.KeyboardUtils
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.MiscUtils
import com.lorvivik.mwzs.utils.image.engine.PictureImageEngine

class GameQuReleaseActivity : BaseMVPActivity<GameQuReleaseContract.Presenter>(), GameQuReleaseContract.View {

    /**
     * Latest editor HTML, set only by the change listener; it stays empty if the body is never
     * edited, and that empty string is what gets submitted.
     */
    private var richText = ""

    /**
     * Read from the launch intent on first access; it is null when the screen was opened without
     * the extra.
     */
    private val gameIdLazy by lazy {
        intent.getStringExtra(GAME_ID_KEY)
    }

    companion object {
        private const val TAG = "GameQuReleaseActivity"
        private const val GAME_ID_KEY = "key_game_id"
        private const val GAME_NAME_KEY = "key_game_name"

        /**
         * 带参数启动 Activity
         */
        fun start(activity: Activity, gameId: String, gameName: String) {
            // The slide-in animation here is reversed by the finish override when the screen
            // closes.
            activity.startActivity(Intent(activity, GameQuReleaseActivity::class.java)
                    .putExtra(GAME_ID_KEY, gameId)
                    .putExtra(GAME_NAME_KEY, gameName))
            activity.overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.alpha_out)
        }
    }

    override fun initView() {
        // A missing name extra is interpolated as the text "null".
        findViewById<TextView>(R.id.tv_center_title).text = "发布至-${intent.getStringExtra(GAME_NAME_KEY)}"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<RichEditor>(R.id.editor).setOnTextChangeListener { text ->
            richText = text
            Logger2.info(TAG, "text:$text")
            // The hint reappears when the editor holds only line-break markup, e.g. "<br>" or
            // "<br><br>", as well as when it is empty. INVISIBLE keeps the hint's layout space.
            findViewById<TextView>(R.id.tv_hint).visibility = if (TextUtils.isEmpty(text) || text == "<br><br>" || text == "<br>") {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // 回退
            finish()
        }
        findViewById<ImageView>(R.id.iv_link).setOnClickListener {
            // 超链接
            showAddLinkDialog()
        }
        findViewById<ImageView>(R.id.iv_select_img).setOnClickListener {
            // 图片
            openImagePicker()
        }
        findViewById<RichEditor>(R.id.editor).focusEditor()
        findViewById<RTextView>(R.id.tv_release).setOnClickListener {
            submitRelease()
        }
        with(findViewById<EditText>(R.id.et_title)) {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    // The counter only displays the current length, e.g. 12 characters gives
                    // "12/30". If s is null, it reads "null/30".
                    this@GameQuReleaseActivity.findViewById<TextView>(R.id.tv_title_limit).text = "${s?.length}/30"
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                }
            })
        }
    }

    private fun submitRelease() {
        // The title is read at submit time. Empty-title checks and HTML processing happen in the
        // presenter.
        presenter.publish(getGameId(), findViewById<EditText>(R.id.et_title).text.toString(), richText)
    }

    private fun showKeyboardDelayed() {
        // Runs after 300 ms on the editor's queue, so it comes after the focus and scroll calls in
        // onActivityResult.
        findViewById<RichEditor>(R.id.editor).postDelayed({
            KeyboardUtils.showKeyboard(this, findViewById<RichEditor>(R.id.editor))
        }, 300)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 188 must match the request code given to forResult in openImagePicker. Cancelled or
        // other results are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == 188) {
            // 图片选择返回
            val selectList = PictureSelector.obtainMultipleResult(data)
            // Only the first item is used, and maxSelectNum(1) keeps the selection to one.
            // compressPath is filled because the picker is set to compress.
            Logger2.info(TAG, selectList[0].compressPath)
            // The local file path becomes the img src. The presenter later reads these src values
            // back as files to upload.
            findViewById<RichEditor>(R.id.editor).insertImage(selectList[0].compressPath)
            findViewById<RichEditor>(R.id.editor).focusEditor()
            findViewById<RichEditor>(R.id.editor).scrollToBottom()
            showKeyboardDelayed()
        }
    }

    private fun openImagePicker() {
        // The gallery shows images only in four columns, with a camera entry and one pick at most.
        // The result is delivered to onActivityResult under request code 188.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .imageSpanCount(4)
                .loadImageEngine(PictureImageEngine.getInstance())
                .theme(R.style.picture_style)
                .selectionMode(2)
                .compress(true)// 是否压缩 true or false
                .maxSelectNum(1)
                .minimumCompressSize(200)
                .isCamera(true)
                .compress(true)
                .forResult(188)
    }

    private fun showAddLinkDialog() {
        // Layout and button wiring happen in the inflate callback, which receives the dialog so
        // the buttons can close it.
        FlexDialog.FlexDialogBuilder(this)
                .withLayoutRes(R.layout.dialog_cmt_add_link)
                .withInflateListener(object : FlexDialog.DialogInflateListener {
                    override fun onInflate(dialog: DialogInterface, v: View) {
                        with(v.findViewById<REditText>(R.id.et_link_title)) {
                            isFocusable = true
                            isFocusableInTouchMode = true
                            requestFocus()
                            post {
                                KeyboardUtils.showKeyboard(self, v.findViewById<REditText>(R.id.et_content))
                            }
                        }

                        // Cancel closes the dialog without touching the editor.
                        v.findViewById<RTextView>(R.id.tv_cancel).setOnClickListener(DismissDialogListener(dialog))
                        v.findViewById<RTextView>(R.id.tv_ok).setOnClickListener {
                            // 获取title链接等
                            val title = v.findViewById<REditText>(R.id.et_link_title).text.toString()
                            val link = v.findViewById<REditText>(R.id.et_link).text.toString()
                            // On an empty title or a link rejected by MiscUtils.isValidUrl, a
                            // toast is shown and the dialog stays open for correction.
                            if (title.isEmpty()) {
                                toast("请输入链接标题！")
                                return@setOnClickListener
                            }
                            if (!MiscUtils.isValidUrl(link)) {
                                toast("请输入正确的链接！")
                                return@setOnClickListener
                            }
                            // 链接
                            findViewById<RichEditor>(R.id.editor).insertLink(link, title)
                            // Dismissed only after the link was inserted into the editor.
                            dialog.dismiss()
                        }
                    }
                })
                .show()
    }

    /**
     * Called by the presenter after the upload succeeds. The event lets other screens learn that a
     * question was posted.
     */
    override fun onPublishSuccess() {
        finish()
        toast("发表成功！")
        EventBusHelper.postEvent(Event<Any>(Event.RELEASE_QU_EVENT))
    }

    /**
     * Every way of leaving passes through here, including the back icon and onPublishSuccess, so
     * the closing animation always mirrors the one in start.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.alpha_in, R.anim.slide_out_from_bottom)
    }

    private fun getGameId(): String {
        // Throws NullPointerException when the activity was started without the game id extra.
        return gameIdLazy!!
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_game_qu_release
    }

    override fun createPresenter(): GameQuReleaseContract.Presenter {
        // The base activity calls this to obtain the presenter that submitRelease uses.
        return GameQuReleasePresenter()
    }
}

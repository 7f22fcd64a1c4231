/*
 * Collects a feedback category, text, contact and up to three images, and posts them together as
 * one multipart map. initView2 wires up the text watcher, the radio group and the image grid. The
 * grid shows the shared imageItems list: picked image paths, followed by the add-button drawable
 * id while fewer than three images are picked. Tapping the add tile opens the picker, and
 * onActivityResult rebuilds the list from the picker's result. ChildClickListener previews or
 * removes images, and submitFeedback turns the current state into request bodies and finishes the
 * activity on success.
 */
package com.lorvivik.mwzs.ui.user.feedback

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.ImagePreviewInfo
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.BaseFragment
import com.lorvivik.mwzs.ui.game.detail.info.ImagePreviewActivity
import com.lorvivik.mwzs.ui.witget.recyclerview.decoration.SpacesItemDecoration
import com.lorvivik.mwzs.utils.image.engine.PictureImageEngine
import kotlinx.android.synthetic.main.activity_feed_back.*
import okhttp3.MediaType
import okhttp3.RequestBody
import java.io.File

class FeedBackFragment : BaseFragment() {

    /**
     * Category code sent in the type field; the radio group listener keeps it matched to the
     * checked button, and it starts as the bug code.
     */
    private var type: String = TYPE_BUG

    private val adapterDelegate: ImageAdapter by lazy { AdapterFactory.createAdapter() }

    /**
     * Grid data: String paths of picked images, then the add-button drawable id as the last entry
     * while fewer than three images are picked; entries are told apart by comparing against that
     * id.
     */
    private val imageItems: MutableList<Any> = mutableListOf(R.drawable.ic_feed_back_img_add)
    /**
     * Last picker result, passed back to the picker so earlier picks appear preselected; null
     * until the first pick.
     */
    private var selectedMedia: MutableList<LocalMedia>? = null

    override fun getLayoutId3(): Int {
        return R.layout.activity_feed_back
    }

    override fun initView2() {
        et_content.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // Submit stays disabled while the text is blank or whitespace only; submitFeedback
                // checks the text again before sending.
                tv_submit.isEnabled = s.trim().isNotEmpty()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

        })
        // Keeps the parent from taking scroll gestures away from the text field until the finger
        // lifts.
        et_content.setOnTouchListener(TouchListener)
        tv_submit.setOnClickListener {
            submitFeedback()
        }
        rg.setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.rb_bug -> type = TYPE_BUG
                R.id.rb_tc -> type = TYPE_TC
                R.id.rb_suggest -> type = TYPE_SUGGEST
                R.id.rb_account -> type = TYPE_ACCOUNT
                else -> {
                }
            }
        }
        // Checked after the listener is attached, so type follows the preselected suggest button.
        if (this.arguments?.getBoolean(CHECKED_SUGGEST_KEY) == true) {
            rg.check(R.id.rb_suggest)
        }

        recyclerView.adapter = adapterDelegate.also {
            it.setOnItemChildClickListener(ChildClickListener(it, this))
            it.setNewData(imageItems)
        }
        recyclerView.addItemDecoration(SpacesItemDecoration(14, 0))
        // At most three tiles are ever shown (three images, or fewer images plus the add tile), so
        // they fit in one row of four columns.
        recyclerView.layoutManager = GridLayoutManager(mActivity, 4)
    }

    /**
     * True if the add-button id is anywhere in imageItems; used after a removal to decide whether
     * the add tile must come back.
     */
    private fun containsAddButton(): Boolean {
        var result = false
        imageItems.forEach {
            if (it == R.drawable.ic_feed_back_img_add) {
                result = true
            }
        }
        return result
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 188 must match the request code passed to forResult in launchPicker.
        if (resultCode == RESULT_OK && requestCode == 188) {
            // The picker returns the whole selection, so the grid is rebuilt from scratch rather
            // than appended to.
            imageItems.clear()
            selectedMedia?.clear()
            selectedMedia = PictureSelector.obtainMultipleResult(data)
            selectedMedia?.forEach {
                imageItems.add(it.compressPath)
            }
            // The add tile goes back at the end only below the maximum: two picks give two paths
            // plus the tile, three picks give three paths and no tile.
            if (imageItems.size < 3) {
                imageItems.add(imageItems.size, R.drawable.ic_feed_back_img_add)
            }
            adapterDelegate.setNewData(imageItems)
        }
    }

    private fun launchPicker() {
        // Opens the gallery with the camera enabled, allowing up to three compressed images with
        // selectedMedia preselected; the result comes back in onActivityResult under request code
        // 188.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(PictureImageEngine.getInstance())
                .theme(R.style.picture_style)
                .imageSpanCount(4)
                .selectionMode(2)
                .compress(true)
                .maxSelectNum(3)
                .minimumCompressSize(200)
                .isCamera(true)
                .selectionMedia(selectedMedia)
                .forResult(188)
    }

    private fun submitFeedback() {
        val content = et_content.text.toString()
        if (content.trim().isEmpty()) {
            showToast("请输入反馈内容!")
            return
        }

        // 构建 requestBody field
        val map = linkedMapOf<String, RequestBody>()
        map["type"] = buildTextBody(type)
        map["ym_token"] = buildTextBody(type)
        map["content"] = buildTextBody(et_content.text.toString().trim())
        map["contact"] = buildTextBody(et_mobile_or_email.text.toString().trim())

        // 构建 file
        imageItems.filter { it != R.drawable.ic_feed_back_img_add }.forEach {
            val file = File(it as String)
            map["file[]\"; filename=\"${file.name}"] = RequestBody.create(MediaType.parse("image/jpg"), file)
        }

        // do request
        disposables.add(RetrofitHelper
                .getUserApi()
                .sdkApi
                .sendFeedback(map)
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(object : LoadingObserver<Any>() {
                    // Runs on success: confirms to the user and closes the hosting activity.
                    override fun onPreSuccess() {
                        showToast("反馈成功！")
                        finishActivity()
                    }
                })
        )
    }

    private fun buildTextBody(text: String): RequestBody {
        return RequestBody.create(MediaType.parse("text/plain;charset=UTF-8"), text)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private class ChildClickListener(private val adapter: ImageAdapter, val fragment: FeedBackFragment) : BaseQuickAdapter.OnItemChildClickListener {
        override fun onItemChildClick(adapter1: BaseQuickAdapter<*, *>, view: View, position: Int) {
            when (view.id) {
                R.id.image -> {
                    // The add tile opens the picker; any other tile opens the preview.
                    if (adapter.data[position] == R.drawable.ic_feed_back_img_add) {
                        fragment.launchPicker()
                    } else {
                        val previews = mutableListOf<ImagePreviewInfo>()
                        fragment.imageItems.filter { it != R.drawable.ic_feed_back_img_add }.forEach {
                            previews.add(ImagePreviewInfo(url = it as String))
                        }
                        // The add tile is always last, so an image's adapter position equals its
                        // index in the filtered preview list.
                        ImagePreviewActivity.start(fragment.mActivity, position, previews)
                    }
                }
                R.id.iv_close -> {
                    // Removes the tile from the grid and the pick at the same position from
                    // selectedMedia, relying on both lists having the same order.
                    fragment.adapterDelegate.remove(position)
                    fragment.selectedMedia?.removeAt(position)
                    // Removing one image from a full grid of three leaves two images and no tile,
                    // so the add tile is appended at the end.
                    if (!fragment.containsAddButton()) {
                        fragment.adapterDelegate.addData(fragment.adapterDelegate.data.size, R.drawable.ic_feed_back_img_add)
                    }
                }
            }
        }
    }

    companion object {
        private const val TYPE_BUG = "1"
        private const val TYPE_TC = "2"
        private const val TYPE_SUGGEST = "3"
        private const val TYPE_ACCOUNT = "4"

        private const val CHECKED_SUGGEST_KEY = "is_checked_suggest"


        /**
         * The flag is stored in the arguments; initView2 reads it to preselect the suggestion
         * button.
         */
        fun newInstance(isCheckSuggest: Boolean = false): FeedBackFragment {
            val fragment = FeedBackFragment()
            fragment.arguments = bundleOf(CHECKED_SUGGEST_KEY to isCheckSuggest)
            return fragment
        }
    }
}

/*
 * Shows a full-screen, swipeable viewer for a list of images passed in the launching Intent, with
 * a page counter and a button that saves the current image. start() puts the list and starting
 * index into extras, onCreate reads the index, and the list is read lazily on first use. The page
 * listener keeps currentPosition and the counter in step, and saving always uses the image at
 * currentPosition.
 */
package com.lorvivik.mwzs.ui.game.detail.info

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.luck.picture.lib.photoview.OnViewTapListener
import com.luck.picture.lib.photoview.PhotoView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.ImagePreviewInfo
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.witget.ImagePreviewViewPager
import com.lorvivik.mwzs.utils.DialogUtils
import com.lorvivik.mwzs.utils.FileUtils
import com.lorvivik.mwzs.utils.PermissionUtils
import com.lorvivik.mwzs.utils.image.ImageLoaderProxy
import com.lorvivik.mwzs.utils.image.LoadListener
import java.io.File
import java.io.FileOutputStream
import java.io.Serializable

class ImagePreviewActivity : BaseActivity() {

    companion object {
        private const val IMAGE_INFO_KEY = "key_image_info"
        private const val CURRENT_ITEM_KEY = "key_current_item"

        /**
         * The cast to Serializable throws if the list passed in is not serializable at runtime. If
         * no position is given, the viewer opens on the first image.
         */
        fun start(activity: Activity, currentPosition: Int = 0, imageInfoList: List<ImagePreviewInfo>) {
            val intent = Intent(activity, ImagePreviewActivity::class.java).apply {
                putExtra(IMAGE_INFO_KEY, imageInfoList as Serializable)
                putExtra(CURRENT_ITEM_KEY, currentPosition)
            }
            activity.startActivity(intent)
            activity.overridePendingTransition(R.anim.image_preview_in, R.anim.alpha_keep)
        }
    }


    /**
     * This is an unchecked cast resolved on first access, which happens in initView2 or in the
     * adapter, after the Intent is available.
     */
    private val imageInfoLazy by lazy { intent.getSerializableExtra(IMAGE_INFO_KEY) as List<ImagePreviewInfo> }
    private var currentPosition: Int = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        currentPosition = intent.getIntExtra(CURRENT_ITEM_KEY, 0)
        super.onCreate(savedInstanceState)

    }

    override fun getLayoutId3() = R.layout.activity_image_preview

    override fun initView2() {
        // With one image the counter is hidden here, and an empty list hides it further down.
        if (imageInfoLazy.size == 1) findViewById<TextView>(R.id.tv_pager).visibility = View.GONE

        findViewById<ImagePreviewViewPager>(R.id.view_pager).run {
            adapter = PreviewPagerAdapter()
            // currentItem is set before the listener is added, so onPageSelected does not run for
            // the starting page and the counter text is set separately below.
            currentItem = currentPosition
            addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    currentPosition = position
                    // For example, moving to index 2 of five images shows "3/5".
                    this@ImagePreviewActivity.findViewById<TextView>(R.id.tv_pager).text = "${currentPosition + 1}/${imageInfoLazy.size}"
                }
            })
        }

        findViewById<TextView>(R.id.tv_pager).run {
            if (imageInfoLazy.isEmpty()) visibility = View.GONE
            text = "${currentPosition + 1}/${imageInfoLazy.size}"
        }

        findViewById<ImageView>(R.id.iv_download).setOnClickListener {
            // If the permission is granted, the current image is saved. If it is denied, a dialog
            // appears only when some permission was permanently denied, and otherwise nothing
            // happens.
            PermissionUtils.permission("android.permission-group.STORAGE")
                    .callback(object : PermissionUtils.FullCallback {
                        override fun onGranted(granted: MutableList<String>?) {
                            saveImageToGallery()
                        }

                        override fun onDenied(permanentDenied: MutableList<String>?, denied: MutableList<String>?) {
                            if (!permanentDenied.isNullOrEmpty()) {
                                DialogUtils.showPermissionDialog(getSelf(), "")
                            }
                        }
                    })
                    .request()
        }
    }

    private fun saveImageToGallery() {
        // Loads the full-size image of the current page as a Bitmap and does all file work in
        // onResourceReady. A failed load does nothing, because SimpleTarget's onLoadFailed is not
        // overridden.
        Glide.with(this).asBitmap().load(imageInfoLazy[currentPosition].bigImageUrl).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                val imageFileDir = File(FileUtils.getImageDownloadDir())
                if (!imageFileDir.exists()) {
                    imageFileDir.mkdirs()
                }
                // The name comes from the current time in milliseconds, so saves made at different
                // moments do not overwrite each other.
                val imageFile = File(imageFileDir, "${System.currentTimeMillis()}.jpg")

                // Any exception from writing, inserting or broadcasting is caught here, logged,
                // and shown as the failure message instead of the success one.
                try {
                    val outStream = FileOutputStream(imageFile)
                    resource.compress(Bitmap.CompressFormat.JPEG, 100, outStream)
                    outStream.close()
                    // notify system to show in gallery
                    android.provider.MediaStore.Images.Media.insertImage(getSelf().contentResolver, imageFile.absolutePath, imageFile.name, null);
                    getSelf().sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://${imageFile.absolutePath}")))

                    toast("图片已保存至${imageFile.path}")
                } catch (e: Exception) {
                    e.printStackTrace()
                    toast("图片保存失败")
                }
            }
        })
    }


    /**
     * The exit animation runs after super.finish() and pairs with the enter animation set in
     * start(). Taps in the adapter also close the viewer through here.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(R.anim.alpha_keep, R.anim.image_preview_out)
    }


    /**
     * Each page object is the inflated view itself, which is why isViewFromObject compares the two
     * directly and destroyItem casts obj back to View.
     */
    inner class PreviewPagerAdapter : PagerAdapter(), OnViewTapListener {
        override fun onViewTap(view: View?, x: Float, y: Float) {
            finish()
        }

        override fun isViewFromObject(view: View, obj: Any) = view == obj

        override fun getCount() = imageInfoLazy.size

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val view = layoutInflater.inflate(R.layout.item_image_preview, container, false).apply {
                // Both the click listener and the view-tap listener on the PhotoView call finish,
                // so a tap on the image closes the viewer.
                findViewById<PhotoView>(R.id.pv).setOnClickListener { finish() }
                findViewById<PhotoView>(R.id.pv).setOnViewTapListener(this@PreviewPagerAdapter)
                // The progress bar is hidden on either outcome, and the error text appears only on
                // failure.
                ImageLoaderProxy.loaderLazy.loadWithListener(findViewById(R.id.pv), imageInfoLazy[position].bigImageUrl, object : LoadListener {
                    override fun onLoadSuccess() {
                        findViewById<ProgressBar>(R.id.pb).visibility = View.INVISIBLE
                    }

                    override fun onLoadFailed() {
                        findViewById<ProgressBar>(R.id.pb).visibility = View.INVISIBLE
                        findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
                    }
                })
            }

            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}

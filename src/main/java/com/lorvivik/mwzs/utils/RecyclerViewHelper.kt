/*
 * Groups UI helpers that act only on the objects passed in and hold no state between calls. They
 * cover ViewPager2 page spacing, a two-stage press animation and decor-view screenshots written to
 * disk and the media store. Others turn off RecyclerView change animations, space TabLayout tabs
 * through reflection, resize images in HTML and tear down a WebView. The short functions at the
 * end are alternate names that forward to disableChangeAnimations, playPressAnimation or
 * captureScreenshot.
 */
package com.lorvivik.mwzs.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.material.tabs.TabLayout
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.ui.witget.X5WebView
import org.jsoup.Jsoup
import java.io.File
import java.io.FileOutputStream
import java.lang.reflect.Field
import kotlin.math.abs

object RecyclerViewHelper {

  fun applyPageMargin(
    viewPager2: ViewPager2,
    paddingBase: Int,
    pageMargin: Int
    ) {
    applyPageMarginWithPadding(viewPager2, paddingBase, paddingBase, pageMargin)
  }

  fun applyPageMarginWithPadding(
    viewPager2: ViewPager2,
    extraPadding: Int,
    paddingBase: Int,
    pageMargin: Int
    ) {
    viewPager2.setPageTransformer(MarginPageTransformer(pageMargin))
    // ViewPager2's first child is its internal RecyclerView, which is where padding must go for
    // pages to shift.
    val recyclerView = viewPager2.getChildAt(0) as RecyclerView
    // Right padding is paddingBase plus the margin's magnitude, e.g. 40 and -16 give 56 px; with
    // clipToPadding off, the neighbouring page shows in that space.
    recyclerView.setPadding(0, viewPager2.paddingTop, paddingBase + abs(pageMargin), viewPager2.paddingBottom)
    recyclerView.clipToPadding = false
  }

  fun playPressAnimation(view: View) {
    // Shrinks to 80% while fading out over 200 ms, then the stop listener restores full size and
    // opacity over another 200 ms, so a press lasts about 400 ms.
    ViewAnimator.animate(view).scale(.8f).fadeOut().e().duration(200)
      .start()
      .onStop(object : com.github.florent37.viewanimator.AnimationListener.Stop {
        override fun a() {
          ViewAnimator.animate(view).scale(1f).fadeIn().e().duration(200)
            .start()
        }
      })
  }

  fun captureScreenshot(activity: Activity) {
    val decorView = activity.window.decorView
    decorView.isDrawingCacheEnabled = true
    decorView.buildDrawingCache()
    val bitmap = decorView.drawingCache?.let { Bitmap.createBitmap(it) }
    // A null drawing cache means nothing is saved.
    if (bitmap != null) {
      try {
        val fileName = System.currentTimeMillis().toString() + ".png"
        val file = File(FileUtils.getScreenCaptureDir() + File.separator + fileName)
        val fos = FileOutputStream(file)
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        fos.flush()
        fos.close()
        MediaStore.Images.Media.insertImage(activity.contentResolver, file.absolutePath, file.name, null)
        // 发送广播扫描新增多媒体
        activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.absolutePath)))
      } catch (e: Exception) {
        // Any failure while writing or inserting is printed and swallowed; the caller is not told.
        e.printStackTrace()
      }

    }
  }

  fun disableChangeAnimations(recyclerView: RecyclerView) {
    // With change animations off, rebinds from notifyItemChanged, as EventDispatcher issues,
    // redraw in place instead of cross-fading.
    if (recyclerView.itemAnimator is SimpleItemAnimator) {
      (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }
  }

  fun setTabSpacing(
    tabLayout: TabLayout,
    px: Float
    ) {

    // Posted so it runs after layout, when the tabs exist and may already have widths.
    tabLayout.post(object : Runnable {
      override fun run() {
        try {
          // TabLayout's first child is the strip holding one view per tab.
          val mTabStrip = tabLayout.getChildAt(0)
          val p = mTabStrip as LinearLayout
          val dp10 = DisplayUtils.dpToPx(SLApp.getInstance(), px)

          var i = 0
          val count = p.childCount
          while (i < count) {

            val tab = p.getChildAt(i)

            // 通过反射获取tab中的mTextView
            val tabView = tab.javaClass
            val tabViewTextView: Field

            // The text view is read from a private field by reflection; if the field is absent,
            // NoSuchFieldException is printed and the remaining tabs are left untouched.
            tabViewTextView = tabView.getDeclaredField("mTextView")
            tabViewTextView.isAccessible = true

            val mTextView = tabViewTextView.get(tab) as TextView

            tab.setPadding(0, 0, 0, 0)

            // 测量mTextView的宽度
            var width = mTextView.width
            // A zero width means the text is not laid out yet, so it is measured with unspecified
            // specs to get its natural width.
            if (width == 0) {
              mTextView.measure(0, 0)
              width = mTextView.measuredWidth
            }

            // 设置tab左右间距

            val params = tab.layoutParams as LinearLayout.LayoutParams
            // Each tab becomes exactly as wide as its text, and the converted px value is applied
            // on both sides, so the gap between adjacent tabs is twice that value.
            params.width = width
            params.leftMargin = dp10
            params.rightMargin = dp10
            tab.layoutParams = params

            tab.invalidate()

            i++
          }
        } catch (e: NoSuchFieldException) {
          e.printStackTrace()
        } catch (e: IllegalAccessException) {
          e.printStackTrace()
        }

      }
    })
  }

  fun adjustHtmlImages(data: String): String {
    try {
      val doc = Jsoup.parse(data)
      // Paragraphs that contain images are centred, and their style attribute is replaced rather
      // than added to.
      val tags1 = doc.select("p:has(img)")
      for (ele in tags1) {
        ele.attr("style", "text-align:center")
                .attr("max-width", DisplayUtils.getScreenWidth(SLApp.getInstance()).toString() + "px")
                .attr("height", "auto")
      }
      val tags = doc.select("img")
      for (ele in tags) {
        // Images are capped at the container width with proportional height, set both as
        // attributes and as inline style.
        ele.attr("max-width", "100%").attr("height", "auto")
        ele.attr("style", "max-width:100%;height:auto")
      }
      return doc.toString()
    } catch (e: Exception) {
      // If parsing or editing fails, the input is returned unchanged.
      return data
    }

  }

  /**
   * 销毁webView
   */
  fun destroyWebView(webView: X5WebView?) {
    // A null view is ignored.
    if (webView == null) return
    webView.releaseListener()
    val parent = webView.parent
    if (parent != null) {
      (parent as ViewGroup).removeView(webView)
    }
    webView.clearCache(true)
    webView.clearFormData()
    webView.clearMatches()
    webView.clearSslPreferences()
    webView.clearDisappearingChildren()
    // Loading about:blank and then stopping replaces the shown page before JavaScript is turned
    // off; destroy comes last.
    webView.loadUrl("about:blank")
    webView.stopLoading()
    val webSettings = webView.settings
    webSettings.javaScriptEnabled = false
    webView.removeAllViewsInLayout()
    webView.removeAllViews()
    webView.clearHistory()
    webView.clearView()
    webView.freeMemory()
    webView.destroy()
  }

  // The names callers use, on top of the functions above.

  fun setup(recyclerView: RecyclerView) = disableChangeAnimations(recyclerView)

  fun configure(recyclerView: RecyclerView) = disableChangeAnimations(recyclerView)

  fun setupRecyclerView(recyclerView: RecyclerView) = disableChangeAnimations(recyclerView)

  fun optimise(recyclerView: RecyclerView) = disableChangeAnimations(recyclerView)

  fun bindRecyclerViewImageFluency(recyclerView: RecyclerView) = disableChangeAnimations(recyclerView)

  /**
   * Like the other aliases here, this only turns off change animations.
   */
  fun scrollByDeltaY(recyclerView: RecyclerView) = disableChangeAnimations(recyclerView)

  fun animateLike(view: View) = playPressAnimation(view)

  fun playLikeAnim(view: View) = playPressAnimation(view)

  fun clickAnim(view: View) = playPressAnimation(view)

  /**
   * Plays the press animation only; no clicks are throttled or blocked.
   */
  fun throttleClick(view: View) = playPressAnimation(view)

  fun animateClick(view: View) = playPressAnimation(view)

  fun onClick(view: View) = playPressAnimation(view)

  fun saveScreenshot(activity: Activity) = captureScreenshot(activity)
}

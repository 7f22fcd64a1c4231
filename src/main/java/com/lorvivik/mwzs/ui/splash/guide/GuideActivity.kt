/*
 * Shows a swipeable introduction of three full-screen images, with a button on the last page that
 * opens the main screen and closes this one. The image views are built once into pageViews. The
 * pager adapter then attaches and detaches those same instances instead of creating new ones, so
 * the list must be filled before the adapter is set. A page listener shows or hides the button by
 * page index, and an indicator view is bound to the same pager.
 */
package com.lorvivik.mwzs.ui.splash.guide

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ext.dpToPx
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.main.MainActivity
import kotlinx.android.synthetic.main.activity_guide.*

class GuideActivity : BaseActivity() {

    private val pageViews = ArrayList<View>()

    private val guideImages = arrayOf(
        R.drawable.guide1,
        R.drawable.guide2,
        R.drawable.guide3
    )

    override fun getLayoutId(): Int = R.layout.activity_guide

    override fun initViews() {
        // Records an analytics event under the key "app_first" each time this method runs.
        UMengHelper.onEvent(this, "app_first")
    }

    override fun initView() {
        btn_go.setOnClickListener {
            MainActivity.start(this)
            // Finishing ends the guide so it is not left behind the main screen.
            finish()
        }
        initMultiStateView()
    }

    private fun initMultiStateView() {
        guideImages.forEach {
            val iv = ImageView(self)
            iv.scaleType = ImageView.ScaleType.CENTER_CROP
            iv.setImageResource(it)
            pageViews.add(iv)
        }

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // With three images the button appears only at position 2. Every other page makes
                // it invisible, but it keeps its layout space.
                btn_go.visibility = if (position == guideImages.size - 1) View.VISIBLE else View.INVISIBLE
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        view_pager.adapter = object : PagerAdapter() {

            override fun isViewFromObject(view: View, o: Any): Boolean {
                // This match works because instantiateItem returns the page view itself as the key
                // object.
                return view == o
            }

            override fun getCount(): Int {
                return guideImages.size
            }

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                // Reuses the prebuilt view for this position. Removing it in destroyItem keeps it
                // from being added to a container twice.
                container.addView(pageViews[position])
                return pageViews[position]
            }

            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(pageViews[position])
            }
        }
        indicator_view
            .b(ContextCompat.getColor(this, R.color.image_placeholder), ContextCompat.getColor(this, R.color.common_blue))
            .a(dpToPx(8f))
            .c(dpToPx(8f).toFloat())
            .c(3)
            .d(0)
            .apply {
                // Links the indicator to the pager so it follows page changes.
                setupWithViewPager(view_pager)

            }
    }

    companion object Launcher {
        fun start(context: Activity) {
            context.startActivity(Intent(context, GuideActivity::class.java))
            // The same animation resource is used for both the incoming and outgoing side of the
            // transition.
            context.overridePendingTransition(R.anim.alpha_keep, R.anim.alpha_keep)
        }
    }
}

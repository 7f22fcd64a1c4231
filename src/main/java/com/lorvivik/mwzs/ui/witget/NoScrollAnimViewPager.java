/*
 * ViewPager whose one-argument setCurrentItem always switches pages without the scroll animation.
 */
package com.lorvivik.mwzs.ui.witget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * 切换页面时不带滑动动画的ViewPager
 */
public class NoScrollAnimViewPager extends ViewPager {

    public NoScrollAnimViewPager(Context context) {
        super(context);
    }

    public NoScrollAnimViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setCurrentItem(int item) {
        // Only this overload is changed. setCurrentItem(item, true) can still animate.
        super.setCurrentItem(item, false);
    }
}

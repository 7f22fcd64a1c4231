/*
 * Pager title that scales with the scroll progress on top of the parent's color change. Entering
 * grows the title from minScale to 1, leaving shrinks it from 1 to minScale, and both apply on X
 * and Y.
 */
package com.lorvivik.mwzs.ui.witget.indicator.titles;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

/**
 * 标题随滑动在颜色渐变的同时缩放：选中时原大小，未选中时按 minScale 缩小
 */
public class ScaleTransitionPagerTitleView extends ColorTransitionPagerTitleView {
    private float minScale = 0.75f;

    public ScaleTransitionPagerTitleView(Context context) {
        super(context);
    }

    public ScaleTransitionPagerTitleView(Context context, float minScale) {
        super(context);
        this.minScale = minScale;
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        super.onEnter(index, totalCount, enterPercent, leftToRight);
        // Linear in enterPercent, e.g. minScale 0.75 at 0.4 gives 0.75 + 0.25 * 0.4 = 0.85.
        setScale(minScale + (1.0f - minScale) * enterPercent);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        super.onLeave(index, totalCount, leavePercent, leftToRight);
        setScale(1.0f + (minScale - 1.0f) * leavePercent);
    }

    private void setScale(float scale) {
        setScaleX(scale);
        setScaleY(scale);
    }

    public float getMinScale() {
        return minScale;
    }

    /**
     * Takes effect on the next onEnter or onLeave; the current scale is not reapplied.
     */
    public void setMinScale(float minScale) {
        this.minScale = minScale;
    }
}

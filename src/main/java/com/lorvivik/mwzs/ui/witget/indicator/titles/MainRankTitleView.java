/*
 * Rank tab title that keeps the scale and color transitions of its parent and switches to a bold
 * typeface while selected, back to normal when deselected.
 */
package com.lorvivik.mwzs.ui.witget.indicator.titles;

import android.content.Context;
import android.graphics.Typeface;

/**
 * 排行榜主标签标题：缩放渐变，选中的标题加粗
 */
public class MainRankTitleView extends ScaleTransitionPagerTitleView {

    public MainRankTitleView(Context context, float minScale) {
        super(context, minScale);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        super.onSelected(index, totalCount);
        setTypeface(Typeface.DEFAULT_BOLD);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        super.onDeselected(index, totalCount);
        setTypeface(Typeface.DEFAULT);
    }
}

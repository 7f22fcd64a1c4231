/*
 * RecyclerView whose measured height is capped at maxHeight, which defaults to 60% of the screen
 * height; onMeasure rewrites the height spec before the normal measuring.
 */
package com.lorvivik.mwzs.ui.witget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 限制最大高度的RecyclerView：默认最高为屏幕高度的60%
 */
public class MaxHeightRecyclerView extends RecyclerView {

    private int maxHeight;

    public MaxHeightRecyclerView(Context context) {
        this(context, null);
    }

    public MaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        maxHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.6f);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightSpec);
            int mode = MeasureSpec.getMode(heightSpec);
            // An unbounded or larger height becomes AT_MOST maxHeight, e.g. a 2000px screen caps
            // at 1200, while a smaller EXACTLY or AT_MOST spec is kept.
            if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}

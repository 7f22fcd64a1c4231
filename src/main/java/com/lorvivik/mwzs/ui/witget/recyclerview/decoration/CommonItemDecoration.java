/*
 * Grid spacing converted from dp to pixels on each call. Every column gets the same total
 * horizontal offset so all cells keep equal width, the outer sides get the edge space, and every
 * row after the first gets a top gap.
 */
package com.lorvivik.mwzs.ui.witget.recyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 网格间距（dp）：列间距、行间距，以及网格左右两边的留白
 */
public class CommonItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpaceDp;
    private final int verticalSpaceDp;
    private final int edgeSpaceDp;

    public CommonItemDecoration(int horizontalSpaceDp, int verticalSpaceDp, int edgeSpaceDp) {
        this.horizontalSpaceDp = horizontalSpaceDp;
        this.verticalSpaceDp = verticalSpaceDp;
        this.edgeSpaceDp = edgeSpaceDp;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        float density = view.getResources().getDisplayMetrics().density;
        int h = Math.round(horizontalSpaceDp * density);
        int v = Math.round(verticalSpaceDp * density);
        int edge = Math.round(edgeSpaceDp * density);
        // Any non-grid layout manager counts as one column, which gives each item edge on both
        // sides.
        int spanCount = parent.getLayoutManager() instanceof GridLayoutManager
                ? ((GridLayoutManager) parent.getLayoutManager()).getSpanCount() : 1;
        int column = position % spanCount;
        // 每格占用的横向总留白相同：(2 * edge + (spanCount - 1) * h) / spanCount
        int total = 2 * edge + (spanCount - 1) * h;
        int perItem = total / spanCount;
        // E.g. 3 columns, edge 10, h 8: total 36 and perItem 12 give left/right 10/2, 6/6 and
        // 2/10, so each inner gap is 8 and each outer margin is 10.
        outRect.left = edge + column * (h - perItem);
        outRect.right = perItem - outRect.left;
        if (position >= spanCount) outRect.top = v;
    }
}

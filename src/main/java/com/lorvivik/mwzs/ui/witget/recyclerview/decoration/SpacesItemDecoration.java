/*
 * Converts dp spacing to pixels on each call and reads span count and orientation from the layout
 * manager. Single-span lists get a gap after every item but the last, and grids split the column
 * gap across neighbouring cells so the outer edges get none.
 */
package com.lorvivik.mwzs.ui.witget.recyclerview.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * 列表间距（dp）：horizontalSpace 为列间距，verticalSpace 为行间距，首尾不留边
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {

    private final int horizontalSpaceDp;
    private final int verticalSpaceDp;

    public SpacesItemDecoration(int horizontalSpaceDp, int verticalSpaceDp) {
        this.horizontalSpaceDp = horizontalSpaceDp;
        this.verticalSpaceDp = verticalSpaceDp;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Items without an adapter position, such as ones being removed, get no offsets.
        if (position == RecyclerView.NO_POSITION) return;
        float density = view.getResources().getDisplayMetrics().density;
        int h = Math.round(horizontalSpaceDp * density);
        int v = Math.round(verticalSpaceDp * density);
        int count = state.getItemCount();
        RecyclerView.LayoutManager lm = parent.getLayoutManager();
        int spanCount = 1;
        boolean vertical = true;
        if (lm instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) lm).getSpanCount();
            vertical = ((GridLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
        } else if (lm instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) lm).getSpanCount();
            vertical = ((StaggeredGridLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
        } else if (lm instanceof LinearLayoutManager) {
            vertical = ((LinearLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
        }
        if (spanCount <= 1) {
            if (position == count - 1) return;
            if (vertical) outRect.bottom = v;
            else outRect.right = h;
            return;
        }
        int column = position % spanCount;
        if (vertical) {
            // Each cell's left plus right equals h - h/spanCount; e.g. 3 columns with h 9 give
            // 0/6, 3/3 and 6/0, so adjacent cells sum to 9.
            outRect.left = column * h / spanCount;
            outRect.right = h - (column + 1) * h / spanCount;
            if (position >= spanCount) outRect.top = v;
        } else {
            outRect.top = column * v / spanCount;
            outRect.bottom = v - (column + 1) * v / spanCount;
            // In a horizontal grid the spans are rows, so the gap is split over top and bottom,
            // and items beyond the first spanCount get a left gap.
            if (position >= spanCount) outRect.left = h;
        }
    }
}

/*
 * Gives every cell the same inset on all four sides, so neighbouring cells end up two spaces apart
 * and the outer edge gets one.
 */
package com.bravonor.gamesdk.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even space around the cells of a grid, in dp.
 */
public class gridItemDecoration extends RecyclerView.ItemDecoration {

    public int space;

    public gridItemDecoration(Context context, int spaceDp) {
        // dp converted to pixels once, at construction; for example 5dp at density 2.0 is 10 px.
        space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spaceDp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(space, space, space, space);
    }
}

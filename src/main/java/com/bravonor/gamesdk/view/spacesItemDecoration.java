/*
 * Sets only left and right offsets, so vertical spacing is untouched.
 */
package com.bravonor.gamesdk.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Space between the items of a horizontal row, in dp; the first item also gets it on its left.
 */
public class spacesItemDecoration extends RecyclerView.ItemDecoration {

    public int space;

    public spacesItemDecoration(Context context, int spaceDp) {
        space = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spaceDp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition is -1 for a view being removed, which then gets only the right
        // space. Example with space 8 px and three items: 8, item, 8, item, 8, item, 8.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.left = space;
        }
        outRect.right = space;
    }
}

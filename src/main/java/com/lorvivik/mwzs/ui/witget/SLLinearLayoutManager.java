/*
 * Linear layout manager that catches IndexOutOfBoundsException during layout and only prints the
 * stack trace.
 */
package com.lorvivik.mwzs.ui.witget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 数据刷新时不因下标越界崩溃的LinearLayoutManager
 */
public class SLLinearLayoutManager extends LinearLayoutManager {

    public SLLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // When the exception is caught, that layout pass ends early and the rows may stay as they
        // were until the next layout.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}

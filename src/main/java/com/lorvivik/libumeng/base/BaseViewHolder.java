/*
 * A ViewHolder that remembers each findViewById result by id in a SparseArray, so each child is
 * found once per holder.
 */
package com.lorvivik.libumeng.base;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 缓存子View的ViewHolder
 */
public class BaseViewHolder extends RecyclerView.ViewHolder {
    private final SparseArray<View> views = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View findView(int id) {
        View view = views.get(id);
        // An id that is not in the row gives null, which reads back as missing, so it is searched
        // again on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }
}

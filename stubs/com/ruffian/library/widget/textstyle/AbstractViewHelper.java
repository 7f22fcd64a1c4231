// Stand-in for the RWidgetHelper base of its view helpers (com.ruffian.library.widget): holds the view and its context.
package com.ruffian.library.widget.textstyle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public abstract class AbstractViewHelper<T extends View> {
    protected final Context context;
    protected final T view;

    public AbstractViewHelper(Context context, T view, AttributeSet attrs) {
        this.context = context;
        this.view = view;
    }

    /** True when the point (view coordinates) lies outside the view's bounds. */
    protected boolean isOutsideView(int x, int y) {
        return x < 0 || y < 0 || x >= view.getWidth() || y >= view.getHeight();
    }
}

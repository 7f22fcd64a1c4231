// Stand-in for RWidgetHelper's RLinearLayout (com.ruffian.library.widget): a LinearLayout with state backgrounds.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ruffian.library.widget.helper.BackgroundHelper;

public class RLinearLayout extends LinearLayout {
    private final BackgroundHelper helper;

    public RLinearLayout(Context context) {
        this(context, null);
    }

    public RLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new BackgroundHelper(context, this, attrs);
    }

    public BackgroundHelper getHelper() {
        return helper;
    }
}

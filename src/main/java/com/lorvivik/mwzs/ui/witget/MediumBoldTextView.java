/*
 * Text view that fakes a medium weight by drawing each glyph filled and stroked with a 0.8-pixel
 * outline.
 */
package com.lorvivik.mwzs.ui.witget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 中粗字体的TextView：描边加粗文字
 */
public class MediumBoldTextView extends AppCompatTextView {

    public MediumBoldTextView(Context context) {
        this(context, null);
    }

    public MediumBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Width is in pixels, so the thickening looks lighter on dense screens.
        getPaint().setStrokeWidth(0.8f);
        getPaint().setStyle(android.graphics.Paint.Style.FILL_AND_STROKE);
    }
}

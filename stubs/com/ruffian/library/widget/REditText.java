// Stand-in for RWidgetHelper's REditText (com.ruffian.library.widget): an EditText with state backgrounds, text colours and icons.
package com.ruffian.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

import com.ruffian.library.widget.helper.BackgroundHelper;
import com.ruffian.library.widget.textstyle.TextViewStyler;

public class REditText extends AppCompatEditText {
    private BackgroundHelper backgroundHelper;
    private TextViewStyler helper;

    public REditText(Context context) {
        this(context, null);
    }

    public REditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public REditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundHelper = new BackgroundHelper(context, this, attrs);
        helper = new TextViewStyler(context, this, attrs);
    }

    public TextViewStyler getHelper() {
        return helper;
    }

    public BackgroundHelper getBackgroundHelper() {
        return backgroundHelper;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (helper != null) helper.selectIconByEnabled(enabled);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (helper != null) helper.handleTouch(event);
        return super.onTouchEvent(event);
    }
}

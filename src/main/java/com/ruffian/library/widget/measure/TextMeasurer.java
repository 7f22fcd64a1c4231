/*
 * Measures how much room a TextView's text needs, so an icon and its text can be centred together.
 * Width is taken from the widest line and height is line height times line count. Each result is
 * capped at the view size minus the icon, the paddings and the drawable padding. One lazily
 * created instance is shared through getInstance.
 */
package com.ruffian.library.widget.measure;

import android.graphics.Paint;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * description: 测量 view.
 */
public class TextMeasurer {
    private TextMeasurer() {
    }

    private static TextMeasurer instance;

    /**
     * 单例返回当前类
     *
     * @return TextMeasurer
     */
    public static TextMeasurer getInstance() {
        if (instance == null) {
            synchronized (TextMeasurer.class) {
                if (instance == null) {
                    instance = new TextMeasurer();
                }
            }
        }
        return instance;
    }


    public float measureTextWidth(TextView e, int iconWidth, int paddingLeft, int paddingRight, int drawablePadding) {
        if (e == null) return 0;
        float textWidth;
        String text = e.getText().toString();
        if (text.contains("\n")) {// 取多行文本的最大宽度
            // The -1 limit keeps trailing empty lines; they measure 0 wide and so never change the
            // maximum.
            String[] texts = text.split("\n", -1);
            ArrayList<Float> arrayList = new ArrayList<>(texts.length);
            for (String tv : texts) {
                arrayList.add(e.getPaint().measureText(tv));
            }
            textWidth = Collections.max(arrayList);
        } else
            textWidth = e.getPaint().measureText(text);
        int width = e.getWidth();
        // For example, a view width of 300, icon 40, paddings 10 and 10 and drawable padding 8
        // leave 232, so a text measured at 250 returns 232.
        float tatalWidth = width - iconWidth - paddingLeft - paddingRight - drawablePadding;
        if (textWidth > tatalWidth) {
            return tatalWidth;
        }
        return textWidth;
    }


    public float measureTextHeight(TextView e, int iconHeigth, int paddingTop, int paddingBottom, int drawablePadding) {
        if (e == null) return 0;
        Paint.FontMetrics fontMetrics = e.getPaint().getFontMetrics();
        // Each line's height is the font's bottom minus its top. For example, bottom 8 and top -30
        // give 38, so three lines measure 114 before the cap is applied.
        float textHeight = Math.abs(fontMetrics.bottom - fontMetrics.top) * e.getLineCount();
        int height = e.getHeight();
        float tatalHeight = height - iconHeigth - paddingTop - paddingBottom - drawablePadding;
        if (textHeight > tatalHeight) {
            return tatalHeight;
        }
        return textHeight;
    }
}

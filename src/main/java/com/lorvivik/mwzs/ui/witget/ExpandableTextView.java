/*
 * Text view that collapses to four lines with a trailing ellipsis and toggles between collapsed
 * and full on each tap. Text set from HTML can start expanded or collapsed, and links become
 * clickable when an anchor tag is present.
 */
package com.lorvivik.mwzs.ui.witget;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * 可展开的文本：收起时显示前几行，点击展开/收起
 */
public class ExpandableTextView extends AppCompatTextView implements View.OnClickListener {

    private static final int COLLAPSED_LINES = 4;

    private boolean expanded;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        // New views start collapsed, because expanded defaults to false.
        applyState();
    }

    public void setTextFromHtml(String html) {
        setTextFromHtml(html, false);
    }

    /**
     * @param expand true: 默认展开全部内容
     */
    public void setTextFromHtml(String html, boolean expand) {
        // A null html clears the text and leaves the movement method unchanged.
        setText(html == null ? "" : Html.fromHtml(html));
        // The movement method is set only when the source contains "<a", so plain text keeps
        // normal click handling.
        if (html != null && html.contains("<a")) setMovementMethod(LinkMovementMethod.getInstance());
        expanded = expand;
        applyState();
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        applyState();
    }

    private void applyState() {
        // Integer.MAX_VALUE lifts the line limit when expanded. Collapsed text stops at
        // COLLAPSED_LINES with an ellipsis at the end.
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        setEllipsize(expanded ? null : android.text.TextUtils.TruncateAt.END);
    }
}

/*
 * Truncates a TextView's text so that the text plus a suffix fits in a target line count. collapse
 * waits until the view has a width, then binary-searches the longest prefix of the main content
 * whose joined text still fits. Each candidate is measured with a StaticLayout built from the
 * view's own paint and spacing. The setters do not redraw; only collapse does.
 */
package com.lorvivik.mwzs.ui.witget.textview;

import android.os.Build;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.transition.TransitionManager;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * 给 TextView 的文本加后缀：超出行数时截断正文并在末尾接上后缀（如“...[查看全部]”）
 */
public class TextViewSuffixWrapper {

    private static final int DEFAULT_LINES = 3;

    private final TextView textView;
    private CharSequence mainContent;
    private CharSequence suffix;
    private ViewGroup sceneRoot;
    private int targetLineCount;
    /**
     * Both stay -1 until suffixColor is called, which leaves the suffix uncolored.
     */
    private int suffixColorStart = -1;
    private int suffixColorEnd = -1;
    private int suffixColorRes;

    public TextViewSuffixWrapper(TextView textView) {
        this.textView = textView;
        int maxLines = textView.getMaxLines();
        // A maxLines set to a positive value other than Integer.MAX_VALUE becomes the target,
        // otherwise 3.
        targetLineCount = maxLines > 0 && maxLines != Integer.MAX_VALUE ? maxLines : DEFAULT_LINES;
    }

    public TextView getTextView() {
        return textView;
    }

    public CharSequence getMainContent() {
        return mainContent;
    }

    public void setMainContent(CharSequence mainContent) {
        this.mainContent = mainContent;
    }

    public CharSequence getSuffix() {
        return suffix;
    }

    public void setSuffix(CharSequence suffix) {
        this.suffix = suffix;
    }

    public ViewGroup getSceneRoot() {
        return sceneRoot;
    }

    public void setSceneRoot(ViewGroup sceneRoot) {
        this.sceneRoot = sceneRoot;
    }

    /** 后缀中 [start, end) 使用颜色资源 colorRes */
    public void suffixColor(int start, int end, int colorRes) {
        suffixColorStart = start;
        suffixColorEnd = end;
        suffixColorRes = colorRes;
    }

    /** 收起：正文超过目标行数时截断并接上后缀 */
    public void collapse(final boolean animate) {
        int width = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
        // Zero before layout: the full text is shown now, and collapse retries once after the view
        // is laid out.
        if (width <= 0) {
            textView.setText(mainContent);
            textView.post(new Runnable() {
                @Override
                public void run() {
                    // 复用的行可能已换成别的内容，只处理仍显示本正文的情况
                    if (textView.getWidth() > 0 && TextUtils.equals(textView.getText(), mainContent)) collapse(animate);
                }
            });
            return;
        }
        // Starting the transition before setText lets the change in height animate within
        // sceneRoot.
        if (animate && sceneRoot != null) TransitionManager.beginDelayedTransition(sceneRoot);
        textView.setText(buildCollapsedText(width));
    }

    private CharSequence buildCollapsedText(int width) {
        CharSequence content = mainContent == null ? "" : mainContent;
        // Returns the text whole when there is no suffix or the text already fits.
        if (suffix == null || lineCount(content, width) <= targetLineCount) return content;
        CharSequence coloredSuffix = coloredSuffix();
        int low = 0;
        int high = content.length();
        while (low < high) {
            // Rounding mid up makes low advance when high is low + 1. The loop ends with low as
            // the longest prefix length that fits, or 0 when even the suffix alone is too long,
            // and then only the suffix is returned.
            int mid = (low + high + 1) / 2;
            if (lineCount(join(content, mid, coloredSuffix), width) <= targetLineCount) low = mid;
            else high = mid - 1;
        }
        return join(content, low, coloredSuffix);
    }

    private CharSequence coloredSuffix() {
        SpannableStringBuilder builder = new SpannableStringBuilder(suffix);
        // Applied only for a non-empty range inside the suffix; colorRes is resolved against the
        // text view's context.
        if (suffixColorStart >= 0 && suffixColorEnd <= suffix.length() && suffixColorStart < suffixColorEnd) {
            int color = ContextCompat.getColor(textView.getContext(), suffixColorRes);
            builder.setSpan(new ForegroundColorSpan(color), suffixColorStart, suffixColorEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    private static CharSequence join(CharSequence content, int end, CharSequence suffix) {
        CharSequence head = content.subSequence(0, end);
        // 截断处的换行去掉，后缀紧跟正文
        int len = head.length();
        while (len > 0 && Character.isWhitespace(head.charAt(len - 1))) len--;
        return new SpannableStringBuilder(head.subSequence(0, len)).append(suffix);
    }

    /**
     * Uses the text view's paint, line spacing and font padding so the count matches its own
     * wrapping at the given content width.
     */
    private int lineCount(CharSequence text, int width) {
        StaticLayout layout;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            layout = StaticLayout.Builder.obtain(text, 0, text.length(), textView.getPaint(), width)
                    .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                    .setIncludePad(textView.getIncludeFontPadding())
                    .build();
        } else {
            layout = new StaticLayout(text, textView.getPaint(), width, Layout.Alignment.ALIGN_NORMAL,
                    textView.getLineSpacingMultiplier(), textView.getLineSpacingExtra(), textView.getIncludeFontPadding());
        }
        return layout.getLineCount();
    }
}

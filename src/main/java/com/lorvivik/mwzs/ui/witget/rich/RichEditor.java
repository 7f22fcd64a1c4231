/*
 * Editor that stores pictures as ImageSpans over an object replacement character and links as
 * URLSpans in its editable text. insertImage and insertLink add these at the cursor, and getHtml
 * walks the text to produce img, a, br and escaped characters. Every text change rebuilds that
 * HTML for the listener.
 */
package com.lorvivik.mwzs.ui.witget.rich;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * 图文编辑器：可插入本地图片和链接，内容以 HTML（&lt;img&gt;、&lt;a&gt;、&lt;br&gt;）回调
 */
public class RichEditor extends AppCompatEditText {

    public interface OnTextChangeListener {
        void onTextChange(String text);
    }

    private OnTextChangeListener onTextChangeListener;

    public RichEditor(Context context) {
        this(context, null);
    }

    public RichEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.TOP | Gravity.START);
        setBackground(null);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (onTextChangeListener != null) onTextChangeListener.onTextChange(getHtml());
            }
        });
    }

    public void setOnTextChangeListener(OnTextChangeListener listener) {
        onTextChangeListener = listener;
    }

    public void focusEditor() {
        requestFocus();
        Editable text = getText();
        if (text != null) setSelection(text.length());
    }

    public void scrollToBottom() {
        // Posted so it runs after the pending layout, when getLayout reflects the new text; the
        // offset is the text height beyond the visible area, clamped at 0.
        post(new Runnable() {
            @Override
            public void run() {
                int bottom = getLayout() == null ? 0 : getLayout().getHeight() - getHeight() + getPaddingTop() + getPaddingBottom();
                scrollTo(0, Math.max(0, bottom));
            }
        });
    }

    /** 在光标处插入本地图片（独占一行） */
    public void insertImage(String path) {
        Editable text = getText();
        if (text == null || path == null) return;
        Bitmap bitmap = decodeScaled(path);
        if (bitmap == null) return;
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the view is laid out its width is 0, so the bitmap's own width is used.
        if (width <= 0) width = bitmap.getWidth();
        // Keeps the aspect ratio: an 800x600 bitmap shown 1000 wide gets height 750.
        int height = bitmap.getWidth() == 0 ? 0 : bitmap.getHeight() * width / bitmap.getWidth();
        drawable.setBounds(0, 0, width, height);
        int start = Math.max(0, getSelectionStart());
        // A newline is prepended unless the cursor is at the start or after a newline, and one
        // always follows the placeholder, so the image sits on its own line.
        String placeholder = (start > 0 && text.charAt(start - 1) != '\n' ? "\n" : "") + "\uFFFC\n";
        text.insert(start, placeholder);
        int imagePos = start + placeholder.indexOf('\uFFFC');
        // The path is kept as the span source, and getHtml writes it as the img src.
        text.setSpan(new ImageSpan(drawable, path), imagePos, imagePos + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setSelection(start + placeholder.length());
    }

    /** 在光标处插入链接，显示标题（无标题时显示地址） */
    public void insertLink(String href, String title) {
        Editable text = getText();
        if (text == null || href == null) return;
        String shown = title == null || title.isEmpty() ? href : title;
        int start = Math.max(0, getSelectionStart());
        text.insert(start, shown);
        text.setSpan(new URLSpan(href), start, start + shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setSelection(start + shown.length());
    }

    /** 当前内容的 HTML */
    public String getHtml() {
        Editable text = getText();
        if (text == null) return "";
        StringBuilder out = new StringBuilder();
        int i = 0;
        int len = text.length();
        while (i < len) {
            ImageSpan[] images = text.getSpans(i, i + 1, ImageSpan.class);
            // Only a span starting at i is emitted; the index then jumps to the span end so the
            // placeholder character itself is never written.
            if (images.length > 0 && text.getSpanStart(images[0]) == i) {
                out.append("<img src=\"").append(Html.escapeHtml(images[0].getSource())).append("\" alt=\"\">");
                i = text.getSpanEnd(images[0]);
                continue;
            }
            URLSpan[] links = text.getSpans(i, i + 1, URLSpan.class);
            if (links.length > 0 && text.getSpanStart(links[0]) == i) {
                int end = text.getSpanEnd(links[0]);
                out.append("<a href=\"").append(Html.escapeHtml(links[0].getURL())).append("\">")
                        .append(Html.escapeHtml(text.subSequence(i, end))).append("</a>");
                i = end;
                continue;
            }
            // Steps by code point so surrogate pairs such as emoji are escaped whole; e.g. a, b,
            // newline and then an image give ab, br, then the img tag.
            int cp = Character.codePointAt(text, i);
            if (cp == '\n') out.append("<br>");
            else out.append(Html.escapeHtml(new String(Character.toChars(cp))));
            i += Character.charCount(cp);
        }
        return out.toString();
    }

    private Bitmap decodeScaled(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int maxWidth = getResources().getDisplayMetrics().widthPixels;
        int sample = 1;
        while (options.outWidth / (sample * 2) >= maxWidth) sample *= 2;
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Returns null when the file cannot be decoded, and insertImage then does nothing.
        return BitmapFactory.decodeFile(path, options);
    }
}

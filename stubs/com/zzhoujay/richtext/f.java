// Stand-in for RichText's RichTextConfig builder (com.zzhoujay.richtext), under the short name its callers use.
package com.zzhoujay.richtext;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.zzhoujay.richtext.b.DrawableGetter;
import com.zzhoujay.richtext.b.ImageFixCallback;
import com.zzhoujay.richtext.b.OnImageClickListener;
import com.zzhoujay.richtext.b.OnUrlClickListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Built by RichText.fromHtml(html); the chain sets the image size and callbacks, and into(TextView)
 * renders: the HTML through Html.fromHtml, each &lt;img&gt; as a placeholder that is replaced when the
 * image has loaded (from the cache dir or over HTTP), taps on images to the OnImageClickListener and
 * taps on links to the OnUrlClickListener.
 */
public class f extends RichTextConfig {
    private static final ExecutorService LOADER = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "richtext-image");
            t.setDaemon(true);
            return t;
        }
    });
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled;

    f(String source) {
        super(source);
    }

    /** size(width, height): ImageHolder.MATCH_PARENT, WRAP_CONTENT or px. */
    public f size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** autoFix(fix): scale images wider than the text down to its width. */
    public f autoFix(boolean autoFix) {
        this.autoFix = autoFix;
        return this;
    }

    /** fix(callback) */
    public f fix(ImageFixCallback imageFixCallback) {
        this.imageFixCallback = imageFixCallback;
        return this;
    }

    /** imageClick(listener) */
    public f imageClick(OnImageClickListener onImageClickListener) {
        this.onImageClickListener = onImageClickListener;
        return this;
    }

    /** placeHolder(getter) */
    public f placeHolder(DrawableGetter drawableGetter) {
        this.drawableGetter = drawableGetter;
        return this;
    }

    /** urlClick(listener) */
    public f urlClick(OnUrlClickListener onUrlClickListener) {
        this.onUrlClickListener = onUrlClickListener;
        return this;
    }

    /** bind(tag): RichText.clear(tag) later stops this rendering's pending image loads. */
    public f bind(Object tag) {
        this.tag = tag;
        return this;
    }

    void cancel() {
        cancelled = true;
    }

    /** into(textView) */
    public f into(final TextView textView) {
        if (tag != null) RichText.bind(tag, this);
        final List<String> imageUrls = new ArrayList<>();
        Html.ImageGetter getter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String src) {
                ImageHolder holder = new ImageHolder(src, imageUrls.size(), width, height);
                imageUrls.add(src);
                Drawable placeHolder = null;
                if (drawableGetter != null) {
                    placeHolder = drawableGetter.a(holder, (RichTextConfig) f.this, textView);
                    if (placeHolder == null) placeHolder = drawableGetter.a(holder, f.this, textView);
                }
                if (placeHolder != null && holder.getPlaceHolder() == null) holder.setPlaceHolder(placeHolder);
                Slot slot = new Slot(holder.getPlaceHolder());
                int w = targetWidth(holder, textView, -1);
                Drawable ph = holder.getPlaceHolder();
                int h = ph != null && ph.getIntrinsicWidth() > 0 && ph.getIntrinsicHeight() > 0
                        ? w * ph.getIntrinsicHeight() / ph.getIntrinsicWidth() : w / 2;
                slot.setBounds(0, 0, w, h);
                load(holder, slot, textView);
                return slot;
            }
        };
        Spanned spanned = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY, getter, null);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        for (int index = 0; index < images.length; index++) {
            final int position = index;
            if (onImageClickListener == null) break;
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onImageClickListener.a(new ArrayList<>(imageUrls), position);
                }
            }, text.getSpanStart(images[index]), text.getSpanEnd(images[index]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        for (final URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span), end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new URLSpan(span.getURL()) {
                @Override
                public void onClick(View widget) {
                    if (onUrlClickListener == null || !onUrlClickListener.a(getURL())) super.onClick(widget);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        return this;
    }

    private int contentWidth(TextView textView) {
        int w = textView.getWidth();
        if (w <= 0) w = textView.getResources().getDisplayMetrics().widthPixels;
        return Math.max(1, w - textView.getPaddingLeft() - textView.getPaddingRight());
    }

    private int targetWidth(ImageHolder holder, TextView textView, int imageWidth) {
        int content = contentWidth(textView);
        int w;
        if (holder.getWidth() == ImageHolder.MATCH_PARENT) w = content;
        else if (holder.getWidth() == ImageHolder.WRAP_CONTENT) w = imageWidth > 0 ? imageWidth : content;
        else w = holder.getWidth();
        return autoFix ? Math.min(w, content) : w;
    }

    private void load(final ImageHolder holder, final Slot slot, final TextView textView) {
        final Context context = textView.getContext().getApplicationContext();
        LOADER.execute(new Runnable() {
            @Override
            public void run() {
                if (cancelled) return;
                final Bitmap bitmap = decode(fetch(holder.getSource(), context));
                if (bitmap == null) return;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) return;
                        if (imageFixCallback != null) imageFixCallback.a(holder, bitmap.getWidth(), bitmap.getHeight());
                        int w = targetWidth(holder, textView, bitmap.getWidth());
                        int h = holder.getHeight() == ImageHolder.WRAP_CONTENT || holder.getHeight() == ImageHolder.MATCH_PARENT
                                ? Math.round((float) w * bitmap.getHeight() / bitmap.getWidth()) : holder.getHeight();
                        slot.inner = new BitmapDrawable(textView.getResources(), bitmap);
                        slot.setBounds(0, 0, w, h);
                        textView.setText(textView.getText());
                    }
                });
            }
        });
    }

    private static Bitmap decode(byte[] bytes) {
        if (bytes == null) return null;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    private static byte[] fetch(String src, Context context) {
        if (src == null) return null;
        try {
            if (!src.startsWith("http://") && !src.startsWith("https://")) {
                File file = new File(src.startsWith("file://") ? src.substring(7) : src);
                return file.isFile() ? read(new FileInputStream(file)) : null;
            }
            File dir = RichText.cacheDir(context);
            File cached = dir == null ? null : new File(dir, md5(src));
            if (cached != null && cached.isFile()) return read(new FileInputStream(cached));
            HttpURLConnection conn = (HttpURLConnection) new URL(src).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            byte[] bytes;
            try {
                if (conn.getResponseCode() / 100 != 2) return null;
                bytes = read(conn.getInputStream());
            } finally {
                conn.disconnect();
            }
            if (cached != null) {
                FileOutputStream out = new FileOutputStream(cached);
                try {
                    out.write(bytes);
                } finally {
                    out.close();
                }
            }
            return bytes;
        } catch (IOException ex) {
            return null;
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception ex) {
            return Integer.toHexString(s.hashCode());
        }
    }

    /** The drawable an ImageSpan holds: the placeholder first, the loaded image after. */
    static final class Slot extends Drawable {
        Drawable inner;

        Slot(Drawable placeHolder) {
            inner = placeHolder;
        }

        @Override
        public void draw(Canvas canvas) {
            if (inner == null) return;
            inner.setBounds(getBounds());
            inner.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {
            if (inner != null) inner.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            if (inner != null) inner.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}

package com.lorvivik.mwzs.utils;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AlignmentSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.BulletSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.MaskFilterSpan;
import android.text.style.QuoteSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.ScaleXSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;

import com.lorvivik.mwzs.SLApp;
import com.lorvivik.mwzs.ui.witget.CenterImageSpan;

/**
 * <pre>
 *     desc  : utils about span
 * </pre>
 */
public class SpanUtils {

    private SpanUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 返回SpanBuilder类
     *
     * @param text 文本内容
     */
    public static SpanBuilder newBuilder(final CharSequence text) {
        return new SpanBuilder(text);
    }

    public static SpanBuilder getBuilder(final CharSequence text) {
        return newBuilder(text);
    }

    /**
     * SpanBuilder类
     */
    public static class SpanBuilder {
        /**
         * Sentinel meaning "no color set". A color equal to this value can never be applied as a
         * foreground, background or quote color.
         */
        private int unsetColor = 0x12000000;
        private CharSequence text;

        private boolean hasCenterImage;
        private int centerImageResId;
        private int flags;
        //前景色和后景色
        private int foregroundColor = 0x12000000;
        private int backgroundColor = 0x12000000;
        private int quoteColor = 0x12000000;

        private boolean hasLeadingMargin;
        private int leadingFirstIndent;
        private int leadingRestIndent;
        private boolean hasBullet;
        private int bulletGapWidth;
        private int bulletColor;
        /**
         * -1 marks "not set", so a size or scale of exactly -1 is ignored.
         */
        private float relativeSize = -1;
        private float scaleX = -1;
        private boolean hasStrikethrough;
        private boolean hasUnderline;
        private boolean hasSuperscript;
        private boolean hasSubscript;
        private boolean hasBold;
        private boolean hasItalic;
        private boolean hasBoldItalic;
        private String typeface;
        private Layout.Alignment alignment;
        private boolean hasBitmap;
        private Bitmap bitmap;
        private boolean hasDrawable;
        private Drawable drawable;
        private boolean hasUriImage;
        private Uri imageUri;

        private ClickableSpan clickSpan;
        private String url;

        private boolean hasBlur;
        private float blurRadius;
        private BlurMaskFilter.Blur blurStyle;
        private SpannableStringBuilder spannable;

        /**
         * Each setter configures the segment whose text is currently pending. That segment is the
         * text passed here or to the latest append, and it is styled when the next append or build
         * runs.
         */
        private SpanBuilder(CharSequence text) {
            //文本
            this.text = text;
            //开头和尾部都不包含新插入
            this.flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
            //前景色
            this.foregroundColor = 0x12000000;
            this.backgroundColor = 0x12000000;

            this.quoteColor = 0x12000000;

            this.relativeSize = -1;
            this.scaleX = -1;
            spannable = new SpannableStringBuilder();
        }

        /**
         * 设置标记
         */
        public SpanBuilder setFlags(int flags) {
            // Applies only to the pending segment; applyLastSpec resets flags afterwards.
            this.flags = flags;
            return this;
        }

        /**
         * Set the foreground color of the span text.
         *
         * @param foregroundColor The color of the span text.
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setForegroundColor(int foregroundColor) {
            this.foregroundColor = foregroundColor;
            return this;
        }

        /**
         * Set the background color of the span text.
         *
         * @param backgroundColor The color of the span text.
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        /**
         * Set the color of the quote.
         *
         * @param color The color of the quote.
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setQuoteColor(int color) {
            this.quoteColor = color;
            return this;
        }

        /**
         * Set the margin of the first line.
         *
         * @param first The margin of the first line, in pixels.
         * @param rest  The margin of the remaining lines, in pixels.
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setLeadingMargin(final int first, final int rest) {
            this.leadingFirstIndent = first;
            this.leadingRestIndent = rest;
            this.hasLeadingMargin = true;
            return this;
        }

        /**
         * Set the gap width and color of the bullet.
         *
         * @param gapWidth The gap width, in pixels.
         * @param color    The color of the bullet.
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setBullet(final int gapWidth, final int color) {
            this.bulletGapWidth = gapWidth;
            this.bulletColor = color;
            this.hasBullet = true;
            return this;
        }

        /**
         * Sets the relative size of the text.
         *
         * @param proportion The relative size proportion of text.
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setRelativeSize(final float proportion) {
            this.relativeSize = proportion;
            return this;
        }

        /**
         * 设置x轴伸缩比例为原来的proportion倍
         *
         * @param proportion The scale proportion of x.
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setScaleX(final float proportion) {
            this.scaleX = proportion;
            return this;
        }

        /**
         * 设置删除线
         *
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setStrikethrough() {
            this.hasStrikethrough = true;
            return this;
        }

        /**
         * 设置下划线
         *
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setUnderline() {
            this.hasUnderline = true;
            return this;
        }

        /**
         * Set superscript of the text.
         *
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setSuperscript() {
            this.hasSuperscript = true;
            return this;
        }

        /**
         * Set subscript of the text.
         *
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setSubscript() {
            this.hasSubscript = true;
            return this;
        }

        /**
         * Set bold of the text.
         *
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setBold() {
            this.hasBold = true;
            return this;
        }

        /**
         * Set italic of the text.
         *
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setItalic() {
            this.hasItalic = true;
            return this;
        }

        /**
         * Set bold_italic of the text.
         *
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setBoldItalic() {
            this.hasBoldItalic = true;
            return this;
        }

        /**
         * Sets font family of the text.
         *
         * <p>e.g.
         * <pre>sans-serif, sans-serif-light, sans-serif-thin,
         * sans-serif-condensed, sans-serif-medium, serif, monospace.</pre>
         *
         * @param fontFamily The font family of text.
         *
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setTypeface(final String fontFamily) {
            this.typeface = fontFamily;
            return this;
        }

        /**
         * Sets alignment of the text.
         *
         * @param align The alignment of text.
         *              <ul>
         *              <li>{@link Layout.Alignment#ALIGN_NORMAL}</li>
         *              <li>{@link Layout.Alignment#ALIGN_OPPOSITE}</li>
         *              <li>{@link Layout.Alignment#ALIGN_CENTER}</li>
         *              </ul>
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setAlignment(final Layout.Alignment align) {
            this.alignment = align;
            return this;
        }

        /**
         * 设置图片
         *
         * @param bitmap 图片的内容
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setBitmap(final Bitmap bitmap) {
            this.bitmap = bitmap;
            this.hasBitmap = true;
            return this;
        }

        /**
         * 设置图片
         *
         * @param drawable 图片
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setDrawable(final Drawable drawable) {
            // A null drawable leaves any earlier image choice intact instead of clearing it.
            if (drawable == null) return this;
            this.drawable = drawable;
            this.hasDrawable = true;
            return this;
        }

        /**
         * 设置图片统一资源定位符(urls)
         *
         * @param uri 图片uri
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setImageUri(final Uri uri) {
            this.imageUri = uri;
            this.hasUriImage = true;
            return this;
        }

        /**
         * Sets center image of the text.
         *
         * @param resourceId The center image of text.
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setCenterImage(int resourceId) {
            centerImageResId = resourceId;
            this.hasCenterImage = true;
            return this;
        }

        /**
         * 设置点击事件
         *
         * @param span The ClickableSpan.
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setClickSpan(final ClickableSpan span) {
            this.clickSpan = span;
            return this;
        }

        /**
         * Sets the url of the text.
         *
         * @param url The url of text.
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setUrl(final String url) {
            this.url = url;
            return this;
        }

        /**
         * 设置事物的模糊掩码滤波器的效果对象。
         *
         * @param radius 模糊的范围为0.0,其必须更大比 0.
         * @param style  模糊的类型，这可以是{ BlurMaskFilter.Blur#NORMAL}，{ BlurMaskFilter.Blur#SOLID}，{ BlurMaskFilter.Blur#OUTER}或者{ BlurMaskFilter.Blur#INNER}.
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder setBlur(float radius, BlurMaskFilter.Blur style) {
            this.blurRadius = radius;
            this.blurStyle = style;
            this.hasBlur = true;
            return this;
        }

        /**
         * 添加内容
         *
         * @param text The text.
         * @return this {@link SpanBuilder}
         */
        public SpanBuilder append(final CharSequence text) {
            // The pending text is committed with its styles before the new text replaces it. As a
            // result, setters called after this call style the new text, not the old.
            applyLastSpec();
            this.text = text;
            return this;
        }

        /**
         * Return spannable.
         *
         * @return spannable
         */
        public SpannableStringBuilder create() {
            return build();
        }

        public SpannableStringBuilder build() {
            // Commits the final pending segment. The returned builder is the same instance this
            // object keeps appending to.
            applyLastSpec();
            return spannable;
        }

        /**
         * Appends the pending text and covers [start, end) with every requested span. Each option
         * is then reset so that no style carries over to the next segment.
         */
        private void applyLastSpec() {
            int start = spannable.length();
            spannable.append(text);
            int end = spannable.length();
            if (foregroundColor != unsetColor) {
                spannable.setSpan(new ForegroundColorSpan(foregroundColor), start, end, flags);
                foregroundColor = unsetColor;
            }
            if (backgroundColor != unsetColor) {
                spannable.setSpan(new BackgroundColorSpan(backgroundColor), start, end, flags);
                backgroundColor = unsetColor;
            }
            if (hasLeadingMargin) {
                spannable.setSpan(
                        new LeadingMarginSpan.Standard(leadingFirstIndent, leadingRestIndent),
                        start,
                        end,
                        flags);
                hasLeadingMargin = false;
            }
            if (quoteColor != unsetColor) {
                // Quote and bullet spans always use flag 0, ignoring setFlags, because they are
                // paragraph-level spans.
                spannable.setSpan(new QuoteSpan(quoteColor), start, end, 0);
                quoteColor = unsetColor;
            }
            if (hasBullet) {
                spannable.setSpan(new BulletSpan(bulletGapWidth, bulletColor), start, end, 0);
                hasBullet = false;
            }
            if (relativeSize != -1) {
                spannable.setSpan(new RelativeSizeSpan(relativeSize), start, end, flags);
                relativeSize = -1;
            }
            if (scaleX != -1) {
                spannable.setSpan(new ScaleXSpan(scaleX), start, end, flags);
                scaleX = -1;
            }
            if (hasStrikethrough) {
                spannable.setSpan(new StrikethroughSpan(), start, end, flags);
                hasStrikethrough = false;
            }
            if (hasUnderline) {
                spannable.setSpan(new UnderlineSpan(), start, end, flags);
                hasUnderline = false;
            }
            if (hasSuperscript) {
                spannable.setSpan(new SuperscriptSpan(), start, end, flags);
                hasSuperscript = false;
            }
            if (hasSubscript) {
                spannable.setSpan(new SubscriptSpan(), start, end, flags);
                hasSubscript = false;
            }
            if (hasBold) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, end, flags);
                hasBold = false;
            }
            if (hasItalic) {
                spannable.setSpan(new StyleSpan(Typeface.ITALIC), start, end, flags);
                hasItalic = false;
            }
            if (hasBoldItalic) {
                spannable.setSpan(new StyleSpan(Typeface.BOLD_ITALIC), start, end, flags);
                hasBoldItalic = false;
            }
            if (typeface != null) {
                spannable.setSpan(new TypefaceSpan(typeface), start, end, flags);
                typeface = null;
            }
            if (alignment != null) {
                spannable.setSpan(new AlignmentSpan.Standard(alignment), start, end, flags);
                alignment = null;
            }
            // Only one image span is applied per segment. The precedence is bitmap, then drawable,
            // then uri, then the center resource. Flags for the lower-ranked images stay set and
            // apply to the next segment.
            if (hasBitmap || hasDrawable || hasUriImage || hasCenterImage) {
                if (hasBitmap) {
                    spannable.setSpan(new ImageSpan(SLApp.instance, bitmap), start, end, flags);
                    // The reference is dropped so the builder does not hold the image after it has
                    // been used.
                    bitmap = null;//置空之前的资源
                    hasBitmap = false;
                } else if (hasDrawable) {
                    spannable.setSpan(new ImageSpan(drawable), start, end, flags);
                    drawable = null;//置空之前的资源
                    hasDrawable = false;
                } else if (hasUriImage) {
                    spannable.setSpan(new ImageSpan(SLApp.instance, imageUri), start, end, flags);
                    imageUri = null;//置空之前的资源
                    hasUriImage = false;
                } else {
                    spannable.setSpan(new CenterImageSpan(SLApp.instance, centerImageResId), start, end, flags);
                    centerImageResId = 0;
                    hasCenterImage = false;
                }
            }
            if (clickSpan != null) {
                spannable.setSpan(clickSpan, start, end, flags);
                clickSpan = null;
            }
            if (url != null) {
                spannable.setSpan(new URLSpan(url), start, end, flags);
                url = null;
            }
            if (hasBlur) {
                spannable.setSpan(new MaskFilterSpan(new BlurMaskFilter(blurRadius, blurStyle)),
                        start,
                        end,
                        flags);
                hasBlur = false;
            }
            // Resets flags so a custom value set through setFlags affects only one segment.
            flags = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        }
    }
}

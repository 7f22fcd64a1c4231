/*
 * Draws a download-style button whose look is picked by an integer state: each state chooses
 * colours for a rounded background, an optional border and centred text. onDraw runs
 * drawBackground, drawBorder and drawTextAbove in that order, and the text step reads the progress
 * fraction that the background step stores, so that order matters. Callers drive the button
 * through setState, setNotDownload, setCurrentText and setProgress, and only the first three call
 * invalidate. Colours come from XML attributes read once in the constructor. State, progress and
 * text survive configuration changes through the nested SavedState parcel.
 */
package com.lorvivik.mwzs.ui.witget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.lorvivik.mwzs.R;
import com.lorvivik.mwzs.utils.DensityUtils;

/**
 * 下载进度
 */
public class DownloadButton extends AppCompatTextView {

    /**
     * Values for mState. Each draw method switches on these; a value outside them draws no
     * background and no text, and at most a border in mBorderColor.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PAUSE = 2;
    public static final int STATE_FINISH = 3;
    public static final int STATE_LAUNCH_GAME = 4;
    public static final int STATE_RESERVATION_GAME = 5;
    public static final int STATE_UNZIP = 6;
    public static final int STATE_SIGN_ERROR = 7;
    public static final int STATE_RESERVATION_SUCCESS = 8;  //已预约
    public static final int STATE_NO_COPYRIGHT = 9;  //无版权
    public static final int STATE_UPDATE_SIGN_ERROR = 10;  //更新时签名不一致


    /**
     * Recomputed on every draw from the measured size rather than allocated there; drawTextAbove
     * centres text on this rectangle.
     */
    private RectF mBackgroundBounds;
    private volatile Paint mTextPaint;
    private Paint mBackgroundPaint;
    private Paint mBorderPaint;
    private RectF mBorderBounds;

    private PorterDuffXfermode porterDuffXfermode;
    /**
     * Replaced by the dbBackgroundColor attribute in initAttrs, so this literal only matters when
     * initAttrs is skipped in edit mode.
     */
    private int mBackgroundColor = 0xff0279ff;
    /**
     * No attribute or setter writes this field, so this literal is the colour used whenever the
     * reserved-success state is drawn without stroke style.
     */
    private int mBackgroundReservationSuccessColor = 0xffebebeb;//已预约背景色
    private int mBackgroundNoCopyRightColor = 0xffebebeb;//无版权

    private int mTextFinishColor = 0xff0279ff;

    private int mSignErrorColor = 0xfffa6400;
    private float mButtonRadius;
    private int mState;

    /**
     * When true, most states draw an outlined background with coloured text instead of a filled
     * one. Downloading and paused always fill, and several states swap their colours on this flag.
     */
    private boolean mInitStrokeStyle = true;

    private float mBorderWidth;
    private int mBorderColor = 0xff0279ff;
    private int mBorderPauseColor;

    /**
     * Base colour painted under the progress bar in the downloading and paused states; the
     * progress colour is then drawn over it.
     */
    private int mBackgroundSecondColor = 0xffffffff;
    private int mBackgroundLoadingColor = 0xff0279ff;
    private int mTextLoadingColor = 0xff0279ff;
    private int mTextCoverColor = 0xffffffff;
    private int mTextColor = 0xff0279ff;
    private int mTextPauseColor;
    private int mTextLaunchColor;
    private int mLaunchBorderColor;
    private int mReservationSuccessTextColor;

    private int mUnzipColor;

    private long mMaxProgress;
    private int mMinProgress;
    /**
     * init resets this to 0, so -1 only remains when the view is built in edit mode.
     */
    private long mProgress = -1;
    /**
     * Written by drawBackground in the downloading and paused states and read by drawTextAbove in
     * the same frame to split the text colour.
     */
    private float mProgressPercent;//进度所占比例

    private float mTextSize;
    /**
     * Shown until setCurrentText or setNotDownload replaces it; a null value is turned into an
     * empty string at draw time.
     */
    private CharSequence mCurrentText = "下载";
    private boolean showBorder;
    private boolean noCopyrightBgIsBlue = true;

    /**
     * Stores the colour and logs it, but requests no redraw; the new colour appears on the next
     * draw triggered elsewhere.
     */
    public void setBackgroundSecondColor(int backgroundSecondColor){
        Log.i("asdfdasfdasf","backgroundSecondColor"+backgroundSecondColor);
        mBackgroundSecondColor = backgroundSecondColor;
    }

    public CharSequence getCurrentText() {
        return mCurrentText;
    }

    public DownloadButton(Context context) {
        this(context, null);
    }

    public DownloadButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * In edit mode neither initAttrs nor init runs, so the paints stay null; onDraw returns early
     * for the same reason.
     */
    public DownloadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            initAttrs(context, attrs);
            init();
        }
    }

    /**
     * Must run before init, because init copies mTextSize into the text paint.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.DownloadButton);
        try {
            // Each attribute falls back to a colour resource or to a dp size converted to pixels,
            // so a layout that sets nothing still gets a full colour set.
            mBackgroundColor = ta.getColor(R.styleable.DownloadButton_dbBackgroundColor, ContextCompat.getColor(getContext(), R.color.common_blue));
            mBackgroundLoadingColor = ta.getColor(R.styleable.DownloadButton_dbBackgroundLoadingColor, ContextCompat.getColor(getContext(), R.color.common_blue));
            mInitStrokeStyle = ta.getBoolean(R.styleable.DownloadButton_dbInitStrokeStyle, true);
            mBackgroundSecondColor = ta.getColor(R.styleable.DownloadButton_dbBackgroundSecondColor, ContextCompat.getColor(getContext(), R.color.white));
            mButtonRadius = ta.getDimension(R.styleable.DownloadButton_dbButtonRadius, DensityUtils.dipToPx(context, 4.0f));
            mTextLoadingColor = ta.getColor(R.styleable.DownloadButton_dbTextLoadingColor, ContextCompat.getColor(getContext(), R.color.common_blue));
            mTextFinishColor = ta.getColor(R.styleable.DownloadButton_dbTextFinishColor, ContextCompat.getColor(getContext(), R.color.common_blue));
            mTextColor = ta.getColor(R.styleable.DownloadButton_dbTextColor, ContextCompat.getColor(getContext(), R.color.common_blue));
            mTextCoverColor = ta.getColor(R.styleable.DownloadButton_dbTextCoverColor, ContextCompat.getColor(getContext(), R.color.white));
            mTextLaunchColor = ta.getColor(R.styleable.DownloadButton_dbTextLaunchColor, ContextCompat.getColor(getContext(), R.color.text_color_launch));
            mTextSize = ta.getDimension(R.styleable.DownloadButton_dbTextSize, DensityUtils.dipToPx(context, 12.0f));
            mBorderWidth = ta.getDimension(R.styleable.DownloadButton_dbBorderWidth, DensityUtils.dipToPx(context, 0.82f));
            mBorderColor = ta.getColor(R.styleable.DownloadButton_dbBorderColor, ContextCompat.getColor(getContext(), R.color.common_blue));
            mUnzipColor = ta.getColor(R.styleable.DownloadButton_dbUnzipColor, ContextCompat.getColor(getContext(), R.color.common_blue));
            mBorderPauseColor = ta.getColor(R.styleable.DownloadButton_dbBorderPauseColor, ContextCompat.getColor(getContext(), R.color.btn_download_pause));
            mTextPauseColor = ta.getColor(R.styleable.DownloadButton_dbTextPauseColor, ContextCompat.getColor(getContext(), R.color.btn_download_pause));
            mLaunchBorderColor = ta.getColor(R.styleable.DownloadButton_dbTextLaunchBorderColor, ContextCompat.getColor(getContext(), R.color.text_color_launch_border));
            mReservationSuccessTextColor = ta.getColor(R.styleable.DownloadButton_dbReservationSuccessTextColor, ContextCompat.getColor(getContext(), R.color.text_color_light));
        } finally {
            // Recycling in finally returns the TypedArray even if a getColor or getDimension call
            // throws.
            ta.recycle();
        }
    }

    /**
     * Sets the progress range to 0..100 with progress 0, turns the border on and starts in
     * STATE_NORMAL.
     */
    private void init() {
        mMaxProgress = 100;
        mMinProgress = 0;
        mProgress = 0;
        showBorder = true;
        // init background paint
        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        // init border paint
        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);

        // init PorterDuff
        porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

        // init other
        mBackgroundBounds = new RectF();
        mBorderBounds = new RectF();

        // init text paint
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        // Uses the size read by initAttrs; later changes to mTextSize do not reach the paint.
        mTextPaint.setTextSize(mTextSize);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // Layer type 1 is View.LAYER_TYPE_SOFTWARE, with the text paint passed as the layer paint.
        setLayerType(1, mTextPaint);

        mState = STATE_NORMAL;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Avoids drawing with the null paints left by the constructor in edit mode.
        if (isInEditMode()) {
            return;
        }
        drawing(canvas);
    }

    /**
     * The background runs first because it computes mProgressPercent, which the text step needs;
     * the border is drawn over the background and under the text.
     */
    private void drawing(Canvas canvas) {
        // draw background
        drawBackground(canvas);
        // draw border
        drawBorder(canvas);
        // draw text
        drawTextAbove(canvas);
    }

    //边框
    private void drawBorder(Canvas canvas) {
        // Insets the rectangle by one border width on each side when the border is shown, and uses
        // the full view size otherwise.
        mBorderBounds.left = showBorder ? mBorderWidth : 0;
        mBorderBounds.top = showBorder ? mBorderWidth : 0;
        mBorderBounds.right = getMeasuredWidth() - (showBorder ? mBorderWidth : 0);
        mBorderBounds.bottom = getMeasuredHeight() - (showBorder ? mBorderWidth : 0);


        // With showBorder false nothing is drawn here. Pause and reservation-game share the pause
        // colour. Normal, downloading, finish and both sign-error states fall to mBorderColor.
        if (showBorder) {
            switch (mState) {
                case STATE_PAUSE:
                case STATE_RESERVATION_GAME:
                    mBorderPaint.setColor(mTextPauseColor);
                    break;
                case STATE_RESERVATION_SUCCESS://已预约
                    mBorderPaint.setColor(mInitStrokeStyle ? mReservationSuccessTextColor : mBackgroundReservationSuccessColor);
                    break;
                case STATE_LAUNCH_GAME:
                    mBorderPaint.setColor(mLaunchBorderColor);
                    break;
                case STATE_UNZIP:
                    mBorderPaint.setColor(mUnzipColor);
                    break;
                case STATE_NO_COPYRIGHT:
                    int borderColor =  noCopyrightBgIsBlue ? ContextCompat.getColor(getContext(), R.color.common_blue) : mBackgroundNoCopyRightColor;
                    mBorderPaint.setColor(borderColor);
                    break;
                default:
                    mBorderPaint.setColor(mBorderColor);
                    break;
            }

            // A stroke is centred on the path, so with a 2px border the rectangle edge sits at 2
            // and the line covers 1 to 3 px from the view edge.
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            canvas.drawRoundRect(mBorderBounds, mButtonRadius, mButtonRadius, mBorderPaint);
        }
    }

    //进度条
    private void drawBackground(Canvas canvas) {
        // Same inset as the border bounds, so fill and outline share one rounded rectangle.
        mBackgroundBounds.left = showBorder ? mBorderWidth : 0;
        mBackgroundBounds.top = showBorder ? mBorderWidth : 0;
        mBackgroundBounds.right = getMeasuredWidth() - (showBorder ? mBorderWidth : 0);
        mBackgroundBounds.bottom = getMeasuredHeight() - (showBorder ? mBorderWidth : 0);

        // With the stroke style enabled, every state except downloading and paused draws the
        // background as an outline only. The downloading and paused states always fill.
        if (mInitStrokeStyle && mState != STATE_DOWNLOADING && mState != STATE_PAUSE) {
            mBackgroundPaint.setStyle(Paint.Style.STROKE);
        } else {
            mBackgroundPaint.setStyle(Paint.Style.FILL);
        }

        switch (mState) {
            case STATE_NORMAL:
                mBackgroundPaint.setColor(mBackgroundColor);
                canvas.drawRoundRect(mBackgroundBounds, mButtonRadius, mButtonRadius, mBackgroundPaint);
                break;
            case STATE_DOWNLOADING:
                // 首先画一层带颜色的底色
                mProgressPercent = mProgress / ((float) mMaxProgress);
                mBackgroundPaint.setColor(mBackgroundSecondColor);
                // The base rounded rectangle is drawn first, so the progress bar drawn next has
                // pixels to composite onto.
                canvas.save();
                canvas.drawRoundRect(mBackgroundBounds, mButtonRadius, mButtonRadius, mBackgroundPaint);

                // 然后画一个做过画布变换的进度
                mBackgroundPaint.setColor(mBackgroundLoadingColor);
                // SRC_ATOP keeps the source only where the destination already has pixels, so the
                // square progress rectangle takes on the rounded corners of the base.
                mBackgroundPaint.setXfermode(porterDuffXfermode);
                // The width is measured from the canvas origin, e.g. right 199 and fraction 0.3
                // give a bar from the left inset out to x = 59.7.
                float validProgressWidth = mBackgroundBounds.right * mProgressPercent;
                canvas.drawRect(mBackgroundBounds.left, mBackgroundBounds.top, validProgressWidth, mBackgroundBounds.bottom, mBackgroundPaint);
                canvas.restore();
                // Cleared so that the next draws with this shared paint, such as the plain fills
                // of other states, are not composited with SRC_ATOP.
                mBackgroundPaint.setXfermode(null);
                break;
            case STATE_PAUSE:
                // Same two-layer drawing as downloading, but the progress layer uses
                // mTextPauseColor.
                mProgressPercent = mProgress / ((float) mMaxProgress);
                mBackgroundPaint.setColor(mBackgroundSecondColor);
                canvas.save();
                canvas.drawRoundRect(mBackgroundBounds, mButtonRadius, mButtonRadius, mBackgroundPaint);

                mBackgroundPaint.setColor(mTextPauseColor);
                mBackgroundPaint.setXfermode(porterDuffXfermode);
                float validProgressWidth2 = mBackgroundBounds.right * mProgressPercent;
                canvas.drawRect(mBackgroundBounds.left, mBackgroundBounds.top, validProgressWidth2, mBackgroundBounds.bottom, mBackgroundPaint);
                canvas.restore();
                mBackgroundPaint.setXfermode(null);
                break;
            case STATE_RESERVATION_SUCCESS://已预约
                // With stroke style on, this draws a white outline; otherwise it fills with the
                // fixed reserved-success colour.
                mBackgroundPaint.setColor(mInitStrokeStyle ? getResources().getColor(R.color.white) : mBackgroundReservationSuccessColor);
                canvas.drawRoundRect(mBackgroundBounds, mButtonRadius, mButtonRadius, mBackgroundPaint);

                break;
            case STATE_RESERVATION_GAME:
                mBackgroundPaint.setColor(mTextPauseColor);
                canvas.drawRoundRect(mBackgroundBounds, mButtonRadius, mButtonRadius, mBackgroundPaint);
                break;
            case STATE_LAUNCH_GAME:
            // Launch and signature-error share a single mBackgroundLoadingColor fill, or an
            // outline when stroke style is on.
            case STATE_SIGN_ERROR:
                mBackgroundPaint.setColor(mBackgroundLoadingColor);
                canvas.drawRoundRect(mBackgroundBounds, mButtonRadius, mButtonRadius, mBackgroundPaint);
                break;
            case STATE_UNZIP:
                mBackgroundPaint.setColor(mInitStrokeStyle ? getResources().getColor(R.color.white) : mBackgroundColor);
                canvas.drawRoundRect(mBackgroundBounds, mButtonRadius, mButtonRadius, mBackgroundPaint);
                break;
            case STATE_UPDATE_SIGN_ERROR:
                mBackgroundPaint.setColor(mBackgroundLoadingColor);
                canvas.drawRoundRect(mBackgroundBounds, mButtonRadius, mButtonRadius, mBackgroundPaint);
                break;
            case STATE_FINISH:
                mBackgroundPaint.setColor(mBackgroundLoadingColor);
                canvas.drawRoundRect(mBackgroundBounds, mButtonRadius, mButtonRadius, mBackgroundPaint);
                break;
            case STATE_NO_COPYRIGHT:
                int color = 0xffffffff;
                if (mInitStrokeStyle){
                    color = getResources().getColor(R.color.white);
                }else {
                    if (noCopyrightBgIsBlue){
                        color = getResources().getColor(R.color.common_blue);
                    }else {
                        color = mBackgroundNoCopyRightColor;
                    }
                }
                mBackgroundPaint.setColor(color);
                canvas.drawRoundRect(mBackgroundBounds, mButtonRadius, mButtonRadius, mBackgroundPaint);
                break;
            default:
                break;
        }
    }

    //文字渲染
    private void drawTextAbove(Canvas canvas) {
        // A null text becomes an empty string here, so measureText and drawText below always get a
        // value.
        if (mCurrentText == null) {
            mCurrentText = "";
        }
        // 在绘制的时候基于整个view居中，而不是基于前景居中
        float textLength = mTextPaint.measureText(mCurrentText.toString());
        Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        float top = fontMetrics.top;//为基线到字体上边框的距离
        float bottom = fontMetrics.bottom;//为基线到字体下边框的距离
        // Subtracting half of top plus bottom centres the glyph box vertically, e.g. top -30 and
        // bottom 8 with centerY 30 give baseline 41.
        int baseLineY = (int) (mBackgroundBounds.centerY() - top / 2 - bottom / 2);//基线中间点的y轴计算公式

        switch (mState) {
            case STATE_DOWNLOADING:
            case STATE_PAUSE:
                // The split point is taken from the full measured width, while the background bar
                // uses the inset right edge.
                float validProgressWidth = getMeasuredWidth() * mProgressPercent;

                // getMeasuredWidth() / 2 is integer division, so an odd width of 201 gives 100
                // before the float text half is subtracted.
                float fullTextMinProgress = getMeasuredWidth() / 2 - textLength / 2;
                float fullTextMaxProgress = getMeasuredWidth() / 2 + textLength / 2;

                // This is the fraction of the text width already covered by the bar. With width
                // 200, text 40 and bar at 100, (20 - (100 - 100)) / 40 = 0.5.
                float demarcationPercent = (textLength / 2 - (getMeasuredWidth() / 2 - validProgressWidth)) / textLength;

                // The bar is either short of the text (one colour), crossing it (split with a
                // gradient) or past it (cover colour only).
                if (validProgressWidth <= fullTextMinProgress) {
                    mTextPaint.setShader(null);
                    mTextPaint.setColor(mState == STATE_DOWNLOADING ? mTextLoadingColor : mTextPauseColor);
                } else if (validProgressWidth > fullTextMinProgress && validProgressWidth <= fullTextMaxProgress) {

                    // Gradient stops 0.001 apart form a hard colour edge at the bar position. The
                    // left part takes the cover colour, the right part the state colour, and CLAMP
                    // extends both ends.
                    Shader shader = new LinearGradient((getMeasuredWidth() - textLength) / 2, 0,
                            (getMeasuredWidth() + textLength) / 2, 0,
                            new int[]{mTextCoverColor, mState == STATE_DOWNLOADING ? mTextLoadingColor : mTextPauseColor},
                            new float[]{demarcationPercent, demarcationPercent + 0.001f}, Shader.TileMode.CLAMP);
                    // The shader supplies the pixel colour, but the paint still takes its alpha
                    // from this colour.
                    mTextPaint.setColor(mState == STATE_DOWNLOADING ? mTextLoadingColor : mTextPauseColor);
                    mTextPaint.setShader(shader);
                } else {
                    mTextPaint.setShader(null);
                    mTextPaint.setColor(mTextCoverColor);
                }
                // With Align.CENTER the x coordinate is the text's midpoint, so passing centerX
                // centres the text horizontally.
                canvas.drawText(mCurrentText.toString(), mBackgroundBounds.centerX(), baseLineY, mTextPaint);
                break;
            case STATE_NORMAL:
                mTextPaint.setShader(null);
                mTextPaint.setColor(mTextColor);
                canvas.drawText(mCurrentText.toString(), mBackgroundBounds.centerX(), baseLineY, mTextPaint);
                break;
            case STATE_RESERVATION_GAME:
                mTextPaint.setShader(null);
                // Stroke style draws text in the pause colour on an outline; otherwise white text
                // goes on the pause-coloured fill.
                mTextPaint.setColor(mInitStrokeStyle ? mTextPauseColor : ContextCompat.getColor(getContext(), R.color.white));
                canvas.drawText(mCurrentText.toString(), mBackgroundBounds.centerX(), baseLineY, mTextPaint);
                break;
            case STATE_RESERVATION_SUCCESS://已预约
                mTextPaint.setShader(null);
                mTextPaint.setColor(mInitStrokeStyle ? mReservationSuccessTextColor :ContextCompat.getColor(getContext(), R.color.text_color_light));
                canvas.drawText(mCurrentText.toString(), mBackgroundBounds.centerX(), baseLineY, mTextPaint);
                break;
            case STATE_LAUNCH_GAME:
            case STATE_SIGN_ERROR:
            case STATE_UPDATE_SIGN_ERROR:
                mTextPaint.setShader(null);
                mTextPaint.setColor(mTextLaunchColor);
                canvas.drawText(mCurrentText.toString(), mBackgroundBounds.centerX(), baseLineY, mTextPaint);
                break;
            case STATE_FINISH:
                mTextPaint.setShader(null);
                mTextPaint.setColor(mTextFinishColor);
                canvas.drawText(mCurrentText.toString(), mBackgroundBounds.centerX(), baseLineY, mTextPaint);
                break;
            case STATE_UNZIP:
                mTextPaint.setShader(null);
                mTextPaint.setColor(mInitStrokeStyle ? mUnzipColor : ContextCompat.getColor(getContext(), R.color.white));
                canvas.drawText(mCurrentText.toString(), mBackgroundBounds.centerX(), baseLineY, mTextPaint);
                break;
            case STATE_NO_COPYRIGHT:
                mTextPaint.setShader(null);
                int textColor = 0xffffffff;
                if (mInitStrokeStyle){
                    textColor = getResources().getColor(R.color.common_blue);
                }else {
                    if (noCopyrightBgIsBlue){
                        textColor = getResources().getColor(R.color.white);
                    }else {
                        textColor = getResources().getColor(R.color.text_color_light);
                    }
                }
                mTextPaint.setColor(textColor);
                canvas.drawText(mCurrentText.toString(), mBackgroundBounds.centerX(), baseLineY, mTextPaint);
                break;
            default:
                break;
        }
    }

    public int getState() {
        return mState;
    }

    /**
     * Always invalidates, even when the state does not change, so this can also be used to force a
     * redraw.
     */
    public void setState(int state) {
        if (mState != state) {
            mState = state;
        }
        invalidate();
    }

    /**
     * Requests no redraw; the new choice only shows once something else invalidates the view.
     */
    public void setDetailNoCopyrightBgIsBlue(boolean state) {
        noCopyrightBgIsBlue = state;
    }

    public void setCurrentText(CharSequence text) {
        mCurrentText = text;
        invalidate();
    }

    /**
     * Sets text and state together and makes only one invalidate call.
     */
    public void setNotDownload(String text, int state) {
        mCurrentText = text;
        if (mState != state) {
            mState = state;
        }
        invalidate();
    }

    /**
     * The new values are stored without a redraw, so callers need setState or invalidate to show
     * them. Progress is used against this maximum in the next frame.
     */
    public void setProgress(long progress, long maxProgress) {
        mProgress = progress;
        setMaxProgress(maxProgress);
    }

    public boolean isShowBorder() {
        return showBorder;
    }

    /**
     * Changes both the inset and whether a border is drawn, but only on the next draw.
     */
    public void setShowBorder(boolean showBorder) {
        this.showBorder = showBorder;
    }

    public float getBorderWidth() {
        return mBorderWidth;
    }

    /**
     * The argument is in dp and is converted here. The getter returns pixels, as does the
     * attribute value read in initAttrs.
     */
    public void setBorderWidth(float borderWidth) {
        this.mBorderWidth = DensityUtils.dipToPx(getContext(), borderWidth);
    }

    /**
     * Widens the stored long progress to float.
     */
    public float getProgress() {
        return mProgress;
    }

    public float getButtonRadius() {
        return mButtonRadius;
    }

    /**
     * The radius is used as given, in pixels, with no dp conversion.
     */
    public void setButtonRadius(float radius) {
        this.mButtonRadius = radius;
    }

    /**
     * get text color on normal state
     *
     * @return text color on normal state
     */
    public int getTextColor() {
        return mTextColor;
    }

    /**
     * set text color on normal state
     */
    @Override
    public void setTextColor(int textColor) {
        // Replaces TextView's own colour handling: only mTextColor changes, drawTextAbove uses it
        // only for STATE_NORMAL, and no redraw is requested.
        mTextColor = textColor;
    }

    /**
     * get text cover color while downloading
     */
    public int getTextCoverColor() {
        return mTextCoverColor;
    }

    /**
     * set text cover color while downloading
     */
    public void setTextCoverColor(int textCoverColor) {
        this.mTextCoverColor = textCoverColor;
    }

    /**
     * get min progress
     */
    public int getMinProgress() {
        return mMinProgress;
    }

    /**
     * set min progress
     */
    public void setMinProgress(int minProgress) {
        mMinProgress = minProgress;
    }

    /**
     * set max progress
     */
    public void setMaxProgress(long maxProgress) {
        // Only the maximum changes here; the current progress is kept, so the fraction shown is
        // recomputed from both at the next draw.
        if (mMaxProgress != maxProgress) {
            mMaxProgress = maxProgress;
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the parcel came from onSaveInstanceState below; any other Parcelable
        // type throws ClassCastException.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Max progress is not saved, so after a restore it keeps the 100 set by init until
        // setProgress provides another value.
        mState = savedState.state;
        mProgress = savedState.progress;
        mCurrentText = savedState.currentText;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Progress is stored as an int, so the long value is narrowed here.
        return new SavedState(superState, (int) mProgress, mState, mCurrentText.toString());
    }

    public static class SavedState extends View.BaseSavedState {

        /**
         * Needed by the Parcelable contract so the framework can rebuild a SavedState from its
         * parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private String currentText;
        private int progress;
        private int state;

        private SavedState(Parcelable p, int progress, int state, String text) {
            super(p);
            this.progress = progress;
            this.state = state;
            this.currentText = text;
        }

        /**
         * Reads progress, state and text in the same order writeToParcel writes them; changing one
         * order without the other mixes up the fields.
         */
        private SavedState(Parcel in) {
            super(in);
            progress = in.readInt();
            state = in.readInt();
            currentText = in.readString();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The superclass data is written first, matching the super(in) call that reads it back
            // before these three fields.
            super.writeToParcel(out, flags);
            out.writeInt(progress);
            out.writeInt(state);
            out.writeString(currentText);
        }
    }
}

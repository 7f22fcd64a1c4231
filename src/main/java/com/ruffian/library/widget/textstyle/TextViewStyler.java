package com.ruffian.library.widget.textstyle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.ruffian.library.widget.R;
import com.ruffian.library.widget.measure.TextMeasurer;

/**
 * Describe:默认样式 Helper
 * Applies icon, text color and typeface attributes to a TextView. Setters return this helper so calls can be chained.
 * 由于此处有包裹形式，所以padding 属性需要保存，不能直接使用 view.getPaddingLeft()等，不然 带图和不带图的padding就会累加
 */
public class TextViewStyler extends AbstractViewHelper<TextView> {
    /* Field tag of attributes */
    public final static int DIRECTION_LEFT = 1;
    public final static int DIRECTION_TOP = 2;
    public final static int DIRECTION_RIGHT = 3;
    public final static int DIRECTION_BOTTOM = 4;

    /* Typeface */
    private String typefaceAsset;

    /* Text color */
    private ColorStateList textColorList;
    /* States */
    int[][] colorStates = new int[3][];
    private int textColorNormal, textColorPressed, textColorUnable;
    private boolean pressedColorSet = false, unableColorSet = false;

    /* Icon */
    private Drawable iconNormal;/* Drawable displayed when enable = true. */
    private Drawable iconPressed;/* Drawable displayed when pressed = true. */
    private Drawable iconUnable;/* Drawable displayed when enable = false. */
    private Drawable currentIcon = null;/* Current drawable displayed. */
    private int iconHeight;/* Icon height */
    private int iconWidth;/* Icon width */
    private int iconDirection;/* Icon direction */

    /* With text */
    protected int paddingLeft, paddingRight, paddingTop, paddingBottom;
    private boolean iconWithText = false;

    /* Gesture */
    private GestureDetector gestureDetector;


    /**
     * Instantiates a new TextViewStyler.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param view    The view on which the helper is applied.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public TextViewStyler(Context context, TextView view, AttributeSet attrs) {
        super(context, view, attrs);
        // Declare the gesture listener
        gestureDetector = new GestureDetector(context, new GestureListener());
        // Apply defined values on view
        readAttributes(context, attrs);
        // Must run after readAttributes because it checks iconWithText, which is only set from XML
        // there. This class has no setter for it.
        addListeners();
    }

    private void addListeners() {
        if (view == null) {
            return;
        }

        // Without the icon_with_text attribute no listeners are added, so padding is never
        // recentered and only the compound drawable is set.
        if (!iconWithText) {
            return;
        }

        // After the layout is finished to calculate the actual padding
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the base padding is captured once, on the first
                // layout. Read again later, it would pick up the offsets that layoutIcon adds and
                // the padding would grow on every pass.
                view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // These saved values are the base padding. layoutIcon always adds its centering
                // offsets to them, never to the view's current padding.
                paddingLeft = view.getPaddingLeft();
                paddingRight = view.getPaddingRight();
                paddingTop = view.getPaddingTop();
                paddingBottom = view.getPaddingBottom();
                refreshIcon();
            }
        });

        // Add content change listener. Used to recalculate paddings
        view.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A text change alters the measured text width and height, so the centering
                // padding is recomputed.
                refreshIcon();
            }
        });
    }

    /**
     * Reads view attributes and creates the required values.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Without attributes, applyState still runs, so the color list and icon are built from the
        // field defaults, with the view's current text color as the normal color.
        if (context == null || attrs == null) {
            textColorNormal = view.getCurrentTextColor();
            applyState();
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RTextView);
        // From API 21, TypedArray resolves the drawables directly. Below that, the resource ids
        // are loaded through AppCompatResources, which also resolves vector drawables on older
        // versions.
        if (Build.VERSION.SDK_INT >= 21) {
            iconNormal = typedArray
                    .getDrawable(R.styleable.RTextView_icon_src_normal);
            iconPressed = typedArray
                    .getDrawable(R.styleable.RTextView_icon_src_pressed);
            iconUnable = typedArray
                    .getDrawable(R.styleable.RTextView_icon_src_unable);
        } else {
            // A value of -1 means the attribute is absent, and that icon stays null.
            int iconNormalId = typedArray.getResourceId(
                    R.styleable.RTextView_icon_src_normal, -1);
            int iconPressedId = typedArray.getResourceId(
                    R.styleable.RTextView_icon_src_pressed, -1);
            int iconUnableId = typedArray.getResourceId(
                    R.styleable.RTextView_icon_src_unable, -1);

            if (iconNormalId != -1)
                iconNormal = AppCompatResources.getDrawable(context, iconNormalId);
            if (iconPressedId != -1)
                iconPressed = AppCompatResources.getDrawable(context, iconPressedId);
            if (iconUnableId != -1)
                iconUnable = AppCompatResources.getDrawable(context, iconUnableId);
        }

        iconWidth = typedArray.getDimensionPixelSize(R.styleable.RTextView_icon_width, 0);// 0 表示使用 drawable 默认大小
        iconHeight = typedArray.getDimensionPixelSize(R.styleable.RTextView_icon_height, 0);// 0 表示使用 drawable 默认大小
        iconDirection = typedArray.getInt(R.styleable.RTextView_icon_direction, DIRECTION_LEFT);
        // The default is the view's current text color, so a layout that only sets
        // android:textColor keeps that color as the normal state.
        textColorNormal = typedArray.getColor(R.styleable.RTextView_text_color_normal, view.getCurrentTextColor());
        // A value of 0 here is read as "not set" below.
        textColorPressed = typedArray.getColor(R.styleable.RTextView_text_color_pressed, 0);
        textColorUnable = typedArray.getColor(R.styleable.RTextView_text_color_unable, 0);

        typefaceAsset = typedArray.getString(R.styleable.RTextView_text_typeface);
        iconWithText = typedArray.getBoolean(R.styleable.RTextView_icon_with_text, false);
        typedArray.recycle();

        // A pressed or unable color of 0 (fully transparent) from XML counts as unset and falls
        // back to the normal color in applyState.
        pressedColorSet = textColorPressed != 0;
        unableColorSet = textColorUnable != 0;
        applyState();
    }

    /**
     * 最终应用样式.
     */
    private void applyState() {
        // If the icon is no longer enabled load unable icon.
        if (!view.isEnabled()) {
            // Only the enabled state is checked here. The pressed icon is switched in later by the
            // gesture listener.
            currentIcon = iconUnable;
        } else {
            currentIcon = iconNormal;
        }

        // If the color for state pressed or unable is not set then set these
        // colors to the same value.
        if (pressedColorSet == false)
            textColorPressed = textColorNormal;

        if (unableColorSet == false)
            textColorUnable = textColorNormal;


        // Apply the colors to the view
        colorStates[0] = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};
        colorStates[1] = new int[]{android.R.attr.state_enabled};
        colorStates[2] = new int[]{-android.R.attr.state_enabled};
        // applyTextColors needs colorStates filled in above. The color setters rely on this having
        // run in the constructor.
        applyTextColors();
        refreshIcon();
        applyTypefaceAsset();
    }

    /**
     * Sets the typeface asset of the text.
     *
     * @param typefaceAsset The typeface asset.
     * @return the text view style helper
     */
    public TextViewStyler setTypefaceAsset(String typefaceAsset) {
        this.typefaceAsset = typefaceAsset;
        applyTypefaceAsset();
        return this;
    }

    /**
     * Gets the typeface asset used to render the text.
     *
     * @return Typeface asset
     */
    public String getTypefaceAsset() {
        return this.typefaceAsset;
    }

    /**
     * Apply the typeface asset on to the paint.
     */
    private void applyTypefaceAsset() {
        // A null or empty asset name leaves the view's current typeface unchanged.
        if (!TextUtils.isEmpty(typefaceAsset)) {
            Typeface tp = Typeface.createFromAsset(context.getAssets(), typefaceAsset);
            view.setTypeface(tp);
        }
    }

    /**
     * Sets the default icon to display.
     *
     * @param iconNormal the drawable to display when view status is default
     * @return TextViewStyleHelper
     */
    public TextViewStyler setIconNormal(Drawable iconNormal) {
        this.iconNormal = iconNormal;
        // The new icon is displayed at once, whatever the current enabled or pressed state.
        this.currentIcon = iconNormal;
        refreshIcon();
        return this;
    }

    /**
     * Gets the icon displayed in the default state.
     *
     * @return Icon
     */
    public Drawable getIconNormal() {
        return this.iconNormal;
    }

    /**
     * Sets the icon displayed when the view is pressed.
     *
     * @param iconPressed the drawable to display when the view status is pressed
     * @return TextViewStyleHelper
     */
    public TextViewStyler setIconPressed(Drawable iconPressed) {
        this.iconPressed = iconPressed;
        // The pressed icon is shown immediately, even if the view isn't pressed, until the next
        // touch or state change replaces it.
        this.currentIcon = iconPressed;
        refreshIcon();
        return this;
    }

    /**
     * Gets the icon displayed when pressed.
     *
     * @return Icon
     */
    public Drawable getIconPressed() {
        return this.iconPressed;
    }

    /**
     * Sets the icon displayed when the view is unable.
     *
     * @param iconUnable the drawable to display when view status is unable
     * @return TextViewStyleHelper
     */
    public TextViewStyler setIconUnable(Drawable iconUnable) {
        this.iconUnable = iconUnable;
        // The unable icon is shown immediately, even while the view is enabled.
        this.currentIcon = iconUnable;
        refreshIcon();
        return this;
    }

    /**
     * Gets the icon displayed when unable.
     *
     * @return Icon
     */
    public Drawable getIconUnable() {
        return this.iconUnable;
    }

    /**
     * Set width and height for the icons. This methods will call refreshIcons.
     *
     * @param iconWidth  the drawable width, pass 0 to use the drawable width
     * @param iconHeight the drawable height, pass 0 to use the drawable height
     * @return TextViewStyleHelper
     */
    public TextViewStyler setIconSize(int iconWidth, int iconHeight) {
        // Passing 0 for both sizes makes the next refresh use the current icon's intrinsic size.
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;
        refreshIcon();
        return this;
    }

    /**
     * Set width for the drawables and apply them on the view.
     *
     * @param iconWidth the drawable width, pass 0 to use the drawable width
     * @return TextViewStyleHelper
     */
    public TextViewStyler setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
        refreshIcon();
        return this;
    }

    /**
     * Get the width of drawables used internally in the View.
     *
     * @return drawable width
     */
    public int getIconWidth() {
        return this.iconWidth;
    }

    /**
     * Set height for the drawables and apply them on the view.
     *
     * @param iconHeight the drawable height, pass 0 to use the drawable height
     * @return TextViewStyleHelper
     */
    public TextViewStyler setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
        refreshIcon();
        return this;
    }

    /**
     * Get the height of drawables used internally in the View.
     *
     * @return drawable height
     */
    public int getIconHeight() {
        return this.iconHeight;
    }

    /**
     * Set direction for the drawables and apply on the view.
     *
     * @param iconDirection the drawable direction
     * @return TextViewStyleHelper
     */
    public TextViewStyler setIconDirection(int iconDirection) {
        this.iconDirection = iconDirection;
        refreshIcon();
        return this;
    }

    /**
     * Get the direction of drawables used internally in the View.
     *
     * @return drawable direction
     */
    public int getIconDirection() {
        return this.iconDirection;
    }

    /**
     * Refresh drawables with the saved state after modify them.
     */
    private void refreshIcon() {
        // Check if the width and height has values
        if (iconHeight == 0 && iconWidth == 0 && currentIcon != null) {
            // Once filled from the intrinsic size, these values stick. Icons shown later keep the
            // first icon's size unless a size setter is called again.
            iconWidth = currentIcon.getIntrinsicWidth();
            iconHeight = currentIcon.getIntrinsicHeight();
        }

        // Display icons on the proper states
        layoutIcon(currentIcon, iconWidth, iconHeight, iconDirection);
    }

    /**
     * Puts the icon on the chosen side. With iconWithText, it also pads the view so icon and text
     * are centered together. A null icon returns early and leaves the existing compound drawables
     * in place. If either size is 0, bounds aren't set and the drawable keeps its previous bounds.
     */
    private void layoutIcon(Drawable icon, int width, int height, int iconDirection) {
        if (icon == null) {
            return;
        }
        // Set Bounds
        if (width != 0 && height != 0)
            icon.setBounds(0, 0, width, height);

        // 负责绘制到时候xml排版方向，下面主要关注：post 里面的 padding
        // Left/right icons only count in the width, top/bottom icons only in the height
        int padding = view.getCompoundDrawablePadding();
        int verticalPadding;
        // Left and right icons add their width and the drawable padding to the horizontal measure,
        // and height is zeroed. Top and bottom icons move the drawable padding to the vertical
        // measure and zero the width.
        switch (iconDirection) {
            case DIRECTION_LEFT:
                view.setCompoundDrawables(icon, null, null, null);
                height = 0;
                verticalPadding = 0;
                break;
            case DIRECTION_TOP:
                view.setCompoundDrawables(null, icon, null, null);
                verticalPadding = padding;
                width = 0;
                padding = 0;
                break;
            case DIRECTION_RIGHT:
                view.setCompoundDrawables(null, null, icon, null);
                height = 0;
                verticalPadding = 0;
                break;
            case DIRECTION_BOTTOM:
                view.setCompoundDrawables(null, null, null, icon);
                verticalPadding = padding;
                width = 0;
                padding = 0;
                break;
            // An unknown direction sets no drawable, yet width, height and padding all still count
            // in the centering.
            default:
                verticalPadding = padding;
                break;
        }

        // Centering also needs a laid-out view. With zero width or height the method returns and
        // keeps the current padding.
        if (!iconWithText) return;

        // Center the icon together with the text inside the view.
        if (view.getWidth() == 0 || view.getHeight() == 0) return;

        // Final copies are needed for capture by the Runnable.
        final int fWidth = width;
        final int fHeight = height;
        final int fPadding = padding;
        final int fVerticalPadding = verticalPadding;
        // Posting runs the measurement after the current layout pass, so view size and text
        // reflect the latest state.
        view.post(new Runnable() {
            @Override
            public void run() {
                // Icon is at LEFT or RIGHT
                // 计算文字内容的的宽度
                float textWidth = TextMeasurer.getInstance().measureTextWidth(view, fWidth, paddingLeft, paddingRight, fPadding);
                // Example: view width 300, base padding 10+10, text 120, icon 40, drawable padding
                // 8. (300-20-168)/2 = 56, so left and right padding both become 66.
                int startX = (int) (view.getWidth() - (paddingLeft + paddingRight) - (textWidth + fWidth + fPadding)) / 2;
                // Content wider than the free space gets no offset rather than a negative padding.
                if (startX < 0) startX = 0;

                // Icon is at TOP or BOTTOM
                float textHeight = TextMeasurer.getInstance().measureTextHeight(view, fHeight, paddingTop, paddingBottom, fVerticalPadding);
                int startY = (int) (view.getHeight() - (paddingTop + paddingBottom) - (textHeight + fHeight + fVerticalPadding)) / 2;
                if (startY < 0) startY = 0;

                // The offset is added on both sides, so the content stays centered without moving
                // the gravity.
                view.setPadding(paddingLeft + startX,
                        paddingTop + startY,
                        startX + paddingRight,
                        startY + paddingBottom);
            }
        });
    }

    /**
     * Sets the text color use for the default state.
     *
     * @param textColorNormal the text color to use when the view status is default
     * @return TextViewStyleHelper
     */
    public TextViewStyler setTextColorNormal(int textColorNormal) {
        this.textColorNormal = textColorNormal;
        // Colors not set explicitly keep mirroring the normal color.
        if (pressedColorSet == false)
            textColorPressed = this.textColorNormal;

        if (unableColorSet == false)
            textColorUnable = this.textColorNormal;

        applyTextColors();
        return this;
    }

    /**
     * Gets the text color used for the default state.
     *
     * @return Text color.
     */
    public int getTextColorNormal() {
        return this.textColorNormal;
    }

    /**
     * Sets the text color use for the pressed state.
     *
     * @param textColorPressed the text color to use when the view status is pressed
     * @return TextViewStyleHelper
     */
    public TextViewStyler setTextColorPressed(int textColorPressed) {
        this.textColorPressed = textColorPressed;
        // From now on setTextColorNormal no longer overrides the pressed color.
        pressedColorSet = true;

        applyTextColors();
        return this;
    }

    /**
     * Gets the text color used for the pressed state.
     *
     * @return Text color.
     */
    public int getTextColorPressed() {
        return this.textColorPressed;
    }

    /**
     * Sets the text color use for the disable state.
     *
     * @param textColorUnable the text color to use when the view status is not enable
     * @return TextViewStyleHelper
     */
    public TextViewStyler setTextColorUnable(int textColorUnable) {
        this.textColorUnable = textColorUnable;
        unableColorSet = true;

        applyTextColors();
        return this;
    }

    /**
     * Gets the text color used for the not enable state.
     *
     * @return Text color.
     */
    public int getTextColorUnable() {
        return this.textColorUnable;
    }

    /**
     * set all colors
     *
     * @param normal  the text color to use when the view status is default
     * @param pressed the text color to use when the view status is pressed
     * @param unable  the text color to use when the view status is not enable
     * @return TextViewStyleHelper
     */
    public TextViewStyler setTextColors(int normal, int pressed, int unable) {
        this.textColorNormal = normal;
        this.textColorPressed = pressed;
        this.textColorUnable = unable;
        // All three colors count as explicit, so later normal-color changes leave pressed and
        // unable alone.
        pressedColorSet = true;
        unableColorSet = true;

        applyTextColors();
        return this;
    }

    /**
     * Applies the text colors for the pressed, default and not enabled states.
     */
    private void applyTextColors() {
        // This order must match colorStates: pressed+enabled, enabled, disabled.
        int[] colors = new int[]{textColorPressed, textColorNormal, textColorUnable};
        textColorList = new ColorStateList(colorStates, colors);
        view.setTextColor(textColorList);
    }

    /**
     * Select icon to apply on the view depending on actual view state.
     *
     * @param iconEnable whether the view is enabled
     */
    public void selectIconByEnabled(boolean iconEnable) {
        // A missing icon for the requested state leaves the current icon unchanged. Text color is
        // handled separately by the ColorStateList.
        if (iconEnable) {
            if (null != iconNormal) {
                this.currentIcon = iconNormal;
                refreshIcon();
            }
        } else {
            if (null != iconUnable) {
                this.currentIcon = iconUnable;
                refreshIcon();
            }
        }
    }

    /**
     * Select icon to apply on the view after touch event.
     *
     * @param event parent event.
     */
    public void handleTouch(MotionEvent event) {
        // If the view is not enabled ignore all following actions.
        if (view.isEnabled() == false)
            return;

        // The detector is fed before the switch so onShowPress and onSingleTapUp can set the
        // pressed and normal icons for this event.
        gestureDetector.onTouchEvent(event);

        // Up, cancel and a move that leaves the view (per isOutsideView) restore the normal icon,
        // if one exists.
        switch (event.getAction()) {
            case MotionEvent.ACTION_CANCEL:
                if (iconNormal != null) {
                    this.currentIcon = iconNormal;
                    refreshIcon();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isOutsideView((int) event.getX(), (int) event.getY())) {
                    if (iconNormal != null) {
                        this.currentIcon = iconNormal;
                        refreshIcon();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (iconNormal != null) {
                    this.currentIcon = iconNormal;
                    refreshIcon();
                }
                break;
        }
    }

    /**
     * Class used for listen gesture movements of the view.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * GestureDetector calls this after a held down without movement, so a quick tap may skip
         * the pressed icon.
         */
        @Override
        public void onShowPress(MotionEvent e) {
            // Pressed
            if (iconPressed != null) {
                currentIcon = iconPressed;
                refreshIcon();
            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Normal
            if (iconNormal != null) {
                currentIcon = iconNormal;
                refreshIcon();
            }
            // Returning false leaves the tap unconsumed by this detector.
            return false;
        }

    }

}

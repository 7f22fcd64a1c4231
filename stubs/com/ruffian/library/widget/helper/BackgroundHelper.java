// Stand-in for RWidgetHelper's background part (com.ruffian.library.widget): state backgrounds with corners and borders.
package com.ruffian.library.widget.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ruffian.library.widget.R;
import com.ruffian.library.widget.textstyle.AbstractViewHelper;

/**
 * Reads the RBaseView attributes and, when any is set, gives the view a StateListDrawable:
 * pressed, disabled ("unable") and normal shapes, each with its fill, border and corners.
 * A view that sets none keeps its own android:background.
 */
public class BackgroundHelper extends AbstractViewHelper<View> {
    private static final int NORMAL = 0, PRESSED = 1, UNABLE = 2;

    private float cornerRadius;
    private float topLeft, topRight, bottomLeft, bottomRight;
    private final Integer[] colors = new Integer[3];
    private final Drawable[] drawables = new Drawable[3];
    private final int[] borderWidths = new int[3];
    private final int[] borderColors = new int[3];
    private float dashWidth, dashGap;

    public BackgroundHelper(Context context, View view, AttributeSet attrs) {
        super(context, view, attrs);
        if (attrs == null) return;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RBaseView);
        boolean any = a.getIndexCount() > 0;
        cornerRadius = a.getDimension(R.styleable.RBaseView_corner_radius, 0);
        topLeft = a.getDimension(R.styleable.RBaseView_corner_radius_top_left, 0);
        topRight = a.getDimension(R.styleable.RBaseView_corner_radius_top_right, 0);
        bottomLeft = a.getDimension(R.styleable.RBaseView_corner_radius_bottom_left, 0);
        bottomRight = a.getDimension(R.styleable.RBaseView_corner_radius_bottom_right, 0);
        readFill(a, R.styleable.RBaseView_background_normal, NORMAL);
        readFill(a, R.styleable.RBaseView_background_pressed, PRESSED);
        readFill(a, R.styleable.RBaseView_background_unable, UNABLE);
        borderWidths[NORMAL] = a.getDimensionPixelSize(R.styleable.RBaseView_border_width_normal, 0);
        borderWidths[PRESSED] = a.getDimensionPixelSize(R.styleable.RBaseView_border_width_pressed, borderWidths[NORMAL]);
        borderWidths[UNABLE] = a.getDimensionPixelSize(R.styleable.RBaseView_border_width_unable, borderWidths[NORMAL]);
        borderColors[NORMAL] = a.getColor(R.styleable.RBaseView_border_color_normal, 0);
        borderColors[PRESSED] = a.getColor(R.styleable.RBaseView_border_color_pressed, borderColors[NORMAL]);
        borderColors[UNABLE] = a.getColor(R.styleable.RBaseView_border_color_unable, borderColors[NORMAL]);
        dashWidth = a.getDimension(R.styleable.RBaseView_border_dash_width, 0);
        dashGap = a.getDimension(R.styleable.RBaseView_border_dash_gap, 0);
        a.recycle();
        if (any) apply();
    }

    private void readFill(TypedArray a, int index, int state) {
        TypedValue value = a.peekValue(index);
        if (value == null) return;
        if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            colors[state] = value.data;
        } else {
            Drawable d = a.getDrawable(index);
            if (d == null) return;
            if (d instanceof android.graphics.drawable.ColorDrawable) {
                colors[state] = ((android.graphics.drawable.ColorDrawable) d).getColor();
            } else {
                drawables[state] = d;
            }
        }
    }

    public BackgroundHelper setBackgroundColorNormal(int color) {
        colors[NORMAL] = color;
        drawables[NORMAL] = null;
        apply();
        return this;
    }

    public BackgroundHelper setBackgroundColorPressed(int color) {
        colors[PRESSED] = color;
        drawables[PRESSED] = null;
        apply();
        return this;
    }

    public BackgroundHelper setBackgroundColorUnable(int color) {
        colors[UNABLE] = color;
        drawables[UNABLE] = null;
        apply();
        return this;
    }

    public BackgroundHelper setBorderColorNormal(int color) {
        borderColors[NORMAL] = color;
        apply();
        return this;
    }

    public BackgroundHelper setCornerRadius(float radius) {
        cornerRadius = radius;
        topLeft = topRight = bottomLeft = bottomRight = 0;
        apply();
        return this;
    }

    private Drawable stateDrawable(int state) {
        if (drawables[state] != null) return drawables[state];
        Integer color = colors[state] != null ? colors[state] : colors[NORMAL];
        if (color == null && borderWidths[state] == 0 && drawables[NORMAL] != null) return drawables[NORMAL];
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setColor(color == null ? 0 : color);
        if (borderWidths[state] > 0) {
            shape.setStroke(borderWidths[state], borderColors[state], dashWidth, dashGap);
        }
        if (topLeft > 0 || topRight > 0 || bottomLeft > 0 || bottomRight > 0) {
            shape.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                    bottomRight, bottomRight, bottomLeft, bottomLeft});
        } else {
            shape.setCornerRadius(cornerRadius);
        }
        return shape;
    }

    /**
     * Only the normal, pressed and unable states are built here, while RWidgetHelper also has
     * checked and selected backgrounds.
     */
    private void apply() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, stateDrawable(PRESSED));
        background.addState(new int[]{-android.R.attr.state_enabled}, stateDrawable(UNABLE));
        background.addState(new int[]{}, stateDrawable(NORMAL));
        view.setBackground(background);
    }
}

/*
 * Paints the dimmed overlay with a rounded hole over the target and positions each child from its
 * Component. onLayout places each child beside or over the target rect, and dispatchDraw paints
 * the mask before the children so they stay above it.
 */
package com.lorvivik.mwzs.ui.witget.guide_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;

/**
 * 引导层的遮罩：半透明底色中挖出圆角高亮区域，并按 Component 的规则摆放子 View
 */
class MaskView extends ViewGroup {

    static class LayoutParams extends ViewGroup.LayoutParams {
        final Component component;

        LayoutParams(Component component, int width, int height) {
            super(width, height);
            this.component = component;
        }
    }

    private final Rect target;
    private final RectF targetF;
    private final int corner;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    MaskView(Context context, Rect target, int corner, int alpha) {
        super(context);
        this.target = target;
        this.targetF = new RectF(target);
        this.corner = corner;
        paint.setColor(Color.argb(alpha, 0, 0, 0));
        setWillNotDraw(false);
        // Clickable so the mask consumes taps instead of letting them reach the activity below;
        // Guide attaches its dismiss listener to this view.
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever their mode; Guide adds the mask with MATCH_PARENT, so this
        // is the decor view's size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childSpecW = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int childSpecH = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childSpecW, childSpecH);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Component component = ((LayoutParams) child.getLayoutParams()).component;
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int x;
            int y;
            int anchor = component.getAnchor();
            int fit = component.getFitPosition();
            // Left and right anchors put the child beside the target and use fit for vertical
            // alignment; every other anchor, including ANCHOR_OVER, uses fit horizontally.
            if (anchor == Component.ANCHOR_LEFT || anchor == Component.ANCHOR_RIGHT) {
                x = anchor == Component.ANCHOR_LEFT ? target.left - w : target.right;
                y = fit == Component.FIT_START ? target.top
                        : fit == Component.FIT_END ? target.bottom - h
                        : target.centerY() - h / 2;
            } else {
                // Top and bottom put the child just outside that edge; any other anchor centers it
                // vertically, e.g. a 30px-high child on centerY 220 gets y 205.
                if (anchor == Component.ANCHOR_TOP) y = target.top - h;
                else if (anchor == Component.ANCHOR_BOTTOM) y = target.bottom;
                else y = target.centerY() - h / 2;
                // For example, ANCHOR_BOTTOM with FIT_CENTER on target (92,192,158,248) and a
                // 100px-wide child gives x 75 and y 248 before offsets.
                x = fit == Component.FIT_START ? target.left
                        : fit == Component.FIT_END ? target.right - w
                        : target.centerX() - w / 2;
            }
            x += component.getXOffset();
            y += component.getYOffset();
            child.layout(x, y, x + w, y + h);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        path.reset();
        // With even-odd filling, the round rect inside the full rect is left unpainted, and that
        // gap is the hole through which the target shows.
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        path.addRoundRect(targetF, corner, corner, Path.Direction.CW);
        canvas.drawPath(path, paint);
        super.dispatchDraw(canvas);
    }
}

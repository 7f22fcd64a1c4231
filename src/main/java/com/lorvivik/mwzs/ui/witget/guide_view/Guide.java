/*
 * Shows the guide overlay: show reads the target's bounds once, then builds a MaskView with the
 * padded hole and each component's view, and adds it over the decor view. A click on the mask
 * calls dismiss, which removes the mask and notifies the optional listener.
 */
package com.lorvivik.mwzs.ui.witget.guide_view;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 引导层：盖在 Activity 内容之上，点击任意处关闭
 */
public class Guide {

    private final GuideBuilder builder;
    private MaskView maskView;

    Guide(GuideBuilder builder) {
        this.builder = builder;
    }

    public void show(Activity activity) {
        // Returns without effect when the activity is finishing, no target was set, or a mask is
        // already showing, so repeated calls never stack overlays.
        if (activity == null || activity.isFinishing() || builder.targetView == null || maskView != null) return;
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        Rect target = new Rect();
        int[] location = new int[2];
        builder.targetView.getLocationInWindow(location);
        int[] rootLocation = new int[2];
        root.getLocationInWindow(rootLocation);
        // Converts the target's window position into decor-view coordinates, which MaskView uses
        // as its own because it fills the decor view.
        int left = location[0] - rootLocation[0];
        int top = location[1] - rootLocation[1];
        target.set(left, top, left + builder.targetView.getWidth(), top + builder.targetView.getHeight());
        // A negative inset grows the hole by the padding on every side, e.g. a 50x40 target at
        // (100,200) with padding 8 becomes (92,192,158,248).
        target.inset(-builder.highTargetPadding, -builder.highTargetPadding);

        maskView = new MaskView(activity, target, builder.highTargetCorner, builder.alpha);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (Component component : builder.components) {
            View view = component.getView(inflater);
            maskView.addView(view, new MaskView.LayoutParams(component, FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        }
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        root.addView(maskView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (builder.onVisibilityChangedListener != null) builder.onVisibilityChangedListener.onShown();
    }

    public void dismiss() {
        if (maskView == null) return;
        ViewGroup parent = (ViewGroup) maskView.getParent();
        if (parent != null) parent.removeView(maskView);
        maskView = null;
        if (builder.onVisibilityChangedListener != null) builder.onVisibilityChangedListener.onDismiss();
    }
}

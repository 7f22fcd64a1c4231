/*
 * Collects the settings for a Guide through chained setters. The fields are package-private and
 * are read by Guide.show, and createGuide hands over this builder itself rather than a copy.
 */
package com.lorvivik.mwzs.ui.witget.guide_view;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导层构建器：高亮一个目标 View，并在其周围放置若干 Component
 */
public class GuideBuilder {

    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    View targetView;
    int highTargetCorner;
    int highTargetPadding;
    /**
     * Mask alpha passed to Color.argb, 0xB3 out of 0xFF; no setter changes it.
     */
    int alpha = 0xB3;
    OnVisibilityChangedListener onVisibilityChangedListener;
    /**
     * Kept in insertion order; Guide adds their views in this order, so later components are drawn
     * on top.
     */
    final List<Component> components = new ArrayList<>();

    public GuideBuilder setTargetView(View targetView) {
        this.targetView = targetView;
        return this;
    }

    public GuideBuilder setHighTargetCorner(int corner) {
        this.highTargetCorner = corner;
        return this;
    }

    public GuideBuilder setHighTargetPadding(int padding) {
        this.highTargetPadding = padding;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.onVisibilityChangedListener = listener;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        components.add(component);
        return this;
    }

    public Guide createGuide() {
        return new Guide(this);
    }
}

/*
 * Builds a PopupWindow from a layout resource. Builder stores the layout, size and listeners, and
 * create inflates the layout, configures the window and then passes the popup and its content view
 * to the caller's callback for binding.
 */
package com.lorvivik.mwzs.ui.witget.popu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * 通用弹出菜单：指定布局，布局加载后交给调用方绑定
 */
public class CommonPopup extends PopupWindow {

    public interface ViewInterface {
        /**
         * Called from create after the popup is fully configured, so the callback can look up
         * child views and call popup methods such as dismiss.
         */
        void getChildView(CommonPopup popup, View contentView);
    }

    private CommonPopup(Context context) {
        super(context);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private int layoutId;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private ViewInterface listener;
        private PopupWindow.OnDismissListener dismissListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setView(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder setWidthAndHeight(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setOnDismissListener(PopupWindow.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setViewInflateListener(ViewInterface listener) {
            this.listener = listener;
            return this;
        }

        public CommonPopup create() {
            CommonPopup popup = new CommonPopup(context);
            // Needs setView first, because layoutId starts at 0. Inflating with a null parent
            // means the root's own layout_ attributes are not applied, and the popup size comes
            // from setWidthAndHeight.
            View contentView = LayoutInflater.from(context).inflate(layoutId, null);
            popup.setContentView(contentView);
            popup.setWidth(width);
            popup.setHeight(height);
            // A transparent background together with outside touch and focus lets a tap outside
            // the popup, or the back key, dismiss it.
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setOutsideTouchable(true);
            popup.setFocusable(true);
            popup.setOnDismissListener(dismissListener);
            if (listener != null) {
                listener.getChildView(popup, contentView);
            }
            return popup;
        }
    }
}

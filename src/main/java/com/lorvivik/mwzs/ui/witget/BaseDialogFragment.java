/*
 * Base dialog for subclasses that supply a layout, an optional style and an initView hook. It
 * creates a title-less dialog and inflates the layout. It calls initView once the view exists,
 * then widens the window to 80% of the screen on every start. Subclasses may override
 * setDefaultWidth to change or skip the sizing.
 */
package com.lorvivik.mwzs.ui.witget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * DialogFragment 基类：子类给出布局、样式并在 initView 中初始化
 */
public abstract class BaseDialogFragment extends DialogFragment {

    public abstract int getLayoutId();

    public abstract void initView();

    /** 对话框样式，0 表示默认样式 */
    public int getStyleResId() {
        return 0;
    }

    /** 默认宽度：屏幕宽度的 80% */
    public void setDefaultWidth() {
        setDialogWidthByScreen(0.8f);
    }

    public void setDialogWidthByScreen(float ratio) {
        // Does nothing before the dialog or its window exists, such as when called before onStart.
        if (getDialog() == null || getDialog().getWindow() == null) return;
        Window window = getDialog().getWindow();
        // Example: on a 1080-pixel-wide screen with ratio 0.8, the width is 864 pixels. The height
        // wraps its content.
        int width = (int) (getResources().getDisplayMetrics().widthPixels * ratio);
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /** 以类名为 tag 显示 */
    public void show(FragmentManager manager) {
        show(manager, getClass().getSimpleName());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run in onCreate, before the dialog is built, for the style to take effect.
        setStyle(STYLE_NO_TITLE, getStyleResId());
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs in onStart because the dialog window exists only by then. It also runs again after
        // returning from the background.
        setDefaultWidth();
    }
}

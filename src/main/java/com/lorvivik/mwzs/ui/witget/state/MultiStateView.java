/*
 * Frame layout that switches between its own content children and lazily inflated state layouts.
 * addStateLayout registers a layout per state id, and showState inflates that layout on first use,
 * adds it as a child and hides every other child. The failure and no-network views call the reload
 * listener when clicked.
 */
package com.lorvivik.mwzs.ui.witget.state;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 多状态布局：内容、加载、空数据、失败重试、无网络、未登录，状态布局在首次显示时才加载
 */
public class MultiStateView extends FrameLayout {
    public static final int STATE_CONTENT = 10001;
    public static final int STATE_LOADING = 10002;
    public static final int STATE_EMPTY = 10003;
    public static final int STATE_FAIL = 10004;
    public static final int STATE_NO_NET = 10005;
    public static final int STATE_NO_LOGIN = 10006;

    public interface OnInflateListener {
        void onInflate(int state, View view);
    }

    public interface onReLoadListener {
        void onReload();
    }

    /**
     * Maps each state id to a layout resource; an unregistered state reads as 0.
     */
    private final SparseIntArray layouts = new SparseIntArray();
    /**
     * Inflated views per state; any child not found here is treated as content.
     */
    private final SparseArray<View> stateViews = new SparseArray<>();
    private int state = STATE_CONTENT;
    private OnInflateListener onInflateListener;
    private onReLoadListener onReLoadListener;

    public MultiStateView(Context context) {
        this(context, null);
    }

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addStateLayout(int state, int layoutResId) {
        layouts.put(state, layoutResId);
    }

    public void setOnInflateListener(OnInflateListener listener) {
        this.onInflateListener = listener;
    }

    public void setOnReLoadListener(onReLoadListener listener) {
        this.onReLoadListener = listener;
    }

    public int getViewState() {
        return state;
    }

    /**
     * 显示某个状态：内容状态显示原有子View，其它状态显示对应布局并隐藏内容
     */
    public void showState(int newState) {
        state = newState;
        // If no layout is registered for the state this is null, so every child ends up hidden.
        View stateView = newState == STATE_CONTENT ? null : stateView(newState);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // indexOfValue compares by reference, so only the cached state views match.
            boolean isStateLayout = stateViews.indexOfValue(child) >= 0;
            if (isStateLayout) {
                child.setVisibility(child == stateView ? VISIBLE : GONE);
            } else {
                child.setVisibility(newState == STATE_CONTENT ? VISIBLE : GONE);
            }
        }
    }

    private View stateView(int state) {
        View view = stateViews.get(state);
        int layout = layouts.get(state);
        // Inflates once per state; registering a different layout later does not replace a view
        // that is already cached.
        if (view == null && layout != 0) {
            view = LayoutInflater.from(getContext()).inflate(layout, this, false);
            stateViews.put(state, view);
            // Added last, so it is drawn above the content children.
            addView(view);
            if (state == STATE_FAIL || state == STATE_NO_NET) {
                // The whole view is the retry target, and the listener is read at click time, so
                // it may be set after inflation.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onReLoadListener != null) {
                            onReLoadListener.onReload();
                        }
                    }
                });
            }
            if (onInflateListener != null) {
                // Runs once per state, after the view is attached, so setOnInflateListener must be
                // called before the state is first shown.
                onInflateListener.onInflate(state, view);
            }
        }
        return view;
    }

    public void showContent() {
        showState(STATE_CONTENT);
    }

    public void showLoadingView() {
        showState(STATE_LOADING);
    }

    public void showEmptyView() {
        showState(STATE_EMPTY);
    }

    public void showErrorView() {
        showState(STATE_FAIL);
    }

    public void showNoNetView() {
        showState(STATE_NO_NET);
    }

    public void showNoLoginView() {
        showState(STATE_NO_LOGIN);
    }
}

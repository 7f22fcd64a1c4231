/*
 * Multi-state layout that registers the app's default loading, empty, retry, no-network and
 * not-logged-in layouts in its constructor. The chained setters replace an entry, which only
 * matters before that state is first shown.
 */
package com.lorvivik.mwzs.ui.witget.state;

import android.content.Context;
import android.util.AttributeSet;

import com.lorvivik.mwzs.R;

/**
 * 带默认状态布局的多状态布局，可链式替换各状态布局
 */
public class SimpleMultiStateView extends MultiStateView {

    public SimpleMultiStateView(Context context) {
        this(context, null);
    }

    public SimpleMultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Content has no layout; it stays the view's own children.
        setLoadingResource(R.layout.state_loading).setEmptyResource(R.layout.state_empty)
                .setRetryResource(R.layout.state_retry).setNoNetResource(R.layout.state_no_net)
                .setNoLoginResource(R.layout.state_no_login);
    }

    public SimpleMultiStateView setLoadingResource(int layoutResId) {
        addStateLayout(STATE_LOADING, layoutResId);
        return this;
    }

    public SimpleMultiStateView setEmptyResource(int layoutResId) {
        addStateLayout(STATE_EMPTY, layoutResId);
        return this;
    }

    /**
     * Registers the layout for STATE_FAIL, whose view triggers the reload listener on click.
     */
    public SimpleMultiStateView setRetryResource(int layoutResId) {
        addStateLayout(STATE_FAIL, layoutResId);
        return this;
    }

    public SimpleMultiStateView setNoNetResource(int layoutResId) {
        addStateLayout(STATE_NO_NET, layoutResId);
        return this;
    }

    public SimpleMultiStateView setNoLoginResource(int layoutResId) {
        addStateLayout(STATE_NO_LOGIN, layoutResId);
        return this;
    }

    /**
     * Only ends a setter chain; nothing is built, and the registrations have already taken effect.
     */
    public SimpleMultiStateView build() {
        return this;
    }
}

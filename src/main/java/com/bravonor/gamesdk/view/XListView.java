/*
 * Its own scroll listener and touch handling drive two flags, refreshing and loading. Each start
 * checks both flags and stopLoading clears both, so the list never starts one while the other
 * runs. A refresh starts on ACTION_UP when the list is at its top and the finger moved down more
 * than pullDistance since ACTION_DOWN. A load-more starts when scrolling settles on the last row
 * or the footer is tapped. The header and footer are plain TextViews added as non-selectable rows.
 */
package com.bravonor.gamesdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-down refresh and load-more at its end: a pull of the list's top down past
 * 60dp asks the listener to refresh, and scrolling to the footer (or tapping it) asks for the next
 * page. stopLoading ends either, so the next one can start.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * While null, neither a refresh nor a load-more can start.
     */
    public XListViewListener listener;
    public TextView headerView;
    public TextView footerView;
    public boolean pullRefreshEnable = true;
    public boolean pullLoadEnable = true;
    public boolean refreshing;
    public boolean loading;
    /**
     * -1 means no touch is in progress; every finished gesture resets it.
     */
    public float downY = -1;
    public int pullDistance;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 60dp in pixels, for example 180 px at density 3.0; the header and footer padding is a
        // quarter of that, 45 px.
        pullDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, context.getResources().getDisplayMetrics());
        int padding = pullDistance / 4;
        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setPadding(0, padding, 0, padding);
        headerView.setText("正在刷新…");
        headerView.setVisibility(View.GONE);
        // Added in the constructor, before any adapter is set; isSelectable false keeps the row
        // out of item selection and item clicks.
        addHeaderView(headerView, null, false);
        footerView = new TextView(context);
        footerView.setGravity(Gravity.CENTER);
        footerView.setPadding(0, padding, 0, padding);
        footerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(footerView, null, false);
        updateFooter();
        // super is used to register this class as its own scroll listener; a later
        // setOnScrollListener call replaces it and stops scroll-triggered load-more.
        super.setOnScrollListener(this);
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            // Turning refresh off clears the flag and hides the header without telling the
            // listener.
            refreshing = false;
            headerView.setVisibility(View.GONE);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!enable) {
            // Turning load-more off clears the flag without telling the listener, and updateFooter
            // then hides the footer.
            loading = false;
        }
        updateFooter();
    }

    /** Ends a refresh or a load-more. */
    public void stopLoading() {
        // Clears both flags whichever was running, so one call ends either.
        refreshing = false;
        loading = false;
        headerView.setVisibility(View.GONE);
        updateFooter();
    }

    public void updateFooter() {
        footerView.setVisibility(pullLoadEnable ? View.VISIBLE : View.GONE);
        footerView.setText(loading ? "加载中…" : "查看更多");
    }

    public void startLoadMore() {
        // Checking both flags keeps a refresh and a load-more apart, and stops repeated
        // scroll-idle events from calling onLoadMore twice.
        if (!pullLoadEnable || loading || refreshing || listener == null) {
            return;
        }
        loading = true;
        updateFooter();
        listener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // At the top means position 0 (the header row) is first visible and its top is not
                // above the top padding; an empty list also counts.
                boolean atTop = getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
                // Example: with pullDistance 180 px, down at y=100 and up at y=300 give 200 > 180
                // and start a refresh; up at y=250 gives 150 and nothing happens.
                if (ev.getAction() == MotionEvent.ACTION_UP && pullRefreshEnable && !refreshing && !loading && listener != null
                        && downY >= 0 && atTop && ev.getY() - downY > pullDistance) {
                    refreshing = true;
                    headerView.setVisibility(View.VISIBLE);
                    listener.onRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        // The event is always passed on, so normal scrolling and clicks still work.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so the last position is the footer. The extra
        // test skips a list that holds only those two rows.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}

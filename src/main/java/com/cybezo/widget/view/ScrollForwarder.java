/*
 * Installed by CustomRefreshLayout as its ListView's only scroll listener. Every scroll callback
 * is passed on to the listener set through the layout's setOnScrollListener. On each onScroll it
 * also asks the layout whether a load-more should start and, if so, triggers it.
 */
package com.cybezo.widget.view;

import android.widget.AbsListView;

class ScrollForwarder implements AbsListView.OnScrollListener {
    final CustomRefreshLayout layout;

    ScrollForwarder(CustomRefreshLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (layout.scrollListener != null) {
            layout.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Runs on every onScroll, including while the finger is still down; once triggerLoad sets
        // loading, shouldLoadMore stays false until finishLoad.
        if (layout.shouldLoadMore()) {
            layout.triggerLoad();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (layout.scrollListener != null) {
            layout.scrollListener.onScrollStateChanged(view, scrollState);
        }
    }
}

package com.dalvator.lib_refresh.refreshview.callback;

import com.dalvator.lib_refresh.refreshview.XRefreshView;

/**
 * The load-more footer of an XRefreshView (the last row of a BaseRecyclerAdapter).
 */
public interface IFooterCallBack {

    /**
     * Called when the list reaches its end while loading more is not started by scrolling: the
     * footer offers the user a way to start it, by calling xRefreshView.notifyLoadMore().
     */
    void callWhenNotAutoLoadMore(XRefreshView xRefreshView);

    /** Loading more is possible: nothing is loading. */
    void onStateReady();

    /** The load-more listener was called and loading runs until stopLoadMore. */
    void onStateRefreshing();

    /** The footer was pulled up far enough that releasing starts loading more. */
    void onReleaseToLoadMore();

    /** stopLoadMore was called. */
    void onStateFinish(boolean hideFooter);

    /** There is no more data to load (setNoMoreData(true)). */
    void onStateComplete();

    /**
     * XRefreshView.setPullLoadEnable passes its flag here.
     */
    void show(boolean show);

    boolean isShowing();

    int getFooterHeight();
}

package com.dalvator.lib_refresh.refreshview.callback;

/**
 * The header of an XRefreshView: the refresh view tells it how far it is pulled and which state
 * the pull-to-refresh gesture is in.
 */
public interface IHeaderCallBack {

    /** Pulled less than the header height: releasing now springs back without refreshing. */
    void onStateNormal();

    /** Pulled to the header height or more: releasing now starts a refresh. */
    void onStateReady();

    /** The refresh listener was called and the refresh runs until stopRefresh. */
    void onStateRefreshing();

    /** stopRefresh was called; the header shows the result briefly before it springs back. */
    void onStateFinish(boolean success);

    /**
     * Called on every move of the header.
     *
     * @param percent         how far the header is shown, offsetY / header height
     * @param offsetY         the current pull distance in pixels
     * @param durationToClose the pull distance that is left to close the header (0 when closed)
     */
    void onHeaderMove(double percent, int offsetY, int durationToClose);

    /** The time of the last finished refresh, in milliseconds. */
    void setRefreshTime(long lastRefreshTime);

    void hide();

    void show();

    /**
     * XRefreshView opens the header to this height for a refresh and calls it ready here. A value
     * of 0 or less is never ready, so a release only springs back.
     */
    int getHeaderHeight();
}

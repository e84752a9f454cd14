package com.hello.hellochat.scroll;

import android.widget.AbsListView;

/**
 * Asks for more rows when the end of the list comes into view. While a load is under way, as
 * onLoadMore's result says, it asks again only after the list has grown.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    /**
     * Starts at 0, so the first request asks for page 1.
     */
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = false;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The list has grown since the last request, so that load is done and its page counts.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            currentPage++;
        }
        // Asks when the last row is visible; with 20 rows and 5 shown from row 15, 15 + 5 >= 20
        // asks again.
        if (!loading && firstVisibleItem + visibleItemCount >= totalItemCount) {
            previousTotalItemCount = totalItemCount;
            // If onLoadMore returns false, the next scroll at the end asks again.
            loading = onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /** Returns true when a load is under way. */
    public abstract boolean onLoadMore(int page, int totalItemsCount);
}

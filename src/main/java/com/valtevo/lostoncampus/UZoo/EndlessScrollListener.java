/*
 * Scroll listener for paged lists that asks a subclass for the next page when the user nears the
 * bottom, using the list's item count to tell when a requested page has arrived.
 */
package com.valtevo.lostoncampus.UZoo;

import android.widget.AbsListView;

public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {

    private int visibleThreshold = 5;
    private int currentPage = 0;
    private int previousTotal = 0;
    private boolean loading = true;
    private int lastPage = 0;

    // Resets paging when the list shrinks and requests the next page once the
    // end of the list comes within visibleThreshold items.
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount < previousTotal) {
            // lastPage stays 0 here, so when the list shrinks (for example after being cleared),
            // paging starts over from page 0.
            this.currentPage = lastPage;
            this.previousTotal = totalItemCount;
            if (totalItemCount == 0)
                this.loading = true;
        }

        // A rise in the item count means the last request has been filled, so that page is counted
        // and a new request may go out.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
            currentPage++;
        }

        // With firstVisibleItem 10, visibleItemCount 6 and a total of 20, 10 + 6 + 5 = 21 >= 20,
        // so onLoadMore(currentPage + 1, 20) is called. A true return blocks further calls until
        // the item count grows.
        if (!loading && (firstVisibleItem + visibleItemCount + visibleThreshold) >= totalItemCount) {
            loading = onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    public abstract boolean onLoadMore(int page, int totalItemCount);
}

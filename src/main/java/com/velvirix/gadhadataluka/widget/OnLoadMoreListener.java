package com.velvirix.gadhadataluka.widget;

/**
 * Called by LoadingRecyclerView when the list is scrolled near its end and more items exist.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}

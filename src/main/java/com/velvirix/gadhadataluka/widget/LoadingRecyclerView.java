package com.velvirix.gadhadataluka.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that asks for the next page. When the last visible row comes within
 * VISIBLE_THRESHOLD rows of the end, fewer than total_counts rows are shown, no filter is set and
 * no page is loading, it marks itself loading and calls OnLoadMoreListener.onLoadMore(). The
 * caller calls finishLoading() once the page has arrived; a call that shows no loading row ends
 * the loading at once.
 */
public class LoadingRecyclerView extends RecyclerView {
    private static final int VISIBLE_THRESHOLD = 2;

    private OnLoadMoreListener onLoadMoreListener;
    private int total_counts;
    private boolean is_filter_set;
    private boolean loading;

    public LoadingRecyclerView(Context context) {
        super(context);
        init();
    }

    public LoadingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                checkLoadMore();
            }
        });
    }

    private void checkLoadMore() {
        if (loading || is_filter_set || onLoadMoreListener == null) return;

        Adapter<?> adapter = getAdapter();
        LayoutManager layoutManager = getLayoutManager();
        // GridLayoutManager is a LinearLayoutManager too.
        if (adapter == null || !(layoutManager instanceof LinearLayoutManager)) return;

        int itemCount = adapter.getItemCount();
        int lastVisible = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        if (lastVisible == NO_POSITION || itemCount >= total_counts) return;

        if (lastVisible + VISIBLE_THRESHOLD >= itemCount - 1) {
            loading = true;
            onLoadMoreListener.onLoadMore();
            // A listener that takes the page queues its loading row; one that turned it down
            // (offline, at the end, searching) queued none, so the list is not left loading.
            post(new Runnable() {
                @Override
                public void run() {
                    Adapter<?> adapter = getAdapter();
                    if (!(adapter instanceof BaseRecyclerAdapter && ((BaseRecyclerAdapter) adapter).isLoadingItemShown())) {
                        loading = false;
                    }
                }
            });
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * The number of items the server holds; no more pages are asked for once as many are shown.
     */
    public void setTotal_counts(int total_counts) {
        this.total_counts = total_counts;
    }

    /**
     * While a filter is set, no more pages are asked for.
     */
    public void setIs_filter_set(boolean is_filter_set) {
        this.is_filter_set = is_filter_set;
    }

    /**
     * Ends the current page load, so the next scroll near the end can ask for another page.
     */
    public void finishLoading() {
        loading = false;
    }
}

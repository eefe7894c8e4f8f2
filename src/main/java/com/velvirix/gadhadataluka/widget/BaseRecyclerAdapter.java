package com.velvirix.gadhadataluka.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Base of the paged list adapters. While a next page loads, a loading row is shown at the end: a
 * null entry appended to the same list the subclass shows. onCreateViewHolder returns the loading
 * row's holder for that entry and null for every other view type, so subclasses inflate their own
 * rows when it returns null.
 */
public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;

    private final Context context;
    private final List<?> items;

    private final int progressSize;
    private final int progressPadding;

    public BaseRecyclerAdapter(Context context, List<?> items, int width, int height) {
        this.context = context;
        this.items = items;
        // For width 1080: a 108 px progress bar with 27 px above and below.
        this.progressSize = (int) (width * 10.0 / 100);
        this.progressPadding = (int) (width * 2.5 / 100);
    }

    /**
     * Appends the loading row to the end of the list.
     */
    public void addLoadingItem() {
        items.add(null);
        notifyItemInserted(items.size() - 1);
    }

    /**
     * True when the last entry of the list is the loading row.
     */
    public boolean isLoadingItemShown() {
        return items != null && !items.isEmpty() && items.get(items.size() - 1) == null;
    }

    /**
     * Removes the loading row from the end of the list, if it is there.
     */
    public void removeLoadingItem() {
        if (isLoadingItemShown()) {
            int position = items.size() - 1;
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType != VIEW_TYPE_LOADING) return null;

        FrameLayout layout = new FrameLayout(context);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setPadding(0, progressPadding, 0, progressPadding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar, new FrameLayout.LayoutParams(progressSize, progressSize, Gravity.CENTER));

        return new LoadingViewHolder(layout);
    }

    private static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(FrameLayout view) {
            super(view);
        }
    }
}

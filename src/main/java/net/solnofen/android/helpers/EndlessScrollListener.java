package net.solnofen.android.helpers;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore when the list nears its end; requires a LinearLayoutManager or the cast throws.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    private int previousTotal = 0;
    private boolean loading = true;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = recyclerView.getLayoutManager().getItemCount();
        int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager())
                .findFirstVisibleItemPosition();

        // Starts in loading state and leaves it only once the item count grows, so onLoadMore is
        // not fired again until the previous load adds items. A list that shrank (cleared and
        // reloaded) is counted again from the start.
        if (totalItemCount < previousTotal) {
            previousTotal = 0;
        }
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }
        int visibleThreshold = 5;
        // Fires within 5 items of the end, e.g. total 40, 10 visible, first visible 25: 30 <= 30
        // triggers.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            // End has been reached
            onLoadMore();

            loading = true;
        }
    }

    public abstract void onLoadMore();
}

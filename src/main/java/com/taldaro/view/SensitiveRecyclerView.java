/*
 * Fires a see-more callback when a linearly laid-out list scrolls to its last item, with the
 * loading and hasMore flags gating repeat calls. The caller sets the layout manager first, calls
 * startLoading from onSeeMore, and calls finishLoading or setHasMore(false) when the page arrives.
 */
package com.taldaro.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SensitiveRecyclerView extends RecyclerView {

    private SeeMoreListener onSeeMoreListener;

    private boolean loading = false;
    private boolean hasMore = true;

    public SensitiveRecyclerView(final Context context) {
        super(context);
    }

    public SensitiveRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean canLoading() {
        return !loading && hasMore;
    }

    public boolean isBottom(int visibleItemCount, int totalItemCount, int firstVisibleItem) {
        // Example: 5 visible items from position 15 of 20 give 20 >= 20, which is true.
        return (visibleItemCount + firstVisibleItem) >= totalItemCount;
    }

    public void startLoading() {
        loading = true;
    }

    public void finishLoading() {
        loading = false;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setOnSeeMoreListener(SeeMoreListener onSeeMoreListener) {
        this.onSeeMoreListener = onSeeMoreListener;

        // A scroll listener is added only if a LinearLayoutManager or subclass is already set;
        // each call adds another, so calling this twice makes every scroll notify the current
        // listener twice.
        RecyclerView.LayoutManager lm = getLayoutManager();
        if (lm != null && lm instanceof LinearLayoutManager) {
            final LinearLayoutManager manager = (LinearLayoutManager) lm;

            addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    int visibleItemCount = manager.getChildCount();
                    int totalItemCount = manager.getItemCount();
                    int firstVisibleItem = manager.findFirstVisibleItemPosition();

                    // Unless onSeeMore calls startLoading, every further scroll event at the
                    // bottom calls it again.
                    if (canLoading() && isBottom(visibleItemCount, totalItemCount, firstVisibleItem)) {
                        if (SensitiveRecyclerView.this.onSeeMoreListener != null) {
                            SensitiveRecyclerView.this.onSeeMoreListener.onSeeMore();
                        }
                    }
                }

            });
        }
    }

    public interface SeeMoreListener {
        void onSeeMore();
    }

}

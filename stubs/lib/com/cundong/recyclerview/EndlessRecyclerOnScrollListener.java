/*
 * Stand-in for the EndlessRecyclerOnScrollListener of the RecyclerView header/footer library,
 * written for this app from its callers. Calls onLoadNextPage(view) when a downward scroll leaves
 * the list's last row (the footer, when there is one) on screen: when a user's scroll or fling
 * ends, or at once for a scroll made by code (which has no end). Subclasses override
 * onLoadNextPage; this one does nothing.
 */
package com.cundong.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /** Whether the last scroll that moved the list moved it down. */
    private boolean mScrolledDown;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy > 0) {
            mScrolledDown = true;
            if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && isLastItemVisible(recyclerView)) {
                onLoadNextPage(recyclerView);
            }
        } else if (dy < 0) {
            mScrolledDown = false;
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        if (newState == RecyclerView.SCROLL_STATE_IDLE && mScrolledDown && isLastItemVisible(recyclerView)) {
            onLoadNextPage(recyclerView);
        }
    }

    /**
     * The list reached its end; view is the RecyclerView.
     */
    public void onLoadNextPage(View view) {
    }

    private static boolean isLastItemVisible(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null || layoutManager.getChildCount() == 0) {
            return false;
        }
        int itemCount = layoutManager.getItemCount();
        for (int i = layoutManager.getChildCount() - 1; i >= 0; i--) {
            View child = layoutManager.getChildAt(i);
            if (child != null && layoutManager.getPosition(child) == itemCount - 1) {
                return true;
            }
        }
        return false;
    }
}

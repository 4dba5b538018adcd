/*
 * Stand-in for the RecyclerViewUtils of the RecyclerView header/footer library, written for this
 * app from its callers. Sets the one header or footer view of a RecyclerView whose adapter is a
 * HeaderAndFooterRecyclerViewAdapter (so setAdapter must come first); a view set again replaces
 * the previous one. With any other adapter nothing happens.
 */
package com.cundong.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

public class RecyclerViewUtils {

    private static final String TAG = "RecyclerViewUtils";

    public static void setHeaderView(RecyclerView recyclerView, View view) {
        HeaderAndFooterRecyclerViewAdapter adapter = wrapperOf(recyclerView);
        if (adapter == null) {
            return;
        }
        View old = adapter.getHeaderView();
        if (old != null) {
            adapter.removeHeaderView(old);
        }
        adapter.addHeaderView(view);
    }

    public static void setFooterView(RecyclerView recyclerView, View view) {
        HeaderAndFooterRecyclerViewAdapter adapter = wrapperOf(recyclerView);
        if (adapter == null) {
            return;
        }
        View old = adapter.getFooterView();
        if (old != null) {
            adapter.removeFooterView(old);
        }
        adapter.addFooterView(view);
    }

    private static HeaderAndFooterRecyclerViewAdapter wrapperOf(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            return (HeaderAndFooterRecyclerViewAdapter) adapter;
        }
        Log.w(TAG, "the RecyclerView's adapter is not a HeaderAndFooterRecyclerViewAdapter");
        return null;
    }
}

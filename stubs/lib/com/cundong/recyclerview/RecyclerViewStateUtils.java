/*
 * Stand-in for the RecyclerViewStateUtils of the RecyclerView header/footer library, written for
 * this app from its callers. Keeps a LoadingFooter as the footer of a RecyclerView whose adapter
 * is a HeaderAndFooterRecyclerViewAdapter and sets its state. A list shorter than one page has
 * nothing more to load, so there the footer keeps its state but shows only NetWorkError. Other
 * adapters get no footer and always read as Normal.
 */
package com.cundong.recyclerview;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RecyclerViewStateUtils {

    /**
     * Sets the footer state of the list. pageSize is the number of rows one page request brings;
     * errorListener is the click on the footer while it shows NetWorkError (may be null).
     */
    public static void setFooterViewState(Activity instance, RecyclerView recyclerView, int pageSize,
                                          LoadingFooter.State state, View.OnClickListener errorListener) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof HeaderAndFooterRecyclerViewAdapter)) {
            return;
        }
        HeaderAndFooterRecyclerViewAdapter wrapper = (HeaderAndFooterRecyclerViewAdapter) adapter;
        LoadingFooter footer;
        if (wrapper.getFooterView() instanceof LoadingFooter) {
            footer = (LoadingFooter) wrapper.getFooterView();
        } else {
            footer = new LoadingFooter(instance);
            footer.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT));
            RecyclerViewUtils.setFooterView(recyclerView, footer);
        }
        boolean fullPage = wrapper.getInnerAdapter().getItemCount() >= pageSize;
        footer.setState(state, fullPage || state == LoadingFooter.State.NetWorkError);
        if (state == LoadingFooter.State.NetWorkError && errorListener != null) {
            footer.setOnClickListener(errorListener);
        } else {
            footer.setOnClickListener(null);
            footer.setClickable(false);
        }
    }

    /**
     * The state of the list's LoadingFooter; Normal when it has none.
     */
    public static LoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter instanceof HeaderAndFooterRecyclerViewAdapter) {
            View footer = ((HeaderAndFooterRecyclerViewAdapter) adapter).getFooterView();
            if (footer instanceof LoadingFooter) {
                return ((LoadingFooter) footer).getState();
            }
        }
        return LoadingFooter.State.Normal;
    }
}

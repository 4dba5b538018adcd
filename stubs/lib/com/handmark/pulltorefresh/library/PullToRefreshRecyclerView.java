/*
 * Stand-in for the PullToRefreshRecyclerView of the pull-to-refresh library, written for this app
 * from its callers. A PullToRefreshBase around a support RecyclerView: a pull can start while the
 * RecyclerView cannot scroll further up.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class PullToRefreshRecyclerView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        return new RecyclerView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        return !getRefreshableView().canScrollVertically(-1);
    }
}

/*
 * Stand-in for the PullToRefreshBase of the pull-to-refresh library, written for this app from its
 * callers. A vertical LinearLayout holding a header (the project's ImageLoadingLayout) above the
 * refreshable view, which is made as tall as this layout; the layout is scrolled by the header's
 * height so that only the refreshable view shows. Dragging down while the refreshable view is at
 * its top pulls the header in (half the finger's distance); releasing once the whole header shows
 * refreshes, an earlier release hides it again. Refreshing keeps the header shown and calls the
 * OnRefreshListener; onRefreshComplete() hides it. While refreshing, touches are held from the
 * refreshable view (the library's default: no scrolling while refreshing). No animation: the
 * header moves at once.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.ImageLoadingLayout;
import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** The stand-in always pulls from the start (the top). */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    /** The stand-in always scrolls vertically. */
    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The header moves half as far as the finger. */
    private static final float FRICTION = 2.0f;

    private final T mRefreshableView;
    private final LoadingLayout mHeaderLayout;
    private final int mTouchSlop;
    private OnRefreshListener<T> mOnRefreshListener;

    /** The header's height, known after the first layout; 0 before. */
    private int mHeaderHeight;
    private boolean mRefreshing;
    /** While refreshing: whether the header is shown. */
    private boolean mShowHeaderWhileRefreshing;
    private boolean mIsBeingDragged;
    private boolean mReleaseToRefresh;
    private float mInitialY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // The header reads no attributes, so it is given no TypedArray.
        mHeaderLayout = new ImageLoadingLayout(context, Mode.PULL_FROM_START, Orientation.VERTICAL, null);
        addView(mHeaderLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Makes the view that is shown and refreshed, e.g. a RecyclerView. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the refreshable view shows its top, so that a drag down pulls the header. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    /**
     * True once this view has been laid out (so the header can be shown) and while it is not
     * refreshing: the moment to start a first refresh by code.
     */
    public boolean canAutoFresh() {
        return !mRefreshing && mHeaderHeight > 0;
    }

    /** Same as setRefreshing(true). */
    public final void setRefreshing() {
        setRefreshing(true);
    }

    /**
     * Enters the refreshing state and calls the OnRefreshListener, also when already refreshing
     * (the listener then loads again). showHeader false refreshes with the header left hidden.
     */
    public final void setRefreshing(boolean showHeader) {
        mIsBeingDragged = false;
        mRefreshing = true;
        mShowHeaderWhileRefreshing = showHeader;
        mHeaderLayout.refreshing();
        applyHeaderPosition();
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    /** Leaves the refreshing state and hides the header. */
    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderLayout.reset();
            applyHeaderPosition();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The refreshable view gets this layout's whole height; the header lies above it.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LayoutParams lp = (LayoutParams) mRefreshableView.getLayoutParams();
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED && lp.height != height) {
            lp.height = height;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        mHeaderHeight = mHeaderLayout.getHeight();
        if (!mIsBeingDragged) {
            applyHeaderPosition();
        }
    }

    /** Shows the header while refreshing with it, hides it otherwise. */
    private void applyHeaderPosition() {
        scrollTo(0, mRefreshing && mShowHeaderWhileRefreshing ? 0 : mHeaderHeight);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialY = event.getY();
                mIsBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged && canStartPull() && event.getY() - mInitialY > mTouchSlop) {
                    startDrag(event.getY());
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mRefreshing) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Reached only when no child took the touch, e.g. over the header or an empty list.
                mInitialY = event.getY();
                mIsBeingDragged = false;
                return canStartPull();
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    if (canStartPull() && event.getY() - mInitialY > mTouchSlop) {
                        startDrag(event.getY());
                    }
                    return true;
                }
                pullTo((event.getY() - mInitialY) / FRICTION);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!mIsBeingDragged) {
                    return false;
                }
                mIsBeingDragged = false;
                if (event.getActionMasked() == MotionEvent.ACTION_UP && mReleaseToRefresh) {
                    setRefreshing(true);
                } else {
                    mHeaderLayout.reset();
                    applyHeaderPosition();
                }
                return true;
        }
        return false;
    }

    private boolean canStartPull() {
        return !mRefreshing && mHeaderHeight > 0 && isEnabled() && isReadyForPull();
    }

    private void startDrag(float y) {
        mIsBeingDragged = true;
        // Counted from where the drag was recognised, so the header does not jump by the slop.
        mInitialY = y;
        mReleaseToRefresh = false;
        mHeaderLayout.pullToRefresh();
    }

    private void pullTo(float distance) {
        float pulled = Math.max(0, Math.min(distance, mHeaderHeight * 2));
        scrollTo(0, mHeaderHeight - (int) pulled);
        mHeaderLayout.onPull(pulled / mHeaderHeight);
        boolean release = pulled >= mHeaderHeight;
        if (release != mReleaseToRefresh) {
            mReleaseToRefresh = release;
            if (release) {
                mHeaderLayout.releaseToRefresh();
            } else {
                mHeaderLayout.pullToRefresh();
            }
        }
    }
}

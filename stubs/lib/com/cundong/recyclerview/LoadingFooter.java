/*
 * Stand-in for the LoadingFooter of the RecyclerView header/footer library, written for this app
 * from its callers. The footer row shown under a paged list: it keeps a State and shows a small
 * spinner and/or a line of text for it (Loading "正在加载…", TheEnd "没有更多了", NetWorkError
 * "网络不给力，点击重试"); Normal shows nothing. The row keeps one height in every state, so a
 * footer that has reached the screen stays in view when its text appears.
 */
package com.cundong.recyclerview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingFooter extends LinearLayout {

    /**
     * Normal: idle, nothing shown; Loading: a next page is being fetched; TheEnd: every page is
     * loaded; NetWorkError: the last fetch failed, a click on the footer may retry.
     */
    public enum State {
        Normal, TheEnd, Loading, NetWorkError
    }

    private State mState = State.Normal;
    private boolean mShown = true;
    private ProgressBar mProgressBar;
    private TextView mTextView;

    public LoadingFooter(Context context) {
        this(context, null);
    }

    public LoadingFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setPadding(0, dp(10), 0, dp(10));

        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setIndeterminate(true);
        LayoutParams progressParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        progressParams.rightMargin = dp(10);
        addView(mProgressBar, progressParams);

        mTextView = new TextView(context);
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTextView.setTextColor(Color.GRAY);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        apply();
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        setState(state, true);
    }

    /**
     * showView false keeps the state but shows nothing (the row stays, blank).
     */
    public void setState(State state, boolean showView) {
        mState = state == null ? State.Normal : state;
        mShown = showView;
        apply();
    }

    private void apply() {
        boolean visible = mShown && mState != State.Normal;
        mProgressBar.setVisibility(visible && mState == State.Loading ? View.VISIBLE : View.GONE);
        mTextView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        switch (mState) {
            case Loading:
                mTextView.setText("正在加载…");
                break;
            case TheEnd:
                mTextView.setText("没有更多了");
                break;
            case NetWorkError:
                mTextView.setText("网络不给力，点击重试");
                break;
            default:
                mTextView.setText("");
                break;
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}

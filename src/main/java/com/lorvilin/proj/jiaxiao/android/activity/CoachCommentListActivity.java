/*
 * Shows a paged list of comments for the coach stored in shared preferences, with pull-to-refresh
 * for the first page and endless scrolling for later ones. onSelfCreate builds the views, then
 * waits for a layout pass to start a refresh. The refresh listener and the scroll listener both
 * call getCommentData, which posts the page request and merges the reply into mCommentList. That
 * list is shared with the adapter. nowPage carries the paging position between calls and replies,
 * and the loading footer's state keeps a second next-page request from starting while one is in
 * flight.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alibaba.fastjson.TypeReference;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cundong.recyclerview.LoadingFooter;
import com.cundong.recyclerview.RecyclerViewStateUtils;
import com.cundong.recyclerview.RecyclerViewUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.adapter.CoachCommentAdapter;
import com.lorvilin.proj.jiaxiao.android.app.OnRecyclerViewItemClickListener;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseListResultModel;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.model.CommentModel;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.LogUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.DividerItemDecoration;
import com.lorvilin.proj.jiaxiao.android.widget.TextViewPlus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoachCommentListActivity extends BaseActivity {

    /**
     * Held by the adapter as well, so every change here is followed by a notifyDataSetChanged
     * call.
     */
    private List<CommentModel> mCommentList = new ArrayList<>();
    private PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    private CoachCommentAdapter mCommentAdapter;
    private TextViewPlus tvpCount;
    /**
     * 1-based number of the page the next request asks for; it is reset by a refresh and advanced
     * only by a successful reply.
     */
    private int nowPage = 1;
    /**
     * Sent as the page size and also passed to the footer helper on every footer state change.
     */
    private static final int countPerPage = 10;

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        setBackEnable(true);
        setTitleStr("我的评价");
        setSelfContentView(R.layout.activity_coach_comment_list);

        initViews();
        // This listener runs on each layout pass until canAutoFresh is true. It then removes
        // itself, so the automatic refresh starts once; the refresh listener set in initViews
        // turns it into getCommentData(true).
        mPullToRefreshRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mPullToRefreshRecyclerView.canAutoFresh()) {
                    // Before API 16 only the older removeGlobalOnLayoutListener name is available.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mPullToRefreshRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mPullToRefreshRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    mPullToRefreshRecyclerView.setRefreshing(true);
                }
            }
        });
    }

    private void initViews() {
        mPullToRefreshRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view);

        mCommentAdapter = new CoachCommentAdapter(this, mCommentList);
        // Wrapping the comment adapter lets a header view and the loading footer sit around the
        // comment rows.
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mCommentAdapter);

        RecyclerView mRecyclerView = mPullToRefreshRecyclerView.getRefreshableView();
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mRecyclerView.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        // Inflated with no parent, so the XML root's layout params are dropped; the explicit
        // params below make the header full width.
        View headerView = getLayoutInflater().inflate(R.layout.header_coach_comment_list, null);
        headerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        tvpCount = (TextViewPlus) headerView.findViewById(R.id.tvp_count);

        mCommentAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);
        RecyclerViewUtils.setHeaderView(mRecyclerView, headerView);
        mPullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getCommentData(true);
            }
        });
        mPullToRefreshRecyclerView.getRefreshableView().addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                // The footer is set to Loading while a next-page request is out, so this check
                // stops repeated scroll events from sending duplicates.
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mPullToRefreshRecyclerView.getRefreshableView());

                if (state == LoadingFooter.State.Loading) {
                    Log.d("@Cundong", "the state is Loading, just wait..");
                    return;
                }

                getCommentData(false);

            }
        });
    }

    private void getCommentData(final boolean isFresh) {
        // The coach is read again from shared preferences on every request.
        CoachModel coachModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("CoachInfo"), CoachModel.class);
        final Map<Object, Object> map = new HashMap<>();
        map.put("coachId", coachModel.getId());
        // A refresh empties the list at once, so old rows vanish while page 1 is fetched.
        if (isFresh) {
            nowPage = 1;
            mCommentList.clear();
            mCommentAdapter.notifyDataSetChanged();
        } else {
            // Marks the footer Loading, which the scroll listener checks before asking for more.
            RecyclerViewStateUtils.setFooterViewState(this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.Loading, null);
        }
        map.put("nowPage", nowPage);
        map.put("pageSize", countPerPage);
        HttpUtil.post(this, map, "getCommentList", "comment", new MyResponseHandler() {
            @Override
            public void onSuccess(String s) {
                // A next page asked for before a refresh restarted the pages is dropped.
                if (!isFresh && !map.get("nowPage").equals(nowPage)) {
                    return;
                }
                BaseListResultModel<CommentModel> baseListResultModel = JsonUtil.parseObjectTypeReference(s, new TypeReference<BaseListResultModel<CommentModel>>() {
                });
                if (baseListResultModel.getResponseCode().equals("1")) {
                    tvpCount.setText("共" + baseListResultModel.getCount() + "条评论");
                    if (isFresh) {
                        // Clearing again means a fresh page 1 starts from an empty list even if
                        // rows were added while the request was pending.
                        mCommentList.clear();
                    }
                    // Rows are added only while the server total exceeds what is held. With a
                    // total of 25, pages 1, 2 and 3 bring the list to 25 rows. A later scroll asks
                    // for page 3 again, and because 25 is not greater than 25, only the footer
                    // changes to TheEnd.
                    if (baseListResultModel.getCount() > mCommentList.size()) {
                            LogUtil.e("......."+baseListResultModel.getObject().size());
                        mCommentList.addAll(baseListResultModel.getObject());
                        mCommentAdapter.notifyDataSetChanged();
                        RecyclerViewStateUtils.setFooterViewState(CoachCommentListActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                    } else {
                        RecyclerViewStateUtils.setFooterViewState(CoachCommentListActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.TheEnd, null);
                    }
                    mPullToRefreshRecyclerView.onRefreshComplete();
                    // The page advances only when more rows exist past it. With a total of 25,
                    // page 1 gives 25 > 10, so the next page is 2. Page 2 gives 25 > 20, so the
                    // next page is 3. Page 3 gives 25 > 30, which is false, so nowPage stays 3.
                    if (baseListResultModel.getCount() > nowPage * countPerPage) {
                        nowPage++;
                    }
                } else if (baseListResultModel.getResponseCode().equals("0")) {
                    ToastUtil.showShort("暂无数据");
                    RecyclerViewStateUtils.setFooterViewState(CoachCommentListActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                } else {
                    ToastUtil.showShort(baseListResultModel.getResponseMsg());
                    RecyclerViewStateUtils.setFooterViewState(CoachCommentListActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                }
                mPullToRefreshRecyclerView.onRefreshComplete();
            }

            @Override
            public void onFailure(String s, Throwable throwable) {
                mPullToRefreshRecyclerView.onRefreshComplete();
                RecyclerViewStateUtils.setFooterViewState(CoachCommentListActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.NetWorkError, null);
            }
        });
    }
}

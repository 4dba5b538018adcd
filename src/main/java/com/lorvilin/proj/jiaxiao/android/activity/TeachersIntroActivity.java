/*
 * Lists enabled coaches in pages, loading the first page automatically after layout, reloading
 * from page one on pull-to-refresh, and appending the next page when the list is scrolled to its
 * end. Both triggers call getTeacherData, which posts the page request and, in its callback, fills
 * the shared mTeacherList that TeacherAdapter renders, sets the loading footer and advances
 * nowPage. Tapping a row opens CommentListActivity with that coach's id.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.Intent;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.adapter.TeacherAdapter;
import com.lorvilin.proj.jiaxiao.android.app.OnRecyclerViewItemClickListener;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseListResultModel;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeachersIntroActivity extends BaseActivity {

    private final static int countPerPage = 10;

    private PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    private TeacherAdapter mTeacherAdapter;

    /**
     * Shared by reference with TeacherAdapter and read by the click listener, so it is mutated in
     * place to keep rows and positions in step.
     */
    private List<CoachModel> mTeacherList = new ArrayList<>();

    /**
     * 1-based page to request next; reset to 1 on refresh.
     */
    private int nowPage = 1;

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        setBackEnable(true);
        setTitleStr("师资力量");

        setSelfContentView(R.layout.activity_teachers_intro);

        initViews();


        // Runs on layout passes until canAutoFresh returns true, then removes itself first so the
        // automatic refresh starts only once.
        mPullToRefreshRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mPullToRefreshRecyclerView.canAutoFresh()) {
                    // removeOnGlobalLayoutListener exists only from API 16; earlier levels need
                    // the deprecated name.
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

        mTeacherAdapter = new TeacherAdapter(this, mTeacherList);

        // The RecyclerView gets this wrapper so the Loading, TheEnd and NetWorkError footer states
        // can appear below the rows.
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mTeacherAdapter);

        RecyclerView mRecyclerView = mPullToRefreshRecyclerView.getRefreshableView();

        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mTeacherAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(TeachersIntroActivity.this, CommentListActivity.class);
                // The position received is used directly as an index into mTeacherList, so it has
                // to match the order the adapter renders.
                intent.putExtra("coachId", mTeacherList.get(position).getId());
                startActivity(intent);
            }
        });

        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);

        mPullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getTeacherData(true);
            }
        });

        mPullToRefreshRecyclerView.getRefreshableView().addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);

                // Skips the request while an earlier page load still holds the footer in Loading.
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mPullToRefreshRecyclerView.getRefreshableView());
                if (state == LoadingFooter.State.Loading) {
                    Log.d("@Cundong", "the state is Loading, just wait..");
                    return;
                } else {
                    getTeacherData(false);
                }
            }
        });

    }

    private void getTeacherData(final boolean isFresh) {
        Map<Object, Object> map = new HashMap<>();

        // Sent with every request, refresh or page load alike.
        map.put("isEnable", 1);
        // A refresh empties the list and restarts at page 1; a page load sets the Loading footer,
        // which the scroll listener reads as the in-flight marker.
        if (isFresh) {
            nowPage = 1;
            mTeacherList.clear();
            mTeacherAdapter.notifyDataSetChanged();
        } else {
            RecyclerViewStateUtils.setFooterViewState(this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.Loading, null);
        }
        map.put("nowPage", nowPage);
        map.put("pageSize", countPerPage);
        HttpUtil.post(this, map, "getCoachList", "coach", new MyResponseHandler() {
            @Override
            public void onSuccess(String response) {
                final BaseListResultModel<CoachModel> baseListResultModel = JsonUtil.parseObjectTypeReference(response, new TypeReference<BaseListResultModel<CoachModel>>() {
                });

                if (baseListResultModel.getResponseCode().equals("1")) {
                    if (isFresh) {
                        // Cleared again because a page response arriving after the refresh began
                        // may have added rows.
                        mTeacherList.clear();
                    }

                    // Rows are appended only while the reported total exceeds what is held; when
                    // they are equal the footer shows TheEnd and the response's rows are dropped.
                    if (baseListResultModel.getCount() > mTeacherList.size()) {
                        mTeacherList.addAll(baseListResultModel.getObject());
                        mTeacherAdapter.notifyDataSetChanged();

                        RecyclerViewStateUtils.setFooterViewState(TeachersIntroActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                    } else {
                        RecyclerViewStateUtils.setFooterViewState(TeachersIntroActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.TheEnd, null);
                    }

                    mPullToRefreshRecyclerView.onRefreshComplete();
                    // With count exactly 10: a refresh appends 10 rows, but 10 > 1 * 10 fails so
                    // nowPage stays 1; the next scroll asks for page 1 again, finds 10 held,
                    // appends nothing and sets TheEnd.
                    if (baseListResultModel.getCount() > nowPage * countPerPage) {
                        nowPage++;
                    }
                } else if (baseListResultModel.getResponseCode().equals("0")) {

                    // For code "0" the toast reports no data and the footer returns to Normal.
                    ToastUtil.showShort("暂无数据");
                    RecyclerViewStateUtils.setFooterViewState(TeachersIntroActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                } else {
                    ToastUtil.showShort(baseListResultModel.getResponseMsg());
                    RecyclerViewStateUtils.setFooterViewState(TeachersIntroActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                }
                // Reached for every response code, so the pull indicator is always released.
                mPullToRefreshRecyclerView.onRefreshComplete();
            }

            @Override
            public void onFailure(String error_msg, Throwable throwable) {
                // The list and nowPage stay as they were; NetWorkError replaces Loading, so the
                // next scroll to the end can repeat the same page request.
                mPullToRefreshRecyclerView.onRefreshComplete();
                RecyclerViewStateUtils.setFooterViewState(TeachersIntroActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.NetWorkError, null);
            }
        });
    }
}

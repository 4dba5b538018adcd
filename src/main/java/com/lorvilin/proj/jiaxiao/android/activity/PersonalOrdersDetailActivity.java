/*
 * Shows the signed-in user's payment records as a paged list that loads its first page
 * automatically once laid out, reloads from page one on pull-to-refresh, and appends the next page
 * when the list is scrolled to its end. Both triggers call getPayData, which posts the page
 * request and, in its callback, updates the shared mListOrders that PayAdapter renders, the
 * loading footer and the nowPage counter. The user id sent with every request comes from the user
 * JSON kept in shared preferences, parsed in onSelfCreate before any request can start.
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.adapter.PayAdapter;
import com.lorvilin.proj.jiaxiao.android.app.OnRecyclerViewItemClickListener;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseListResultModel;
import com.lorvilin.proj.jiaxiao.android.model.PayModel;
import com.lorvilin.proj.jiaxiao.android.model.UserModel;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.LogUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PersonalOrdersDetailActivity extends BaseActivity {

    /**
     * Sent as the page size, passed to the footer helper, and used as the step when deciding
     * whether to advance nowPage.
     */
    private final static int countPerPage = 10;

    private PullToRefreshRecyclerView mPullToRefreshRecyclerViewOrders;
    private PayAdapter mPayAdapter;

    /**
     * Handed to PayAdapter by reference; getPayData clears and appends to this same instance and
     * then notifies the adapter, so it is mutated in place rather than replaced.
     */
    private List<PayModel> mListOrders = new ArrayList<>();


    private UserModel userModel;
    /**
     * 1-based page to request next; reset to 1 on refresh and advanced only when the reported
     * total goes beyond the pages already requested.
     */
    private int nowPage = 1;

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        setBackEnable(true);
        setTitleStr("我的支付明细");

        setSelfContentView(R.layout.activity_personal_orders_detail);

        // Must run before the first request, since getPayData reads the user id from this model.
        userModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("UserInfo"), UserModel.class);

        initViews();

        // Runs on layout passes until canAutoFresh returns true, then detaches itself before
        // starting the refresh so the automatic first load happens once.
        mPullToRefreshRecyclerViewOrders.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mPullToRefreshRecyclerViewOrders.canAutoFresh()) {
                    // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean); older
                    // devices need the deprecated name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mPullToRefreshRecyclerViewOrders.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mPullToRefreshRecyclerViewOrders.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    mPullToRefreshRecyclerViewOrders.setRefreshing(true);
                }
            }
        });

    }

    private void initViews() {
        mPullToRefreshRecyclerViewOrders = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_orders);

        // 初始化普通订单部分
        mPayAdapter = new PayAdapter(this,mListOrders);
        // The RecyclerView gets this wrapper rather than PayAdapter so the loading footer can sit
        // beneath the rows.
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapterOrders = new HeaderAndFooterRecyclerViewAdapter(mPayAdapter);

        RecyclerView mRecyclerViewPay = mPullToRefreshRecyclerViewOrders.getRefreshableView();
        mRecyclerViewPay.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManagerPay = new LinearLayoutManager(this);
        mRecyclerViewPay.setLayoutManager(linearLayoutManagerPay);

        mPayAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });

        mRecyclerViewPay.setAdapter(mHeaderAndFooterRecyclerViewAdapterOrders);

        mPullToRefreshRecyclerViewOrders.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getPayData(true);
            }
        });

        mPullToRefreshRecyclerViewOrders.getRefreshableView().addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);

                // The footer is set to Loading while a next-page request is in flight, so this
                // check keeps repeated scroll events from asking for the same page twice.
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mPullToRefreshRecyclerViewOrders.getRefreshableView());
                if (state == LoadingFooter.State.Loading) {
                    Log.d("@Cundong", "the state is Loading, just wait..");
                    return;
                } else {
                    getPayData(false);
                }
            }
        });

    }

    private void getPayData(final boolean isFresh) {
        Map<Object, Object> map = new HashMap<>();

        // A refresh empties the list at once and restarts at page 1; a page load instead sets the
        // Loading footer, which is the in-flight marker the scroll listener reads.
        if (isFresh){
            mListOrders.clear();
            mPayAdapter.notifyDataSetChanged();
            nowPage = 1;
        } else {
            RecyclerViewStateUtils.setFooterViewState(this, mPullToRefreshRecyclerViewOrders.getRefreshableView(), countPerPage, LoadingFooter.State.Loading, null);
        }

        map.put("nowPage", nowPage);
        map.put("pageSize", countPerPage);
        map.put("userId", userModel.getId());
        HttpUtil.post(this, map, "getPayList", "pay", new MyResponseHandler(){
            @Override
            public void onSuccess(String response) {
                final BaseListResultModel<PayModel> baseListResultModel = JsonUtil.parseObjectTypeReference(response, new TypeReference<BaseListResultModel<PayModel>>() {});

                if (baseListResultModel.getResponseCode().equals("1")){
                    // Cleared again because a page response arriving after the refresh began may
                    // have added rows.
                    if (isFresh){
                        mListOrders.clear();
                    }

                    // Rows are appended only while the reported total exceeds what is already
                    // held; once they are equal the footer shows TheEnd and this response's rows
                    // are not added.
                    if (baseListResultModel.getCount() > mListOrders.size()){
                        LogUtil.e("......."+baseListResultModel.getObject().size());

                        mListOrders.addAll(baseListResultModel.getObject());
                        mPayAdapter.notifyDataSetChanged();

                        RecyclerViewStateUtils.setFooterViewState(PersonalOrdersDetailActivity.this, mPullToRefreshRecyclerViewOrders.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                    } else {
                        RecyclerViewStateUtils.setFooterViewState(PersonalOrdersDetailActivity.this, mPullToRefreshRecyclerViewOrders.getRefreshableView(), countPerPage, LoadingFooter.State.TheEnd, null);
                    }

                    mPullToRefreshRecyclerViewOrders.onRefreshComplete();
                    // With count 25: after page 1, 25 > 10 so nowPage becomes 2; after page 2, 25
                    // > 20 so it becomes 3; after page 3, 25 > 30 fails and nowPage stays 3, so a
                    // further scroll asks for page 3 again, finds 25 rows held and sets TheEnd.
                    if (baseListResultModel.getCount() > nowPage * countPerPage){
                        nowPage ++;
                    }
                } else if (baseListResultModel.getResponseCode().equals("0")) {

                    // For code "0" the toast reports no data, and the footer goes back to Normal
                    // rather than TheEnd.
                    ToastUtil.showShort("暂无数据");
                    RecyclerViewStateUtils.setFooterViewState(PersonalOrdersDetailActivity.this, mPullToRefreshRecyclerViewOrders.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                } else {
                    ToastUtil.showShort(baseListResultModel.getResponseMsg());
                    RecyclerViewStateUtils.setFooterViewState(PersonalOrdersDetailActivity.this, mPullToRefreshRecyclerViewOrders.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                }
                // Reached for every response code, so the pull indicator is always released.
                mPullToRefreshRecyclerViewOrders.onRefreshComplete();
            }

            @Override
            public void onFailure(String error_msg, Throwable throwable) {
                // The list and nowPage are left unchanged; NetWorkError replaces the Loading
                // state, so the next scroll to the end can send the same page again.
                mPullToRefreshRecyclerViewOrders.onRefreshComplete();
                RecyclerViewStateUtils.setFooterViewState(PersonalOrdersDetailActivity.this, mPullToRefreshRecyclerViewOrders.getRefreshableView(), countPerPage, LoadingFooter.State.NetWorkError, null);
            }
        });
    }
}

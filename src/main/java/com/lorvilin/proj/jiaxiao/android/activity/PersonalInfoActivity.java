/*
 * Shows the user's message centre as a paged list with pull-to-refresh and load-more on scroll.
 * onSelfCreate checks for a stored login, builds the views and, on the first layout the list
 * allows, starts a refresh. Pull-to-refresh calls getMsgData(true), which restarts at page 1, and
 * reaching the list's end calls getMsgData(false) for the next page. getMsgData posts the page
 * number, size and type to the "getMsgList" service and appends the result to mListMsg, the same
 * list the adapter shows. The footer state (Loading, Normal, TheEnd, NetWorkError) is both the
 * user's cue and the guard against overlapping load-more requests.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.lorvilin.proj.jiaxiao.android.adapter.MsgAdapter;
import com.lorvilin.proj.jiaxiao.android.app.OnRecyclerViewItemClickListener;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseListResultModel;
import com.lorvilin.proj.jiaxiao.android.model.MsgModel;
import com.lorvilin.proj.jiaxiao.android.model.UserModel;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.LogUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心界面
 */
public class PersonalInfoActivity extends BaseActivity {
    private UserModel userModel;
    /**
     * Page size sent to the server and passed to the footer utility, and the factor in the
     * page-advance check.
     */
    private static final int countPerPage = 10;
    private PullToRefreshRecyclerView mPullToRefreshRecyclerViewMsg;
    private MsgAdapter mMsgAdapterMsg;
    /**
     * The adapter holds this same list instance, so it must be changed in place and followed by
     * notifyDataSetChanged, never reassigned.
     */
    private List<MsgModel> mListMsg = new ArrayList<>();
    /**
     * 1-based page to request next; advanced only after a successful load shows more items remain
     * on the server.
     */
    private int nowPage = 1;

    /**
     * Without stored user info the activity finishes before any layout or views are set up.
     */
    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        String userInfo = SharedPreferencesUtil
                .getString("UserInfo");
        if (TextUtils.isEmpty(userInfo)) {
            ToastUtil.showShort("登录异常!");
            finish();
        } else {
            userModel = JsonUtil.parseObject(userInfo, UserModel.class);
            setBackEnable(true);
            setTitleStr("消息中心");
            setSelfContentView(R.layout.activity_personal_info);
            initViews();
            // Waits for a layout pass in which the list reports it can auto-refresh, removes
            // itself so this happens once, then calls setRefreshing(true); in the pull-to-refresh
            // library that fires the refresh listener and so the first getMsgData(true).
            mPullToRefreshRecyclerViewMsg.getViewTreeObserver()
                    .addOnGlobalLayoutListener(
                            new ViewTreeObserver.OnGlobalLayoutListener() {
                                @SuppressLint("NewApi")
                                @SuppressWarnings("deprecation")
                                @Override
                                public void onGlobalLayout() {
                                    if (mPullToRefreshRecyclerViewMsg
                                            .canAutoFresh()) {
                                        // Before API 16 only the older
                                        // removeGlobalOnLayoutListener name exists; later versions
                                        // use removeOnGlobalLayoutListener.
                                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                            mPullToRefreshRecyclerViewMsg
                                                    .getViewTreeObserver()
                                                    .removeGlobalOnLayoutListener(
                                                            this);
                                        } else {

                                            mPullToRefreshRecyclerViewMsg
                                                    .getViewTreeObserver()
                                                    .removeOnGlobalLayoutListener(
                                                            this);
                                        }
                                        mPullToRefreshRecyclerViewMsg
                                                .setRefreshing(true);
                                    }
                                }

                            });
        }
    }

    private void initViews() {
        mPullToRefreshRecyclerViewMsg = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_msg);
        mPullToRefreshRecyclerViewMsg
                .getRefreshableView()
                .addItemDecoration(
                        new DividerItemDecoration(
                                PersonalInfoActivity.this,
                                LinearLayoutManager.VERTICAL));

        mMsgAdapterMsg = new MsgAdapter(this, mListMsg, true);
        // The wrapper lets RecyclerViewStateUtils attach the loading footer below the message
        // rows.
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapterMsg = new HeaderAndFooterRecyclerViewAdapter(
                mMsgAdapterMsg);
        RecyclerView mRecyclerViewMsg = mPullToRefreshRecyclerViewMsg
                .getRefreshableView();
        mRecyclerViewMsg.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManagerMsg = new LinearLayoutManager(
                this);
        mRecyclerViewMsg.setLayoutManager(linearLayoutManagerMsg);
        mMsgAdapterMsg.setOnItemClickListener(new OnRecyclerViewItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
            }



        });

        mRecyclerViewMsg
                .setAdapter(mHeaderAndFooterRecyclerViewAdapterMsg);
        // Pull-down refresh reloads from page 1.
        mPullToRefreshRecyclerViewMsg
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {

                    @Override
                    public void onRefresh(
                            PullToRefreshBase<RecyclerView> refreshView) {
                        getMsgData(true);
                    }


                });
        // Fires when the list is scrolled to its end; if the footer already shows Loading, a
        // request is pending and the call returns, so the same page isn't requested twice.
        mPullToRefreshRecyclerViewMsg
                .getRefreshableView()
                .addOnScrollListener(
                        new EndlessRecyclerOnScrollListener() {

                            @Override
                            public void onLoadNextPage(View view) {
                                super.onLoadNextPage(view);
                                LoadingFooter.State state = RecyclerViewStateUtils
                                        .getFooterViewState(mPullToRefreshRecyclerViewMsg
                                                .getRefreshableView());
                                if (state == LoadingFooter.State.Loading) {
                                    Log.d("@LoadMore",
                                            "the state is Loading, just wait..");
                                    return;
                                }
                                getMsgData(false);
                            }
                        });

    }

    /**
     * isFresh true clears the list and restarts at page 1; false sets the Loading footer and
     * requests nowPage. The response then decides whether items are appended, the footer state,
     * and whether nowPage advances.
     */
    private void getMsgData(final boolean isFresh) {
        Map<Object, Object> params = new HashMap<>();
        if (isFresh) {
            // The list is emptied before the request is sent, so the old items disappear at once.
            mListMsg.clear();
            mMsgAdapterMsg.notifyDataSetChanged();
            nowPage = 1;
        } else {
            // The Loading state set here is what the scroll listener checks to skip repeated
            // load-more calls.
            RecyclerViewStateUtils
                    .setFooterViewState(
                            PersonalInfoActivity.this,
                            mPullToRefreshRecyclerViewMsg
                                    .getRefreshableView(),
                            countPerPage,
                            LoadingFooter.State.Loading, null);
        }
        params.put("nowPage", nowPage);
        params.put("pageSize", countPerPage);
        params.put("type", 1);
        // 开始去后台请求数据
        HttpUtil.post(this, params,
                "getMsgList", "msg", new MyResponseHandler() {

                    @Override
                    public void onSuccess(String response) {
                        BaseListResultModel<MsgModel> baseList = JsonUtil
                                .parseObjectTypeReference(
                                        response,
                                        new TypeReference<BaseListResultModel<MsgModel>>() {
                                        });
                        // "1" is success, "0" means no data, and any other code shows the server's
                        // message.
                        if (baseList.getResponseCode().equals("1")) {
                            // Cleared again so a refresh never keeps items appended while its
                            // request was pending.
                            if (isFresh) {
                                mListMsg.clear();
                            }
                            // Items are appended only while the server's total count is larger
                            // than the list: with count 25, a list of 20 gets the next page, and a
                            // list of 25 gets the TheEnd footer instead.
                            if (baseList.getCount() > mListMsg.size()) {
                                LogUtil.e("......."
                                        + baseList.getObject()
                                        .size());
                                mListMsg.addAll(baseList
                                        .getObject());
                                mMsgAdapterMsg
                                        .notifyDataSetChanged();
                                RecyclerViewStateUtils
                                        .setFooterViewState(
                                                PersonalInfoActivity.this,
                                                mPullToRefreshRecyclerViewMsg
                                                        .getRefreshableView(),
                                                countPerPage,
                                                LoadingFooter.State.Normal,
                                                null);
                            } else {
                                RecyclerViewStateUtils
                                        .setFooterViewState(
                                                PersonalInfoActivity.this,
                                                mPullToRefreshRecyclerViewMsg
                                                        .getRefreshableView(),
                                                countPerPage,
                                                LoadingFooter.State.TheEnd,
                                                null);
                            }
                            mPullToRefreshRecyclerViewMsg
                                    .onRefreshComplete();
                            // With count 25 and nowPage 2, 25 > 20 moves to page 3; at page 3, 25
                            // > 30 fails, so nowPage stays and a later load-more asks for page 3
                            // again, which the size check above drops.
                            if (baseList.getCount() > nowPage
                                    * countPerPage) {
                                nowPage++;
                            }
                        } else if (baseList.getResponseCode()
                                .equals("0")) {
                            // The footer goes back to Normal so the user can try again.
                            ToastUtil
                                    .showShort("暂无数据");
                            RecyclerViewStateUtils
                                    .setFooterViewState(
                                            PersonalInfoActivity.this,
                                            mPullToRefreshRecyclerViewMsg
                                                    .getRefreshableView(),
                                            countPerPage,
                                            LoadingFooter.State.Normal,
                                            null);
                        } else {
                            ToastUtil.showShort(baseList
                                    .getResponseMsg());
                            RecyclerViewStateUtils
                                    .setFooterViewState(
                                            PersonalInfoActivity.this,
                                            mPullToRefreshRecyclerViewMsg
                                                    .getRefreshableView(),
                                            countPerPage,
                                            LoadingFooter.State.Normal,
                                            null);
                        }
                        // Stops the refresh indicator on every success branch, including the "0"
                        // and error-code cases.
                        mPullToRefreshRecyclerViewMsg
                                .onRefreshComplete();
                    }

                    @Override
                    public void onFailure(String responseString,
                                          Throwable throwable) {
                        // nowPage is left as is, so the next load-more or refresh asks for the
                        // same page again.
                        mPullToRefreshRecyclerViewMsg
                                .onRefreshComplete();
                        RecyclerViewStateUtils
                                .setFooterViewState(
                                        PersonalInfoActivity.this,
                                        mPullToRefreshRecyclerViewMsg
                                                .getRefreshableView(),
                                        countPerPage,
                                        LoadingFooter.State.NetWorkError,
                                        null);

                    }
                });
    }

}

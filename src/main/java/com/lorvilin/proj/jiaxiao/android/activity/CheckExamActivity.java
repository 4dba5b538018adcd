/*
 * Shows two paged message lists, an order list and a result list, under two tabs for a logged-in
 * user, and fills each from the "getMsgList" call with pull-to-refresh and load-more on scroll.
 * onSelfCreate reads the stored user info, builds both lists through initViews and refreshes the
 * order list once layout allows it. The tab handlers switch which list is visible and refresh it
 * the same way. getOrderData and getResultData are mirror copies: each has its own backing list,
 * adapter and page counter, and they differ only in those and in the type value they send.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.Intent;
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

public class CheckExamActivity extends BaseActivity {
    /**
     * Page size: sent as pageSize on every request, used in the page-advance test, and passed to
     * the footer helper.
     */
    private static final int countPerPage = 10;
    private View mOrderTabView;
    private View mResultTabView;
    private PullToRefreshRecyclerView mPullToRefreshRecyclerViewOrder;
    private PullToRefreshRecyclerView mPullToRefreshRecyclerViewResult;
    private MsgAdapter mMsgAdapterOrder;
    private MsgAdapter mMsgAdapterResult;
    /**
     * Backing lists handed to the adapters in initViews; they are changed in place and then
     * notified, never replaced, so the adapters keep seeing the same instances.
     */
    private List<MsgModel> mListOrder = new ArrayList<>();
    private List<MsgModel> mListResult = new ArrayList<>();
    private UserModel userModel;
    /**
     * Read from the launching Intent's "isNormalStart" extra, defaulting to false; when false,
     * both the toolbar back button and onBackPressed open MainActivity before finishing.
     */
    private boolean isNormalStart;//是否是正常打开的，还是退出的

    /**
     * One-based page numbers for the next request of the order (1) and result (2) lists; reset to
     * 1 on refresh and advanced only when the server's total exceeds what the pages so far could
     * hold.
     */
    private int nowPage1 = 1;
    private int nowPage2 = 1;

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        // An empty stored "UserInfo" string means no login, so LoginActivity is started with a
        // "fromActivity" extra naming this screen.
        if (SharedPreferencesUtil.getString("UserInfo").equals("")) {
            Intent intent = new Intent(CheckExamActivity.this, LoginActivity.class);
            intent.putExtra("fromActivity", "CheckExamActivity");
            startActivity(intent);
        } else {
            String userInfoStr = SharedPreferencesUtil.getString("UserInfo");
            // userModel, the views and every listener that leads to getOrderData or getResultData
            // are only set up on this path, so those methods can rely on userModel having been
            // parsed.
            if (!TextUtils.isEmpty(userInfoStr)) {
                userModel = JsonUtil.parseObject(userInfoStr, UserModel.class);
                isNormalStart=getIntent().getBooleanExtra("isNormalStart", false);
                // Toolbar back follows the same rule as onBackPressed.
                setBackEnable(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //非正常启动时先打开首页再关闭，否则直接finish
                        if (!isNormalStart) {
                            Intent intent=new Intent(CheckExamActivity.this, MainActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            CheckExamActivity.this.finish();
                        }

                    }
                });
                setTitleStr("查看考试");
                setSelfContentView(R.layout.activity_check_exam);
                initViews();
                // The listener runs on each layout pass until canAutoFresh reports true, then
                // removes itself so it acts only once, and calls setRefreshing(true), which drives
                // the refresh listener from initViews and so getOrderData(true). Only the order
                // list is refreshed on opening.
                mPullToRefreshRecyclerViewOrder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mPullToRefreshRecyclerViewOrder.canAutoFresh()) {
                            // Before API 16 (JELLY_BEAN) the removal method only existed under the
                            // older removeGlobalOnLayoutListener name.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                mPullToRefreshRecyclerViewOrder.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                mPullToRefreshRecyclerViewOrder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            mPullToRefreshRecyclerViewOrder.setRefreshing(true);
                        }
                    }
                });
            } else {
                // No usable user info: shows a login error toast and closes the screen.
                ToastUtil.showShort("登录异常!");
                finish();
            }
        }
    }


    /**
     * Sets up both lists the same way: divider, linear layout, adapter, pull-to-refresh listener
     * and end-of-scroll listener. It must run after setSelfContentView, since it looks the views
     * up by id.
     */
    private void initViews() {
        mOrderTabView = findViewById(R.id.v_1);
        mResultTabView = findViewById(R.id.v_2);
        mPullToRefreshRecyclerViewOrder = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_order);
        mPullToRefreshRecyclerViewResult = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_result);
        mPullToRefreshRecyclerViewOrder.getRefreshableView().addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mPullToRefreshRecyclerViewResult.getRefreshableView().addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mMsgAdapterOrder = new MsgAdapter(this, mListOrder, false);
        mMsgAdapterResult = new MsgAdapter(this, mListResult, false);
        // The MsgAdapter is wrapped so that RecyclerViewStateUtils can attach and update the
        // loading footer at the bottom of the list.
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapterOrder = new HeaderAndFooterRecyclerViewAdapter(mMsgAdapterOrder);
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapterResult = new HeaderAndFooterRecyclerViewAdapter(mMsgAdapterResult);
        RecyclerView mRecyclerViewOrder = mPullToRefreshRecyclerViewOrder.getRefreshableView();
        RecyclerView mRecyclerViewResult = mPullToRefreshRecyclerViewResult.getRefreshableView();
        mRecyclerViewOrder.setHasFixedSize(true);
        mRecyclerViewResult.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManagerOrder = new LinearLayoutManager(this);
        LinearLayoutManager linearLayoutManagerResult = new LinearLayoutManager(this);
        mRecyclerViewOrder.setLayoutManager(linearLayoutManagerOrder);
        mRecyclerViewResult.setLayoutManager(linearLayoutManagerResult);
        mMsgAdapterOrder.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //如果是订单消息
            }
        });
        mMsgAdapterResult.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //如果是考试消息
            }
        });
        mRecyclerViewOrder.setAdapter(mHeaderAndFooterRecyclerViewAdapterOrder);
        mRecyclerViewResult.setAdapter(mHeaderAndFooterRecyclerViewAdapterResult);
        // Pulling down reloads the order list from page 1.
        mPullToRefreshRecyclerViewOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getOrderData(true);
            }
        });

        // Reaching the end of the list loads the next page. getOrderData sets the footer to
        // Loading before it posts, and every response handler moves it out of that state. So the
        // check below skips duplicate requests while one is still pending.
        mPullToRefreshRecyclerViewOrder.getRefreshableView().addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mPullToRefreshRecyclerViewOrder.getRefreshableView());
                if (state == LoadingFooter.State.Loading) {
                    Log.d("@Cundong", "the state is Loading, just wait..");
                    return;
                }

                getOrderData(false);
            }
        });
        // Same wiring for the result list, calling getResultData.
        mPullToRefreshRecyclerViewResult.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getResultData(true);
            }
        });

        mPullToRefreshRecyclerViewResult.getRefreshableView().addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mPullToRefreshRecyclerViewResult.getRefreshableView());
                if (state == LoadingFooter.State.Loading) {
                    Log.d("@Cundong", "the state is Loading, just wait..");
                    return;
                }
                getResultData(false);
            }
        });
    }

    /**
     * Order tab handler: the public signature with one View argument is the form Android's XML
     * onClick attribute needs. It highlights this tab, hides the result list and, after the next
     * layout, auto-refreshes the order list with the same one-shot listener used in onSelfCreate.
     * Each click adds a new listener.
     */
    public void OrderMsgClicked(View view) {
        mOrderTabView.setBackgroundColor(getResources().getColor(R.color.blue_checked));
        mResultTabView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        mPullToRefreshRecyclerViewOrder.setVisibility(View.VISIBLE);
        mPullToRefreshRecyclerViewResult.setVisibility(View.GONE);
        mPullToRefreshRecyclerViewOrder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mPullToRefreshRecyclerViewOrder.canAutoFresh()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mPullToRefreshRecyclerViewOrder.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mPullToRefreshRecyclerViewOrder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    mPullToRefreshRecyclerViewOrder.setRefreshing(true);
                }
            }
        });
    }

    /**
     * Result tab handler, the mirror of OrderMsgClicked: it highlights the result tab, shows only
     * the result list and auto-refreshes it after layout.
     */
    public void ResultClicked(View view) {
        mOrderTabView.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        mResultTabView.setBackgroundColor(getResources().getColor(R.color.blue_checked));
        mPullToRefreshRecyclerViewOrder.setVisibility(View.GONE);
        mPullToRefreshRecyclerViewResult.setVisibility(View.VISIBLE);
        mPullToRefreshRecyclerViewResult.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mPullToRefreshRecyclerViewResult.canAutoFresh()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mPullToRefreshRecyclerViewResult.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mPullToRefreshRecyclerViewResult.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    mPullToRefreshRecyclerViewResult.setRefreshing(true);
                }
            }
        });
    }

    /**
     * Loads one page of order messages: isFresh true restarts from page 1 and replaces the list,
     * false appends the page at nowPage1. Results arrive in the MyResponseHandler callbacks, which
     * update the list, the footer state, the pull-to-refresh indicator and nowPage1.
     */
    private void getOrderData(final boolean isFresh) {
        Map<Object, Object> map = new HashMap<Object, Object>();

        // A refresh empties the list and notifies right away so old items vanish before the reply.
        // Load-more instead shows the Loading footer that the scroll listener checks.
        if (isFresh) {
            nowPage1 = 1;
            mListOrder.clear();
            mMsgAdapterOrder.notifyDataSetChanged();
        } else {
            RecyclerViewStateUtils.setFooterViewState(this, mPullToRefreshRecyclerViewOrder.getRefreshableView(), countPerPage, LoadingFooter.State.Loading, null);
        }

        map.put("userId", userModel.getId());
        map.put("nowPage", nowPage1);
        map.put("pageSize", countPerPage);
        // The order request sends type 2 and the result request sends 3; otherwise the parameters
        // match.
        map.put("type", 2);
        HttpUtil.post(this, map, "getMsgList", "msg", new MyResponseHandler() {
            @Override
            public void onSuccess(String s) {
                BaseListResultModel<MsgModel> baseListResultModel = JsonUtil.parseObjectTypeReference(s, new TypeReference<BaseListResultModel<MsgModel>>() {
                });
                // Response code "1" carries data, "0" shows a no-data toast, and any other code
                // shows the server's responseMsg. Every branch ends the refresh indicator and
                // leaves the footer out of Loading.
                if (baseListResultModel.getResponseCode().equals("1")) {

                    // Clearing again on success makes a refreshed list hold only this first page,
                    // even if items were added while the request was pending.
                    if (isFresh) {
                        mListOrder.clear();
                    }

                    // Items are appended only while the server total exceeds what is already
                    // shown. With count 25: page 1 adds 10, page 2 adds 10 (20), page 3 adds 5
                    // (25). The next load asks for page 3 again, and since 25 > 25 is false, it
                    // sets the TheEnd footer instead of adding duplicates.
                    if (baseListResultModel.getCount() > mListOrder.size()) {
                        LogUtil.e("......." + baseListResultModel.getObject().size());
                        mListOrder.addAll(baseListResultModel.getObject());
                        mMsgAdapterOrder.notifyDataSetChanged();
                        RecyclerViewStateUtils.setFooterViewState(CheckExamActivity.this, mPullToRefreshRecyclerViewOrder.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                    } else {
                        RecyclerViewStateUtils.setFooterViewState(CheckExamActivity.this, mPullToRefreshRecyclerViewOrder.getRefreshableView(), countPerPage, LoadingFooter.State.TheEnd, null);
                    }

                    mPullToRefreshRecyclerViewOrder.onRefreshComplete();
                    //总数超过已请求的条数时才翻到下一页
                    if (baseListResultModel.getCount() > nowPage1 * countPerPage) {
                        nowPage1++;
                    }
                } else if (baseListResultModel.getResponseCode().equals("0")) {
                    // No data: the footer goes back to Normal, so a later scroll to the end can
                    // request again.
                    mPullToRefreshRecyclerViewOrder.onRefreshComplete();
                    ToastUtil.showShort("暂无数据");
                    RecyclerViewStateUtils.setFooterViewState(CheckExamActivity.this, mPullToRefreshRecyclerViewOrder.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);

                } else {
                    mPullToRefreshRecyclerViewOrder.onRefreshComplete();
                    ToastUtil.showShort(baseListResultModel.getResponseMsg());
                    RecyclerViewStateUtils.setFooterViewState(CheckExamActivity.this, mPullToRefreshRecyclerViewOrder.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);

                }
            }

            @Override
            public void onFailure(String s, Throwable throwable) {
                // A network failure sets the NetWorkError footer and leaves nowPage1 unchanged, so
                // the next attempt asks for the same page.
                mPullToRefreshRecyclerViewOrder.onRefreshComplete();
                RecyclerViewStateUtils.setFooterViewState(CheckExamActivity.this, mPullToRefreshRecyclerViewOrder.getRefreshableView(), countPerPage, LoadingFooter.State.NetWorkError, null);

            }
        });

    }

    /**
     * Result-list copy of getOrderData, using mListResult, mMsgAdapterResult and nowPage2 and
     * sending type 3; the paging and footer rules are the same.
     */
    private void getResultData(final boolean isFresh) {
        Map<Object, Object> map = new HashMap<Object, Object>();
        // Refresh clears and notifies right away; load-more marks the footer Loading so the scroll
        // listener skips repeat calls.
        if (isFresh) {
            mListResult.clear();
            mMsgAdapterResult.notifyDataSetChanged();
            nowPage2 = 1;
        } else {
            RecyclerViewStateUtils.setFooterViewState(this, mPullToRefreshRecyclerViewResult.getRefreshableView(), countPerPage, LoadingFooter.State.Loading, null);
        }

        map.put("userId", userModel.getId());
        map.put("nowPage", nowPage2);
        map.put("pageSize", countPerPage);
        map.put("type", 3);
        HttpUtil.post(this, map, "getMsgList", "msg", new MyResponseHandler() {
            @Override
            public void onSuccess(String s) {
                BaseListResultModel<MsgModel> baseListResultModel = JsonUtil.parseObjectTypeReference(s, new TypeReference<BaseListResultModel<MsgModel>>() {
                });
                if (baseListResultModel.getResponseCode().equals("1")) {

                    // Same second clear as in getOrderData, so a refresh keeps only this first
                    // page.
                    if (isFresh) {
                        mListResult.clear();
                    }

                    // Append test against the current size; once the list holds count items the
                    // footer switches to TheEnd.
                    if (baseListResultModel.getCount() > mListResult.size()) {
                        LogUtil.e("......." + baseListResultModel.getObject().size());
                        mListResult.addAll(baseListResultModel.getObject());
                        mMsgAdapterResult.notifyDataSetChanged();
                        RecyclerViewStateUtils.setFooterViewState(CheckExamActivity.this, mPullToRefreshRecyclerViewResult.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                    } else {
                        RecyclerViewStateUtils.setFooterViewState(CheckExamActivity.this, mPullToRefreshRecyclerViewResult.getRefreshableView(), countPerPage, LoadingFooter.State.TheEnd, null);
                    }
                    mPullToRefreshRecyclerViewResult.onRefreshComplete();
                    //总数超过已请求的条数时才翻到下一页
                    if (baseListResultModel.getCount() > nowPage2 * countPerPage) {
                        nowPage2++;
                    }

                } else if (baseListResultModel.getResponseCode().equals("0")) {
                    // No data: the footer is reset to Normal so scrolling can retry.
                    ToastUtil.showShort("暂无数据");
                    mPullToRefreshRecyclerViewResult.onRefreshComplete();
                    RecyclerViewStateUtils.setFooterViewState(CheckExamActivity.this, mPullToRefreshRecyclerViewResult.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);

                } else {
                    mPullToRefreshRecyclerViewResult.onRefreshComplete();
                    ToastUtil.showShort(baseListResultModel.getResponseMsg());
                    RecyclerViewStateUtils.setFooterViewState(CheckExamActivity.this, mPullToRefreshRecyclerViewResult.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);

                }
            }

            @Override
            public void onFailure(String s, Throwable throwable) {
                // On failure nowPage2 is unchanged, so a retry requests the same page.
                mPullToRefreshRecyclerViewResult.onRefreshComplete();
                RecyclerViewStateUtils.setFooterViewState(CheckExamActivity.this, mPullToRefreshRecyclerViewResult.getRefreshableView(), countPerPage, LoadingFooter.State.NetWorkError, null);

            }
        });

    }

    /**
     * The system back key follows the same rule as the toolbar back: when not opened normally it
     * starts MainActivity and finishes, otherwise default back handling.
     */
    @Override
    public void onBackPressed() {
        if (!isNormalStart) {
            Intent intent=new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}

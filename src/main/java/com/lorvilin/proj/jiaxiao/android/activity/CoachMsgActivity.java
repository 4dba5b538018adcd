/*
 * Shows a coach's messages in two switchable pull-to-refresh lists, one fetched with message type
 * 5 and the other with type 4, each paged ten rows at a time. Creation reads the stored coach JSON
 * and opens the login screen if it is empty; otherwise it builds both lists, and the first list
 * refreshes itself once layout allows. A pull restarts that list at page one. Scrolling to the end
 * asks for the page held in nowPage1 or nowPage2, and the server's total count decides whether
 * that counter advances and whether the footer shows the end. Both back paths return to the main
 * screen unless the start intent marked the launch as normal.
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
import com.lorvilin.proj.jiaxiao.android.adapter.CoachMsgAdapter;
import com.lorvilin.proj.jiaxiao.android.app.OnRecyclerViewItemClickListener;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseListResultModel;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.model.MsgModel;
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
 * @ClassName CoachMsgActivity
 * @Description: 教练消息中心
 */
public class CoachMsgActivity extends BaseActivity {
    /**
     * Backing rows of the type-5 list. The adapter holds this same list, so it is changed in place
     * and the adapter is notified after each change.
     */
    private List<MsgModel> mListOrder = new ArrayList<>();
    /**
     * Backing rows of the type-4 list, handled the same way as mListOrder.
     */
    private List<MsgModel> mListResult = new ArrayList<>();
    /**
     * Sent as pageSize and also passed to the footer helper. Together with the page number it
     * decides whether rows remain beyond the current page.
     */
    private static final int countPerPage = 10;
    private CoachMsgAdapter mMsgAdapterOrder;
    private CoachMsgAdapter mMsgAdapterResult;
    private CoachModel coachModel;
    private View v1, v2;
    private PullToRefreshRecyclerView mPullToRefreshRecyclerViewOrder;
    private PullToRefreshRecyclerView mPullToRefreshRecyclerViewResult;
    /**
     * Read from the isNormalStart intent extra and false when absent. False makes both the
     * title-bar back button and hardware back open MainActivity before finishing.
     */
    private boolean isNormalStart = false;
    /**
     * Next page to request for the type-5 list. A refresh resets it to 1, and it rises only when
     * the server count shows rows beyond the current page.
     */
    private int nowPage1 = 1;
    /**
     * Next page to request for the type-4 list, following the same rules as nowPage1.
     */
    private int nowPage2 = 1;

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        // An empty stored CoachInfo opens the login screen, passing this activity's name as
        // fromActivity. This activity is not finished here.
        if (SharedPreferencesUtil.getString("CoachInfo").equals("")) {
            Intent intent = new Intent(CoachMsgActivity.this, LoginActivity.class);
            intent.putExtra("fromActivity", "CoachMsgActivity");
            startActivity(intent);
        } else {
            String coachInfoStr = SharedPreferencesUtil.getString("CoachInfo");
            if (!TextUtils.isEmpty(coachInfoStr)) {
                // The parsed coach supplies the coachId for every request, so the lists are set up
                // only after this.
                coachModel = JsonUtil.parseObject(coachInfoStr, CoachModel.class);
                isNormalStart = getIntent().getBooleanExtra("isNormalStart", false);
                // The title-bar back button follows the same isNormalStart rule as onBackPressed.
                setBackEnable(true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isNormalStart) {
                            Intent intent = new Intent(CoachMsgActivity.this, MainActivity.class);
                            startActivity(intent);
                            CoachMsgActivity.this.finish();
                        } else {
                            CoachMsgActivity.this.finish();
                        }
                    }
                });
                setTitleStr("消息中心");
                setSelfContentView(R.layout.activity_coach_msg);
                initViews();
                // Waits through layout passes until the view reports it can auto-refresh, then
                // removes itself so the refresh starts only once. setRefreshing(true) begins the
                // pull refresh, whose listener from initViews loads page one.
                mPullToRefreshRecyclerViewOrder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (mPullToRefreshRecyclerViewOrder.canAutoFresh()) {
                            // Below API 16 only removeGlobalOnLayoutListener exists; later levels
                            // use removeOnGlobalLayoutListener.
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
                ToastUtil.showShort("请先登录!");
                finish();
            }
        }
    }

    private void initViews() {
        v1 = findViewById(R.id.v_1);
        v2 = findViewById(R.id.v_2);
        mPullToRefreshRecyclerViewOrder = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_order);
        mPullToRefreshRecyclerViewResult = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_result);
        mPullToRefreshRecyclerViewOrder.getRefreshableView().addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mPullToRefreshRecyclerViewResult.getRefreshableView().addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mMsgAdapterOrder = new CoachMsgAdapter(this, mListOrder);
        mMsgAdapterResult = new CoachMsgAdapter(this, mListResult);
        // Each message adapter is wrapped so RecyclerViewStateUtils can show a loading, end or
        // network-error footer beneath the rows.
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
        // Item clicks are accepted in both lists but do nothing.
        mMsgAdapterOrder.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        mMsgAdapterResult.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        mRecyclerViewOrder.setAdapter(mHeaderAndFooterRecyclerViewAdapterOrder);
        mRecyclerViewResult.setAdapter(mHeaderAndFooterRecyclerViewAdapterResult);
        // A pull on the type-5 list restarts it at page one.
        mPullToRefreshRecyclerViewOrder.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getOrderData(true);
            }
        });
        // Near the end of the list a next page is requested. A footer still in Loading means a
        // request is pending, and starting another would fetch the same page twice.
        mPullToRefreshRecyclerViewOrder.getRefreshableView().addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mPullToRefreshRecyclerViewOrder.getRefreshableView());

                if (state == LoadingFooter.State.Loading) {
                    Log.d("@Jordan", "the state is Loading, just wait..");
                    return;
                }
                getOrderData(false);
            }
        });

        mPullToRefreshRecyclerViewResult.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getResultData(true);
            }
        });
        // Same next-page guard as the type-5 list, applied to the type-4 list.
        mPullToRefreshRecyclerViewResult.getRefreshableView().addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mPullToRefreshRecyclerViewResult.getRefreshableView());

                if (state == LoadingFooter.State.Loading) {
                    Log.d("@Jordan", "the state is Loading, just wait..");
                    return;
                }
                getResultData(false);
            }
        });
    }

    /**
     * Selects the type-5 tab: it marks that tab's indicator, shows its list and hides the other.
     * It then adds a one-shot layout listener, so every switch to this tab reloads the list from
     * page one.
     */
    public void OrderMsgClicked(View view) {
        v1.setBackgroundColor(getResources().getColor(R.color.blue_checked));
        v2.setBackgroundColor(getResources().getColor(R.color.colorWhite));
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
     * Selects the type-4 tab the same way, reloading that list from page one on every switch.
     */
    public void ResultClicked(View view) {
        v1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        v2.setBackgroundColor(getResources().getColor(R.color.blue_checked));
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
     * 获取订单消息数据
     *
     * @param isFresh 是否从第一页重新加载
     */
    private void getOrderData(final boolean isFresh) {
        // The map is final so the success callback can compare the page it sent with the current
        // counter.
        final Map<Object, Object> map = new HashMap<>();
        // A refresh empties the list at once. A next-page load only sets the footer to Loading,
        // which blocks further scroll loads until a response changes the footer state.
        if (isFresh) {
            nowPage1 = 1;
            mListOrder.clear();
            mMsgAdapterOrder.notifyDataSetChanged();
        } else {
            RecyclerViewStateUtils.setFooterViewState(CoachMsgActivity.this, mPullToRefreshRecyclerViewOrder.getRefreshableView(), countPerPage, LoadingFooter.State.Loading, null);
        }
        map.put("nowPage", nowPage1);
        map.put("pageSize", countPerPage);
        // This list asks for type 5 and the result list for type 4, each for this coach.
        map.put("coachId", coachModel.getId());
        map.put("type", 5);
        HttpUtil.post(this, map, "getMsgList", "msg", new MyResponseHandler() {
            @Override
            public void onSuccess(String s) {
                // A next page asked for before a refresh restarted the pages is dropped.
                if (!isFresh && !map.get("nowPage").equals(nowPage1)) {
                    return;
                }
                BaseListResultModel<MsgModel> baseListResultModel = JsonUtil.parseObjectTypeReference(s, new TypeReference<BaseListResultModel<MsgModel>>() {
                });
                // Code 1 carries rows plus a total count, code 0 means there are no messages, and
                // any other code shows the server's message. No branch leaves the footer in
                // Loading, so a later scroll can ask again.
                if (baseListResultModel.getResponseCode().equals("1")) {
                    if (isFresh) {
                        // Cleared again, on top of the clear at request time, so after a refresh
                        // the list holds only this response's rows.
                        mListOrder.clear();
                    }
                    // Rows are appended only while the total count exceeds the rows already shown.
                    // Otherwise nothing is added and the footer switches to TheEnd.
                    if (baseListResultModel.getCount() > mListOrder.size()) {
                        LogUtil.e("......." + baseListResultModel.getObject().size());
                        mListOrder.addAll(baseListResultModel.getObject());
                        mMsgAdapterOrder.notifyDataSetChanged();
                        RecyclerViewStateUtils.setFooterViewState(CoachMsgActivity.this, mPullToRefreshRecyclerViewOrder.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                    } else {
                        RecyclerViewStateUtils.setFooterViewState(CoachMsgActivity.this, mPullToRefreshRecyclerViewOrder.getRefreshableView(), countPerPage, LoadingFooter.State.TheEnd, null);
                    }
                    mPullToRefreshRecyclerViewOrder.onRefreshComplete();
                    // The counter advances only when rows remain past the current page. For
                    // example, with a count of 25: page 1 moves it to 2, and page 2 fills the list
                    // to 20 and moves it to 3. Page 3 fills the list to 25 and leaves the counter
                    // at 3, so the next scroll re-requests page 3, finds 25 not above 25, and
                    // shows TheEnd.
                    if (baseListResultModel.getCount() > nowPage1 * countPerPage) {
                        nowPage1++;
                    }
                } else if (baseListResultModel.getResponseCode().equals("0")) {
                    ToastUtil.showShort("暂无数据");
                    RecyclerViewStateUtils.setFooterViewState(CoachMsgActivity.this, mPullToRefreshRecyclerViewOrder.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                } else {
                    ToastUtil.showShort(baseListResultModel.getResponseMsg());
                    RecyclerViewStateUtils.setFooterViewState(CoachMsgActivity.this, mPullToRefreshRecyclerViewOrder.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                }
                // Reached from all three branches, so the pull indicator also stops on code 0 and
                // on error codes.
                mPullToRefreshRecyclerViewOrder.onRefreshComplete();
            }

            @Override
            public void onFailure(String s, Throwable throwable) {
                // A network failure stops the pull and shows the error footer. The page counter is
                // unchanged, and only the Loading state blocks scrolling, so the next scroll
                // retries the same page.
                mPullToRefreshRecyclerViewOrder.onRefreshComplete();
                RecyclerViewStateUtils.setFooterViewState(CoachMsgActivity.this, mPullToRefreshRecyclerViewOrder.getRefreshableView(), countPerPage, LoadingFooter.State.NetWorkError, null);
            }
        });
    }

    /**
     * 获取结果消息数据
     *
     * @param isFresh 是否从第一页重新加载
     */
    private void getResultData(final boolean isFresh) {
        // Same flow as getOrderData, but it asks for type 4 and uses nowPage2 and the type-4
        // views. Here onRefreshComplete is called inside each branch instead of once after them.
        final Map<Object, Object> map = new HashMap<>();
        // A refresh resets nowPage2 and empties the list at once; a next-page load only sets this
        // list's footer to Loading.
        if (isFresh) {
            nowPage2 = 1;
            mListResult.clear();
            mMsgAdapterResult.notifyDataSetChanged();
        } else {
            RecyclerViewStateUtils.setFooterViewState(CoachMsgActivity.this, mPullToRefreshRecyclerViewResult.getRefreshableView(), countPerPage, LoadingFooter.State.Loading, null);
        }
        map.put("coachId", coachModel.getId());
        map.put("nowPage", nowPage2);
        map.put("pageSize", countPerPage);
        map.put("type", 4);
        HttpUtil.post(this, map, "getMsgList", "msg", new MyResponseHandler() {
            @Override
            public void onSuccess(String s) {
                // A next page asked for before a refresh restarted the pages is dropped.
                if (!isFresh && !map.get("nowPage").equals(nowPage2)) {
                    return;
                }
                BaseListResultModel<MsgModel> baseListResultModel = JsonUtil.parseObjectTypeReference(s, new TypeReference<BaseListResultModel<MsgModel>>() {
                });
                // Code 1 appends rows, code 0 shows the no-data toast, and any other code shows
                // the server's message; each branch moves the footer out of Loading.
                if (baseListResultModel.getResponseCode().equals("1")) {
                    if (isFresh) {
                        mListResult.clear();
                    }
                    // As in the type-5 list, rows are added only while the count exceeds the rows
                    // shown, otherwise the footer shows TheEnd.
                    if (baseListResultModel.getCount() > mListResult.size()) {
                        LogUtil.e("......." + baseListResultModel.getObject().size());
                        mListResult.addAll(baseListResultModel.getObject());
                        mMsgAdapterResult.notifyDataSetChanged();
                        RecyclerViewStateUtils.setFooterViewState(CoachMsgActivity.this, mPullToRefreshRecyclerViewResult.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                    } else {
                        RecyclerViewStateUtils.setFooterViewState(CoachMsgActivity.this, mPullToRefreshRecyclerViewResult.getRefreshableView(), countPerPage, LoadingFooter.State.TheEnd, null);
                    }
                    mPullToRefreshRecyclerViewResult.onRefreshComplete();
                    // Same rule as nowPage1. With a count of 15, page 1 moves the counter to 2.
                    // Page 2 fills the list to 15 and holds it at 2, and a later scroll
                    // re-requests page 2 and reaches TheEnd.
                    if (baseListResultModel.getCount() > nowPage2 * countPerPage) {
                        nowPage2++;
                    }
                } else if (baseListResultModel.getResponseCode().equals("0")) {
                    mPullToRefreshRecyclerViewResult.onRefreshComplete();
                    ToastUtil.showShort("暂无数据");
                    RecyclerViewStateUtils.setFooterViewState(CoachMsgActivity.this, mPullToRefreshRecyclerViewResult.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                } else {
                    mPullToRefreshRecyclerViewResult.onRefreshComplete();
                    ToastUtil.showShort(baseListResultModel.getResponseMsg());
                    RecyclerViewStateUtils.setFooterViewState(CoachMsgActivity.this, mPullToRefreshRecyclerViewResult.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                }
            }

            @Override
            public void onFailure(String s, Throwable throwable) {
                // On failure the pull stops and the error footer shows, with nowPage2 unchanged so
                // a later scroll retries the same page.
                mPullToRefreshRecyclerViewResult.onRefreshComplete();
                RecyclerViewStateUtils.setFooterViewState(CoachMsgActivity.this, mPullToRefreshRecyclerViewResult.getRefreshableView(), countPerPage, LoadingFooter.State.NetWorkError, null);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Hardware back follows the same isNormalStart rule as the title-bar button: MainActivity
        // is opened first only for a launch not marked normal.
        if (!isNormalStart) {
            Intent intent = new Intent(CoachMsgActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}

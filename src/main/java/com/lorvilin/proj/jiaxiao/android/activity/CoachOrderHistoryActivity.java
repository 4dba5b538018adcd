/*
 * Shows a coach's booked lessons in three paged lists: new, finished and cancelled. Each list is a
 * pull-to-refresh RecyclerView with its own adapter, backing list and page counter. A tab tap
 * shows one list and starts its refresh once layout allows. A pull-down or a scroll to the bottom
 * calls getDate with a status code (1 new, 2 cancelled, 3 finished), and that code picks which
 * list, page counter and footer are touched. getDate posts the coach id, page and page size, then
 * appends rows, sets the footer to Normal, TheEnd or NetWorkError, and advances the counter.
 * Ending a new lesson or deleting a cancelled one posts that row's id and then refreshes the same
 * list.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cundong.recyclerview.LoadingFooter;
import com.cundong.recyclerview.RecyclerViewStateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.adapter.CoachOrderCancelAdapter;
import com.lorvilin.proj.jiaxiao.android.adapter.CoachOrderFinishAdapter;
import com.lorvilin.proj.jiaxiao.android.adapter.CoachOrderNewAdapter;
import com.lorvilin.proj.jiaxiao.android.app.OnRecyclerViewItemClickListener;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.impl.IAdapterHandleClick;
import com.lorvilin.proj.jiaxiao.android.model.BaseListResultModel;
import com.lorvilin.proj.jiaxiao.android.model.BaseModel;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.model.OrderCourseModel;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 教练预约历史单
 */
public class CoachOrderHistoryActivity extends BaseActivity {
    /**
     * The three pull-to-refresh containers. The tab handlers below keep exactly one of them
     * visible, and each holds the RecyclerView set up in initViews.
     */
    private PullToRefreshRecyclerView mPtrNew;
    private PullToRefreshRecyclerView mPtrFinish;
    private PullToRefreshRecyclerView mPtrCancel;
    /**
     * Backing rows for each list. The adapters are built on these same list objects, so the screen
     * changes by clearing or adding here and then calling notifyDataSetChanged.
     */
    private List<OrderCourseModel> mListNew = new ArrayList<>();
    private List<OrderCourseModel> mListFinish = new ArrayList<>();
    private List<OrderCourseModel> mListCancel = new ArrayList<>();

    /**
     * The new and cancelled adapters get click callbacks that start server actions. The finished
     * adapter only displays rows.
     */
    private CoachOrderNewAdapter mAdapterNew;
    private CoachOrderFinishAdapter mAdapterFinish;
    private CoachOrderCancelAdapter mAdapterCancel;

    /**
     * Total record count from the latest server answer. All three lists share it, so it shows
     * whichever list answered last.
     */
    private TextView tvDataCount;
    /**
     * Tab underline views. The selected tab's view is painted blue_checked and the other two
     * white.
     */
    private View v1, v2, v3;

    //true 正常启动,返回时直接结束;false 返回时跳转主界面
    private boolean isNormalStart = false;
    //每页数据
    private int countPerPage = 8;
    /**
     * Parsed from the stored coach info in onSelfCreate. Its id goes into every list request, so
     * getDate needs it set first.
     */
    private CoachModel coachModel;

    /**
     * Next page to ask for, per list: 1 is new, 2 cancelled, 3 finished. A refresh resets the
     * matching counter to 1, and a successful answer advances it only while the server's count
     * exceeds the pages already covered.
     */
    private int nowPage1 = 1;
    private int nowPage2 = 1;
    private int nowPage3 = 1;

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {

        //如果为空,跳转到登录界面
        if (SharedPreferencesUtil.getString("CoachInfo").equals("")) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("fromActivity", "CoachOrderHistoryActivity");
            startActivity(intent);
        } else {
            // Defaults to false when the extra is absent. In that case both back paths open
            // MainActivity before finishing.
            isNormalStart = getIntent().getBooleanExtra("isNormalStart", false);
            // The title-bar back button follows the same rule as onBackPressed at the end of the
            // class.
            setBackEnable(true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isNormalStart) {
                        Intent intent = new Intent(CoachOrderHistoryActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                }
            });
            setTitleStr("我的预约");
            setSelfContentView(R.layout.activity_order_history);

            // Parsed before the views and listeners exist, so any refresh they trigger already
            // finds coachModel set.
            coachModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("CoachInfo"), CoachModel.class);
            // initViews must run before init, because init reads mPtrNew, which initViews assigns.
            initViews();
            init();
        }
    }

    /**
     * Starts the first load of the new-orders list without a pull. The layout listener waits for a
     * pass in which canAutoFresh holds, then removes itself so this happens once, and calls
     * setRefreshing(true). The onRefresh listener set in initViews handles that refresh and calls
     * getDate(1, true).
     */
    private void init() {
        mPtrNew.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mPtrNew.canAutoFresh()) {
                    // Below API 16 only the older removeGlobalOnLayoutListener name exists;
                    // removeOnGlobalLayoutListener arrived in Jelly Bean.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mPtrNew.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    } else {
                        mPtrNew.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                    mPtrNew.setRefreshing(true);
                }
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Looks up the views, wraps each adapter, gives each RecyclerView a vertical linear
        // layout, and wires refresh and next-page listeners. All three lists are set up here, even
        // those hidden until their tab is tapped.
        tvDataCount = (TextView) findViewById(R.id.tv_data_count);
        v1 = findViewById(R.id.v_1);
        v2 = findViewById(R.id.v_2);
        v3 = findViewById(R.id.v_3);
        mPtrNew = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_new);
        mPtrFinish = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_finish);
        mPtrCancel = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_cancel);
        // In the new list only onFinish does anything. It ends the lesson at that position, which
        // indexes mListNew directly.
        mAdapterNew = new CoachOrderNewAdapter(this, mListNew, new IAdapterHandleClick() {
            @Override
            public void onStart(int position) {
            }

            @Override
            public void onFinish(int position) {
                finishCourse(position);
            }

            @Override
            public void onPay(int position) {
            }

            @Override
            public void onCancel(int position) {
            }
        });
        mAdapterFinish = new CoachOrderFinishAdapter(this, mListFinish);
        // In the cancelled list only onCancel does anything. It deletes the order at that position
        // in mListCancel.
        mAdapterCancel = new CoachOrderCancelAdapter(this, mListCancel, new IAdapterHandleClick() {
            @Override
            public void onStart(int position) {
            }

            @Override
            public void onFinish(int position) {
            }

            @Override
            public void onPay(int position) {
            }

            @Override
            public void onCancel(int position) {
                deleteCourse(position);
            }
        });
        // Each adapter is wrapped in a HeaderAndFooterRecyclerViewAdapter so a LoadingFooter can
        // sit under the rows. The RecyclerView gets the wrapper, not the inner adapter.
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapterNew = new HeaderAndFooterRecyclerViewAdapter(mAdapterNew);
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapterFinish = new HeaderAndFooterRecyclerViewAdapter(mAdapterFinish);
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapterCancel = new HeaderAndFooterRecyclerViewAdapter(mAdapterCancel);
        RecyclerView mRecyclerViewNew = mPtrNew.getRefreshableView();
        RecyclerView mRecyclerViewFinish = mPtrFinish.getRefreshableView();
        RecyclerView mRecyclerViewCancel = mPtrCancel.getRefreshableView();
        // The item count still changes. Fixed size only tells the RecyclerView that adapter
        // changes do not resize the view itself.
        mRecyclerViewNew.setHasFixedSize(true);
        mRecyclerViewFinish.setHasFixedSize(true);
        mRecyclerViewCancel.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManagerNew = new LinearLayoutManager(this);
        LinearLayoutManager linearLayoutManagerFinish = new LinearLayoutManager(this);
        LinearLayoutManager linearLayoutManagerCancel = new LinearLayoutManager(this);
        mRecyclerViewNew.setLayoutManager(linearLayoutManagerNew);
        mRecyclerViewFinish.setLayoutManager(linearLayoutManagerFinish);
        mRecyclerViewCancel.setLayoutManager(linearLayoutManagerCancel);
        // Item taps have no action in any of the three lists. The actions come through the
        // IAdapterHandleClick callbacks above.
        mAdapterNew.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        mAdapterFinish.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        mAdapterCancel.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });
        mRecyclerViewNew.setAdapter(mHeaderAndFooterRecyclerViewAdapterNew);
        mRecyclerViewFinish.setAdapter(mHeaderAndFooterRecyclerViewAdapterFinish);
        mRecyclerViewCancel.setAdapter(mHeaderAndFooterRecyclerViewAdapterCancel);

        // A pull-down reloads from page 1. Note the codes: new uses 1, finished uses 3 and
        // cancelled uses 2, matching the cases in getDate.
        mPtrNew.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getDate(1, true);
            }
        });
        // Reaching the bottom asks for the next page unless the footer already shows Loading.
        // getDate sets Loading before it posts, so scrolling again during a request sends no
        // second one.
        mPtrNew.getRefreshableView().addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);

                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mPtrNew.getRefreshableView());
                if (state == LoadingFooter.State.Loading) {
                    Log.d("@PageLoader", "the state is Loading, just wait..");
                    return;
                } else {
                    getDate(1, false);
                }
            }
        });

        mPtrFinish.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getDate(3, true);
            }
        });
        mPtrFinish.getRefreshableView().addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);

                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mPtrFinish.getRefreshableView());
                if (state == LoadingFooter.State.Loading) {
                    Log.d("@PageLoader", "the state is Loading, just wait..");
                    return;
                } else {
                    getDate(3, false);
                }
            }
        });

        mPtrCancel.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                getDate(2, true);
            }
        });
        mPtrCancel.getRefreshableView().addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);

                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mPtrCancel.getRefreshableView());
                if (state == LoadingFooter.State.Loading) {
                    Log.d("@PageLoader", "the state is Loading, just wait..");
                    return;
                } else {
                    getDate(2, false);
                }
            }
        });

    }

    /**
     * 点击新订单切换事件
     *
     * @param view
     */
    public void OrderNew(View view) {
        // Marks the first tab as selected and shows only the new list. It then adds a one-shot
        // layout listener like the one in init, so each tap on this tab reloads the list from page
        // 1 once canAutoFresh holds.
        v1.setBackgroundColor(getResources().getColor(R.color.blue_checked));
        v2.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        v3.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        mPtrNew.setVisibility(View.VISIBLE);
        mPtrFinish.setVisibility(View.GONE);
        mPtrCancel.setVisibility(View.GONE);

        mPtrNew.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mPtrNew.canAutoFresh()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mPtrNew.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    } else {
                        mPtrNew.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                    mPtrNew.setRefreshing(true);
                }
            }
        });
    }

    /**
     * 点击已完成切换事件
     *
     * @param view
     */
    public void OrderFinish(View view) {
        // Same pattern as OrderNew, but for the finished list. Its refresh runs getDate(3, true).
        v1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        v2.setBackgroundColor(getResources().getColor(R.color.blue_checked));
        v3.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        mPtrNew.setVisibility(View.GONE);
        mPtrFinish.setVisibility(View.VISIBLE);
        mPtrCancel.setVisibility(View.GONE);

        mPtrFinish.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mPtrFinish.canAutoFresh()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mPtrFinish.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    } else {
                        mPtrFinish.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                    mPtrFinish.setRefreshing(true);
                }
            }
        });
    }

    /**
     * 点击已取消切换事件
     *
     * @param view
     */
    public void OrderCancel(View view) {
        // Same pattern as OrderNew, but for the cancelled list. Its refresh runs getDate(2, true).
        v1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        v2.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        v3.setBackgroundColor(getResources().getColor(R.color.blue_checked));

        mPtrNew.setVisibility(View.GONE);
        mPtrFinish.setVisibility(View.GONE);
        mPtrCancel.setVisibility(View.VISIBLE);

        mPtrCancel.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mPtrCancel.canAutoFresh()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mPtrCancel.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);
                    } else {
                        mPtrCancel.getViewTreeObserver()
                                .removeOnGlobalLayoutListener(this);
                    }
                    mPtrCancel.setRefreshing(true);
                }
            }
        });
    }

    /**
     * 从服务器获取数据
     *
     * @param reserveStatus
     * @param isRefresh     是否由下拉刷新引起的,true下拉刷新,false上拉加载
     */
    private void getDate(final int reserveStatus, final boolean isRefresh) {
        // Built fresh for each call and captured by the callback. The callback then reads back the
        // page number that was actually sent.
        final Map<Object, Object> map = new HashMap<>();
        // On a refresh the page counter goes back to 1 and the rows are cleared at once, so old
        // rows vanish while the request runs. On a next-page load the footer turns to Loading,
        // which blocks further scroll loads until the answer resets it.
        switch (reserveStatus) {
            case 1:
                if (isRefresh) {
                    nowPage1 = 1;
                    mListNew.clear();
                    mAdapterNew.notifyDataSetChanged();
                } else {
                    RecyclerViewStateUtils.setFooterViewState(this, mPtrNew.getRefreshableView(), countPerPage, LoadingFooter.State.Loading, null);
                }
                map.put("nowPage", nowPage1);
                break;
            case 2:
                if (isRefresh) {
                    nowPage2 = 1;
                    mListCancel.clear();
                    mAdapterCancel.notifyDataSetChanged();
                } else {
                    RecyclerViewStateUtils.setFooterViewState(this, mPtrCancel.getRefreshableView(), countPerPage, LoadingFooter.State.Loading, null);
                }
                map.put("nowPage", nowPage2);
                break;
            case 3:
                if (isRefresh) {
                    nowPage3 = 1;
                    mListFinish.clear();
                    mAdapterFinish.notifyDataSetChanged();
                } else {
                    RecyclerViewStateUtils.setFooterViewState(this, mPtrFinish.getRefreshableView(), countPerPage, LoadingFooter.State.Loading, null);
                }
                map.put("nowPage", nowPage3);
                break;
        }
        // Page size is the same countPerPage that the paging checks in onSuccess multiply by.
        map.put("pageSize", countPerPage);
        map.put("coachId", coachModel.getId());
        map.put("reserveStatus", reserveStatus);
        // The list that asked: its footer is reset on a no-data or error answer.
        final PullToRefreshRecyclerView ptrAsking = reserveStatus == 1 ? mPtrNew : reserveStatus == 2 ? mPtrCancel : mPtrFinish;
        HttpUtil.post(this, map, "getReserveCourseList", "reserveCourse", new MyResponseHandler() {
            @Override
            public void onSuccess(String s) {
                // A next page asked for before a refresh restarted the pages is dropped.
                if (!isRefresh && !map.get("nowPage").equals(reserveStatus == 1 ? nowPage1 : reserveStatus == 2 ? nowPage2 : nowPage3)) {
                    return;
                }
                // The answer is parsed into a list result whose count is the server's total for
                // this status, not the number of rows in this page.
                BaseListResultModel<OrderCourseModel> baseListResultModel = JsonUtil.parseObjectTypeReference(s, new TypeReference<BaseListResultModel<OrderCourseModel>>() {
                });
                // Code "1" means rows came back. Each case appends them to its own list, sets the
                // footer and may advance that list's page counter.
                if (baseListResultModel.getResponseCode().equals("1")) {
                    switch (reserveStatus) {
                        case 1:
                            // Cleared again on a refresh so the answer replaces the list instead
                            // of adding to rows that arrived after the request went out.
                            if (isRefresh) {
                                mListNew.clear();
                            }
                            // Rows are appended only while the list holds fewer than the total.
                            // Once it holds all of them, the footer turns to TheEnd and the page
                            // is not added again. Example with count 20: pages 1 and 2 bring the
                            // list to 8 and then 16, page 3 brings it to 20, and a further scroll
                            // answer finds 20 not above 20 and shows TheEnd.
                            if (baseListResultModel.getCount() > mListNew.size()) {
                                mListNew.addAll(baseListResultModel.getObject());
                                mAdapterNew.notifyDataSetChanged();
                                RecyclerViewStateUtils.setFooterViewState(CoachOrderHistoryActivity.this, mPtrNew.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                            } else {
                                RecyclerViewStateUtils.setFooterViewState(CoachOrderHistoryActivity.this, mPtrNew.getRefreshableView(), countPerPage, LoadingFooter.State.TheEnd, null);
                            }
                            mPtrNew.onRefreshComplete();
                            // The counter moves on only while rows remain past the current page.
                            // With count 20 and 8 per page: 20 > 8 gives page 2, 20 > 16 gives
                            // page 3, and 20 > 24 fails, so the counter stays at 3 for any later
                            // scroll.
                            if (baseListResultModel.getCount() > nowPage1 * countPerPage) {
                                nowPage1++;
                            }
                            break;
                        case 2:
                            if (isRefresh) {
                                mListCancel.clear();
                            }
                            if (baseListResultModel.getCount() > mListCancel.size()) {
                                mListCancel.addAll(baseListResultModel.getObject());
                                mAdapterCancel.notifyDataSetChanged();
                                RecyclerViewStateUtils.setFooterViewState(CoachOrderHistoryActivity.this, mPtrCancel.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                            } else {
                                RecyclerViewStateUtils.setFooterViewState(CoachOrderHistoryActivity.this, mPtrCancel.getRefreshableView(), countPerPage, LoadingFooter.State.TheEnd, null);
                            }
                            mPtrCancel.onRefreshComplete();
                            // Same paging rule for the cancelled list, using nowPage2.
                            if (baseListResultModel.getCount() > nowPage2 * countPerPage) {
                                nowPage2++;
                            }
                            break;
                        case 3:
                            if (isRefresh) {
                                mListFinish.clear();
                            }
                            if (baseListResultModel.getCount() > mListFinish.size()) {
                                mListFinish.addAll(baseListResultModel.getObject());
                                mAdapterFinish.notifyDataSetChanged();
                                RecyclerViewStateUtils.setFooterViewState(CoachOrderHistoryActivity.this, mPtrFinish.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                            } else {
                                RecyclerViewStateUtils.setFooterViewState(CoachOrderHistoryActivity.this, mPtrFinish.getRefreshableView(), countPerPage, LoadingFooter.State.TheEnd, null);
                            }
                            mPtrFinish.onRefreshComplete();
                            // Same paging rule for the finished list, using nowPage3.
                            if (baseListResultModel.getCount() > nowPage3 * countPerPage) {
                                nowPage3++;
                            }
                            break;
                    }
                    // The total is shown with its number in orange through Html.fromHtml.
                    tvDataCount.setText(Html.fromHtml("共<font color='#ff913a'>" + baseListResultModel.getCount() + "</font>条记录"));
                } else if (baseListResultModel.getResponseCode().equals("0")) {
                    switch (reserveStatus) {
                        case 1:
                            mListNew.clear();
                            mAdapterNew.notifyDataSetChanged();
                            break;
                        case 2:
                            mListCancel.clear();
                            mAdapterCancel.notifyDataSetChanged();
                            break;
                        case 3:
                            mListFinish.clear();
                            mAdapterFinish.notifyDataSetChanged();
                            break;
                    }
                    ToastUtil.showShort("暂无数据");
                    tvDataCount.setText(Html.fromHtml("共<font color='#ff913a'>0</font>条记录"));
                    RecyclerViewStateUtils.setFooterViewState(CoachOrderHistoryActivity.this, ptrAsking.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                } else {
                    switch (reserveStatus) {
                        case 1:
                            mListNew.clear();
                            mAdapterNew.notifyDataSetChanged();
                            break;
                        case 2:
                            mListCancel.clear();
                            mAdapterCancel.notifyDataSetChanged();
                            break;
                        case 3:
                            mListFinish.clear();
                            mAdapterFinish.notifyDataSetChanged();
                            break;
                    }

                    ToastUtil.showShort(baseListResultModel.getResponseMsg());
                    tvDataCount.setText(Html.fromHtml("共<font color='#ff913a'>0</font>条记录"));
                    // Resetting the footer here keeps a failed next-page request from leaving the
                    // list stuck in Loading.
                    RecyclerViewStateUtils.setFooterViewState(CoachOrderHistoryActivity.this, ptrAsking.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                }
                // Runs after every branch above. It refreshes the adapter and stops the
                // pull-to-refresh spinner for the list that asked. On the code "1" path,
                // onRefreshComplete was already called in the matching case.
                switch (reserveStatus) {
                    case 1:
                        mAdapterNew.notifyDataSetChanged();
                        mPtrNew.onRefreshComplete();
                        break;
                    case 2:
                        mAdapterCancel.notifyDataSetChanged();
                        mPtrCancel.onRefreshComplete();
                        break;
                    case 3:
                        mAdapterFinish.notifyDataSetChanged();
                        mPtrFinish.onRefreshComplete();
                        break;
                }
            }

            @Override
            public void onFailure(String s, Throwable throwable) {
                switch (reserveStatus) {
                    case 1:
                        mPtrNew.onRefreshComplete();
                        RecyclerViewStateUtils.setFooterViewState(CoachOrderHistoryActivity.this, mPtrNew.getRefreshableView(), countPerPage, LoadingFooter.State.NetWorkError, null);
                        break;
                    case 2:
                        mPtrCancel.onRefreshComplete();
                        RecyclerViewStateUtils.setFooterViewState(CoachOrderHistoryActivity.this, mPtrCancel.getRefreshableView(), countPerPage, LoadingFooter.State.NetWorkError, null);
                        break;
                    case 3:
                        mPtrFinish.onRefreshComplete();
                        RecyclerViewStateUtils.setFooterViewState(CoachOrderHistoryActivity.this, mPtrFinish.getRefreshableView(), countPerPage, LoadingFooter.State.NetWorkError, null);
                        break;
                }

            }
        });

    }

    /**
     * 点击事件-已完成
     */
    private void finishCourse(int position) {
        // Posts the row's id as a string. When the answer code is "1", it calls setRefreshing on
        // the new list, whose listener reloads that list from page 1. Any other code shows the
        // server's message.
        HttpUtil.post(this, "" + mListNew.get(position).getId(), "endOneReserveCourse", "reserveCourse", new MyResponseHandler() {
            @Override
            public void onSuccess(String s) {
                BaseModel baseModel = JsonUtil.parseObject(s, BaseModel.class);
                if (baseModel.getResponseCode().equals("1")) {
                    ToastUtil.showShort("已结束课程!");
                    mPtrNew.setRefreshing();
                } else {
                    ToastUtil.showShort(baseModel.getResponseMsg());
                }
            }

            @Override
            public void onFailure(String s, Throwable throwable) {

            }
        });

    }

    /**
     * 点击事件-删除已取消订单
     */
    private void deleteCourse(int position) {
        // Posts the cancelled row's id. When the answer code is "1", it refreshes the cancelled
        // list from page 1. Any other code shows the server's message.
        HttpUtil.post(this, "" + mListCancel.get(position).getId(), "deleteOneReserveCourse", "reserveCourse", new MyResponseHandler() {
            @Override
            public void onSuccess(String s) {
                BaseModel baseModel = JsonUtil.parseObject(s, BaseModel.class);
                if (baseModel.getResponseCode().equals("1")) {
                    ToastUtil.showShort("已删除!");
                    mPtrCancel.setRefreshing();
                } else {
                    ToastUtil.showShort(baseModel.getResponseMsg());
                }
            }

            @Override
            public void onFailure(String s, Throwable throwable) {

            }
        });
    }


    @Override
    public void onBackPressed() {
        if (!isNormalStart) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }
}

/*
 * Lists the user's reservations in two tabs, pending (reserve status 1) and finished (status 3),
 * each shown in a pull-to-refresh RecyclerView with an endless-scroll footer. Without a stored
 * "UserInfo" value the activity only launches login; otherwise it parses the user, builds both
 * lists and refreshes the pending list once layout allows auto-refresh. Pull-down and reaching the
 * list end both go through getDate, which keeps a separate page counter and backing list per
 * status and sets the footer state from the server's total count. Pending items can be started or
 * cancelled, and either action refreshes that list; a finished item opens the comment screen, and
 * an OK result refreshes the finished list.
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
import com.lorvilin.proj.jiaxiao.android.adapter.CopyOrderFinishAdapter;
import com.lorvilin.proj.jiaxiao.android.adapter.OrderNewAdapter;
import com.lorvilin.proj.jiaxiao.android.app.CodeConstant;
import com.lorvilin.proj.jiaxiao.android.app.OnRecyclerViewItemClickListener;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.impl.IAdapterHandleClick;
import com.lorvilin.proj.jiaxiao.android.model.BaseListResultModel;
import com.lorvilin.proj.jiaxiao.android.model.BaseModel;
import com.lorvilin.proj.jiaxiao.android.model.OrderCourseModel;
import com.lorvilin.proj.jiaxiao.android.model.UserModel;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CopyOrderHistoryActivity extends BaseActivity {

    /**
     * Parsed from the "UserInfo" preference in onSelfCreate; its id is sent with every list
     * request, so it must be set before any call to getDate.
     */
    private UserModel userModel;
    private TextView tvDataCount;
    /**
     * v1 and v2 are the tab indicator bars that OrderNew and OrderFinish colour blue or white.
     */
    private View v1, v2, v3;
    private PullToRefreshRecyclerView mPtrNew, mPtrFinish;
    private OrderNewAdapter mAdapterNew;
    private CopyOrderFinishAdapter mAdapterFinish;
    /**
     * Backing lists shared with the two adapters; getDate clears and appends to them and then
     * notifies the matching adapter.
     */
    private List<OrderCourseModel> mListNew = new ArrayList<>();
    private List<OrderCourseModel> mListFinish = new ArrayList<>();
    /**
     * Read from the "isNormalStart" intent extra; when false, back navigation opens MainActivity
     * instead of returning to the previous screen.
     */
    private boolean isNormalStart = false;

    /**
     * nowPage1 serves status 1 and nowPage3 serves status 3. Each is reset to 1 on refresh and
     * advances only while the server count is larger than the pages fetched so far.
     */
    private int nowPage1 = 1, nowPage2 = 1, nowPage3 = 1;
    /**
     * Sent as the page size, and used for the footer threshold and for deciding when to advance
     * the page.
     */
    private int countPerPage = 8;//每页显示的条数

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {

        // An empty stored string means no logged-in user. Login is then started with
        // "fromActivity" set, and no content view or lists are created here.
        if (SharedPreferencesUtil.getString("UserInfo").equals("")) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("fromActivity", "CopyOrderHistoryActivity");
            startActivity(intent);
        } else {

            isNormalStart = getIntent().getBooleanExtra("isNormalStart", false);
            // This custom back handler repeats the rule in onBackPressed, so the toolbar back
            // button and the system back key behave the same.
            setBackEnable(true, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!isNormalStart) {
                        Intent intent = new Intent(CopyOrderHistoryActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                }
            });
            setTitleStr("陪驾预约记录");
            setSelfContentView(R.layout.activity_order_copy_history);
            // This must run before init, because the refresh that init triggers calls getDate,
            // which reads userModel.getId().
            userModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("UserInfo"), UserModel.class);
            initViews();
            init();

        }
    }

    private void init() {

        // The listener waits for layout to finish. It removes itself the first time canAutoFresh
        // is true, so the automatic refresh happens only once. setRefreshing(true) then fires the
        // refresh listener, which calls getDate(1, true).
        mPtrNew.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mPtrNew.canAutoFresh()) {

                    mPtrNew.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    mPtrNew.setRefreshing(true);

                }
            }
        });

    }

    /**
     * 初始化视图
     */
    private void initViews() {
        tvDataCount = (TextView) findViewById(R.id.tv_data_count);
        v1 = findViewById(R.id.v_1);
        v2 = findViewById(R.id.v_2);

        mPtrNew = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_new);
        mPtrFinish = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_finish);

        // Only two callbacks of the pending adapter do anything: onStart calls startLeaner and
        // onCancel calls cancelCourse.
        mAdapterNew = new OrderNewAdapter(this, mListNew, new IAdapterHandleClick() {
            @Override
            public void onStart(int position) {
                startLeaner(position);
            }

            @Override
            public void onFinish(int position) {
            }

            @Override
            public void onPay(int position) {

            }

            @Override
            public void onCancel(int position) {
                cancelCourse(position);
            }
        });
        // On the finished adapter only onPay does anything: it opens the comment screen and waits
        // for a result with a request code that onActivityResult checks.
        mAdapterFinish = new CopyOrderFinishAdapter(this, mListFinish, new IAdapterHandleClick() {
            @Override
            public void onStart(int position) {

            }

            @Override
            public void onFinish(int position) {

            }

            @Override
            public void onPay(int position) {

                Intent intent = new Intent(CopyOrderHistoryActivity.this, CommentActivity.class);
                intent.putExtra("id", mListFinish.get(position).getId());
                // The whole model is passed as an extra, so OrderCourseModel must be Serializable
                // or Parcelable for putExtra to accept it.
                intent.putExtra("OrderCourseModel", mListFinish.get(position));
                intent.putExtra("coachAvatar", mListFinish.get(position).getCoachAvatar());
                intent.putExtra("coachName", mListFinish.get(position).getCoachName());
                startActivityForResult(intent, CodeConstant.REQUEST_CODE_COPY_ORDER_HISTORY_TO_COMMENT);

            }


            @Override
            public void onCancel(int position) {

            }
        });


        //get Actual RecyclerView from PullToRefreshRecyclerView
        RecyclerView mRecyclerViewNew = mPtrNew.getRefreshableView();
        RecyclerView mRecyclerViewFinish = mPtrFinish.getRefreshableView();


        //Settings
        mRecyclerViewNew.setHasFixedSize(true);
        mRecyclerViewFinish.setHasFixedSize(true);


        LinearLayoutManager linearLayoutManagerNew = new LinearLayoutManager(this);
        LinearLayoutManager linearLayoutManagerFinish = new LinearLayoutManager(this);

        // Each inner adapter is wrapped so that a loading footer can be added;
        // RecyclerViewStateUtils reads and sets the footer through this wrapper.
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapterNew = new HeaderAndFooterRecyclerViewAdapter(mAdapterNew);
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapterFinish = new HeaderAndFooterRecyclerViewAdapter(mAdapterFinish);

        mRecyclerViewNew.setLayoutManager(linearLayoutManagerNew);
        mRecyclerViewFinish.setLayoutManager(linearLayoutManagerFinish);

        // Row clicks are ignored; actions arrive only through the IAdapterHandleClick buttons.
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

        // The wrappers, not the inner adapters, are set on the RecyclerViews, so the footer state
        // calls below can find the footer.
        mRecyclerViewNew.setAdapter(mHeaderAndFooterRecyclerViewAdapterNew);
        mRecyclerViewFinish.setAdapter(mHeaderAndFooterRecyclerViewAdapterFinish);


        mPtrNew.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pulling down reloads the pending list from page 1.
                getDate(1, true);
            }
        });

        mPtrNew.getRefreshableView().addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                super.onLoadNextPage(view);

                // A page request already in flight shows the Loading footer; no second one is sent.
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mPtrNew.getRefreshableView());
                if (state == LoadingFooter.State.Loading) {
                    Log.d("@Cundong", "the state is Loading, just wait..");
                    return;
                }
                // The page sent is nowPage1, which the previous successful response has already
                // advanced.
                getDate(1, false);
            }
        });


        mPtrFinish.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                // Pulling down reloads the finished list from page 1.
                getDate(3, true);
            }
        });

        mPtrFinish.getRefreshableView().addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                // As with the pending list, a Loading footer means a request is still running, so
                // no second one is sent.
                super.onLoadNextPage(view);

                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mPtrFinish.getRefreshableView());
                if (state == LoadingFooter.State.Loading) {
                    Log.d("@Cundong", "the state is Loading, just wait..");
                    return;
                }
                getDate(3, false);
            }
        });


    }

    /**
     * 待上课
     *
     * @param view
     */
    public void OrderNew(View view) {
        // Switching tabs swaps the indicator colours and the visible list. It then adds a one-time
        // layout listener, so the list now shown refreshes from page 1 when canAutoFresh allows.
        v1.setBackgroundColor(getResources().getColor(R.color.blue_checked));
        v2.setBackgroundColor(getResources().getColor(R.color.colorWhite));

        mPtrNew.setVisibility(View.VISIBLE);
        mPtrFinish.setVisibility(View.GONE);

        mPtrNew.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mPtrNew.canAutoFresh()) {
                    // removeOnGlobalLayoutListener only exists from Jelly Bean on; older versions
                    // have only the earlier method name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mPtrNew.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mPtrNew.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    mPtrNew.setRefreshing(true);


                }
            }
        });
    }

    /**
     * 陪驾历史记录
     *
     * @param view
     */
    public void OrderFinish(View view) {
        // Mirror of OrderNew for the finished tab, which refreshes through getDate(3, true).
        v1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        v2.setBackgroundColor(getResources().getColor(R.color.blue_checked));

        mPtrNew.setVisibility(View.GONE);
        mPtrFinish.setVisibility(View.VISIBLE);
        mPtrFinish.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mPtrFinish.canAutoFresh()) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        mPtrFinish.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else {
                        mPtrFinish.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    mPtrFinish.setRefreshing(true);


                }
            }
        });

    }


    /**
     * 获取数据
     *
     * @param reserveStatus 预约状态【1：待上课、3：已完成】
     * @param isRefresh     是否刷新
     */
    private void getDate(final int reserveStatus, final boolean isRefresh) {

        Map<Object, Object> map = new HashMap<>();
        // Only statuses 1 and 3 have a branch. Each branch picks the page counter, list and footer
        // that belong to that status.
        switch (reserveStatus) {
            case 1:
                // A refresh resets the counter and empties the list at once, so old rows disappear
                // before the reply arrives. A next-page load instead shows the Loading footer,
                // which also stops further scroll loads at the check in onLoadNextPage until the
                // reply resets it.
                if (isRefresh) {
                    nowPage1 = 1;
                    mListNew.clear();
                    mAdapterNew.notifyDataSetChanged();
                } else {
                    // countPerPage is passed as the page size that the footer utility uses as its
                    // threshold.
                    RecyclerViewStateUtils.setFooterViewState(this, mPtrNew.getRefreshableView(), countPerPage, LoadingFooter.State.Loading, null);
                }
                map.put("nowPage", nowPage1);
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

        // The page number comes from the per-status counter.
        map.put("exfF", 1);
        map.put("userId", userModel.getId());//用户id
        map.put("pageSize", countPerPage);//每页的数量
        // The same reserveStatus is sent to the server and later chooses the branch that handles
        // the reply.
        map.put("reserveStatus", reserveStatus);

        // The list that asked: its footer is reset on a no-data or error answer.
        final PullToRefreshRecyclerView ptrAsking = reserveStatus == 1 ? mPtrNew : mPtrFinish;
        HttpUtil.post(this, map, "getReserveCourseList", "reserveCourse", new MyResponseHandler() {
            @Override
            public void onSuccess(String result) {
                BaseListResultModel<OrderCourseModel> baseListResultModel = JsonUtil.parseObjectTypeReference(result, new TypeReference<BaseListResultModel<OrderCourseModel>>() {
                });

                // A code of "1" carries data, "0" means no data, and any other code shows the
                // server's message.
                if (baseListResultModel.getResponseCode().equals("1")) {
                    switch (reserveStatus) {
                        case 1:

                            // On refresh the list is cleared again just before appending, so the
                            // new first page replaces any rows still held.
                            if (isRefresh) {
                                mListNew.clear();
                            }

                            // Rows are appended only while the total count is larger than the rows
                            // held. Example with count 20 and 8 per page: holding 16, page 3 adds
                            // 4 rows and the footer stays Normal. On the next load 20 > 20 is
                            // false, so the footer turns to TheEnd.
                            if (baseListResultModel.getCount() > mListNew.size()) {
                                mListNew.addAll(baseListResultModel.getObject());
                                mAdapterNew.notifyDataSetChanged();
                                RecyclerViewStateUtils.setFooterViewState(CopyOrderHistoryActivity.this, mPtrNew.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                            } else {
                                RecyclerViewStateUtils.setFooterViewState(CopyOrderHistoryActivity.this, mPtrNew.getRefreshableView(), countPerPage, LoadingFooter.State.TheEnd, null);
                            }
                            mPtrNew.onRefreshComplete();
                            // The page advances only while more rows remain beyond it. Example
                            // with count 20: page 1 advances since 20 > 8, page 2 advances since
                            // 20 > 16, and page 3 stays since 20 > 24 is false.
                            if (baseListResultModel.getCount() > nowPage1 * countPerPage) {
                                nowPage1++;
                            }
                            break;
                        case 3:
                            if (isRefresh) {
                                mListFinish.clear();
                            }

                            // The same append-or-end rule applies to the finished list and its own
                            // counter.
                            if (baseListResultModel.getCount() > mListFinish.size()) {
                                mListFinish.addAll(baseListResultModel.getObject());
                                mAdapterFinish.notifyDataSetChanged();
                                RecyclerViewStateUtils.setFooterViewState(CopyOrderHistoryActivity.this, mPtrFinish.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                            } else {
                                RecyclerViewStateUtils.setFooterViewState(CopyOrderHistoryActivity.this, mPtrFinish.getRefreshableView(), countPerPage, LoadingFooter.State.TheEnd, null);
                            }
                            mPtrFinish.onRefreshComplete();

                            if (baseListResultModel.getCount() > nowPage3 * countPerPage) {
                                nowPage3++;
                            }
                            break;
                    }

                    // One label is shared by both tabs, so it shows the total from whichever list
                    // answered last. The number is coloured through Html.fromHtml.
                    tvDataCount.setText(Html.fromHtml("共<font color='#ff913a'>" + baseListResultModel.getCount() + "</font>条记录"));

                } else if (baseListResultModel.getResponseCode().equals("0")) {
                    ToastUtil.showShort("暂无数据");
                    // Without data the label shows zero, and the footer goes back to Normal so
                    // that a later scroll can request again.
                    tvDataCount.setText(Html.fromHtml("共<font color='#ff913a'>0</font>条记录"));

                    RecyclerViewStateUtils.setFooterViewState(CopyOrderHistoryActivity.this, ptrAsking.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                } else {
                    ToastUtil.showShort(baseListResultModel.getResponseMsg());
                    tvDataCount.setText(Html.fromHtml("共<font color='#ff913a'>0</font>条记录"));

                    // The footer is reset on ptrAsking, the list that sent this request, not on
                    // the tab that is visible now.
                    RecyclerViewStateUtils.setFooterViewState(CopyOrderHistoryActivity.this, ptrAsking.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);

                }
                // The pull-refresh animation ends on the asking list whatever code came back.
                switch (reserveStatus) {
                    case 1:
                        mPtrNew.onRefreshComplete();
                        break;
                    case 3:
                        mPtrFinish.onRefreshComplete();
                        break;
                }
            }

            @Override
            public void onFailure(String error_msg, Throwable e) {
                // On a network failure the list and page counter are left unchanged, so a retry
                // from the NetWorkError footer asks for the same page again.
                switch (reserveStatus) {
                    case 1:
                        mPtrNew.onRefreshComplete();
                        RecyclerViewStateUtils.setFooterViewState(CopyOrderHistoryActivity.this, mPtrNew.getRefreshableView(), countPerPage, LoadingFooter.State.NetWorkError, null);
                        break;
                    case 3:
                        mPtrFinish.onRefreshComplete();
                        RecyclerViewStateUtils.setFooterViewState(CopyOrderHistoryActivity.this, mPtrFinish.getRefreshableView(), countPerPage, LoadingFooter.State.NetWorkError, null);
                        break;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Same rule as the toolbar back handler: when the extra was not set to true, MainActivity
        // is opened before finishing.
        if (!isNormalStart) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 开始上课
     *
     * @param position
     */
    private void startLeaner(final int position) {
        // The request posts the id of the pending course at this position.
        CommonUtil.getInstance().showProgressDialog(this);
        HttpUtil.post(this, "" + mListNew.get(position).getId(), "beginOneReserveCourse", "reserveCourse", new MyResponseHandler() {
            @Override
            public void onSuccess(String result) {
                BaseModel baseModel = JsonUtil.parseObject(result, BaseModel.class);

                if (baseModel.getResponseCode().equals("1")) {

                    ToastUtil.showShort("已开始上课,请认真学习哦~");
                    // The begin time is set locally, but the refresh that follows clears and
                    // reloads the list, so this value lasts only until the reload replaces the
                    // row.
                    mListNew.get(position).setBeginTime(System.currentTimeMillis());
                    mPtrNew.setRefreshing();
                } else {

                    ToastUtil.showShort(baseModel.getResponseMsg());
                }
            }

            @Override
            public void onFailure(String error_msg, Throwable e) {

            }
        });
    }

    /**
     * 取消课程
     *
     * @param position
     */
    private void cancelCourse(int position) {
        // The request is skipped when there is no row at this position.
        if (mListNew != null && mListNew.get(position) != null) {
            CommonUtil.getInstance().showProgressDialog(this, "正在取消课程");
            HttpUtil.post(this, "" + mListNew.get(position).getId(), "cancelOneReserveCourse", "reserveCourse", new MyResponseHandler() {
                @Override
                public void onSuccess(String result) {
                    BaseModel baseModel = JsonUtil.parseObject(result, BaseModel.class);
                    if (baseModel.getResponseCode().equals("1")) {
                        ToastUtil.showShort("已取消~");
                        // After a successful cancel, the pending list is reloaded from page 1.
                        mPtrNew.setRefreshing();
                    } else {
                        ToastUtil.showShort(baseModel.getResponseMsg());
                    }
                }

                @Override
                public void onFailure(String error_msg, Throwable e) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the comment screen reloads the finished list; a cancelled comment
        // leaves it unchanged.
        if (requestCode == CodeConstant.REQUEST_CODE_COPY_ORDER_HISTORY_TO_COMMENT && resultCode == RESULT_OK) {
            mPtrFinish.setRefreshing(true);
        }
    }
}

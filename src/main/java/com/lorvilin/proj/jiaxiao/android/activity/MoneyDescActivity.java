/*
 * Shows a paged ranking of coach income records in a pull-to-refresh list, 10 rows per request,
 * with a title-bar button that opens a fixed explanation dialog. A pull or the first automatic
 * refresh calls getTeacherData(true), which restarts at page 1. Scrolling to the end calls
 * getTeacherData(false), which asks for the page held in nowPage. Both paths share nowPage,
 * mTeacherList and the footer state of the wrapped RecyclerView, and that footer state also keeps
 * a second next-page request from starting while one is pending.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.lorvilin.proj.jiaxiao.android.adapter.MoneyDescAdapter;
import com.lorvilin.proj.jiaxiao.android.app.OnRecyclerViewItemClickListener;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseListResultModel;
import com.lorvilin.proj.jiaxiao.android.model.CoachAccountRankingModel;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.LogUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.DividerItemDecoration;
import com.lorvilin.proj.jiaxiao.android.widget.TipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoneyDescActivity extends BaseActivity {

    private PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    /**
     * Backing list handed to MoneyDescAdapter at construction; it is only cleared and appended in
     * place, never reassigned, so the adapter keeps seeing the same list.
     */
    private List<CoachAccountRankingModel> mTeacherList = new ArrayList<>();
    private MoneyDescAdapter mTeacherAdapter;
    /**
     * Sent as pageSize and also passed to every footer-state call, so the request size and the
     * footer handling use the same value.
     */
    private static final int countPerPage = 10;
    /**
     * Kept across clicks so a dialog that is still showing can be dismissed before the reference
     * is replaced by a new one.
     */
    private TipDialog tipDialog = null;
    /**
     * Page number sent with the next request; a refresh resets it to 1 and a success moves it
     * forward only while the server count exceeds the rows the pages so far can cover.
     */
    private int nowPage = 1;//当前页

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        setBackEnable(true);
        setTitleStr("收入排行榜");
        setSelfContentView(R.layout.activity_money_desc);
        // The single "说明" button builds a new explanation dialog on every click; its negative
        // button only dismisses it.
        addTopRightButton(this, new String[]{"说明"}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipDialog.Builder builder = new TipDialog.Builder(MoneyDescActivity.this);
                // Without this, a second click would orphan the dialog already on screen, because
                // the field is about to point at the new one.
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
                tipDialog = builder.setTitle("服务说明")
                        .setMessage("1、教练收入并不一定代表该教练的当月或者上月全部个人收入。具体情况，按照与公司签订合同或者协议制定的方案为准。"+ "\n" +
                                "2、排名是按照上个月的收入情况统计进行排名。"+ "\n" +
                                "3、收入的数字可能存在一定误差，请联系相应财务人员。")
                        .setNegativeButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (tipDialog != null && tipDialog.isShowing()) {
                                    tipDialog.dismiss();
                                }
                            }
                        })
                        .create();
                tipDialog.show();

            }
        });

        initViews();

        // 自动刷新
        mPullToRefreshRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Waits for a layout pass in which the view reports it can auto-refresh, then
                // removes itself so the automatic refresh happens once. No request is made here
                // directly; loading is left to the refresh listener registered in initViews.
                if (mPullToRefreshRecyclerView.canAutoFresh()) {

                    // removeOnGlobalLayoutListener only exists from API 16 (JELLY_BEAN), so older
                    // devices need the deprecated name.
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

    /**
     * Must run before the layout listener in onSelfCreate is added, because that listener reads
     * mPullToRefreshRecyclerView.
     */
    private void initViews() {
        mPullToRefreshRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view);
        mTeacherAdapter = new MoneyDescAdapter(this, mTeacherList);
        // The wrapper gives the list a footer slot, which RecyclerViewStateUtils uses to show
        // Loading, Normal, TheEnd or NetWorkError.
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mTeacherAdapter);
        RecyclerView mRecyclerView = mPullToRefreshRecyclerView.getRefreshableView();
        mRecyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // 设置固定大小
        mRecyclerView.setHasFixedSize(true);
        // 创建线性布局
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        // 给RecyclerView设置布局管理器
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mTeacherAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
            }
        });

        // The wrapper, not mTeacherAdapter itself, is installed so that footer states have a place
        // to appear.
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);

        // A pull always reloads from the first page rather than fetching the next one.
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
                // The footer is Loading while a next page is in flight, so the same page is not
                // asked for twice.
                if (RecyclerViewStateUtils.getFooterViewState(mPullToRefreshRecyclerView.getRefreshableView()) == LoadingFooter.State.Loading) {
                    return;
                }
                getTeacherData(false);
            }
        });
    }

    /**
     * 获取教练排名数据
     * @param isFresh 标明是刷新还是加载
     */
    private void getTeacherData(final boolean isFresh) {
        // A refresh clears the rows at once, so stale rows are not shown while the request is
        // pending. A next-page load instead marks the footer Loading, which is the flag the scroll
        // listener checks before calling here again.
        Map<Object, Object> map = new HashMap<>();
        if (isFresh) {
            nowPage = 1;
            mTeacherList.clear();
            mTeacherAdapter.notifyDataSetChanged();
        } else {
            RecyclerViewStateUtils.setFooterViewState(MoneyDescActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.Loading, null);
        }

        // nowPage is read after the refresh branch has reset it, so a refresh always asks for page
        // 1.
        map.put("nowPage", nowPage);
        map.put("pageSize", countPerPage);

        HttpUtil.post(this, map, "getCoachAccountRanking", "account", new MyResponseHandler() {
            @Override
            public void onSuccess(String data) {
                // The response is parsed into a list result that carries a response code, a
                // message, a total count and the page rows.
                BaseListResultModel<CoachAccountRankingModel> baseListResultModel = JsonUtil.parseObjectTypeReference(data, new TypeReference<BaseListResultModel<CoachAccountRankingModel>>(){});

                if (baseListResultModel.getResponseCode().equals("1")) {
                    if (isFresh) {
                        // Cleared a second time so that rows appended by a next-page response
                        // arriving during the refresh do not stay in front of the new page 1.
                        mTeacherList.clear();
                    }

                    // Rows are appended only while fewer than the server's total are held; the
                    // last page asked for again adds nothing and the footer shows TheEnd.
                    if (baseListResultModel.getCount() > mTeacherList.size()) {
                        LogUtil.e("......." + baseListResultModel.getObject().size());
                        mTeacherList.addAll(baseListResultModel.getObject());
                        mTeacherAdapter.notifyDataSetChanged();
                        // Normal lets the next scroll to the bottom request another page.
                        RecyclerViewStateUtils.setFooterViewState(MoneyDescActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                    } else {
                        RecyclerViewStateUtils.setFooterViewState(MoneyDescActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.TheEnd, null);
                    }
                    // The refresh indicator is also completed after the branches below, so the "0"
                    // and error codes end it too.
                    mPullToRefreshRecyclerView.onRefreshComplete();

                    // Worked example with a total of 25: page 1 leaves nowPage at 2 (25 > 10),
                    // page 2 leaves it at 3 (25 > 20), and page 3 keeps it at 3 (25 > 30 is
                    // false). The following scroll asks for page 3 again, which is the repeat the
                    // comment above describes.
                    if (baseListResultModel.getCount() > nowPage * countPerPage) {
                        nowPage++;
                    }

                } else if (baseListResultModel.getResponseCode().equals("0")){
                    // Code "0" means no rows; the footer goes back to Normal instead of TheEnd, so
                    // scrolling may ask again.
                    ToastUtil.showShort("暂无数据");
                    RecyclerViewStateUtils.setFooterViewState(MoneyDescActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);

                } else {
                    // Any other code shows the server's message, and the rows already held are
                    // kept.
                    ToastUtil.showShort(baseListResultModel.getResponseMsg());
                    RecyclerViewStateUtils.setFooterViewState(MoneyDescActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                }

                mPullToRefreshRecyclerView.onRefreshComplete();
            }

            @Override
            public void onFailure(String errorInfo, Throwable error) {
                // On a network failure nowPage is not advanced, so the next scroll asks for the
                // same page again.
                mPullToRefreshRecyclerView.onRefreshComplete();
                RecyclerViewStateUtils.setFooterViewState(MoneyDescActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.NetWorkError, null);
            }
        });
    }

}

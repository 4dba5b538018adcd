/*
 * Shows a paged ranking list of course records from the server, with pull-to-refresh to reload
 * from page one and an endless-scroll footer to fetch the next page. onSelfCreate builds the
 * screen and then waits for layout to start the first refresh. Both the refresh listener and the
 * scroll listener call getTeacherData, which posts the page request and merges the reply into
 * mTeacherList. That list is shared with the adapter, so each change is followed by
 * notifyDataSetChanged. The page counter nowPage and the footer state carry progress from one
 * request to the next.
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
import com.lorvilin.proj.jiaxiao.android.adapter.OrderDescAdapter;
import com.lorvilin.proj.jiaxiao.android.app.OnRecyclerViewItemClickListener;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseListResultModel;
import com.lorvilin.proj.jiaxiao.android.model.ResCourseRankingModel;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.LogUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.DividerItemDecoration;
import com.lorvilin.proj.jiaxiao.android.widget.TipDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDescActivity extends BaseActivity
{

    private PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    private OrderDescAdapter mTeacherAdapter;
    /**
     * Handed to OrderDescAdapter in initViews; getTeacherData clears and appends to it in place,
     * so the adapter always sees the same instance.
     */
    private List<ResCourseRankingModel> mTeacherList = new ArrayList<ResCourseRankingModel>();
    /**
     * Sent as pageSize with each request, and used to decide whether more pages remain.
     */
    private static final int countPerPage = 10;
    private TipDialog tipDialog = null;
    /**
     * One-based page to request next. It is reset to 1 on refresh and advanced only after a
     * successful reply shows records beyond the current page.
     */
    private int nowPage = 1;

    @Override
    protected void onSelfCreate(Bundle savedInstanceState)
    {
        setBackEnable(true);
        setTitleStr("火爆预约榜");
        setSelfContentView(R.layout.activity_order_desc);
        addTopRightButton(OrderDescActivity.this, new String[]{"说明"}, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TipDialog.Builder builder = new TipDialog.Builder(OrderDescActivity.this);
                // Closes a dialog left open before building a new one, so taps never stack two;
                // the field keeps only the latest dialog, which is the one the negative button
                // dismisses.
                if (tipDialog != null && tipDialog.isShowing())
                {
                    tipDialog.dismiss();
                }
                tipDialog = builder.setTitle("服务说明")
                        .setMessage("1、预约总次数均为上个月个人预约总数情况。但不作最后收入证明。\n" +
                                "2、预约次数可能会存在误差，如您发现，请与相关公司工作人员联系。")
                        .setNegativeButton(new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                if (tipDialog != null && tipDialog.isShowing())
                                {
                                    tipDialog.dismiss();
                                }
                            }
                        }).create();
                tipDialog.show();
            }
        });
        // Must run before the layout listener below, which reads mPullToRefreshRecyclerView, and
        // that field is assigned inside initViews.
        initViews();
        mPullToRefreshRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Layout passes can happen before the view is ready to refresh. The listener stays
                // registered until canAutoFresh reports true, then removes itself, so the
                // automatic load happens once.
                if (mPullToRefreshRecyclerView.canAutoFresh())
                {
                    // removeOnGlobalLayoutListener exists only from API 16 (Jelly Bean); older
                    // devices use the deprecated name.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                    {
                        mPullToRefreshRecyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    } else
                    {
                        mPullToRefreshRecyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                    // Puts the view into its refreshing state, which calls the refresh listener
                    // set in initViews and so loads page one.
                    mPullToRefreshRecyclerView.setRefreshing(true);
                }
            }
        });
    }

    private void initViews()
    {
        mPullToRefreshRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view);
        mTeacherAdapter = new OrderDescAdapter(OrderDescActivity.this, mTeacherList);
        //加上头部和底部
        HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapter = new HeaderAndFooterRecyclerViewAdapter(mTeacherAdapter);

        RecyclerView mRecyclerView = mPullToRefreshRecyclerView.getRefreshableView();
        mRecyclerView.addItemDecoration(new DividerItemDecoration(OrderDescActivity.this, LinearLayoutManager.VERTICAL));

        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(OrderDescActivity.this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mTeacherAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
            }
        });

        // The recycler gets the wrapping adapter, not mTeacherAdapter, so the loading footer that
        // RecyclerViewStateUtils manages can appear below the items.
        mRecyclerView.setAdapter(mHeaderAndFooterRecyclerViewAdapter);

        mPullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>()
        {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView)
            {
                getTeacherData(true);
            }
        });

        mPullToRefreshRecyclerView.getRefreshableView().addOnScrollListener(new EndlessRecyclerOnScrollListener()
        {
            @Override
            public void onLoadNextPage(View view)
            {
                // The footer is set to Loading when a next-page request starts, so more scroll-end
                // events while that request is in flight send no duplicate request.
                if (RecyclerViewStateUtils.getFooterViewState(mPullToRefreshRecyclerView.getRefreshableView()) != LoadingFooter.State.Loading)
                {
                    getTeacherData(false);
                }
            }
        });
    }

    private void getTeacherData(final boolean isFresh)
    {
        Map<Object, Object> map = new HashMap<Object, Object>();
        // A refresh restarts at page one and empties the list on screen at once; a next-page load
        // leaves the list alone and only shows the loading footer.
        if (isFresh)
        {
            nowPage = 1;
            mTeacherList.clear();
            mTeacherAdapter.notifyDataSetChanged();
        } else
        {
            RecyclerViewStateUtils.setFooterViewState(OrderDescActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.Loading, null);
        }
        map.put("nowPage", nowPage);
        map.put("pageSize", countPerPage);
        HttpUtil.post(OrderDescActivity.this, map, "getResCourseRanking", "course", new MyResponseHandler()
        {
            @Override
            public void onSuccess(String output)
            {
                BaseListResultModel<ResCourseRankingModel> baseListResultModel = JsonUtil.parseObjectTypeReference(output, new TypeReference<BaseListResultModel<ResCourseRankingModel>>()
                {
                });
                if (baseListResultModel.getResponseCode().equals("1"))
                {
                    if (isFresh)
                    {
                        // Cleared again on a refresh, so the reply replaces whatever the list
                        // holds when the answer arrives instead of adding to it.
                        mTeacherList.clear();
                    }
                    LogUtil.e("......." + baseListResultModel.getObject().size());
                    // As in TeachersIntroActivity: the last page, asked again at the list's end,
                    // is not appended twice.
                    if (baseListResultModel.getCount() > mTeacherList.size())
                    {
                        mTeacherList.addAll(baseListResultModel.getObject());
                    }
                    mTeacherAdapter.notifyDataSetChanged();
                    RecyclerViewStateUtils.setFooterViewState(OrderDescActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                    mPullToRefreshRecyclerView.onRefreshComplete();

                    // getCount is the server's total. With 25 records, page 1 moves nowPage to 2
                    // (25 > 10) and page 2 moves it to 3 (25 > 20). Page 3 leaves it at 3 (25 > 30
                    // is false), so later scrolls ask for page 3 again, and the size check above
                    // keeps it from being appended twice.
                    if (baseListResultModel.getCount() > nowPage * countPerPage)// 不是最后一页数据
                    {
                        nowPage++;
                    }
                } else if (baseListResultModel.getResponseCode().equals("0"))
                {
                    ToastUtil.showShort("暂无数据");
                    RecyclerViewStateUtils.setFooterViewState(OrderDescActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                } else
                {
                    ToastUtil.showShort(baseListResultModel.getResponseMsg());
                    RecyclerViewStateUtils.setFooterViewState(OrderDescActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.Normal, null);
                }
                mPullToRefreshRecyclerView.onRefreshComplete();
            }

            @Override
            public void onFailure(String error, Throwable throwable)
            {
                // nowPage is not changed on failure, so the next scroll or refresh asks for the
                // same page again. The footer shows the network-error state.
                mPullToRefreshRecyclerView.onRefreshComplete();
                RecyclerViewStateUtils.setFooterViewState(OrderDescActivity.this, mPullToRefreshRecyclerView.getRefreshableView(), countPerPage, LoadingFooter.State.NetWorkError, null);
            }
        });
    }
}

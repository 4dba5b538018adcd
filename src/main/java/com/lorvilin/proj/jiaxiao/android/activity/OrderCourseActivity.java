/*
 * Shows one coach's profile header and the courses that can be booked on one date, split into
 * morning, afternoon and evening lists. onSelfCreate reads the coach, date and flags from the
 * launching intent. initViews then builds the header and three identically configured lists, and
 * the morning slot is fetched first. The three tab methods change which list is visible, and each
 * one refetches its slot through getDataPost. The asynchronous handler in getDataPost writes into
 * the list and adapter of the slot it requested. The launching intent is read again on every
 * request, so its courseDate extra is shared by all fetches.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.cundong.recyclerview.LoadingFooter;
import com.cundong.recyclerview.RecyclerViewStateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.adapter.OrderCourseAdapter;
import com.lorvilin.proj.jiaxiao.android.app.CodeConstant;
import com.lorvilin.proj.jiaxiao.android.app.OnRecyclerViewItemClickListener;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseListResultModel;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.model.CourseModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.DateUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.DividerItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 预约课程页，按上午、下午、晚上分时段展示
 */
public class OrderCourseActivity extends BaseActivity {

    /**
     * Slot indices. getDataPost sends index + 1 as the server's periodType, and the reply handler
     * subtracts 1 to find the slot again, so morning is sent as 1, afternoon as 2 and night as 3.
     */
    private static final int FORENOON = 0;// 上午
    private static final int AFTERNOON = 1;// 下午
    private static final int NIGHT = 2;// 晚上

    /**
     * There is one adapter per slot, each built over the matching list below.
     */
    private OrderCourseAdapter mAdapterForenoon;
    private OrderCourseAdapter mAdapterAfternoon;
    private OrderCourseAdapter mAdapterNight;

    /**
     * The reply handler only clears and refills these lists and never reassigns them, so each
     * adapter keeps seeing the current contents of its own list.
     */
    private List<CourseModel> mListForenoon = new ArrayList<>();
    private List<CourseModel> mListAfternoon = new ArrayList<>();
    private List<CourseModel> mListNight = new ArrayList<>();

    /**
     * Pull-to-refresh wrappers around each slot's RecyclerView. The tab methods make one of them
     * visible and hide the other two.
     */
    private PullToRefreshRecyclerView mPtrForenoon;
    private PullToRefreshRecyclerView mPtrAfternoon;
    private PullToRefreshRecyclerView mPtrNight;

    /**
     * Which slot is showing. The response handler in getDataPost fills the list of the slot it
     * asked for, whichever slot shows when the reply arrives.
     */
    private int currPage;
    /**
     * Taken from the isCopy intent extra, default false. It picks the title text and is returned
     * by isCopy().
     */
    private boolean isCopy = false;
    /**
     * Coach whose header is shown. Its subject is also sent with every course request, so the
     * CoachModel extra must be present before initViews or any fetch runs.
     */
    private CoachModel coachModel;
    /**
     * Read from the id intent extra, default 0, and sent as coachId in each request.
     */
    private int id = 0;
    /**
     * Indicator views under the three tabs. The selected tab's view is painted blue_checked and
     * the other two white.
     */
    private View v1, v2, v3;
    /**
     * Read from the isHotCoach extra, default 0, and passed unchanged in each request.
     */
    private int isHotCoach;

    public boolean isCopy() {
        return isCopy;
    }

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        setBackEnable(true);
        isCopy = getIntent().getBooleanExtra("isCopy", false);
        if (isCopy) {
            setTitleStr("陪驾预约课程");
        } else {
            setTitleStr("预约课程");
        }
        setSelfContentView(R.layout.activity_order_course);

        // The coach has to be read before initViews, because initViews dereferences it from its
        // first statements onward.
        coachModel = (CoachModel) getIntent().getSerializableExtra("CoachModel");
        initViews();
        // id and isHotCoach are used only by getDataPost, so reading them after initViews still
        // puts them in place before the first request.
        id = getIntent().getIntExtra("id", 0);
        currPage = FORENOON;
        isHotCoach = getIntent().getIntExtra("isHotCoach", 0);
        // The first load asks for periodType 1, the morning slot, which matches currPage set just
        // above.
        getDataPost(FORENOON + 1);
    }

    private void initViews() {
        v1 = findViewById(R.id.v_1);
        v2 = findViewById(R.id.v_2);
        v3 = findViewById(R.id.v_3);
        findViewById(R.id.ll_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(OrderCourseActivity.this, CommentListActivity.class);
                // The comment list is keyed by the coach model's own id, not by the id field that
                // course requests send.
                intent.putExtra("coachId", coachModel.getId());
                startActivity(intent);
            }
        });
        BitmapUtil.displayCircleCoach(coachModel.getAvatar(), ((ImageView) findViewById(R.id.iv_avatar)));
        ((TextView) findViewById(R.id.tv_real_name)).setText(coachModel.getRealname());
        // License types other than 1 and 2 leave the label with whatever text the layout gives it.
        switch (coachModel.getLicenseType()) {
            case 1:
                ((TextView) findViewById(R.id.tv_licence_type)).setText("C1驾照");
                break;
            case 2:
                ((TextView) findViewById(R.id.tv_licence_type)).setText("C2驾照");
                break;
        }
        // The subject is compared as a string. Values other than "1", "2" and "3" leave the label
        // unchanged.
        switch (coachModel.getSubject()) {
            case "1":
                ((TextView) findViewById(R.id.tv_subject)).setText("科目一");
                break;
            case "2":
                ((TextView) findViewById(R.id.tv_subject)).setText("科目二");
                break;
            case "3":
                ((TextView) findViewById(R.id.tv_subject)).setText("科目三");
                break;
        }
        ((TextView) findViewById(R.id.tv_begin_date)).setText("上课时间 " + getIntent().getStringExtra("courseDate"));
        LinearLayout llStars = (LinearLayout) findViewById(R.id.ll_stars);
        // The score text is parsed as a float and truncated, and empty or null text counts as 0.
        // For example, "4.6" becomes 4 and is shown as "4分".
        int score = (int) Float.parseFloat(TextUtils.isEmpty(coachModel.getScore()) ? "0" : coachModel.getScore());
        ((TextView) findViewById(R.id.tv_score)).setText(score + "分");
        // Draws score filled stars followed by 5 - score outlined stars, so 4 gives four filled
        // and one outlined. A score above 5 makes the second loop run zero times, giving one
        // filled star per point.
        for (int i = 0; i < score; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(
                    new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(this, 14), CommonUtil.getInstance().dp2px(this, 14)));
            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_star_fill));
            llStars.addView(imageView);
        }
        for (int i = 0; i < 5 - score; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(
                    new LinearLayout.LayoutParams(CommonUtil.getInstance().dp2px(this, 14), CommonUtil.getInstance().dp2px(this, 14)));
            imageView.setImageDrawable(getResources().getDrawable(R.mipmap.icon_star_stoke));
            llStars.addView(imageView);
        }
        ((TextView) findViewById(R.id.tv_comment_count)).setText("(" + coachModel.getCountComment() + "条)");
        mPtrForenoon = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_forenoon);
        mPtrAfternoon = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_afternoon);
        mPtrNight = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_night);

        // Each list gets its own vertical divider decoration.
        mPtrForenoon.getRefreshableView().addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mPtrAfternoon.getRefreshableView().addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        mPtrNight.getRefreshableView().addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));

        mAdapterForenoon = new OrderCourseAdapter(this, mListForenoon);
        mAdapterAfternoon = new OrderCourseAdapter(this, mListAfternoon);
        mAdapterNight = new OrderCourseAdapter(this, mListNight);

        RecyclerView mRecyclerViewForenoon = mPtrForenoon.getRefreshableView();
        RecyclerView mRecyclerViewAfternoon = mPtrAfternoon.getRefreshableView();
        RecyclerView mRecyclerViewNight = mPtrNight.getRefreshableView();

        // Rows do not change the RecyclerView's own size, which lets layout skip re-measuring the
        // view when items change.
        mRecyclerViewForenoon.setHasFixedSize(true);
        mRecyclerViewAfternoon.setHasFixedSize(true);
        mRecyclerViewNight.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManagerForenoon = new LinearLayoutManager(this);
        LinearLayoutManager linearLayoutManagerAfternoon = new LinearLayoutManager(this);
        LinearLayoutManager linearLayoutManagerNight = new LinearLayoutManager(this);

        mRecyclerViewForenoon.setLayoutManager(linearLayoutManagerForenoon);
        mRecyclerViewAfternoon.setLayoutManager(linearLayoutManagerAfternoon);
        mRecyclerViewNight.setLayoutManager(linearLayoutManagerNight);

        mAdapterForenoon.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });

        mAdapterAfternoon.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });

        mAdapterNight.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });

        mRecyclerViewForenoon.setAdapter(mAdapterForenoon);
        mRecyclerViewAfternoon.setAdapter(mAdapterAfternoon);
        mRecyclerViewNight.setAdapter(mAdapterNight);

        // This end-of-list callback only reads the footer state and logs when it is Loading. No
        // further page is requested from here.
        mPtrForenoon.getRefreshableView().addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mPtrForenoon.getRefreshableView());
                if (state == LoadingFooter.State.Loading) {
                    Log.d("@Cundong", "the state is Loading, just wait..");
                }
            }
        });

        mPtrAfternoon.getRefreshableView().addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mPtrAfternoon.getRefreshableView());
                if (state == LoadingFooter.State.Loading) {
                    Log.d("@Cundong", "the state is Loading, just wait..");
                }
            }
        });

        mPtrNight.getRefreshableView().addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mPtrNight.getRefreshableView());
                if (state == LoadingFooter.State.Loading) {
                    Log.d("@Cundong", "the state is Loading, just wait..");
                }
            }
        });
    }

    /**
     * Morning tab: records the slot in currPage, refetches it for the intent's date, highlights v1
     * and shows only the morning list. The fetch is asynchronous, so the notify at the end redraws
     * the current contents, and the reply notifies again when data arrives.
     */
    public void CourseForenoon(View view) {

        currPage = FORENOON;
        // The formatted date returned here is not used. Requests take their date from the
        // courseDate extra.
        DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis());
        getDataPost(FORENOON + 1);

        v1.setBackgroundColor(getResources().getColor(R.color.blue_checked));
        v2.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        v3.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        mPtrForenoon.setVisibility(View.VISIBLE);
        mPtrAfternoon.setVisibility(View.GONE);
        mPtrNight.setVisibility(View.GONE);
        mAdapterForenoon.notifyDataSetChanged();
    }

    /**
     * Afternoon tab: same steps as the morning tab, with periodType 2, v2 highlighted and the
     * afternoon list shown.
     */
    public void CourseAfternoon(View view) {
        currPage = AFTERNOON;

        DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis());
        getDataPost(AFTERNOON + 1);

        v1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        v2.setBackgroundColor(getResources().getColor(R.color.blue_checked));
        v3.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        mPtrForenoon.setVisibility(View.GONE);
        mPtrAfternoon.setVisibility(View.VISIBLE);
        mPtrNight.setVisibility(View.GONE);
        mAdapterForenoon.notifyDataSetChanged();
    }

    /**
     * Night tab: same steps as the morning tab, with periodType 3, v3 highlighted and the night
     * list shown.
     */
    public void CourseNight(View view) {

        currPage = NIGHT;
        DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis());
        getDataPost(NIGHT + 1);

        v1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        v2.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        v3.setBackgroundColor(getResources().getColor(R.color.blue_checked));
        mPtrForenoon.setVisibility(View.GONE);
        mPtrAfternoon.setVisibility(View.GONE);
        mPtrNight.setVisibility(View.VISIBLE);
        mAdapterNight.notifyDataSetChanged();
    }

    /**
     * Posts a getCourseList request to course for one slot of the course date. The handler
     * captures periodType, so if several requests for the same slot overlap, each reply overwrites
     * that slot's list in the order the replies arrive.
     */
    private void getDataPost(final int periodType) {
        Map<Object, Object> map = new HashMap<>();
        final String time = getIntent().getStringExtra("courseDate");
        // The day range is the courseDate extra with start-of-day and end-of-day times appended. A
        // date d becomes "d 00:00:00" to "d 23:59:59".
        map.put("beginTime", time + " 00:00:00");
        map.put("endTime", time + " 23:59:59");
        map.put("periodType", periodType);
        // isUser is always sent as 1 from this screen.
        map.put("isUser", 1);
        map.put("coachId", id);
        map.put("subject", coachModel.getSubject());
        map.put("isHotCoach", isHotCoach);
        HttpUtil.post(this, map, "getCourseList", "course", new MyResponseHandler("getCourseList", "course") {
            @Override
            public void onSuccess(String response) {

                // The reply is parsed into a generic list result. The anonymous TypeReference
                // keeps the CourseModel element type available to the parser.
                BaseListResultModel<CourseModel> baseListResultModel = JsonUtil.parseObjectTypeReference(response, new TypeReference<BaseListResultModel<CourseModel>>() {
                });
                // Response code "1" replaces the requested slot's list. Code "0" shows a toast and
                // empties the list. Any other code only shows the server message and leaves the
                // list as it was.
                if (baseListResultModel.getResponseCode().equals("1")) {

                    // Converts periodType back to a slot constant. Clearing and then adding keeps
                    // the adapter's list instance, and onRefreshComplete stops any pull-to-refresh
                    // indicator on that slot.
                    switch (periodType - 1) {
                        case FORENOON:
                            mListForenoon.clear();
                            mListForenoon.addAll(baseListResultModel.getObject());
                            mPtrForenoon.onRefreshComplete();
                            mAdapterForenoon.notifyDataSetChanged();
                            break;
                        case AFTERNOON:
                            mListAfternoon.clear();
                            mListAfternoon.addAll(baseListResultModel.getObject());
                            mPtrAfternoon.onRefreshComplete();
                            mAdapterAfternoon.notifyDataSetChanged();
                            break;
                        case NIGHT:
                            mListNight.clear();
                            mListNight.addAll(baseListResultModel.getObject());
                            mPtrNight.onRefreshComplete();
                            mAdapterNight.notifyDataSetChanged();
                            break;
                    }

                } else if (baseListResultModel.getResponseCode().equals("0")) {

                    // The toast is shown whichever slot was requested, even when another tab is
                    // now visible.
                    ToastUtil.showShort("暂无数据!");
                    // An empty result still clears the slot, so data from an earlier date or
                    // request is not left on screen.
                    switch (periodType - 1) {
                        case FORENOON:
                            mListForenoon.clear();
                            mPtrForenoon.onRefreshComplete();
                            mAdapterForenoon.notifyDataSetChanged();
                            break;
                        case AFTERNOON:
                            mListAfternoon.clear();
                            mPtrAfternoon.onRefreshComplete();
                            mAdapterAfternoon.notifyDataSetChanged();
                            break;
                        case NIGHT:
                            mListNight.clear();
                            mPtrNight.onRefreshComplete();
                            mAdapterNight.notifyDataSetChanged();
                            break;
                    }
                } else {
                    // Any other code shows only the server's message text.
                    ToastUtil.showShort(baseListResultModel.getResponseMsg());
                }
            }

            @Override
            public void onFailure(String error_msg, Throwable t) {

            }
        });
    }

    /**
     * Handles the result of a pay screen started with REQUEST_CODE_COPY_PAY.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // When that payment returns RESULT_OK, opens the copy order history with isNormalStart
            // set and closes this screen. Any other request code or result does nothing here.
            case CodeConstant.REQUEST_CODE_COPY_PAY:
                if (resultCode == RESULT_OK) {
                    Intent intent = new Intent(this, CopyOrderHistoryActivity.class);
                    intent.putExtra("isNormalStart", true);
                    startActivity(intent);
                    // Calling finish removes this booking screen from the back stack, so pressing
                    // back from the history screen does not return to it.
                    finish();
                }
                break;
        }
    }
}

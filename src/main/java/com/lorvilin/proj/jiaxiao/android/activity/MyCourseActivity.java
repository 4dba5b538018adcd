/*
 * Shows the logged-in coach's courses for today or tomorrow, split into forenoon, afternoon and
 * night lists, with one list visible at a time. The coach comes from the "CoachInfo" JSON in
 * shared preferences, and the starting date comes from the "selectedDate" intent extra. Choosing a
 * date in the title spinner stores it in selectedDate and calls getCourseList. getCourseList fills
 * mListAll, and splitList then sorts those rows into the three lists, whose adapters hold the same
 * list objects. Forenoon, Afternoon and Night switch the visible list and the highlighted
 * indicator view.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.adapter.MyCourseAdapter;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseListResultModel;
import com.lorvilin.proj.jiaxiao.android.model.CoachCourseModel;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.DateUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCourseActivity extends BaseActivity {

    /**
     * All courses from the last successful fetch; the three period lists are always rebuilt from
     * this list and never filled directly.
     */
    private List<CoachCourseModel> mListAll = new ArrayList<>();
    private List<CoachCourseModel> mListForenoon = new ArrayList<>();
    private List<CoachCourseModel> mListAfternoon = new ArrayList<>();
    private List<CoachCourseModel> mListNight = new ArrayList<>();

    /**
     * Indicator views for the three period tabs; the active tab is colored blue_checked and the
     * other two white.
     */
    private View v1, v2, v3;
    private PullToRefreshRecyclerView mPtrForenoon;
    private PullToRefreshRecyclerView mPtrAfternoon;
    private PullToRefreshRecyclerView mPtrNight;
    private MyCourseAdapter mAdapterForenoon;
    private MyCourseAdapter mAdapterAfternoon;
    private MyCourseAdapter mAdapterNight;
    private TextView tvDataCount;

    /**
     * Read once in onSelfCreate; its id is sent as coachId on every course request.
     */
    private CoachModel coachModel;

    /**
     * A yyyy-MM-dd string used to build the query range and the toast texts; the spinner
     * overwrites it with today or tomorrow.
     */
    private String selectedDate = "";

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        setBackEnable(true);
        setTitleStr("近期课程安排");
        setSelfContentView(R.layout.activity_my_course);

        coachModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("CoachInfo"), CoachModel.class);
        // Must be read before initViews, which compares it with today's date to pick the first
        // spinner entry.
        selectedDate = getIntent().getStringExtra("selectedDate");

        initViews();
        init();
    }

    private void init() {
    }

    private void initViews() {
        LinearLayout llTitleAsc = (LinearLayout) findViewById(R.id.ll_title_asc);
        // The title container is widened to wrap its content and made visible so the date spinner
        // fits in the title bar.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)llTitleAsc.getLayoutParams();
        lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        llTitleAsc.setLayoutParams(lp);
        llTitleAsc.setVisibility(View.VISIBLE);

        AppCompatSpinner acs = (AppCompatSpinner) findViewById(R.id.title_acs);
        // Offers exactly two dates: today, and today plus 86,400,000 ms (1000 × 60 × 60 × 24),
        // both formatted as yyyy-MM-dd.
        acs.setAdapter(new ArrayAdapter<String>(this, android.support.v7.appcompat.R.layout.support_simple_spinner_dropdown_item, new String[]{DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis()), DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis() + 1000 * 60 * 60 * 24)}));
        acs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each selection computes the date from the current time again, rather than
                // reusing the string shown in the spinner, and then fetches that date's courses.
                switch (position) {
                    case 0:
                        selectedDate = DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis());
                        getCourseList();
                        break;
                    case 1:
                        selectedDate = DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis() + 1000 * 60 * 60 * 24);
                        getCourseList();
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        tvDataCount = (TextView) findViewById(R.id.tv_data_count);
        v1 = findViewById(R.id.v_1);
        v2 = findViewById(R.id.v_2);
        v3 = findViewById(R.id.v_3);

        // 上午课程列表
        mPtrForenoon = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_forenoon);
        // 下午课程列表
        mPtrAfternoon = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_afternoon);
        // 晚上课程列表
        mPtrNight = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_night);

        mAdapterForenoon = new MyCourseAdapter(this, mListForenoon);
        mAdapterAfternoon = new MyCourseAdapter(this, mListAfternoon);
        mAdapterNight = new MyCourseAdapter(this, mListNight);
        RecyclerView mRecyclerViewForenoon = mPtrForenoon.getRefreshableView();
        RecyclerView mRecyclerViewAfternoon = mPtrAfternoon.getRefreshableView();
        RecyclerView mRecyclerViewNight = mPtrNight.getRefreshableView();

        // 设置固定大小
        mRecyclerViewForenoon.setHasFixedSize(true);
        // 设置固定大小
        mRecyclerViewAfternoon.setHasFixedSize(true);
        // 设置固定大小
        mRecyclerViewNight.setHasFixedSize(true);

        // 创建线性布局
        LinearLayoutManager linearLayoutManagerForenoon = new LinearLayoutManager(this);
        LinearLayoutManager linearLayoutManagerAfternoon = new LinearLayoutManager(this);
        LinearLayoutManager linearLayoutManagerNight = new LinearLayoutManager(this);

        // 给RecyclerView设置布局管理器
        mRecyclerViewForenoon.setLayoutManager(linearLayoutManagerForenoon);
        mRecyclerViewAfternoon.setLayoutManager(linearLayoutManagerAfternoon);
        mRecyclerViewNight.setLayoutManager(linearLayoutManagerNight);

        // 绑定适配器
        mRecyclerViewForenoon.setAdapter(mAdapterForenoon);
        mRecyclerViewAfternoon.setAdapter(mAdapterAfternoon);
        mRecyclerViewNight.setAdapter(mAdapterNight);

        // Any selectedDate other than today's string, including a missing extra, picks tomorrow.
        if (DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis()).equals(selectedDate)) {
            acs.setSelection(0);
        } else {
            acs.setSelection(1);
        }

    }

    /**
     * Has the signature Android uses for layout onClick handlers; it shows only the forenoon list
     * and warns when the last fetch held no forenoon rows.
     */
    public void Forenoon(View view) {
        v1.setBackgroundColor(getResources().getColor(R.color.blue_checked));
        v2.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        v3.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        mPtrForenoon.setVisibility(View.VISIBLE);
        mPtrAfternoon.setVisibility(View.GONE);
        mPtrNight.setVisibility(View.GONE);
        // The check uses the lists from the last fetch, so it still reflects the old date until a
        // new response has arrived.
        if (mListForenoon.size() <= 0) {
            ToastUtil.showShort(selectedDate + "上午未安排课程");
        }
    }

    public void Afternoon(View view) {
        v1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        v2.setBackgroundColor(getResources().getColor(R.color.blue_checked));
        v3.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        mPtrForenoon.setVisibility(View.GONE);
        mPtrAfternoon.setVisibility(View.VISIBLE);
        mPtrNight.setVisibility(View.GONE);
        if (mListAfternoon.size() <= 0) {
            ToastUtil.showShort(selectedDate + "下午未安排课程");
        }
    }

    public void Night(View view) {
        v1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        v2.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        v3.setBackgroundColor(getResources().getColor(R.color.blue_checked));
        mPtrForenoon.setVisibility(View.GONE);
        mPtrAfternoon.setVisibility(View.GONE);
        mPtrNight.setVisibility(View.VISIBLE);
        if (mListNight.size() <= 0) {
            ToastUtil.showShort(selectedDate + "晚上未安排课程");
        }
    }

    /**
     * 根据时间段分割list
     */
    private void splitList() {
        // Clearing first keeps a repeat call from doubling rows, since each call refills the lists
        // from mListAll.
        mListForenoon.clear();
        mListAfternoon.clear();
        mListNight.clear();
        for (CoachCourseModel coachCourseModel : mListAll) {
            // periodType 1 goes to forenoon and 2 to afternoon; every other value, including
            // unknown ones, ends up in the night list.
            if (coachCourseModel.getPeriodType() == 1) {
                mListForenoon.add(coachCourseModel);
            } else if (coachCourseModel.getPeriodType() == 2) {
                mListAfternoon.add(coachCourseModel);
            } else {
                mListNight.add(coachCourseModel);
            }
        }

        // The adapters were built on these same list objects, so notifying them is enough to
        // redraw all three lists.
        mAdapterForenoon.notifyDataSetChanged();
        mAdapterAfternoon.notifyDataSetChanged();
        mAdapterNight.notifyDataSetChanged();
    }

    /**
     * Fetches one whole day for the current coach and replaces what the lists show when the
     * response code is "1" or "0".
     */
    private void getCourseList() {
        CommonUtil.getInstance().showProgressDialog(this, "正在获取课程信息");
        Map<Object, Object> map = new HashMap<>();
        // The range covers the selected day from 00:00:00 to 23:59:59, so courses for only that
        // date are asked for.
        map.put("beginTime", selectedDate + " 00:00:00");
        map.put("endTime", selectedDate + " 23:59:59");
        map.put("coachId", coachModel.getId());
        HttpUtil.post(this, map, "getCourseList", "course", new MyResponseHandler() {
            @Override
            public void onSuccess(String data) {
                BaseListResultModel<CoachCourseModel> baseListResultModel = JsonUtil.parseObjectTypeReference(data, new TypeReference<BaseListResultModel<CoachCourseModel>>(){});

                if (baseListResultModel.getResponseCode().equals("1")) {
                    mListAll.clear();
                    mListAll.addAll(baseListResultModel.getObject());
                    splitList();
                } else if (baseListResultModel.getResponseCode().equals("0")){
                    // Code "0" empties all three lists, so the previous date's courses do not stay
                    // on screen.
                    mListAll.clear();
                    splitList();
                    ToastUtil.showShort(selectedDate + "未安排课程");
                } else {
                    // Other codes only show the server's message, and the lists keep the previous
                    // date's rows.
                    ToastUtil.showShort(baseListResultModel.getResponseMsg());
                }

            }

            @Override
            public void onFailure(String errorInfo, Throwable error) {

            }
        });
    }

}

/*
 * Lets a coach lay out the lessons for one day, two or three days ahead, split into forenoon,
 * afternoon and night slots, and then upload that plan. On creation the activity posts
 * getTimetableList and appends the rows to mListAll. splitList then spreads them over three lists
 * that three PlanCourseAdapter instances display by reference. Only after that succeeds does
 * getAreaPost fill the site list, which all the adapters share. Tab handlers switch which list and
 * the submit button are visible. submitCourse checks the lists and leads through a chain of
 * dialogs that ends in uploadCourse, while handleBack guards against leaving with edited rows.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.TypeReference;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cundong.recyclerview.RecyclerViewUtils;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.adapter.PlanCourseAdapter;
import com.lorvilin.proj.jiaxiao.android.app.OnRecyclerViewItemClickListener;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.AreaModel;
import com.lorvilin.proj.jiaxiao.android.model.BaseListResultModel;
import com.lorvilin.proj.jiaxiao.android.model.BaseModel;
import com.lorvilin.proj.jiaxiao.android.model.CoachCourseModel;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.model.UploadCourseModel;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.DateUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses BaseActivity's onSelfCreate hook for setup. All planning state lives in the instance fields
 * below and is changed only from view clicks, dialog buttons and HTTP response callbacks.
 */
public class PlanMyCourseDetailActivity extends BaseActivity {
    /**
     * Submit button. Night makes it visible and the other two tab handlers hide it, so
     * submitCourse is reachable while the night list is shown.
     */
    private TextView tvSubmitCourse;
    /**
     * Header text naming the target date. It follows the same day rule that uploadCourse uses.
     */
    private TextView tvDataCount;
    /**
     * Indicator strips for the forenoon, afternoon and night tabs. The selected one is painted
     * blue_checked and the other two white.
     */
    private View v1;
    private View v2;
    private View v3;
    /**
     * Pull-to-refresh containers, one per period. Each tab handler makes exactly one of them
     * visible.
     */
    private PullToRefreshRecyclerView mPtrForenoon;
    private PullToRefreshRecyclerView mPtrAfternoon;
    private PullToRefreshRecyclerView mPtrNight;
    /**
     * Built over the very list objects held in the fields below. Those lists must therefore be
     * filled in place, never replaced, or the adapters would keep showing the old objects.
     */
    private PlanCourseAdapter mAdapterForenoon;
    private PlanCourseAdapter mAdapterAfternoon;
    private PlanCourseAdapter mAdapterNight;
    /**
     * Every row returned by getTimetableList. In the shown code it is only appended to, so each
     * load adds on top of earlier rows.
     */
    private List<CoachCourseModel> mListAll = new ArrayList<>();
    /**
     * Per-period rows filled by splitList. submitCourse, uploadCourse and handleBack read each
     * row's subject, siteId and licenseType from these lists.
     */
    private List<CoachCourseModel> mListForenoon = new ArrayList<>();
    private List<CoachCourseModel> mListAfternoon = new ArrayList<>();
    private List<CoachCourseModel> mListNight = new ArrayList<>();
    /**
     * Sites shared by all three adapters. getAreaPost clears and refills this same object.
     */
    private List<AreaModel> mListArea = new ArrayList<>();
    /**
     * The dialog currently shown. Every dialog method assigns it before calling show(), so a
     * button handler calling mMyDialog.dismiss() closes the dialog it belongs to.
     */
    private MyDialog mMyDialog;
    /**
     * Wraps the night adapter so a footer view can be attached. Changes to the night list are
     * announced through this wrapper, because it is what the night RecyclerView holds.
     */
    private HeaderAndFooterRecyclerViewAdapter mHeaderAndFooterRecyclerViewAdapterNight;
    /**
     * Coach parsed from the "CoachInfo" preference in submitCourse and handleBack. uploadCourse
     * reads its id and is reached only through submitCourse's chain, so the value is loaded by
     * then.
     */
    private CoachModel coachModel;

    /**
     * The toolbar back arrow calls handleBack(false), so it passes the same unsaved-changes check
     * as the system back key. The layout must be set before initViews looks up views, and init
     * runs last because its response fills the adapters that initViews creates.
     */
    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        setBackEnable(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack(false);
            }
        });
        setTitleStr("安排我的课程");
        setSelfContentView(R.layout.activity_plan_my_course_detail);
        initViews();
        init();
    }

    /**
     * Starts only the timetable request. The site request is chained from its success callback.
     */
    private void init() {
        getDataPost();
    }

    private void initViews() {
        tvSubmitCourse = (TextView) findViewById(R.id.tv_submit_course);
        tvDataCount = (TextView) findViewById(R.id.tv_data_count);
        // A "flag" extra of 1 targets two days ahead; any other value, including the default 0
        // when the extra is absent, targets three days. 24 * 3600000 * 2 = 172,800,000 ms and the
        // ×3 case gives 259,200,000 ms. Both fit in an int before being added to the long clock.
        // uploadCourse repeats this rule, so the two must change together.
        if (getIntent().getIntExtra("flag", 0) == 1) {
            tvDataCount.setText("请选择安排" + DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis() + 24 * 3600000 * 2) + "的课程");
        } else {
            tvDataCount.setText("请选择安排" + DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis() + 24 * 3600000 * 3) + "的课程");
        }
        v1 = findViewById(R.id.v_1);
        v2 = findViewById(R.id.v_2);
        v3 = findViewById(R.id.v_3);
        mPtrForenoon = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_forenoon);
        mPtrAfternoon = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_afternoon);
        mPtrNight = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view_night);
        // All three adapters receive the same mListArea, so one site fetch serves every period.
        mAdapterForenoon = new PlanCourseAdapter(this, mListForenoon, mListArea);
        mAdapterAfternoon = new PlanCourseAdapter(this, mListAfternoon, mListArea);
        mAdapterNight = new PlanCourseAdapter(this, mListNight, mListArea);
        // Only the night adapter is wrapped. The forenoon and afternoon RecyclerViews get their
        // adapters directly.
        mHeaderAndFooterRecyclerViewAdapterNight = new HeaderAndFooterRecyclerViewAdapter(mAdapterNight);
        RecyclerView mRecyclerViewForenoon = mPtrForenoon.getRefreshableView();
        RecyclerView mRecyclerViewAfternoon = mPtrAfternoon.getRefreshableView();
        RecyclerView mRecyclerViewNight = mPtrNight.getRefreshableView();
        // setHasFixedSize(true) tells each RecyclerView that changes to its items do not change
        // the view's own size.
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
        // The night list must hold the wrapper before the footer is attached to it below.
        mRecyclerViewNight.setAdapter(mHeaderAndFooterRecyclerViewAdapterNight);
        // A blank footer 72dp tall, converted to pixels by dp2px for the screen density, is
        // appended below the night rows only.
        View footerView3 = getLayoutInflater().inflate(R.layout.footer_empty, null);
        footerView3.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, CommonUtil.getInstance().dp2px(this, 72)));
        RecyclerViewUtils.setFooterView(mRecyclerViewNight, footerView3);
    }

    /**
     * Shows the forenoon list, highlights v1 and hides the submit button. The view argument is
     * never read, which is why the dialogs can call this with the tab's row view.
     */
    public void Forenoon(View view) {
        v1.setBackgroundColor(getResources().getColor(R.color.blue_checked));
        v2.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        v3.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        mPtrForenoon.setVisibility(View.VISIBLE);
        mPtrAfternoon.setVisibility(View.GONE);
        mPtrNight.setVisibility(View.GONE);
        tvSubmitCourse.setVisibility(View.GONE);
    }

    /**
     * Same as Forenoon, but for the afternoon list and v2. The submit button stays hidden.
     */
    public void Afternoon(View view) {
        v1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        v2.setBackgroundColor(getResources().getColor(R.color.blue_checked));
        v3.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        mPtrForenoon.setVisibility(View.GONE);
        mPtrAfternoon.setVisibility(View.VISIBLE);
        mPtrNight.setVisibility(View.GONE);
        tvSubmitCourse.setVisibility(View.GONE);
    }

    /**
     * Shows the night list, highlights v3, and is the only tab handler that makes the submit
     * button visible.
     */
    public void Night(View view) {
        v1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        v2.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        v3.setBackgroundColor(getResources().getColor(R.color.blue_checked));
        mPtrForenoon.setVisibility(View.GONE);
        mPtrAfternoon.setVisibility(View.GONE);
        mPtrNight.setVisibility(View.VISIBLE);
        tvSubmitCourse.setVisibility(View.VISIBLE);
    }

    /**
     * A periodType of 1 goes to forenoon and 2 to afternoon. Any other value, such as 0 or 3, goes
     * to night. For example, rows with types 1, 2, 3, 1 give forenoon two rows, afternoon one and
     * night one. The lists are appended to, not cleared. The night list is refreshed through the
     * wrapper because that is the adapter its RecyclerView holds.
     */
    private void splitList() {
        for (CoachCourseModel coachCourseModel:mListAll) {
            if (coachCourseModel.getPeriodType() == 1) {
                mListForenoon.add(coachCourseModel);
            } else if (coachCourseModel.getPeriodType() == 2) {
                mListAfternoon.add(coachCourseModel);
            } else {
                mListNight.add(coachCourseModel);
            }
        }
        mAdapterForenoon.notifyDataSetChanged();
        mAdapterAfternoon.notifyDataSetChanged();
        mHeaderAndFooterRecyclerViewAdapterNight.notifyDataSetChanged();
    }


    /**
     * Shows a progress dialog and posts getTimetableList. The body is parsed into a generic list
     * result, and a responseCode of "1" is treated as success.
     */
    private void getDataPost() {
        CommonUtil.getInstance().showProgressDialog(this, "正在获取排课数据");
        HttpUtil.post(this, "getTimetableList", "timetable", new MyResponseHandler(false) {
            @Override
            public void onSuccess(String response) {
                BaseListResultModel<CoachCourseModel> baseResultModel =
                        JsonUtil.parseObjectTypeReference(response, new TypeReference<BaseListResultModel<CoachCourseModel>>() {
                        });
                if (baseResultModel.getResponseCode().equals("1")) {
                    // On success the rows are appended and split, and only then are sites
                    // requested. Any other code shows the server message and skips the site
                    // request.
                    mListAll.addAll(baseResultModel.getObject());
                    PlanMyCourseDetailActivity.this.splitList();
                    getAreaPost();
                } else {
                    ToastUtil.showShort(baseResultModel.getResponseMsg());
                }
            }

            @Override
            public void onFailure(String error_msg, Throwable throwable) {
            }
        });
    }

    /**
     * Runs one pass per period, in the order forenoon, afternoon, night. A row with a non-zero
     * subject but siteId 0 is incomplete. The first period holding such a row gets its dialog, and
     * later periods are not scanned. When all three pass, the planned checks run.
     */
    public void submitCourse(View view) {
        coachModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("CoachInfo"), CoachModel.class);
        // Closes a dialog still on screen before any check assigns a new one to mMyDialog.
        if (mMyDialog != null && mMyDialog.isShowing()) {
            mMyDialog.dismiss();
        }
        boolean forenoonIntegrality = true;
        boolean afternoonIntegrality = true;
        boolean nightIntegrality = true;
        boolean forenoonSame = true;
        boolean afternoonSame = true;
        boolean nightSame = true;
        boolean forenoonPlaned = true;
        boolean afternoonPlaned = true;
        boolean nightPlaned = true;
        // Example: a row with subject 2 and siteId 0 clears forenoonIntegrality. A row with
        // subject 0 and siteId 0 passes that check but clears forenoonPlaned. A Same flag is
        // cleared when a row has a non-zero licence type that differs from the coach's. These
        // flags are only passed along the planned-check methods.
        for (CoachCourseModel coachCourseModel:mListForenoon) {
            if (coachCourseModel.getSubject() != 0 && coachCourseModel.getSiteId() == 0) {
                forenoonIntegrality = false;
            }
            if (coachModel.getLicenseType() != coachCourseModel.getLicenseType() && coachCourseModel.getLicenseType() != 0) {
                forenoonSame = false;
            }
            if (coachCourseModel.getSubject() == 0 && coachCourseModel.getSiteId() == 0) {
                forenoonPlaned = false;
            }
        }
        if (!forenoonIntegrality) {
            checkForenoonIntegrality(forenoonIntegrality);
        } else {
            for (CoachCourseModel coachCourseModel:mListAfternoon) {
                if (coachCourseModel.getSubject() != 0 && coachCourseModel.getSiteId() == 0) {
                    afternoonIntegrality = false;
                }
                if (coachModel.getLicenseType() != coachCourseModel.getLicenseType() && coachCourseModel.getLicenseType() != 0) {
                    afternoonSame = false;
                }
                if (coachCourseModel.getSubject() == 0 && coachCourseModel.getSiteId() == 0) {
                    afternoonPlaned = false;
                }
            }
            if (!afternoonIntegrality) {
                checkAfternoonIntegrality(afternoonIntegrality);
            } else {
                for (CoachCourseModel coachCourseModel:mListNight) {
                    if (coachCourseModel.getSubject() != 0 && coachCourseModel.getSiteId() == 0) {
                        nightIntegrality = false;
                    }
                    if (coachModel.getLicenseType() != coachCourseModel.getLicenseType() && coachCourseModel.getLicenseType() != 0) {
                        nightSame = false;
                    }
                    if (coachCourseModel.getSubject() == 0 && coachCourseModel.getSiteId() == 0) {
                        nightPlaned = false;
                    }
                }
                if (!nightIntegrality) {
                    checkNightIntegrality(nightIntegrality);
                } else {
                    // Only the first unplanned period is reported here. Later periods are reached
                    // through each dialog's "继续上传" button. When every period is planned,
                    // uploadCourse starts at once, without the confirm dialog.
                    if (!forenoonPlaned) {
                        checkForenoonPlaned(forenoonPlaned, afternoonPlaned, nightPlaned, forenoonSame, afternoonSame, nightSame);//上午有未安排的课程
                    } else if (!afternoonPlaned) {
                        checkAfternoonPlaned(afternoonPlaned, nightPlaned, forenoonSame, afternoonSame, nightSame);//下午有未安排的课程
                    } else if (!nightPlaned) {
                        checkNightPlaned(nightPlaned, forenoonSame, afternoonSame, nightSame);//晚上有未安排的课程
                    } else {
                        uploadCourse();
                    }
                }

            }
        }
    }

    /**
     * Shows its dialog only when the flag is false. Both buttons just dismiss it. Unlike the
     * forenoon and afternoon versions, it does not switch tabs.
     */
    private void checkNightIntegrality(boolean nightIntegrality) {
        if (!nightIntegrality) {
            mMyDialog = new MyDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("晚上的课程数据不完整,是否查看?")
                    .setPositiveButton("查看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                        }
                    }).create();
            mMyDialog.show();
        }
    }

    /**
     * "继续上传" moves on to checkAfternoonPlaned with the remaining flags. "查看" switches to the
     * forenoon tab, which ends this submission until submit is pressed again.
     */
    private void checkForenoonPlaned(final boolean forenoonPlaned, final boolean afternoonPlaned, final boolean nightPlaned, final boolean forenoonSame, final boolean afternoonSame, final boolean nightSame) {
        if (!forenoonPlaned) {
            mMyDialog = new MyDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("上午有课程未安排,是否查看?")
                    .setPositiveButton("继续上传", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                            checkAfternoonPlaned(afternoonPlaned, nightPlaned, forenoonSame, afternoonSame, nightSame);
                        }
                    }).setNegativeButton("查看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                            Forenoon(findViewById(R.id.rl_forenoon));
                        }
                    }).create();
            mMyDialog.show();
        }
    }

    /**
     * Shows its dialog only when the flag is false. "查看" switches to the afternoon tab and "取消"
     * just dismisses. Either way the submission stops here.
     */
    private void checkAfternoonIntegrality(boolean afternoonIntegrality) {
        if (!afternoonIntegrality) {
            mMyDialog = new MyDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("下午的课程数据不完整,是否查看?")
                    .setPositiveButton("查看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                            Afternoon(findViewById(R.id.rl_afternoon));
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                        }
                    }).create();
            mMyDialog.show();
        }
    }

    /**
     * Shows its dialog only when the flag is false. "查看" switches to the forenoon tab and "取消"
     * just dismisses. Either way the submission stops here.
     */
    private void checkForenoonIntegrality(boolean forenoonIntegrality) {
        if (!forenoonIntegrality) {
            mMyDialog = new MyDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("上午的课程数据不完整,是否查看?")
                    .setPositiveButton("查看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                            Forenoon(findViewById(R.id.rl_forenoon));
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                        }
                    }).create();
            mMyDialog.show();
        }
    }

    /**
     * "继续上传" moves on to the night check; "查看" switches to the afternoon tab. A fully planned
     * afternoon goes straight on to the night check.
     */
    private void checkAfternoonPlaned(final boolean afternoonPlaned, final boolean nightPlaned, final boolean forenoonSame, final boolean afternoonSame, final boolean nightSame) {
        // The parameters are final, so the anonymous listeners can capture them and use them after
        // this method has returned.
        if (!afternoonPlaned) {
            mMyDialog = new MyDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("下午有课程未安排,是否查看?")
                    .setPositiveButton("继续上传", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                            checkNightPlaned(nightPlaned, forenoonSame, afternoonSame, nightSame);
                        }
                    }).setNegativeButton("查看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                            Afternoon(findViewById(R.id.rl_afternoon));
                        }
                    }).create();
            mMyDialog.show();
        } else {
            checkNightPlaned(nightPlaned, forenoonSame, afternoonSame, nightSame);
        }
    }

    /**
     * "继续上传" leads to the final confirm dialog; "查看" only closes this dialog. A fully planned
     * night goes straight on to the confirm dialog.
     */
    private void checkNightPlaned(boolean nightPlaned, boolean forenoonSame, boolean afternoonSame, boolean nightSame) {
        if (!nightPlaned) {
            mMyDialog = new MyDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("晚上有课程未安排,是否查看?")
                    .setPositiveButton("继续上传", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                            confirm();
                        }
                    }).setNegativeButton("查看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                        }
                    }).create();
            mMyDialog.show();
        } else {
            confirm();
        }
    }

    /**
     * The last dialog before upload. "确认" uploads. "再检查一遍" only dismisses, leaving the lists as
     * they are so the user can edit and submit again.
     */
    private void confirm() {
        mMyDialog = new MyDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否确认课程安排信息?")
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMyDialog.dismiss();
                        uploadCourse();
                    }
                }).setNegativeButton("再检查一遍", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMyDialog.dismiss();
                    }
                }).create();
        mMyDialog.show();
    }

    /**
     * Builds courseDay as the target date plus " 00:00:00", using the same two-or-three-day rule
     * as the header. Only rows with a non-zero siteId are sent. Rows with a subject but no site
     * were already stopped by the integrality check, and rows with neither are skipped. Example:
     * two of three forenoon rows with sites, no afternoon rows, one night row with a site gives
     * three models.
     */
    private void uploadCourse() {
        CommonUtil.getInstance().showProgressDialog(this, "正在上传课程...");
        String courseDay;
        if (getIntent().getIntExtra("flag", 0) == 1) {
            courseDay = DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis() + 24 * 3600000 * 2) + " 00:00:00";
        } else {
            courseDay = DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis() + 24 * 3600000 * 3) + " 00:00:00";
        }
        List<UploadCourseModel> listUpload = new ArrayList<>();
        for (CoachCourseModel courseModel:mListForenoon) {
            if (courseModel.getSiteId() != 0) {
                UploadCourseModel uploadCourseModel = new UploadCourseModel();
                uploadCourseModel.setBeginTime(courseModel.getBeginTime());
                // coachModel was set by submitCourse just before this chain began. Every uploaded
                // row carries that coach's id and the same courseDay.
                uploadCourseModel.setCoachId(coachModel.getId());
                uploadCourseModel.setCourseDate(courseDay);
                uploadCourseModel.setLicenseType(courseModel.getLicenseType());
                uploadCourseModel.setEndTime(courseModel.getEndTime());
                uploadCourseModel.setPeriodType(courseModel.getPeriodType());
                uploadCourseModel.setPrice(courseModel.getPrice());
                uploadCourseModel.setSubject(courseModel.getSubject());
                uploadCourseModel.setSiteId(courseModel.getSiteId());
                listUpload.add(uploadCourseModel);
            }
        }
        for (CoachCourseModel courseModel:mListAfternoon) {
            if (courseModel.getSiteId() != 0) {
                UploadCourseModel uploadCourseModel = new UploadCourseModel();
                uploadCourseModel.setBeginTime(courseModel.getBeginTime());
                uploadCourseModel.setCoachId(coachModel.getId());
                uploadCourseModel.setCourseDate(courseDay);
                uploadCourseModel.setLicenseType(courseModel.getLicenseType());
                uploadCourseModel.setEndTime(courseModel.getEndTime());
                uploadCourseModel.setPeriodType(courseModel.getPeriodType());
                uploadCourseModel.setPrice(courseModel.getPrice());
                uploadCourseModel.setSubject(courseModel.getSubject());
                uploadCourseModel.setSiteId(courseModel.getSiteId());
                listUpload.add(uploadCourseModel);
            }
        }
        for (CoachCourseModel courseModel:mListNight) {
            if (courseModel.getSiteId() != 0) {
                UploadCourseModel uploadCourseModel = new UploadCourseModel();
                uploadCourseModel.setBeginTime(courseModel.getBeginTime());
                uploadCourseModel.setCoachId(coachModel.getId());
                uploadCourseModel.setCourseDate(courseDay);
                uploadCourseModel.setLicenseType(courseModel.getLicenseType());
                uploadCourseModel.setEndTime(courseModel.getEndTime());
                uploadCourseModel.setPeriodType(courseModel.getPeriodType());
                uploadCourseModel.setPrice(courseModel.getPrice());
                uploadCourseModel.setSubject(courseModel.getSubject());
                uploadCourseModel.setSiteId(courseModel.getSiteId());
                listUpload.add(uploadCourseModel);
            }
        }
        // fastjson serialises the whole list as a JSON array, which is posted to uploadCourse. On
        // a responseCode of "1" the activity shows a toast, returns RESULT_OK to its caller and
        // finishes. Any other code shows the server message and stays open.
        HttpUtil.post(PlanMyCourseDetailActivity.this, JSONArray.toJSONString(listUpload), "uploadCourse", "course", new MyResponseHandler() {
            @Override
            public void onSuccess(String response) {
                BaseModel baseModel = JsonUtil.parseObject(response, BaseModel.class);
                if (baseModel.getResponseCode().equals("1")) {
                    ToastUtil.showShort("上传课程成功！");
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showShort(baseModel.getResponseMsg());
                }
            }

            @Override
            public void onFailure(String error_msg, Throwable throwable) {

            }
        });
    }

    /**
     * Requested only after the timetable loads. On "1" the shared list is cleared and refilled in
     * place, so the adapters' reference to it stays valid.
     */
    private void getAreaPost() {
        HttpUtil.post(this, "getSiteList", "site", new MyResponseHandler("getSiteList", "site") {
            @Override
            public void onSuccess(String response) {
                BaseListResultModel<AreaModel> baseListResultModel = JsonUtil.parseObjectTypeReference(response, new TypeReference<BaseListResultModel<AreaModel>>() {
                });
                if (baseListResultModel.getResponseCode().equals("1")) {
                    mListArea.clear();
                    mListArea.addAll(baseListResultModel.getObject());
                } else {
                    ToastUtil.showShort(baseListResultModel.getResponseMsg());
                }
            }

            @Override
            public void onFailure(String error_msg, Throwable throwable) {

            }
        });
    }

    /**
     * A row counts as edited if its subject or siteId is non-zero or its licence type differs from
     * the coach's. For example, a row with licence type 0 counts as edited for a coach with type
     * 1. The periods are scanned in order and the scan stops at the first edited row. Any edit
     * shows the confirm dialog; otherwise the activity leaves at once. isBackPressed picks
     * super.onBackPressed for the system key or finish for the toolbar arrow.
     */
    private void handleBack(boolean isBackPressed) {
        coachModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("CoachInfo"), CoachModel.class);
        boolean isOperate = false;
        for (CoachCourseModel coachCourseModel:mListForenoon) {
            if (coachCourseModel.getSubject() != 0 || coachCourseModel.getSiteId() != 0 || coachModel.getLicenseType() != coachCourseModel.getLicenseType()) {
                isOperate = true;
                break;
            }
        }
        if (!isOperate) {
            for (CoachCourseModel coachCourseModel:mListAfternoon) {
                if (coachCourseModel.getSubject() != 0 || coachCourseModel.getSiteId() != 0 || coachModel.getLicenseType() != coachCourseModel.getLicenseType()) {
                    isOperate = true;
                    break;
                }
            }
            if (isOperate) {
                showBackConfirmDialog(isBackPressed);
            } else {
                for (CoachCourseModel coachCourseModel:mListNight) {
                    if (coachCourseModel.getSubject() != 0 || coachCourseModel.getSiteId() != 0 || coachModel.getLicenseType() != coachCourseModel.getLicenseType()) {
                        isOperate = true;
                        break;
                    }
                }
                if (isOperate) {
                    showBackConfirmDialog(isBackPressed);
                } else {
                    if (isBackPressed) {
                        super.onBackPressed();
                    } else {
                        finish();
                    }
                }
            }
        } else {
            showBackConfirmDialog(isBackPressed);
        }
    }

    /**
     * Uses PlanMyCourseDetailActivity.super.onBackPressed() rather than onBackPressed(). Calling
     * the override would route back into handleBack and show this dialog again.
     */
    private void showBackConfirmDialog(final boolean isBackPressed) {
        mMyDialog = new MyDialog.Builder(this)
                .setTitle("提示")
                .setMessage("返回将导致数据丢失，是否返回?")
                .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMyDialog.dismiss();
                        if (isBackPressed) {
                            PlanMyCourseDetailActivity.super.onBackPressed();
                        } else {
                            finish();
                        }

                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMyDialog.dismiss();
                    }
                }).create();
        mMyDialog.show();
    }

    /**
     * Sends the system back key through the same edit check, with isBackPressed set to true.
     */
    @Override
    public void onBackPressed() {
        handleBack(true);
    }

    /**
     * Callbacks keyed by row position for a row's address, subject and licence-type actions. No
     * class in the shown code implements them.
     */
    public interface IOnAdapterClicked {

        void onAddressClick(int position);

        void onSubjectClick(int position);

        void onLicenceTypeClick(int position);

    }
}

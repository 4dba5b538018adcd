/*
 * Shows the coaches a user can book for a driving lesson, or for accompanied driving when the
 * isCopy extra is set, and narrows that list with dropdown filters for date, subject, licence
 * type, site and time period. Each filter handler writes its choice into shared fields
 * (courseDate, subjectChecked, licenceTypeChecked, siteId, beginTime and endTime) and then starts
 * a pull-to-refresh. The refresh listener builds the request from those fields in getDataPost, or
 * calls getHotPost when the hot list is selected. All dropdowns share one PopupWindow, so each one
 * that opens dismisses the previous one first. Site and timetable data are fetched when needed,
 * and their popups are filled from the response callbacks. Tapping a coach opens the booking
 * screen, and an order result from it leads on to the order history.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.cundong.recyclerview.EndlessRecyclerOnScrollListener;
import com.cundong.recyclerview.LoadingFooter;
import com.cundong.recyclerview.RecyclerViewStateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.adapter.AddressAdapter;
import com.lorvilin.proj.jiaxiao.android.adapter.AreaAdapter;
import com.lorvilin.proj.jiaxiao.android.adapter.BespokeAdapter;
import com.lorvilin.proj.jiaxiao.android.adapter.HotAdapter;
import com.lorvilin.proj.jiaxiao.android.app.CodeConstant;
import com.lorvilin.proj.jiaxiao.android.app.OnRecyclerViewItemClickListener;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.AreaModel;
import com.lorvilin.proj.jiaxiao.android.model.BaseListResultModel;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.model.TimeTableModel;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.DateUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.LogUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;
import com.lorvilin.proj.jiaxiao.android.widget.TextViewPlus;
import com.lorvilin.proj.jiaxiao.android.widget.TipDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BespokeActivity extends BaseActivity {
    private RadioGroup rgCourseDate;
    private PullToRefreshRecyclerView mPullToRefreshRecyclerView;
    private BespokeAdapter mBespokeAdapter;
    /**
     * Rows of the regular bookable list. BespokeAdapter wraps this same list object, so the list
     * is only cleared and refilled and is never reassigned.
     */
    private List<CoachModel> mBespokeList = new ArrayList<>();
    private HotAdapter mHotAdapter;
    /**
     * Rows of the hot list, wrapped by mHotAdapter; like mBespokeList, it is only cleared and
     * refilled.
     */
    private List<CoachModel> mHotList = new ArrayList<>();
    /**
     * Selected subject is 2 or 3. Choosing the hot list sets it to 0, which means no subject:
     * getDataPost leaves subject out of the request and AreaClicked refuses to open.
     */
    private int subjectChecked = 2;
    /**
     * Licence filter: 0 means all, 1 means C1, 2 means C2. It is sent as licenseType only when
     * non-zero, and it is mirrored in CodeConstant.LICENCE_TYPE.
     */
    private int licenceTypeChecked = 0;
    /**
     * The single dropdown shared by every filter menu. Each opener dismisses a visible one before
     * replacing it, and the item listeners read this field when they run, not a copy made when the
     * menu was built.
     */
    PopupWindow popupWindow;
    /**
     * 0 shows the bookable list and 1 shows the hot list. The refresh listener reads it to choose
     * between getDataPost and getHotPost.
     */
    private int hotChecked = 0;
    private TipDialog tipDialog = null;

    private TextViewPlus tvpDate;

    private MyDialog myDialog;
    /**
     * Read once from the launching intent. It selects the title, the help text, the login prompt
     * wording and which history screen opens.
     */
    private boolean isCopy = false;//是否陪驾服务

    /**
     * Left and right columns of whichever two-column popup is open: areas and their sites, or
     * periods and their time ranges. AreaClicked and PeriodClicked reassign them each time they
     * inflate a layout.
     */
    private ListView mListViewArea;
    private ListView mListViewAreaAddress;

    /**
     * Adapter of the left column, rebuilt for each popup. It wraps mListAreaSingle for areas or
     * listPeriod for periods.
     */
    private AreaAdapter mAreaAdapter;
    private AddressAdapter mAddressAdapter;

    /**
     * Chosen time range, taken from a "begin-end" row. Null or empty means no time filter, and
     * getDataPost sends the range only when both ends are non-empty.
     */
    private String beginTime;
    private String endTime;

    /**
     * Shared by the login prompt and the leave-confirmation dialog. Any instance still showing is
     * dismissed before a new one replaces it.
     */
    private MyDialog mMyDialog;

    /**
     * 0 means no site filter; otherwise it holds the id of the picked site.
     */
    private long siteId = 0;
    /**
     * Selected day in the form "yyyy-MM-dd 00:00:00". initViews sets it to today, and the date
     * radio group changes it.
     */
    private String courseDate = "";
    private RadioButton rbToday;
    private RadioButton rbTommorw;
    /**
     * Raised when the hot menu opens and cleared only in setHotCheckNot. The other filter handlers
     * check it so they can leave hot mode before applying their own choice.
     */
    private boolean isHot = false;

    /**
     * All sites from the last getSiteList response, across every subject. mListAddress holds the
     * sites of the selected area and subject, and getAreaPost may replace it with a new list
     * object.
     */
    private List<AreaModel> mListArea = new ArrayList<>();
    private List<AreaModel> mListAddress = new ArrayList<>();

    /**
     * Area name picked in the left column of the site popup; an empty string means no area.
     */
    private String checkedArea = "";

    /**
     * Timetable entries cached after the first successful fetch. PeriodClicked reuses them instead
     * of requesting them again.
     */
    private List<TimeTableModel> listPeriodPost = new ArrayList();
    /**
     * Distinct period labels built from listPeriodPost, always ending with 全部. They form the left
     * column of the period popup.
     */
    private List<String> listPeriod = new ArrayList();
    private String checkedPeriod = "";
    /**
     * "begin-end" strings shown in the right column of the period popup. The tapped row position
     * indexes into this list.
     */
    private List<String> listTimes = new ArrayList<>();
    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        // Toolbar back goes through handleBack with isNavBar false, so a filtered screen asks for
        // confirmation before it finishes.
        setBackEnable(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack(false);
            }
        });

        // Reset the shared licence constant so it agrees with licenceTypeChecked's starting value
        // of 0.
        CodeConstant.LICENCE_TYPE = 0;
        isCopy = getIntent().getBooleanExtra("isCopy", false);
        if (isCopy) {
            setTitleStr("陪驾服务");
        } else {
            setTitleStr("预约学车");
        }
        // The content view must be set before initViews, which looks up its views in this layout.
        setSelfContentView(R.layout.activity_bespoke);
        // Two toolbar buttons: the first shows the booking or accompanied-driving rules, and the
        // second opens the order history for logged-in users.
        addTopRightButton(this, new String[]{"说明", "记录"}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipDialog.Builder builder = new TipDialog.Builder(BespokeActivity.this);
                // A dialog still on screen is dismissed before the field is replaced, so a second
                // tap does not stack another dialog on top of it.
                if (tipDialog != null && tipDialog.isShowing()) {
                    tipDialog.dismiss();
                }
                if (!isCopy) {
                    tipDialog = builder.setTitle("预约说明")
                            .setMessage("1、普通用户无法使用此功能，仅限正式学员使用该功能。\n" +
                                    "2、学员可预约当天和第二天的课程，预约之前应当充分考虑到时间和地点因素。\n" +
                                    "3、学员理应根据自身情况按照科目2科目3阶梯性地、科学地、有效地、系统地学习。提高考试成功率。\n" +
                                    "4、为保证课程的正常进行，学员最好在课程开始时间至少前3个小时预约课程。\n" +
                                    "5、预约不同教练不同课程时，学员应该充分考虑场地及时间因素。确定自己是否能正常赶到场地学习。\n" +
                                    "6、学员应提前规划空闲时间预约课程学习，应当按时、守时完成预约课程的学习，合理安排课程。\n" +
                                    "7、预约课程成功后，应及时与对应教练人员取得相关联系，确定学车细节。\n" +
                                    "8、如需取消课程，应至少提前3个小时取消，并致电对应教练人员告知情况，单月最多取消4次机会。如学员恶意为之或到达取消次数上限制，相关工作人员有权禁止学员账号登录或其他经济惩罚。\n" +
                                    "9、学员预约成功后，到达练习场地与教练人员沟通好后点击“开始学车”即可开始计时练习。\n" +
                                    "10、学员应保证相关设备电量正常及联网状态正常。应保证相关支付工具余额充足及绑定银行卡余额充足。\n" +
                                    "11、支付学时费用过程中，请耐心等待支付结果。切勿在支付过程中做其他操作，以免引起支付失败。\n" +
                                    "12、学时完成后，根据提示在线支付（微信支付、支付宝支付）相关学时费用。支付过程中，须使用一定比例保证金抵扣部分学时费用。\n" +
                                    "13、您有什么意见或者对教练的不满可以通过“意见反馈/举报”功能反映给我们。我们将及时处理您的问题。\n" +
                                    "14、如需帮助，请拨打客服电话。")
                            .setNegativeButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (tipDialog != null && tipDialog.isShowing()) {
                                        tipDialog.dismiss();
                                    }
                                }
                            })
                            .create();
                } else {
                    tipDialog = builder.setTitle("陪驾说明")
                            .setMessage("1、此项业务仅针对需要培训驾驶技能的人员陪练使用。\n" +
                                    "2、预约陪练需提前预售支付，支付方式支持微信和支付宝支付。\n" +
                                    "3、用户支付成功即预约教练成功。同理，支付失败及预约失败。\n" +
                                    "4、预约课程如需取消，请致电客服取消。预约支付费用扣除人工费用及手续费后退回用户。\n" +
                                    "5、如用户因为自身原因无法完成预约课程，预约支付费用扣除人工费用及手续费后退回用户。\n" +
                                    "6、如因我方教练原因无法完成预约课程，请致电客服全额退费。\n" +
                                    "7、预约成功后，请与教练电话沟通细节，按时按质完成课程。\n" +
                                    "8、预约成功后，请一定保持通讯畅通。\n" +
                                    "9、支付过程中，请保证设备电量充足和联网状态正常。请耐心等待支付结果，切勿在支付过程中做其他操作，以免引起支付失败。\n" +
                                    "10、到达陪练现场后，点击“开始学车”即开始计时陪练。\n" +
                                    "11、如需帮助，请致电客服。")
                            .setNegativeButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (tipDialog != null && tipDialog.isShowing()) {
                                        tipDialog.dismiss();
                                    }
                                }
                            })
                            .create();
                }
                tipDialog.show();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visitors are offered the login screen, and the fromActivity extra names this
                // screen to LoginActivity. The prompt says "user" in accompanied-driving mode and
                // "student" otherwise.
                if (SharedPreferencesUtil.getInt("userType") == CodeConstant.VISITOR) {
                    if (mMyDialog != null && mMyDialog.isShowing()) {
                        mMyDialog.dismiss();
                    }
                    MyDialog.Builder builder = new MyDialog.Builder(BespokeActivity.this);
                    mMyDialog = builder.setTitle("提示")
                            .setMessage(isCopy ? "该功能需要用户登录，是否现在去登录?" : "该功能需要学员登录，是否现在去登录?")
                            .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mMyDialog.dismiss();
                                    Intent intent = new Intent(BespokeActivity.this, LoginActivity.class);
                                    intent.putExtra("fromActivity", "BespokeActivity");
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mMyDialog.dismiss();
                                }
                            })
                            .create();
                    mMyDialog.show();
                } else {
                    Intent intent;
                    // Accompanied-driving history is open to any logged-in user. Regular booking
                    // history is refused to NORMAL_USER accounts with a toast.
                    if (isCopy) {
                        intent = new Intent(BespokeActivity.this, CopyOrderHistoryActivity.class);
                        intent.putExtra("isNormalStart", true);
                    } else {
                        //普通学员才可以预约学车
                        if (SharedPreferencesUtil.getInt("userType") == CodeConstant.NORMAL_USER) {
                            ToastUtil.showShort(getString(R.string.student_use_only));
                            return;
                        }
                        intent = new Intent(BespokeActivity.this, OrderHistoryActivity.class);
                        intent.putExtra("isNormalStart", true);
                    }
                    startActivity(intent);
                }
            }
        });
        // initViews must run before getDataPost, which clears and notifies the mBespokeAdapter
        // created there. The first load therefore uses today's date and subject 2.
        initViews();
        getDataPost();
    }


    private void initViews() {
        // courseDate holds midnight of the selected day, here today.
        String today = DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis());
        today = today + " 00:00:00";
        courseDate = today;

        rbToday = (RadioButton) findViewById(R.id.rb_today);
        rbTommorw = (RadioButton) findViewById(R.id.rb_tomorrow);
        rbToday.setText(DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis()));
        // Tomorrow is now plus 24 × 60 × 60 × 1000 = 86,400,000 ms, formatted the same way as
        // today.
        rbTommorw.setText(DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis() + 24 * 60 * 60 * 1000));
        rgCourseDate = (RadioGroup) findViewById(R.id.rg_course_date);
        // Each date choice rewrites courseDate and starts a refresh. The refresh listener
        // registered further down is what re-runs the query with the new date.
        // mPullToRefreshRecyclerView is only assigned below, but this callback runs later, on a
        // user check.
        rgCourseDate.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_today) {
                    String today = DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis());
                    today = today + " 00:00:00";
                    courseDate = today;
                    //当选择了日期，调用日期接口
                    mPullToRefreshRecyclerView.setRefreshing(true);
                } else if (checkedId == R.id.rb_tomorrow) {
                    String today = DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis() + 24 * 60 * 60 * 1000);
                    today = today + " 00:00:00";
                    courseDate = today;
                    //当选择了日期，调用日期接口
                    mPullToRefreshRecyclerView.setRefreshing(true);
                }
            }
        });

        mPullToRefreshRecyclerView = (PullToRefreshRecyclerView) findViewById(R.id.ptr_recycler_view);
        mBespokeAdapter = new BespokeAdapter(this, mBespokeList);

        // The hot adapter is built now but attached to the RecyclerView only when the hot list is
        // chosen.
        mHotAdapter = new HotAdapter(this, mHotList);
        RecyclerView mRecyclerView = mPullToRefreshRecyclerView.getRefreshableView();
        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The booking screen receives the coach, isHotCoach 0 and the date cut back to yyyy-MM-dd.
        // The date comes from parsing courseDate and reformatting it, so the " 00:00:00" part is
        // dropped. Request code 1 marks the regular list.
        mBespokeAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(BespokeActivity.this, OrderCourseActivity.class);
                intent.putExtra("id", mBespokeList.get(position).getId());
                intent.putExtra("isHotCoach", 0);
                intent.putExtra("CoachModel", mBespokeList.get(position));
                intent.putExtra("courseDate", DateUtil.longToString("yyyy-MM-dd", DateUtil.stringToLong("yyyy-MM-dd HH:mm:ss", courseDate)));
                intent.putExtra("isCopy", isCopy);
                startActivityForResult(intent, 1);
            }
        });
        // Same as the regular list but with isHotCoach 1 and request code 2. onActivityResult
        // looks only at the result code, so both lists lead to the same follow-up.
        mHotAdapter.setOnItemClickListener(new OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(BespokeActivity.this, OrderCourseActivity.class);
                intent.putExtra("id", mHotList.get(position).getId());
                intent.putExtra("isHotCoach", 1);
                intent.putExtra("CoachModel", mHotList.get(position));
                intent.putExtra("courseDate", DateUtil.longToString("yyyy-MM-dd", DateUtil.stringToLong("yyyy-MM-dd HH:mm:ss", courseDate)));
                intent.putExtra("isCopy", isCopy);
                startActivityForResult(intent, 2);
            }
        });
        // The regular adapter is attached first. HotClicked and setHotCheckNot swap adapters on
        // this same RecyclerView.
        mRecyclerView.setAdapter(mBespokeAdapter);
        // Central query point: every filter change ends in setRefreshing(true), and this listener
        // picks the endpoint according to hotChecked.
        mPullToRefreshRecyclerView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<RecyclerView>() {
            @Override
            public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
                if (hotChecked == 0) {
                    getDataPost();
                } else {
                    getHotPost();
                }
            }
        });
        // This only returns early while the footer shows Loading; no next-page request is made
        // here.
        mPullToRefreshRecyclerView.getRefreshableView().addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadNextPage(View view) {
                LoadingFooter.State state = RecyclerViewStateUtils.getFooterViewState(mPullToRefreshRecyclerView.getRefreshableView());
                if (state == LoadingFooter.State.Loading) {
                    Log.d("@EndlessScroll", "the state is Loading, just wait..");
                    return;
                }
            }
        });

        // The subject header starts highlighted as 科目二, matching subjectChecked's initial value of
        // 2.
        TextView tvTitleSubject = (TextView) findViewById(R.id.tv_title_subject);
        tvTitleSubject.setTextColor(Color.parseColor("#43b2ce"));
        tvTitleSubject.setText("科目二");
    }

    /**
     * Opens the mode menu that switches between the bookable list and the hot list. It acts only
     * when the clicked view is a TextView, and then treats that view as the TextViewPlus header
     * whose text and icon show the current mode.
     */
    public void HotClicked(View view) {
        if (view instanceof TextView) {
            // isHot is raised as soon as the menu opens, before any choice is made.
            isHot = true;
            final View viewContent = getLayoutInflater().inflate(R.layout.layout_hot_select, null, false);
            final TextViewPlus tvpHot = (TextViewPlus) view;
            tvpHot.setTextColor(Color.parseColor("#43b2ce"));
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Replaces the shared popup after dismissing any visible one, and anchors it below the
            // filter bar ll_filter.
            popupWindow = CommonUtil.getInstance().createPopupWindowOri(this, viewContent);
            popupWindow.showAsDropDown(findViewById(R.id.ll_filter));

            final RadioButton radioButtonHot = (RadioButton) viewContent.findViewById(R.id.rb_hot);
            RadioButton radioButtonBespokeavailable = (RadioButton) viewContent.findViewById(R.id.rb_bespokeavailable);
            // Preselect the row that matches the current mode.
            switch (hotChecked) {
                case 0:
                    radioButtonBespokeavailable.setChecked(true);
                    break;
                case 1:
                    radioButtonHot.setChecked(true);
                    break;
            }
            // Choosing the bookable list leaves hot mode through setHotCheckNot, which also
            // reloads the regular list.
            radioButtonBespokeavailable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hotChecked = 0;
                    popupWindow.dismiss();
                    setHotCheckNot();
                }
            });
            // Choosing the hot list clears every regular filter, because getHotPost sends only
            // courseDate. subjectChecked becomes 0, which AreaClicked and setHotCheckNot treat as
            // no subject.
            radioButtonHot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //置空区域选择变量
                    checkedArea = "";
                    TextView tvTitleArea = (TextView) findViewById(R.id.tv_title_area);
                    tvTitleArea.setTextSize(14);
                    tvTitleArea.setTextColor(getResources().getColor(R.color.grey_text_normal));
                    tvTitleArea.setText("场地");
                    siteId = 0;
                    //时段
                    checkedPeriod = "";
                    beginTime = "";
                    endTime = "";
                    TextView tvTitleDate = (TextView) findViewById(R.id.tv_title_date);
                    tvTitleDate.setTextSize(14);
                    tvTitleDate.setTextColor(getResources().getColor(R.color.grey_text_normal));
                    tvTitleDate.setText("时段");

                    //科目
                    TextView tvTitleSubject = (TextView) findViewById(R.id.tv_title_subject);
                    tvTitleSubject.setTextSize(14);
                    tvTitleSubject.setTextColor(getResources().getColor(R.color.grey_text_normal));
                    tvTitleSubject.setText("科目");
                    subjectChecked = 0;

                    //驾照类型
                    TextView tvTitleLicenceType = (TextView) findViewById(R.id.tv_title_licence_type);
                    tvTitleLicenceType.setTextSize(14);
                    tvTitleLicenceType.setTextColor(getResources().getColor(R.color.grey_text_normal));
                    tvTitleLicenceType.setText("驾照类型");
                    licenceTypeChecked = 0;
                    CodeConstant.LICENCE_TYPE = 0;

                    // Mode state is set before getHotPost, so a later pull-to-refresh also goes to
                    // the hot endpoint.
                    hotChecked = 1;
                    tvpHot.setText("最抢手");
                    popupWindow.dismiss();
                    tvpHot.setTextColor(Color.parseColor("#43b2ce"));
                    tvpHot.setCompoundDrawable(getResources().getDrawable(R.mipmap.icon_hot));
                    getHotPost();
                    // The hot adapter is attached right after the request is sent. The response
                    // fills mHotList, which this adapter wraps.
                    mPullToRefreshRecyclerView.getRefreshableView().setAdapter(mHotAdapter);
                }
            });
            // After the menu closes, the header turns grey again only if the bookable list is
            // still selected; in hot mode it keeps its highlight.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    switch (hotChecked) {
                        case 0:
                            tvpHot.setTextColor(getResources().getColor(R.color.grey_text_normal));
                            break;
                        case 1:
                            break;
                        case 2:
                            break;
                    }
                }
            });
        }
    }

    //取消操作
    private void setHotCheckNot() {
        // Leaves hot mode: clears both flags, restores the header and reattaches the regular
        // adapter. It then reloads through getDataPost directly, not through setRefreshing.
        isHot = false;
        hotChecked = 0;
        TextViewPlus tvpHot = (TextViewPlus) findViewById(R.id.tvp_hot);
        tvpHot.setCompoundDrawable(getResources().getDrawable(R.drawable.transparent));
        tvpHot.setText("可预约");
        tvpHot.setTextColor(getResources().getColor(R.color.grey_text_normal));
        mPullToRefreshRecyclerView.getRefreshableView().setAdapter(mBespokeAdapter);
        //把科目恢复初值
        if (subjectChecked == 2 || subjectChecked == 3) {
        } else {
            // Hot mode leaves subjectChecked at 0, and any value other than 2 or 3 falls back to
            // 2. Example: right after the hot list, subject 0 becomes 2; if the caller already set
            // 3, it stays 3.
            subjectChecked = 2;
        }
        TextView tvTitleSubject = (TextView) findViewById(R.id.tv_title_subject);
        tvTitleSubject.setTextColor(Color.parseColor("#43b2ce"));
        if (subjectChecked == 2) {
            tvTitleSubject.setText("科目二");
        } else if (subjectChecked == 3) {
            tvTitleSubject.setText("科目三");
        }
        // Other filter handlers call this before applying their own choice, so this request still
        // carries the earlier filters. Several of those handlers then start a refresh of their
        // own.
        getDataPost();
    }

    /**
     * Opens the subject menu with options 2 and 3. Picking a different subject clears the site
     * choice, because sites are listed per subject, and then refreshes.
     */
    public void KeMuClicked(View view) {
        final View viewContent = getLayoutInflater().inflate(R.layout.layout_subject_select, null, false);
        final TextView tvTitleSubject = (TextView) findViewById(R.id.tv_title_subject);
        // The header is highlighted while the menu is open; the dismiss listener greys it again
        // only when no subject is set.
        tvTitleSubject.setTextColor(Color.parseColor("#43b2ce"));
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = CommonUtil.getInstance().createPopupWindowOri(this, viewContent);
        popupWindow.showAsDropDown(findViewById(R.id.ll_filter));

        RadioButton radioButton2 = (RadioButton) viewContent.findViewById(R.id.rb_subject_2);
        final RadioButton radioButton3 = (RadioButton) viewContent.findViewById(R.id.rb_subject_3);
        switch (subjectChecked) {
            case 2:
                radioButton2.setChecked(true);
                break;
            case 3:
                radioButton3.setChecked(true);
                break;
        }
        // Here setHotCheckNot runs first and changes subjectChecked from 0 to 2. Coming from hot
        // mode, the check below then sees 2 and only closes the menu, and the reload already
        // issued by setHotCheckNot stands.
        radioButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHot) {
                    setHotCheckNot();
                }
                if (subjectChecked == 2) {
                    popupWindow.dismiss();
                } else {
                    subjectChecked = 2;
                    //置空区域选择变量
                    checkedArea = "";
                    TextView tvTitleArea = (TextView) findViewById(R.id.tv_title_area);
                    tvTitleArea.setTextSize(14);
                    tvTitleArea.setTextColor(getResources().getColor(R.color.grey_text_normal));
                    tvTitleArea.setText("场地");
                    siteId = 0;
                    tvTitleSubject.setText("科目二");
                    popupWindow.dismiss();
                    mPullToRefreshRecyclerView.setRefreshing(true);
                }
            }
        });

        // Here subjectChecked is set to 3 before setHotCheckNot runs, so that method keeps 3
        // instead of restoring 2.
        radioButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (subjectChecked == 3) {
                    popupWindow.dismiss();
                } else {
                    subjectChecked = 3;
                    if (isHot) {
                        setHotCheckNot();
                    }
                    //置空区域选择变量
                    checkedArea = "";
                    TextView tvTitleArea = (TextView) findViewById(R.id.tv_title_area);
                    tvTitleArea.setTextSize(14);
                    tvTitleArea.setTextColor(getResources().getColor(R.color.grey_text_normal));
                    tvTitleArea.setText("场地");
                    siteId = 0;
                    tvTitleSubject.setText("科目三");
                    popupWindow.dismiss();
                    mPullToRefreshRecyclerView.setRefreshing(true);
                }
            }
        });
        // Subject 0 occurs only in hot mode; closing the menu then restores the grey 科目 label.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                switch (subjectChecked) {
                    case 0:
                        tvTitleSubject.setText("科目");
                        tvTitleSubject.setTextColor(getResources().getColor(R.color.grey_text_normal));
                        break;
                    case 2:
                        break;
                    case 3:
                        break;
                }
            }
        });
    }

    /**
     * Opens the licence menu. Each choice stores 0, 1 or 2 in both licenceTypeChecked and the
     * shared CodeConstant.LICENCE_TYPE, leaves hot mode if needed and refreshes.
     */
    public void LicenceClicked(View view) {
        final View viewContent = getLayoutInflater().inflate(R.layout.layout_licence_type_select, null, false);
        final TextView tvTitleLicenceType = (TextView) findViewById(R.id.tv_title_licence_type);
        tvTitleLicenceType.setTextColor(Color.parseColor("#43b2ce"));
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = CommonUtil.getInstance().createPopupWindowOri(this, viewContent);
        popupWindow.showAsDropDown(findViewById(R.id.ll_filter));

        RadioButton radioButtonAll = (RadioButton) viewContent.findViewById(R.id.rb_licence_type_all);
        RadioButton radioButton2 = (RadioButton) viewContent.findViewById(R.id.rb_licence_type_2);
        RadioButton radioButton3 = (RadioButton) viewContent.findViewById(R.id.rb_licence_type_3);
        switch (licenceTypeChecked) {
            case 0:
                radioButtonAll.setChecked(true);
                break;
            case 1:
                radioButton2.setChecked(true);
                break;
            case 2:
                radioButton3.setChecked(true);
                break;
        }
        // All types: the value 0 drops licenseType from the request and restores the grey default
        // label that handleBack checks.
        radioButtonAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHot) {
                    setHotCheckNot();
                }
                licenceTypeChecked = 0;
                tvTitleLicenceType.setText("驾照类型");
                tvTitleLicenceType.setTextColor(getResources().getColor(R.color.grey_text_normal));
                popupWindow.dismiss();
                CodeConstant.LICENCE_TYPE = 0;
                mPullToRefreshRecyclerView.setRefreshing(true);
            }
        });
        // C1 maps to 1 and C2 (below) maps to 2. These labels keep the highlight that was set when
        // the menu opened.
        radioButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHot) {
                    setHotCheckNot();
                }
                licenceTypeChecked = 1;
                tvTitleLicenceType.setText("C1");
                popupWindow.dismiss();
                CodeConstant.LICENCE_TYPE = 1;
                mPullToRefreshRecyclerView.setRefreshing(true);
            }
        });

        radioButton3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isHot) {
                    setHotCheckNot();
                }
                licenceTypeChecked = 2;
                tvTitleLicenceType.setText("C2");
                popupWindow.dismiss();
                CodeConstant.LICENCE_TYPE = 2;
                mPullToRefreshRecyclerView.setRefreshing(true);
            }
        });
        // Dismissing the menu with 0 chosen greys the header again.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                switch (licenceTypeChecked) {
                    case 0:
                        tvTitleLicenceType.setText("驾照类型");
                        tvTitleLicenceType.setTextColor(getResources().getColor(R.color.grey_text_normal));
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                }
            }
        });
    }


    /**
     * 显示区域的pop，并加载当前科目的场地列表
     *
     * @param view
     */
    public void AreaClicked(View view) {
        // getAreaPost and getMListAddressSingle select sites by subject, so with subject 0 the
        // user is asked to pick a subject first.
        if (subjectChecked == 0) {
            ToastUtil.showShort("请先选择科目");
        } else {

            //重置选择区域
            checkedArea = "";
            // The popup is built here but not shown. getAreaPost shows it once the site list
            // arrives, so when the request fails nothing appears.
            final View viewContent = getLayoutInflater().inflate(R.layout.layout_area_select, null, false);
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = CommonUtil.getInstance().createPopupWindowOri(BespokeActivity.this, viewContent);
            mListViewArea = (ListView) popupWindow.getContentView().findViewById(R.id.ptr_recycler_view_area);
            mListViewAreaAddress = (ListView) popupWindow.getContentView().findViewById(R.id.ptr_recycler_view_area_address);


            // The request is asynchronous, so the adapters created just below already exist when
            // its callback notifies them.
            getAreaPost(subjectChecked);

            // The left column lists the distinct area names for the subject plus 全部; the right
            // column lists the chosen area's sites.
            mAreaAdapter = new AreaAdapter(this, mListAreaSingle);
            mAddressAdapter = new AddressAdapter(this, mListAddress);
            mListViewArea.setAdapter(mAreaAdapter);
            mListViewAreaAddress.setAdapter(mAddressAdapter);
            mListViewArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    handleAreaClicked(position);
                }
            });
            // Picking a site: the header shows the area name, and siteId is read from a fresh
            // getMListAddressSingle list for the same area and subject. That is the list filling
            // the right column, so the position lines up with the tapped row.
            mListViewAreaAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (isHot) {
                        setHotCheckNot();
                    }
                    TextView tvTitleArea = (TextView) findViewById(R.id.tv_title_area);
                    tvTitleArea.setTextSize(12);
                    tvTitleArea.setTextColor(Color.parseColor("#43b2ce"));
                    // When no area is set, the header falls back to mListArea's entry at the same
                    // position.
                    tvTitleArea.setText(TextUtils.isEmpty(checkedArea) ? mListArea.get(position).getExfA() : checkedArea);
                    popupWindow.dismiss();
                    // Refreshes only when an area is set and that area has sites; otherwise the
                    // popup just closes and siteId is unchanged.
                    if (!checkedArea.equals("") && getMListAddressSingle(checkedArea, subjectChecked) != null && getMListAddressSingle(checkedArea, subjectChecked).size() > 0) {
                        siteId = getMListAddressSingle(checkedArea, subjectChecked).get(position).getId();
                        mPullToRefreshRecyclerView.setRefreshing(true);
                    }
                }
            });


        }

    }

    /**
     * Handles a tap in the left area column. getAreaPost also calls it with 0 after the sites
     * load, to preselect the first area.
     */
    private void handleAreaClicked(int position) {
        //先判断是否全部列表
        if (position == mListAreaSingle.size() - 1) {
            if (isHot) {
                setHotCheckNot();
            }
            // The last row is the appended 全部, which clears area and site and reloads without a
            // site filter. When no area matches the subject, the list is just [全部], so the
            // automatic call with 0 lands here and closes the popup at once.
            checkedArea = "";
            TextView tvTitleArea = (TextView) findViewById(R.id.tv_title_area);
            tvTitleArea.setTextSize(14);
            tvTitleArea.setTextColor(getResources().getColor(R.color.grey_text_normal));
            tvTitleArea.setText("场地");
            siteId = 0;
            mPullToRefreshRecyclerView.setRefreshing(true);
            popupWindow.dismiss();
        } else {
            // Any other row is highlighted, remembered as the area, and its sites refill
            // mListAddress.
            mAreaAdapter.setCheckedPosition(position);
            mAreaAdapter.notifyDataSetChanged();
            checkedArea = mListAreaSingle.get(position);
            mListAddress.clear();
            mListAddress.addAll(getMListAddressSingle(mListAreaSingle.get(position), subjectChecked));
            // A new adapter is set because getAreaPost may have replaced mListAddress with a new
            // list object, which would leave the adapter built in AreaClicked on the old list.
            mListViewAreaAddress.setAdapter(new AddressAdapter(BespokeActivity.this, mListAddress));
        }
    }

    /**
     * Fetches the timetable. On success it caches the entries in listPeriodPost and builds the
     * period columns; on any other code, or on failure, it closes the period popup.
     */
    private void getPeriodPost() {
        HttpUtil.post(this, "getTimetableList", "timetable", new MyResponseHandler() {
            @Override
            public void onSuccess(String responseBody) {
                BaseListResultModel<TimeTableModel> model = JsonUtil.parseObjectTypeReference(responseBody, new TypeReference<BaseListResultModel<TimeTableModel>>() {
                });
                if (model.getResponseCode().equals("1")) {
                    listPeriodPost.clear();
                    listPeriodPost.addAll(model.getObject());
                    handlePeriod();
                } else {
                    ToastUtil.showShort(model.getResponseMsg());
                    popupWindow.dismiss();
                }
            }

            @Override
            public void onFailure(String responseBody, Throwable error) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Builds listPeriod from the cached timetable: one label per periodType 1, 2 or 3, in order of
     * first appearance, with other types skipped, then 全部. Example: types 2, 1, 2, 3 give [下午, 上午,
     * 晚上, 全部]. It then highlights row 0 and fills the right column with row 0's time ranges.
     */
    private void handlePeriod() {
        listPeriod.clear();
        //重新设置
        for (TimeTableModel m : listPeriodPost) {
            // Skip a type whose label is already present, so each label appears once.
            if (listPeriod.contains("上午") && m.getPeriodType() == 1 || listPeriod.contains("下午") && m.getPeriodType() == 2 || listPeriod.contains("晚上") && m.getPeriodType() == 3) {
            } else {
                switch ((int) m.getPeriodType()) {
                    case 1:
                        listPeriod.add("上午");
                        break;
                    case 2:
                        listPeriod.add("下午");
                        break;
                    case 3:
                        listPeriod.add("晚上");
                        break;
                }
            }
        }
        // 全部 is always last, which the left-column click handler relies on.
        listPeriod.add("全部");
        // Needs mAreaAdapter and mListViewAreaAddress to be set, as they are once a popup has been
        // opened.
        mAreaAdapter.setCheckedPosition(0);
        mAreaAdapter.notifyDataSetChanged();
        checkedPeriod = listPeriod.get(0);
        // listTimes is refilled in place here, while the left-column click assigns a new list. The
        // right-column listener reads the field either way.
        listTimes.clear();
        listTimes.addAll(getPeriodTime(0));
        mListViewAreaAddress.setAdapter(new ArrayAdapter<String>(BespokeActivity.this, R.layout.item_period_select, listTimes));
    }

    /**
     * period is a zero-based row index of listPeriod. It picks entries whose periodType is the type
     * of that row's label (上午 → 1, 下午 → 2, 晚上 → 3) and formats each one as "begin-end".
     */
    private List<String> getPeriodTime(int period) {
        List<String> strings = new ArrayList<>();
        // A label outside the three, such as 全部, gives indexOf −1 and therefore periodType 0,
        // which matches only entries of type 0. Example: when the timetable has no types 1–3, row
        // 0 is 全部 and the right column shows type-0 entries, if there are any.
        int periodType = Arrays.asList("上午", "下午", "晚上").indexOf(listPeriod.get(period)) + 1;
        for (TimeTableModel m : listPeriodPost) {
            if (m.getPeriodType() == periodType) {
                strings.add(m.getBeginTime() + "-" + m.getEndTime());
            }
        }
        return strings;
    }

    /**
     * 显示时段的pop
     *
     * @param view
     */
    public void PeriodClicked(View view) {

        //重置选择时段
        checkedPeriod = "";
        // Unlike the area popup, this one is shown at once. Its columns are filled from the cached
        // timetable, or on the first open from getPeriodPost's callback.
        final View viewContent = getLayoutInflater().inflate(R.layout.layout_period_select, null, false);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = CommonUtil.getInstance().createPopupWindowOri(BespokeActivity.this, viewContent);
        popupWindow.showAsDropDown(findViewById(R.id.ll_filter));
        mListViewArea = (ListView) popupWindow.getContentView().findViewById(R.id.ptr_recycler_view_area);
        mListViewAreaAddress = (ListView) popupWindow.getContentView().findViewById(R.id.ptr_recycler_view_area_address);

        // listPeriodPost is never null; the size check chooses between the cache and a new
        // request.
        if (listPeriodPost != null && listPeriodPost.size() > 0) {
            handlePeriod();
        } else {
            getPeriodPost();
        }

        // The left column wraps listPeriod itself, so the rebuild in handlePeriod shows through
        // this adapter once it is notified.
        mAreaAdapter = new AreaAdapter(this, listPeriod);
        mListViewArea.setAdapter(mAreaAdapter);
        mListViewArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last row, 全部, clears the time filter and reloads. Other rows are highlighted
                // and show that period's ranges.
                if (position == listPeriod.size() - 1) {
                    //置空时间选择变量
                    checkedPeriod = "";
                    beginTime = "";
                    endTime = "";
                    TextView tvTitleDate = (TextView) findViewById(R.id.tv_title_date);
                    tvTitleDate.setTextSize(14);
                    tvTitleDate.setTextColor(getResources().getColor(R.color.grey_text_normal));
                    tvTitleDate.setText("时段");
                    popupWindow.dismiss();
                    mPullToRefreshRecyclerView.setRefreshing(true);
                } else {
                    mAreaAdapter.setCheckedPosition(position);
                    mAreaAdapter.notifyDataSetChanged();
                    checkedPeriod = listPeriod.get(position);
                    listTimes = getPeriodTime(position);
                    mListViewAreaAddress.setAdapter(new ArrayAdapter<String>(BespokeActivity.this, R.layout.item_period_select, listTimes));
                }
            }
        });
        // Picking a range leaves hot mode if needed, then sets the header to the period label, or
        // to 时段 when that label is 全部.
        mListViewAreaAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isHot) {
                    setHotCheckNot();
                }
                TextView tvTitleDate = (TextView) findViewById(R.id.tv_title_date);
                tvTitleDate.setTextSize(12);
                tvTitleDate.setTextColor(Color.parseColor("#43b2ce"));
                tvTitleDate.setText((TextUtils.isEmpty(checkedPeriod) ? listPeriod.get(0) : checkedPeriod).equals("全部") ? "时段" : (TextUtils.isEmpty(checkedPeriod) ? listPeriod.get(0) : checkedPeriod));

                // Each row is "begin-end", split on "-". For example, 08:00-10:00 gives beginTime
                // 08:00 and endTime 10:00.
                beginTime = listTimes.get(position).split("-")[0];
                endTime = listTimes.get(position).split("-")[1];
                popupWindow.dismiss();
                mPullToRefreshRecyclerView.setRefreshing(true);
            }
        });
    }

    /**
     * The system back key goes through the same check, with isNavBar true so that a direct exit
     * uses the default back handling.
     */
    @Override
    public void onBackPressed() {
        handleBack(true);
    }

    /**
     * Leaves directly only when the period, site and licence headers show their default texts;
     * subject and hot mode are not checked. Otherwise it asks for confirmation, since leaving
     * loses the filters.
     */
    private void handleBack(boolean isNavBar) {
        TextView tvTitleLicenceType = (TextView) findViewById(R.id.tv_title_licence_type);
        TextView tvTitleSubject = (TextView) findViewById(R.id.tv_title_subject);
        TextView tvTitlePeriod = (TextView) findViewById(R.id.tv_title_date);
        TextView tvTitleArea = (TextView) findViewById(R.id.tv_title_area);
        if (tvTitlePeriod.getText().toString().equals("时段") && tvTitleArea.getText().toString().equals("场地") && tvTitleLicenceType.getText().toString().equals("驾照类型")) {
            if (!isNavBar) {
                finish();
            } else {
                super.onBackPressed();
            }
        } else {
            if (mMyDialog != null && mMyDialog.isShowing()) {
                mMyDialog.dismiss();
            }
            mMyDialog = new MyDialog.Builder(BespokeActivity.this)
                    .setTitle("提示")
                    .setMessage("您已筛选过信息，返回将丢失数据！\n确认返回？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                            finish();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                        }
                    })
                    .create();
            mMyDialog.show();
        }
    }

    /**
     * Builds the coach-list request from the current filters and sends it. courseDate is always
     * sent, the time range only when both ends are set, and licence, site and subject only when
     * non-zero. Example: subject 3, C2, no site and no time give courseDate, licenseType 2 and
     * subject 3.
     */
    private void getDataPost() {
        Map<Object, Object> map = new HashMap<Object, Object>();
        map.put("courseDate", courseDate);
        if (!TextUtils.isEmpty(beginTime) && !TextUtils.isEmpty(endTime)) {
            map.put("beginTime", beginTime);
            map.put("endTime", endTime);
        }
        if (licenceTypeChecked != 0) {
            map.put("licenseType", licenceTypeChecked);
        }
        if (siteId != 0) {
            map.put("siteId", siteId);
        }
        if (subjectChecked != 0) {
            map.put("subject", subjectChecked);
        }
        // Old rows are cleared and the list is shown before the request, so neither a previous
        // result nor the hint is left on screen while loading.
        mBespokeList.clear();
        mBespokeAdapter.notifyDataSetChanged();
        mPullToRefreshRecyclerView.setVisibility(View.VISIBLE);


        HttpUtil.post(BespokeActivity.this, map, "getResCoachList", "coach", new MyResponseHandler("getResCoachList", "coach") {

            @Override
            public void onSuccess(String responseBody) {
                BaseListResultModel<CoachModel> baseListResultModel = JsonUtil.parseObjectTypeReference(responseBody, new TypeReference<BaseListResultModel<CoachModel>>() {
                });
                // Code 1 fills the list, code 0 means no coaches and shows the empty hint, and any
                // other code shows the server's message. Every branch, and onFailure, ends with
                // onRefreshComplete so the refresh indicator stops.
                if (baseListResultModel.getResponseCode().equals("1")) {
                    mBespokeList.clear();
                    mBespokeList.addAll(baseListResultModel.getObject());
                    mBespokeAdapter.notifyDataSetChanged();
                    mPullToRefreshRecyclerView.onRefreshComplete();
                } else if (baseListResultModel.getResponseCode().equals("0")) {
                    mPullToRefreshRecyclerView.setVisibility(View.GONE);
                    TextView tvHint = (TextView) findViewById(R.id.hint);
                    tvHint.setText("抱歉，暂无数据！");
                    mBespokeList.clear();
                    mBespokeAdapter.notifyDataSetChanged();
                    mPullToRefreshRecyclerView.onRefreshComplete();
                } else {
                    mPullToRefreshRecyclerView.setVisibility(View.GONE);
                    TextView tvHint = (TextView) findViewById(R.id.hint);
                    tvHint.setText(baseListResultModel.getResponseMsg());
                    mPullToRefreshRecyclerView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(String responseBody, Throwable error) {
                // A network failure hides the list and shows a retry hint in its place.
                mPullToRefreshRecyclerView.setVisibility(View.GONE);
                TextView tvHint = (TextView) findViewById(R.id.hint);
                tvHint.setText("网络不给力，请重试！");
                mBespokeList.clear();
                mBespokeAdapter.notifyDataSetChanged();
                mPullToRefreshRecyclerView.onRefreshComplete();
            }
        });
    }

    /**
     * Loads the hot list with courseDate as its only parameter, passed as a plain string rather
     * than a map. This method does not show the list before sending, so the list becomes visible
     * again only on code 1.
     */
    private void getHotPost() {
        HttpUtil.post(BespokeActivity.this, this.courseDate, "getHotCoachList", "coach", new MyResponseHandler("getResCoachList", "coach") {

            @Override
            public void onSuccess(String responseBody) {
                BaseListResultModel<CoachModel> baseListResultModel = JsonUtil.parseObjectTypeReference(responseBody, new TypeReference<BaseListResultModel<CoachModel>>() {
                });
                if (baseListResultModel.getResponseCode().equals("1")) {
                    mPullToRefreshRecyclerView.setVisibility(View.VISIBLE);
                    mHotList.clear();
                    mHotList.addAll(baseListResultModel.getObject());
                    mHotAdapter.notifyDataSetChanged();
                    mPullToRefreshRecyclerView.onRefreshComplete();
                } else if (baseListResultModel.getResponseCode().equals("0")) {
                    mPullToRefreshRecyclerView.setVisibility(View.GONE);
                    TextView tvHint = (TextView) findViewById(R.id.hint);
                    tvHint.setText("抱歉，暂无数据！");
                    mHotList.clear();
                    mHotAdapter.notifyDataSetChanged();
                    mPullToRefreshRecyclerView.onRefreshComplete();
                } else {
                    mPullToRefreshRecyclerView.setVisibility(View.GONE);
                    TextView tvHint = (TextView) findViewById(R.id.hint);
                    tvHint.setText(baseListResultModel.getResponseMsg());
                    mPullToRefreshRecyclerView.onRefreshComplete();
                }
            }

            @Override
            public void onFailure(String responseBody, Throwable error) {
                mPullToRefreshRecyclerView.setVisibility(View.GONE);
                TextView tvHint = (TextView) findViewById(R.id.hint);
                tvHint.setText("网络不给力，请重试！");
                mHotList.clear();
                mHotAdapter.notifyDataSetChanged();
                mPullToRefreshRecyclerView.onRefreshComplete();
            }
        });
    }

    /**
     * 获取场地列表，并用全局变量存储起来
     *
     * @param subject
     */
    private void getAreaPost(final int subject) {
        // On code 1 it stores all sites and collects the distinct area names of sites with the
        // given subject, then appends 全部. It then shows the popup and preselects row 0. Example:
        // sites (A, 2), (A, 2) and (B, 3) with subject 2 give [A, 全部].
        HttpUtil.post(BespokeActivity.this, "getSiteList", "site", new MyResponseHandler("getSiteList", "site") {
            @Override
            public void onSuccess(String responseBody) {
                BaseListResultModel<AreaModel> model = JsonUtil.parseObjectTypeReference(responseBody, new TypeReference<BaseListResultModel<AreaModel>>() {
                });
                if (model.getResponseCode().equals("1")) {
                    mListArea.clear();
                    mListArea.addAll(model.getObject());
                    mListAreaSingle.clear();
                    for (AreaModel m : mListArea) {
                        // Checking contains first keeps each area name only once.
                        if (!mListAreaSingle.contains(m.getExfA())) {
                            if (subject == m.getSub()) {
                                mListAreaSingle.add(m.getExfA());
                                LogUtil.i("是的场地subject：" + m.getSub() + "，场地名称：" + m.getName());
                            } else {
                                LogUtil.e("不是的场地subject：" + m.getSub() + "，场地名称：" + m.getName());
                            }
                        }
                    }
                    mListAreaSingle.add("全部");
                    // handleAreaClicked(0) below sets this again, either to the same first area or
                    // to an empty string when row 0 is 全部.
                    checkedArea = mListAreaSingle.get(0);
                    // mListAddress is replaced with a new list here, which is why the right column
                    // gets a new AddressAdapter.
                    mListAddress = getMListAddressSingle(mListArea.get(0).getExfA(), subject);
                    mAreaAdapter.notifyDataSetChanged();
                    mAddressAdapter.notifyDataSetChanged();
                    mListViewAreaAddress.setAdapter(new AddressAdapter(BespokeActivity.this, mListAddress));
                    popupWindow.showAsDropDown(findViewById(R.id.ll_filter));
                    handleAreaClicked(0);
                } else {
                    // On any other code only a toast appears, and the popup is never shown.
                    ToastUtil.showShort(model.getResponseMsg());
                }
            }

            // A failed request does nothing, so the area popup stays hidden.
            @Override
            public void onFailure(String responseBody, Throwable error) {

            }
        });
    }

    /**
     * Returns a new list of the sites in mListArea whose area name equals area and whose subject
     * equals subject, or an empty list when none match. area must not be null.
     */
    private List<AreaModel> getMListAddressSingle(String area, int subject) {
        //更新临时列表
        List<AreaModel> _mListAddressSingle = new ArrayList<>();
        for (AreaModel m : mListArea) {
            if (area.equals(m.getExfA()) && subject == m.getSub()) {
                _mListAddressSingle.add(m);
            }
        }
        return _mListAddressSingle;
    }

    /**
     * Distinct area names for the current subject plus a trailing 全部. getAreaPost fills it and
     * handleAreaClicked reads it.
     */
    private List<String> mListAreaSingle = new ArrayList<>();

    @Override
    protected void onPause() {
        // Closes any open dropdown when the screen leaves the foreground.
        super.onPause();
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code, so a finished order from either list
        // (request 1 or 2) opens the history screen that matches isCopy. Unlike the toolbar
        // button, this path adds no isNormalStart extra.
        switch (resultCode) {
            case CodeConstant.RESULT_ORDER:
                Intent intent;
                if (isCopy) {
                    intent = new Intent(BespokeActivity.this, CopyOrderHistoryActivity.class);
                } else {
                    intent = new Intent(BespokeActivity.this, OrderHistoryActivity.class);
                }
                startActivity(intent);
                break;
        }
    }
}

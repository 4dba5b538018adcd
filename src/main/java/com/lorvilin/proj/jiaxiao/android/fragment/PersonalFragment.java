/*
 * Builds the personal-center screen, whose layout and data depend on a user type read from shared
 * preferences on every resume. onResume reloads that type, calls initViews to show or hide the
 * student and coach sections, and then fetches either the user record or the coach record from the
 * backend using the stored login id. The coach path saves its record under "CoachInfo", which
 * getCoachCourseArrange later reads to request course counts for the date chosen in a two-item
 * spinner. The student path also rewrites the stored user type from the returned role. Tapping the
 * avatar opens a popup that starts a camera or gallery crop through the host activity, and that
 * result comes back through setImageBitmap.
 */
package com.lorvilin.proj.jiaxiao.android.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.activity.MainActivity;
import com.lorvilin.proj.jiaxiao.android.activity.MyCourseActivity;
import com.lorvilin.proj.jiaxiao.android.activity.PlanMyCourseActivity;
import com.lorvilin.proj.jiaxiao.android.app.CodeConstant;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseResultModel;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.model.CourseTempModel;
import com.lorvilin.proj.jiaxiao.android.model.LogonModel;
import com.lorvilin.proj.jiaxiao.android.model.UserModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.DateUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.LogUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.hybridsquad.android.library.CropHelper;
import org.hybridsquad.android.library.CropParams;

/**
 * The fragment is its own click listener for the avatar and for both popup options, so one onClick
 * dispatches on the view id.
 */
public class PersonalFragment extends BaseFragment implements View.OnClickListener {
    private ImageView ivUserHeadFace = null;
    private PopupWindow popupWindow;
    private TextView textMoney, tvUserSubject2, tvUserSubject3, tvSumReserveCourse, tvIncomeRanking,
            tvNewReserveCourse, tvUnreadMsg, tvBrokerage;
    /**
     * Holds the last date picked in the coach spinner, in yyyy-MM-dd form. It stays empty until a
     * selection fires, and is sent to MyCourseActivity as the "selectedDate" extra.
     */
    private String selectedDate = "";
    private AppCompatSpinner acs;
    /**
     * Borrowed from MainActivity on each click rather than owned here. The activity receives the
     * camera or gallery result.
     */
    private CropParams mCropParams;
    /**
     * Starts at the -2 sentinel until onResume loads the stored value. Both initViews and onResume
     * branch on it.
     */
    private int userType = -2;      //用户类型  0:学员, -1:普通用户, 1:教练, -2:默认值
    private TextView tvUserName;

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        setSelfContentView(R.layout.fragment_personal);

        setBackEnable(false);

        // Registered once at creation, unlike the views bound in initViews. The click reads
        // selectedDate at tap time, so it carries the latest spinner choice.
        rootView.findViewById(R.id.ll_user1_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyCourseActivity.class);
                intent.putExtra("selectedDate", selectedDate);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs on every resume, not once. It first makes every role-specific section visible and then
     * hides the ones the current userType does not use. Without that reset, sections hidden for
     * one role would stay hidden after the stored type changed.
     */
    private void initViews() {
        LogUtil.e("onPersonalFragment initViews!!!!");
        rootView.findViewById(R.id.ll_course).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_get).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.v_1).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.v_2).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_comment).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_bank).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.rl_user1_title).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_user1_content).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.iv_brokerage).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_pay_detail).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_user0_title).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.ll_user0_content).setVisibility(View.VISIBLE);

        tvUserName = (TextView) rootView.findViewById(R.id.tv_user_name);
        tvSumReserveCourse = (TextView) rootView.findViewById(R.id.sumReserveCourse);
        tvIncomeRanking = (TextView) rootView.findViewById(R.id.incomeRanking);
        tvBrokerage = (TextView) rootView.findViewById(R.id.brokerage);
        tvNewReserveCourse = (TextView) rootView.findViewById(R.id.newReserveCourse);
        tvUnreadMsg = (TextView) rootView.findViewById(R.id.unreadMsg);
        tvUserSubject2 = (TextView) rootView.findViewById(R.id.tv_user_subject2);
        tvUserSubject3 = (TextView) rootView.findViewById(R.id.tv_user_subject3);
        textMoney = (TextView) rootView.findViewById(R.id.text_money);

        TextView userLevel = (TextView) rootView.findViewById(R.id.tv_user_level);
        // These layout params are changed in place and set back on the view. The amount view is
        // widened to fill the row when the arrow icon beside it is hidden, and narrowed to its
        // content when the icon shows.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tvBrokerage.getLayoutParams();
        // Students, normal users and visitors share the balance layout. Any other value, including
        // the -2 default, falls through to the coach branch.
        if (userType == CodeConstant.STUDENT || userType == CodeConstant.NORMAL_USER || userType == CodeConstant.VISITOR) {
            textMoney.setText("余额");
            rootView.findViewById(R.id.ll_course).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_get).setVisibility(View.GONE);
            rootView.findViewById(R.id.v_1).setVisibility(View.GONE);
            rootView.findViewById(R.id.v_2).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_comment).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_bank).setVisibility(View.GONE);
            rootView.findViewById(R.id.rl_user1_title).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_user1_content).setVisibility(View.GONE);
            lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
            tvBrokerage.setLayoutParams(lp);
            rootView.findViewById(R.id.iv_brokerage).setVisibility(View.GONE);
            if (userType == CodeConstant.STUDENT) {
                userLevel.setText("学员");
            } else {
                userLevel.setText("普通用户");
            }
        } else {
            textMoney.setText("学时佣金");
            rootView.findViewById(R.id.ll_pay_detail).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_user0_title).setVisibility(View.GONE);
            rootView.findViewById(R.id.ll_user0_content).setVisibility(View.GONE);
            lp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            tvBrokerage.setLayoutParams(lp);
            rootView.findViewById(R.id.iv_brokerage).setVisibility(View.VISIBLE);
            userLevel.setText("教练");
            acs = (AppCompatSpinner) rootView.findViewById(R.id.acs);
            // Offers today and tomorrow as yyyy-MM-dd strings. Tomorrow is now plus 24*60*60*1000
            // = 86,400,000 ms, which fits in int arithmetic before being added to the long
            // timestamp.
            ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), R.layout.support_simple_spinner_dropdown_item,
                    new String[]{DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis()), DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis() + 24 * 60 * 60 * 1000)});
            acs.setAdapter(arrayAdapter);
            acs.setSelection(0);
            acs.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only positions 0 and 1 exist. Each one shows a progress dialog and
                    // recomputes the date from the current clock instead of reading the adapter's
                    // string.
                    switch (position) {
                        case 0:
                            CommonUtil.getInstance().showProgressDialog(getActivity(), "正在获取近期课程安排...");
                            selectedDate = DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis());
                            break;
                        case 1:
                            CommonUtil.getInstance().showProgressDialog(getActivity(), "正在获取近期课程安排...");
                            selectedDate = DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis() + 24 * 60 * 60 * 1000);
                            break;
                    }
                    // Issues one course-count request per selection event, for whichever date was
                    // just stored.
                    getCoachCourseArrange(selectedDate);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
        ivUserHeadFace = (ImageView) rootView.findViewById(R.id.iv_user_head_face);
        ivUserHeadFace.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Fetched before the switch on every click, so the cast assumes a MainActivity host even
        // for the avatar tap.
        mCropParams = ((MainActivity) getActivity()).getCropParams();
        switch (v.getId()) {
            case R.id.iv_user_head_face:
                View view = getActivity().getLayoutInflater().inflate(R.layout.layout_image_seletor, null);
                // Any popup already showing is dismissed before a new one is created, so repeated
                // avatar taps do not stack windows.
                if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
                popupWindow = CommonUtil.getInstance().createPopupWindow(getActivity(), view);
                popupWindow.showAtLocation(getActivity().getWindow().getDecorView(),
                        Gravity.BOTTOM, 0, 0);
                // The popup's two options route back to this same onClick and are handled by the
                // cases below.
                view.findViewById(R.id.tvp_camera).setOnClickListener(this);
                view.findViewById(R.id.tvp_picture).setOnClickListener(this);
                break;
            case R.id.tvp_camera:
                if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
                mCropParams.enable = true;
                mCropParams.compress = false;
                // Both the camera and gallery paths clear the cached crop file at the params' uri
                // before building their intent.
                CropHelper.clearCachedCropFile(mCropParams.uri);
                Intent intent = CropHelper.buildCameraIntent(mCropParams);
                // Started on the activity, not on the fragment, so the activity's onActivityResult
                // receives the REQUEST_CAMERA code.
                getActivity().startActivityForResult(intent, CropHelper.REQUEST_CAMERA);
                break;
            case R.id.tvp_picture:
                if (popupWindow != null && popupWindow.isShowing()) popupWindow.dismiss();
                // Only the gallery path sets a 1:1 aspect and a 400x400 output. The camera path
                // keeps whatever values the shared params already hold.
                mCropParams.aspectX = 1;
                mCropParams.aspectY = 1;
                mCropParams.outputX = 400;
                mCropParams.outputY = 400;
                mCropParams.enable = true;
                mCropParams.compress = false;
                CropHelper.clearCachedCropFile(mCropParams.uri);
                Intent intent2 = CropHelper.buildGalleryIntent(mCropParams);
                getActivity().startActivityForResult(intent2, CropHelper.REQUEST_GALLERY);
                break;
        }
    }

    /**
     * Called from outside once a crop completes. It relies on initViews having already bound
     * ivUserHeadFace.
     */
    public void setImageBitmap(Bitmap bitmapHeadFace) {
        ivUserHeadFace.setImageBitmap(bitmapHeadFace);
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.e("onPersonalFragment onResume!!!!");
        // Reloaded on each resume because getUserInfo may rewrite the stored type. initViews must
        // run after it so that visibility matches.
        userType = SharedPreferencesUtil.getInt("userType");
        initViews();
        // The stored login record supplies the id used by both fetches below.
        LogonModel logonModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("Logon"), LogonModel.class);
        // Visitors are laid out by initViews, but get no title, buttons or data fetch here.
        if (userType == CodeConstant.STUDENT || userType == CodeConstant.NORMAL_USER) {
            hideAllButton();
            setTitleStr("个人中心");
            getUserInfo(logonModel.getId());
        } else if (userType == CodeConstant.COACH) {
            setTitleStr("教练个人中心");
            //从后台获取教练信息
            getDetailPost(logonModel.getId());

            showAllButton();
            // Adds a top-right button that opens PlanMyCourseActivity; it is shown only for
            // coaches.
            addTopRightButton(getActivity(), new String[]{"安排我的课程"}, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), PlanMyCourseActivity.class);
                    startActivity(intent);
                }
            });
        } else if (userType == CodeConstant.VISITOR) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * 从后台获取教练信息
     */
    private void getDetailPost(long coachId) {
        // Posts the coach id as the body of the getCoachInfo action. The handler runs after the
        // call returns and fills views bound by initViews.
        HttpUtil.post(getActivity(), String.valueOf(coachId), "getCoachInfo", "coach",
                new MyResponseHandler("getCoachInfo", "coach") {
                    @Override
                    public void onSuccess(String response) {
                        BaseResultModel<CoachModel> resultModel = JsonUtil.parseObjectTypeReference(response,
                                new TypeReference<BaseResultModel<CoachModel>>() {
                                });
                        // Response code "1" marks success. Any other code shows the server message
                        // and leaves the views unchanged.
                        if (resultModel.getResponseCode().equals("1")) {
                            LogonModel logonModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("Logon"), LogonModel.class);
                            // Stamps the stored login record with the current time and writes it
                            // back as JSON.
                            logonModel.setLastLoginTime(System.currentTimeMillis());
                            SharedPreferencesUtil.putData("Logon", JSONObject.toJSONString(logonModel));
                            // Must be saved before getCoachCourseArrange runs, because that method
                            // reads the coach id from "CoachInfo".
                            SharedPreferencesUtil.putData("CoachInfo", JSON.toJSONString(resultModel.getObject()));
                            CoachModel coachModel = resultModel.getObject();
                            // An empty or null avatar is passed on as an empty string.
                            BitmapUtil.displayCircleStudent(TextUtils.isEmpty(coachModel.getAvatar()) ? "" : coachModel.getAvatar(), ivUserHeadFace);
                            tvUserName.setText(coachModel.getRealname());
                            tvSumReserveCourse.setText(String.valueOf(coachModel.getSumReserveCourse()));
                            tvIncomeRanking.setText(String.valueOf(coachModel.getIncomeRanking()));
                            tvBrokerage.setText("¥" + coachModel.getBrokerage());
                            tvNewReserveCourse.setText(String.valueOf(coachModel.getNewReserveCourse()));
                            // After the profile loads, this always requests today's counts,
                            // regardless of the spinner's current selection.
                            getCoachCourseArrange(DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis()));
                        } else {
                            ToastUtil.showShort(resultModel.getResponseMsg());
                        }
                    }

                    @Override
                    public void onFailure(String message, Throwable throwable) {

                    }
                });
    }

    private void getUserInfo(long userId) {
        // Posts the user id to the getOneUser action. On success it stores the login stamp, the
        // user record and a user type derived from the role.
        HttpUtil.post(getActivity(), String.valueOf(userId), "getOneUser", "user",
                new MyResponseHandler("getOneUser", "user") {
                    @Override
                    public void onSuccess(String response) {
                        BaseResultModel<UserModel> resultModel = JsonUtil.parseObjectTypeReference(response,
                                new TypeReference<BaseResultModel<UserModel>>() {
                                });
                        if (resultModel.getResponseCode().equals("1")) {
                            LogonModel logonModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("Logon"), LogonModel.class);
                            logonModel.setLastLoginTime(System.currentTimeMillis());
                            SharedPreferencesUtil.putData("Logon", JSONObject.toJSONString(logonModel));
                            SharedPreferencesUtil.putData("UserInfo", JSON.toJSONString(resultModel.getObject()));
                            // Maps the server role into the stored user type: role 2 stores 0,
                            // role 1 stores -1, and any other role keeps the current userType.
                            // onResume reads this value on its next run, so a role change alters
                            // the layout only after the next resume.
                            if (resultModel.getObject().getRole() == 2) {
                                SharedPreferencesUtil.putData("userType", 0);
                            } else if (resultModel.getObject().getRole() == 1) {
                                SharedPreferencesUtil.putData("userType", -1);
                            } else {
                                SharedPreferencesUtil.putData("userType", userType);
                            }
                            UserModel userModel = resultModel.getObject();
                            // Students see the bail amount in the same view that coaches use for
                            // brokerage.
                            tvBrokerage.setText("¥" + userModel.getBail());
                            BitmapUtil.displayCircleStudent(TextUtils.isEmpty(userModel.getAvatar()) ? "" : userModel.getAvatar(), ivUserHeadFace);
                            tvUserName.setText(userModel.getRealname());
                            tvUserSubject2.setText(String.valueOf(userModel.getSubBTime()));
                            tvUserSubject3.setText(String.valueOf(userModel.getSubCTime()));
                            tvNewReserveCourse.setText(String.valueOf(userModel.getNewReserveCourse()));
                        } else {
                            ToastUtil.showShort(resultModel.getResponseMsg());
                        }
                    }

                    @Override
                    public void onFailure(String message, Throwable throwable) {

                    }
                });
    }

    /**
     * Takes the coach id from the stored "CoachInfo" record, not from the login, so it can send a
     * request only after getDetailPost has saved that record.
     */
    private void getCoachCourseArrange(final String courseDate) {
        final TextView tvCountCourse = (TextView) rootView.findViewById(R.id.tv_countCourse);
        final TextView tvReserveCourse = (TextView) rootView.findViewById(R.id.tv_reserveCourse);

        final CoachModel coachModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("CoachInfo"), CoachModel.class);
        // With no stored coach record, no request is made and the progress dialog opened by the
        // spinner is dismissed here.
        if (coachModel == null) {
            ToastUtil.showShort("数据丢失,请重新登录！");
            CommonUtil.getInstance().dismissProgressDialog();
        } else {
            // The id and the date are sent together as a map body.
            Map<Object, Object> map = new HashMap<>();
            map.put("id", coachModel.getId());
            map.put("courseDate", courseDate);
            HttpUtil.post(getActivity(), map, "getCoachCourseArrange", "coach", new MyResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    BaseResultModel<CourseTempModel> resultModel = JsonUtil.parseObjectTypeReference(response,
                            new TypeReference<BaseResultModel<CourseTempModel>>() {
                            });
                    // Code "1" shows the returned counts, "-1" is treated as no courses and shows
                    // zeros, and any other code toasts the server message.
                    if (resultModel.getResponseCode().equals("1")) {
                        tvCountCourse.setText(String.valueOf(resultModel.getObject().getCountCourse()));
                        tvReserveCourse.setText(String.valueOf(resultModel.getObject().getReserveCourse()));
                    } else if (resultModel.getResponseCode().equals("-1")) {
                        tvCountCourse.setText("0");
                        tvReserveCourse.setText("0");
                    } else {
                        ToastUtil.showShort(resultModel.getResponseMsg());
                    }
                }

                @Override
                public void onFailure(String message, Throwable throwable) {

                }
            });
        }
    }


}

/*
 * Screen where a user picks a coach from a list loaded from the server and submits a free trial
 * request with a contact name and phone number. onSelfCreate builds the views, starts the coach
 * list request and, for a student, asks whether to continue. The adapter's ISelectCoach callback
 * copies the chosen coach's id, licence type, name and site into fields that ApplyClicked and
 * apply later send. ApplyClicked validates the input; apply then either prompts a visitor to log
 * in, sends the user to login when stored user info is empty, or sends the request and closes two
 * seconds after success. Both back paths go through confirmBack, which asks before discarding
 * entered data.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.TypeReference;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.app.CodeConstant;
import com.lorvilin.proj.jiaxiao.android.adapter.FreeExperienceAdapter;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseListResultModel;
import com.lorvilin.proj.jiaxiao.android.model.BaseModel;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.model.UserModel;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.ListViewForScrollView;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FreeExperienceActivity extends BaseActivity {
    private List<CoachModel> mFreeExperienceList = new ArrayList<>();
    private ListViewForScrollView listViewForScrollView;
    private FreeExperienceAdapter mFreeExperienceAdapter;
    private EditText etTel, etUserName;
    /**
     * Zero means no coach has been chosen yet; ApplyClicked refuses to submit while it is zero,
     * and confirmBack treats it as nothing entered.
     */
    private int selectedCoachId = 0;
    private int licenceType = 0;
    private String selectedCoachName = "";
    private String siteName = "";
    /**
     * Becomes true only when the "yes" radio button is checked; while true the phone row is hidden
     * and the phone comes from stored user info instead of etTel.
     */
    private boolean isUseLocalTel = false;
    /**
     * Time in milliseconds of the last accepted apply tap, used by ApplyClicked to ignore taps
     * within 2000 ms of it.
     */
    private long clickedTime;
    /**
     * One dialog reference shared by the student prompt, the login prompt and the back
     * confirmation; each path dismisses a showing dialog before replacing this reference.
     */
    private MyDialog mMyDialog;

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        // The title bar back button passes false, so confirmBack ends with finish() rather than
        // the system back handling.
        setBackEnable(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmBack(false);
            }
        });
        setTitleStr("免费体验");
        setSelfContentView(R.layout.activity_free_experience);
        initViews();
        // The request is asynchronous; the list is filled later in onSuccess, after initViews has
        // already attached the adapter to the same list object.
        getFreeCoachPost();
        int userType = SharedPreferencesUtil.getInt("userType");
        // A student gets a continue/cancel prompt; "continue" only closes the dialog, and "cancel"
        // also closes this screen.
        if (userType == CodeConstant.STUDENT) {
            if (mMyDialog != null && mMyDialog.isShowing()) mMyDialog.dismiss();
            mMyDialog = new MyDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("您已经是学员了,是否继续?")
                    .setPositiveButton("继续", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                            finish();
                        }
                    })
                    .create();
            mMyDialog.show();
        }
    }

    /**
     * Init views
     */
    private void initViews() {
        etTel = (EditText) findViewById(R.id.et_tel);
        etUserName = (EditText) findViewById(R.id.et_username);
        ImageView ivUserHeadFace = (ImageView) findViewById(R.id.iv_user_head_face);
        UserModel userModel = null;
        String userInfoStr = SharedPreferencesUtil.getString("UserInfo");
        // Stored user info is parsed only when it is non-empty and the user is not a visitor;
        // otherwise userModel stays null and the current-phone text shows the error message
        // instead of a number.
        if (!userInfoStr.equals("") && SharedPreferencesUtil.getInt("userType") != CodeConstant.VISITOR) {
            userModel = JsonUtil.parseObject(userInfoStr, UserModel.class);
        }

        listViewForScrollView = (ListViewForScrollView) findViewById(R.id.lv_coach);
        // The adapter and the callback share mFreeExperienceList, and the callback reads rows from
        // it by position, so the list must be updated in place (as getFreeCoachPost does with
        // clear and addAll), not replaced.
        mFreeExperienceAdapter = new FreeExperienceAdapter(this, mFreeExperienceList, new ISelectCoach() {
            @Override
            public void onSelected(int position) {
                selectedCoachId = mFreeExperienceList.get(position).getId();
                licenceType = mFreeExperienceList.get(position).getLicenseType();
                selectedCoachName = mFreeExperienceList.get(position).getRealname();
                siteName = mFreeExperienceList.get(position).getExfA();
            }
        });
        listViewForScrollView.setAdapter(mFreeExperienceAdapter);

        final LinearLayout llPhoneName = (LinearLayout) findViewById(R.id.ll_phone_name);
        final LinearLayout llPhone = (LinearLayout) findViewById(R.id.ll_phone);
        final LinearLayout llName = (LinearLayout) findViewById(R.id.ll_name);
        final View vLine = findViewById(R.id.v_line);
        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.rg_phone_name);
        int userType = SharedPreferencesUtil.getInt("userType");
        final String logonStr = SharedPreferencesUtil.getString("Logon");
        // With no logon data or as a visitor, the radio group stays hidden, so isUseLocalTel
        // remains false and a phone number must be typed.
        if (TextUtils.isEmpty(logonStr) || userType == CodeConstant.VISITOR) {
            radioGroup.setVisibility(View.GONE);
            findViewById(R.id.tv_curr_phone).setVisibility(View.GONE);
        } else {
            // Only a normal user gets the choice of reusing the stored phone number.
            if (userType == CodeConstant.NORMAL_USER) {
                ((TextView) findViewById(R.id.tv_curr_phone)).setText(userModel == null ?
                        "号码有误，请联系我们" : "确认使用此号码 " + userModel.getPhone() + "?");
                radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        switch (checkedId) {
                            // "Yes": the phone row and divider are hidden, and the bordered
                            // background moves from the combined container onto the name row
                            // alone.
                            case R.id.rb_yes:
                                isUseLocalTel = true;
                                llPhone.setVisibility(View.GONE);
                                vLine.setVisibility(View.GONE);
                                llPhoneName.setBackgroundResource(0);
                                llName.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_grey_stoke_fill));
                                break;
                            // "No": the reverse, showing the phone row again and putting the
                            // border back on the combined container.
                            case R.id.rb_no:
                                isUseLocalTel = false;
                                llPhone.setVisibility(View.VISIBLE);
                                vLine.setVisibility(View.VISIBLE);
                                llPhoneName.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_corner_grey_stoke_fill));
                                llName.setBackgroundResource(0);
                                break;
                            default:
                                break;
                        }
                    }
                });
            } else if (userType == CodeConstant.STUDENT) {
                radioGroup.setVisibility(View.GONE);
                findViewById(R.id.tv_curr_phone).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Look all article
     */
    public void LookAll(View view) {
        // The view's tag holds the toggle state: null, empty or "3" means collapsed. Trace: first
        // tap, tag null, expands and sets "all"; second tap collapses and sets Integer 3; third
        // tap, 3.toString() equals "3", so it expands again.
        TextView tvText = (TextView) findViewById(R.id.tv_text);
        TextView button = (TextView) view;
        if (tvText.getTag() == null || TextUtils.isEmpty(tvText.getTag().toString()) ||
                tvText.getTag().toString().equals("3")) {
            tvText.setMaxLines(Integer.MAX_VALUE);
            tvText.setTag("all");
            button.setText("收回");
        } else {
            tvText.setMaxLines(3);
            tvText.setTag(3);
            button.setText("阅读全部");
        }
    }

    /**
     * Apply
     */
    public void ApplyClicked(View view) {
        // Example: taps at 0 ms, 1500 ms and 2100 ms. The 1500 ms tap is ignored and does not move
        // clickedTime, so the 2100 ms tap (2100 after the first) is accepted.
        if (System.currentTimeMillis() - clickedTime < 2000) {
            return;
        }
        clickedTime = System.currentTimeMillis();
        // Phone presence and format are checked only when the typed phone will be used; the
        // contact name is checked next, and "choose a coach" appears only after all fields pass.
        if (!isUseLocalTel && (etTel.getText() == null || TextUtils.isEmpty(etTel.getText().toString().trim()))) {
            ToastUtil.showShort("请输入手机号码");
        } else if (!isUseLocalTel && !CommonUtil.getInstance().isMobileNum(etTel.getText().toString().trim())) {
            ToastUtil.showShort("请输入合法的手机号码");
        } else if (etUserName.getText() == null || TextUtils.isEmpty(etUserName.getText().toString().trim())) {
            ToastUtil.showShort("请填写联系人");
        } else if (selectedCoachId != 0) {
            String tel;
            if (isUseLocalTel) {
                // The phone is re-read from stored user info at submit time; an empty string is
                // sent if parsing yields null.
                UserModel userModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("UserInfo"), UserModel.class);
                tel = userModel == null ? "" : userModel.getPhone();
            } else {
                tel = etTel.getText().toString().trim();
            }
            String name = etUserName.getText().toString().trim();
            apply(tel, name);
        } else {
            ToastUtil.showShort("请选择教练");
        }
    }

    /**
     * 获取免费教练列表
     */
    private void getFreeCoachPost() {
        // Posts with empty parameters; on success the list contents are replaced and the adapter
        // refreshed.
        HttpUtil.post(this, "", "getIsFreeCoachList", "coach", new MyResponseHandler() {
            @Override
            public void onSuccess(String response) {
                BaseListResultModel<CoachModel> baseListResultModel = JsonUtil.parseObjectTypeReference(response, new TypeReference<BaseListResultModel<CoachModel>>() {
                });
                // Any response code other than "1" shows the server's message and leaves the
                // current list as it is.
                if (baseListResultModel.getResponseCode().equals("1")) {
                    mFreeExperienceList.clear();
                    mFreeExperienceList.addAll(baseListResultModel.getObject());
                    mFreeExperienceAdapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showShort(baseListResultModel.getResponseMsg());
                }
            }

            @Override
            public void onFailure(String content, Throwable error) {

            }
        });
    }

    /**
     * 提交申请,申请成功弹窗
     */
    private void apply(String tel, String name) {
        // A visitor is not sent a request; "go to login" opens LoginActivity tagged with this
        // screen's name in fromActivity, and this screen stays open.
        if (SharedPreferencesUtil.getInt("userType") == CodeConstant.VISITOR) {
            if (mMyDialog != null && mMyDialog.isShowing()) mMyDialog.dismiss();
            mMyDialog = new MyDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("该功能需要用户登录，是否现在去登录?")
                    .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                            Intent intent = new Intent(FreeExperienceActivity.this, LoginActivity.class);
                            intent.putExtra("fromActivity", "FreeExperienceActivity");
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
        } else if (TextUtils.isEmpty(SharedPreferencesUtil.getString("UserInfo"))) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("fromActivity", "FreeExperienceActivity");
            startActivity(intent);
            ToastUtil.showShort("用户信息过期,请重新登录！");
            finish();
        } else {
            final UserModel userModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("UserInfo"), UserModel.class);
            CommonUtil.getInstance().showProgressDialog(this, "正在提交申请");
            // The coach name, licence type and site name come from the last onSelected call;
            // userId comes from the stored user record.
            Map<Object, Object> map = new HashMap<>();
            map.put("userId", userModel.getId());
            map.put("coachName", selectedCoachName);
            map.put("licenseType", licenceType);
            map.put("linkname", name);
            map.put("phone", tel);
            map.put("siteName", siteName);
            HttpUtil.get(this, map, "addOneApplyTrial", "applyTrial", new MyResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    BaseModel baseModel = JsonUtil.parseObject(response, BaseModel.class);
                    if (baseModel.getResponseCode().equals("1")) {
                        // On success a dialog is shown, and a task posted on the decor view
                        // dismisses it after 2000 ms and closes the screen.
                        final MyDialog myDialog = CommonUtil.getInstance().showSuccessDialog(FreeExperienceActivity.this, "提交成功!");
                        myDialog.show();
                        getWindow().getDecorView().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (myDialog != null && myDialog.isShowing())
                                    myDialog.dismiss();
                                finish();
                            }
                        }, 2000);
                    } else {
                        ToastUtil.showShort(baseModel.getResponseMsg());
                    }
                }

                @Override
                public void onFailure(String content, Throwable error) {

                }
            });
        }
    }

    /**
     * Callback through which the adapter reports the tapped row's position in mFreeExperienceList.
     */
    public interface ISelectCoach {
        void onSelected(int position);
    }

    @Override
    public void onBackPressed() {
        // The system back key passes true, so confirmBack ends with the superclass back handling
        // rather than finish().
        confirmBack(true);
    }

    private void confirmBack(final boolean isBackPressed){
        // Nothing entered means no coach chosen and both fields empty after trimming; the null
        // checks cover a call made before initViews has run. In that case the screen is left
        // without asking.
        if (selectedCoachId == 0
                && (etTel == null || etTel.getText() == null || "".equals(etTel.getText().toString().trim()))
                && (etUserName == null || etUserName.getText() == null || "".equals(etUserName.getText().toString().trim()))) {
            if (isBackPressed) {
                super.onBackPressed();
            }else{
                finish();
            }
            return;
        }
        if (mMyDialog != null && mMyDialog.isShowing()) mMyDialog.dismiss();
        mMyDialog = new MyDialog.Builder(this)
                .setTitle("提示")
                .setMessage("已填数据将清空,是否返回?")
                .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMyDialog.dismiss();
                        if (isBackPressed) {
                            // This is a qualified super call from inside the listener; a plain
                            // onBackPressed() would land in this class's override and open the
                            // confirmation again.
                            FreeExperienceActivity.super.onBackPressed();
                        }else{
                            finish();
                        }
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

/*
 * Runs an online driving-school sign-up form: it builds the form, checks the entered fields, and
 * posts them to the "userSignUp" endpoint. The stored user type decides what happens: a student is
 * asked whether to continue, and a visitor is asked to log in instead of submitting. ApplyClicked
 * throttles taps and validates the fields, then apply checks the agreement box and sends the
 * request. Both the title-bar back button and the system back key go through confirmBack, which
 * asks before throwing away typed data. The student, login and back prompts all share the
 * mMyDialog field, and each one dismisses any prompt still showing before replacing it.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.app.CodeConstant;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseModel;
import com.lorvilin.proj.jiaxiao.android.model.LogonModel;
import com.lorvilin.proj.jiaxiao.android.model.UserModel;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.IDCard;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;
import com.lorvilin.proj.jiaxiao.android.widget.TipDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 在线报名Activity
 */
public class LearnDriveActivity extends BaseActivity {

    private EditText etName;
    private EditText etCardNum;
    private EditText etAddress;
    private EditText etTel;

    private RadioButton rbC1;
    private RadioButton rbC2;

    private LogonModel logonModel;
    private MyDialog mMyDialog;
    /**
     * Starts at 1 to match rbC1, which initViews checks before it attaches the listener. The
     * listener stores 2 for any other checked button, and the value is sent as "licenseType".
     */
    private int licenceType = 1;
    /**
     * Time in milliseconds of the last tap that was allowed through; ApplyClicked uses it to
     * ignore taps that come less than 2000 ms later.
     */
    private long clickedTime;
    private TipDialog tipDialog = null;

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        setBackEnable(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes false so that, once confirmed, the activity closes with finish() rather
                // than the back-press path.
                confirmBack(false);
            }
        });

        setTitleStr("在线报名");
        setSelfContentView(R.layout.activity_learn_drive);

        //登录数据
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getString("Logon")))
            this.logonModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("Logon"), LogonModel.class);

        initViews();

        // A stored type equal to CodeConstant.STUDENT shows a prompt. "Continue" only closes the
        // prompt and leaves the form usable; "Cancel" closes the activity.
        int userType = SharedPreferencesUtil.getInt("userType");
        if (userType == CodeConstant.STUDENT) {
            if (mMyDialog != null && mMyDialog.isShowing())
                mMyDialog.dismiss();

            mMyDialog = new MyDialog.Builder(this).setTitle("提示").setMessage("您已经是学员了,是否继续?").setPositiveButton("继续",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mMyDialog.dismiss();
                    LearnDriveActivity.this.finish();
                }
            }).create();

            mMyDialog.show();
        }

        addTopRightButton(this, new String[] {"报名须知"}, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TipDialog.Builder builder = new TipDialog.Builder(LearnDriveActivity.this);
                // Dismisses any notice still open before building a new one, so repeated taps
                // leave at most one notice on screen.
                if (tipDialog != null && tipDialog.isShowing())
                    tipDialog.dismiss();
                tipDialog = builder.setTitle("报名须知")
                        .setMessage("1、网上提交报名申请后，还需到线下签订相关合同和相关手续。请等待客服通知。\n" +
                                "2、提交成功后，请勿重复提交报名申请。\n" +
                                "3、您提交的报名信息我们会为您保密。\n" +
                                "4、请正确填写您的联系方式，您的联系方式后面可能会作为登录所使用。\n" +
                                "5、报名成功，完成线下手续后，您就能使用全部功能啦！")
                        .setNegativeButton(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (tipDialog != null && tipDialog.isShowing())
                                    tipDialog.dismiss();
                            }
                        }).create();
                tipDialog.show();
            }
        });
    }

    private void initViews() {
        etName = (EditText)findViewById(R.id.et_name);
        etCardNum = (EditText)findViewById(R.id.et_card_num);
        etAddress = (EditText)findViewById(R.id.et_address);
        etTel = (EditText)findViewById(R.id.et_tel);

        rbC1 = (RadioButton)findViewById(R.id.rb_c1);
        rbC2 = (RadioButton)findViewById(R.id.rb_c2);
        // This is checked before the listener is set, so it fires no callback; licenceType keeps
        // its starting value of 1.
        rbC1.setChecked(true);
        RadioGroup rgLicenceType = (RadioGroup)findViewById(R.id.rg_licence_type);
        rgLicenceType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_c1) {
                    licenceType = 1;
                } else {
                    licenceType =2;
                }
            }
        });
    }

    //在线报名Click
    public void ApplyClicked(View view) {
        // The time is saved before validation, so even a tap that fails a check blocks the next
        // 2000 ms. Example: a tap at 10000 ms is handled, and one at 11500 ms (1500 ms later) is
        // dropped.
        if ((System.currentTimeMillis() - clickedTime) >= 2000) {
            clickedTime = System.currentTimeMillis();
            // The checks run in order and only the first failure shows a toast. Name, ID number
            // and address are compared untrimmed, so spaces alone pass; the phone is trimmed
            // before both of its checks.
            if (etName.getText().toString().equals("")) {
                ToastUtil.showShort("请填写真实姓名");
            } else if (etCardNum.getText().toString().equals("")) {
                ToastUtil.showShort("请填写身份证号码");
            } else {
                IDCard idCard = new IDCard();
                // The ID number is checked for content by IDCard.verify, not only for being
                // non-empty.
                if (!idCard.verify(etCardNum.getText().toString())) {
                    ToastUtil.showShort("请输入有效的身份证号码");
                } else if (etAddress.getText().toString().equals("")) {
                    ToastUtil.showShort("请填写家庭住址");
                } else if (etTel.getText() == null || TextUtils.isEmpty(etTel.getText().toString().trim())) {
                    ToastUtil.showShort("请填写联系方式");
                } else if (!CommonUtil.getInstance().isMobileNum(etTel.getText().toString().trim())) {
                    ToastUtil.showShort("请填写正确的手机号码");
                } else {
                    apply();
                }
            }
        }
    }

    /**
     * Runs only after ApplyClicked has passed every field check; it also requires the agreement
     * checkbox to be ticked.
     */
    private void apply() {
        CheckBox cb = (CheckBox)findViewById(R.id.cb);
        if (!cb.isChecked()) {
            ToastUtil.showShort("请阅读并同意电子协议");
        } else {
            // A visitor is offered the login screen instead of a submission; the "fromActivity"
            // extra tells LoginActivity which screen sent the user.
            if (SharedPreferencesUtil.getInt("userType") == CodeConstant.VISITOR) {
                if (mMyDialog != null && mMyDialog.isShowing())
                    mMyDialog.dismiss();

                mMyDialog = new MyDialog.Builder(this).setTitle("提示").setMessage("该功能需要用户登录，是否现在去登录?").setPositiveButton("去登录",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMyDialog.dismiss();
                                Intent intent = new Intent(LearnDriveActivity.this, LoginActivity.class);
                                intent.putExtra("fromActivity", "LearnDriveActivity");
                                startActivity(intent);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMyDialog.dismiss();
                    }
                }).create();

                mMyDialog.show();
            } else {
                // The progress dialog opens before the request is built, so it stays open while
                // the POST is in progress.
                CommonUtil.getInstance().showProgressDialog(this, "正在提交信息");
                Map<Object, Object> map = new HashMap<>();
                // The id comes from the stored "UserInfo" JSON, and "id" is added to the map only
                // when it is non-zero.
                int id = 0;
                if (SharedPreferencesUtil.getInt("userType") != CodeConstant.VISITOR) {
                    UserModel userModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("UserInfo"), UserModel.class);
                    id = (int)userModel.getId();
                }

                if (id != 0) {
                    map.put("id", id);
                }
                map.put("address", etAddress.getText().toString());
                map.put("card", etCardNum.getText().toString());
                map.put("licenseType", licenceType);
                map.put("realname", etName.getText().toString());
                // The phone value is sent untrimmed, even though validation checked the trimmed
                // text.
                map.put("tel", etTel.getText().toString());

                HttpUtil.post(this, map, "userSignUp", "user", new MyResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        BaseModel baseModel = JsonUtil.parseObject(content, BaseModel.class);
                        // Only a response code of exactly "1" counts as success; any other code
                        // shows the server's responseMsg as a toast and leaves the form as it is.
                        if (baseModel.getResponseCode().equals("1")) {
                            final MyDialog myDialog = CommonUtil.getInstance().showSuccessDialog(LearnDriveActivity.this,  "提交成功!");
                            myDialog.show();
                            // Posting on the decor view keeps the success dialog up for 2000 ms
                            // before the activity closes. The Runnable checks that the dialog is
                            // still showing before dismissing it.
                            getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //关闭dialog
                                    if (myDialog != null && myDialog.isShowing())
                                        myDialog.dismiss();
                                    LearnDriveActivity.this.finish();
                                }
                            }, 2000);
                        } else {
                            ToastUtil.showShort(baseModel.getResponseMsg());
                        }
                    }

                    @Override
                    public void onFailure(String error, Throwable e) {

                    }
                });
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Passes true so that, once confirmed, the default back handling runs instead of finish().
        confirmBack(true);
    }

    /**
     * Looks only at the four text fields; the licence choice and the agreement checkbox don't
     * count as typed data. If all four fields are empty, the screen closes at once with no prompt.
     */
    private void confirmBack(final boolean isBackPressed) {
        if (!etAddress.getText().toString().equals("") || !etCardNum.getText().toString().equals("") ||
                !etName.getText().toString().equals("") || !etTel.getText().toString().equals("")) {
            if (mMyDialog != null && mMyDialog.isShowing())
                mMyDialog.dismiss();

            mMyDialog = new MyDialog.Builder(LearnDriveActivity.this).setTitle("提示").setMessage(
                    "已填数据将清空,是否返回?").setPositiveButton("返回", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mMyDialog.dismiss();
                    if (isBackPressed) {
                        // Calls the superclass version directly, because calling this class's
                        // onBackPressed would run confirmBack again and show the prompt once more.
                        LearnDriveActivity.super.onBackPressed();
                    } else {
                        LearnDriveActivity.this.finish();
                    }
                }
            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mMyDialog.dismiss();
                }
            }).create();

            mMyDialog.show();
        } else {
            // With nothing typed, leaving takes the same path the confirm button would have taken.
            if (isBackPressed) {
                super.onBackPressed();
            } else {
                finish();
            }
        }
    }
}

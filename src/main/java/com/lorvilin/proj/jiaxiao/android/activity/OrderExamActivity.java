/*
 * Builds an exam-reservation form from the user profile cached in shared preferences, lets the
 * user pick a subject and a date, and posts the reservation. onSelfCreate parses the cached
 * profile before initViews, which fills the read-only fields from it. The subject popup stores the
 * chosen subject number as the tag of tvSubject, and the date dialog writes a yyyy-MM-dd string
 * into tvDate. ApplyClicked checks those two views and the profile, then orderExamPost sends them.
 * A successful reply shows a confirmation dialog and closes the screen after two seconds.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseModel;
import com.lorvilin.proj.jiaxiao.android.model.UserModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.DateUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;
import com.lorvilin.proj.jiaxiao.android.widget.TipDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class OrderExamActivity extends BaseActivity
{

    private ImageView ivUserHeadFace;
    /**
     * Kept in a field so that the option listeners created along with it can dismiss it.
     */
    private PopupWindow popupWindow;
    /**
     * Time of the last accepted tap on the apply button, in milliseconds. It starts at 0, so the
     * first tap always passes.
     */
    private long clickedTime;
    private TextView tvDate;
    private TextView tvSubject;
    private TextView tvIdentifyCardNum;
    private TextView tvTel, tvRealName, tvLicenceType;
    private TipDialog tipDialog = null;
    private UserModel userModel;
    private boolean isFirst = true;

    @Override
    protected void onSelfCreate(Bundle savedInstanceState)
    {
        setBackEnable(true);
        setTitleStr("预约考试");
        setSelfContentView(R.layout.activity_order_exam);
        addTopRightButton(OrderExamActivity.this, new String[]{"查看考试"}, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(OrderExamActivity.this, CheckExamActivity.class);
                intent.putExtra("isNormalStart", true);
                startActivity(intent);
            }
        });

        // The profile comes from JSON saved under "UserInfo". initViews and the submit checks all
        // read userModel, so it has to be set before initViews runs.
        userModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("UserInfo"), UserModel.class);
        initViews();
    }

    private void initViews()
    {
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvSubject = (TextView) findViewById(R.id.tv_subject);
        tvIdentifyCardNum = (TextView) findViewById(R.id.tv_identify_card_num);
        tvTel = (TextView) findViewById(R.id.tv_tel);
        tvRealName = (TextView) findViewById(R.id.tv_real_name);
        tvLicenceType = (TextView) findViewById(R.id.tv_licence_type);
        ivUserHeadFace = (ImageView) findViewById(R.id.iv_user_head_face);
        BitmapUtil.displayCircleStudent(userModel.getAvatar(), ivUserHeadFace);

        tvIdentifyCardNum.setText(userModel.getCard());
        tvTel.setText(userModel.getPhone());
        tvRealName.setText(userModel.getRealname());
        // License type 1 shows C1, 2 shows C2, and any other value, including 0, shows 其他.
        switch ((int) userModel.getLicenseType())
        {
            case 1:
                tvLicenceType.setText("C1");
                break;
            case 2:
                tvLicenceType.setText("C2");
                break;
            default:
                tvLicenceType.setText("其他");
                break;
        }
    }

    /**
     * Despite its name, this fills in the exam subject. The four listeners match the four labels
     * in order, and each stores an Integer tag from 1 to 4, which orderExamPost later sends as
     * "subject".
     */
    public void LicenceTypeChoiceClick(View view)
    {
        popupWindow = CommonUtil.getInstance().createPopupWindowBottom(OrderExamActivity.this, true,
                getResources().getColor(R.color.colorBlack),
                new String[]{"科目一", "科目二", "科目三", "科目四"}, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        popupWindow.dismiss();
                        tvSubject.setText("科目一");
                        tvSubject.setTag(1);
                    }
                }, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        popupWindow.dismiss();
                        tvSubject.setText("科目二");
                        tvSubject.setTag(2);
                    }
                }, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        popupWindow.dismiss();
                        tvSubject.setText("科目三");
                        tvSubject.setTag(3);
                    }
                }, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        popupWindow.dismiss();
                        tvSubject.setText("科目四");
                        tvSubject.setTag(4);
                    }
                });
        popupWindow.showAtLocation(OrderExamActivity.super.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    public void ApplyClicked(View view)
    {
        // Taps within 2000 ms of the last accepted one are ignored: a tap 1500 ms later is
        // dropped, and one 2100 ms later goes through. The time is recorded before validation, so
        // a tap rejected by a check also blocks the next two seconds.
        if (System.currentTimeMillis() - clickedTime < 2000)
        {
            return;
        }
        clickedTime = System.currentTimeMillis();
        // A tag of "0" is read as no subject chosen; the subject popup only ever sets 1 to 4.
        if (tvSubject.getTag().toString().equals("0"))
        {
            ToastUtil.showShort("请选择科目!");
            return;
        }
        // If tvDate still shows its placeholder text, no date has been set.
        if (tvDate.getText().toString().equals("请选择日期"))
        {
            ToastUtil.showShort("请选择日期!");
            return;
        }
        // The remaining checks test the stored profile and stop at the first gap with a toast.
        // They read getTel, the value posted as "tel", while the form shows getPhone.
        if (userModel.getCard().equals(""))
        {
            ToastUtil.showShort("你身份证号码为空，请联系我们!");
            return;
        }
        if (userModel.getAddress().equals(""))
        {
            ToastUtil.showShort("你的地址为空，请联系我们!");
            return;
        }
        if (userModel.getLicenseType() == 0)
        {
            ToastUtil.showShort("你的驾照类型为空，请联系我们!");
            return;
        }
        if (userModel.getRealname().equals(""))
        {
            ToastUtil.showShort("你的姓名为空，请联系我们");
            return;
        }
        if (userModel.getTel().equals(""))
        {
            ToastUtil.showShort("你的手机号码为空，请联系我们");
            return;
        }
        // Format check by CommonUtil.isMobileNum, applied after the empty check above.
        if (! CommonUtil.getInstance().isMobileNum(userModel.getTel()))
        {
            ToastUtil.showShort("你的手机号码有误，请联系我们");
            return;
        }
        orderExamPost();
    }

    public void LookAll(View view)
    {
        TextView tvText = (TextView) findViewById(R.id.tv_text);
        TextView textView = (TextView) view;
        // Toggles between three lines and the full text. A null, empty or "3" tag counts as
        // collapsed, so the first tap expands the text and sets the tag "all". A tap while tagged
        // "all" collapses it back to three lines and sets Integer 3, whose toString is "3".
        if (tvText.getTag() != null && ! TextUtils.isEmpty(tvText.getTag().toString()) && ! tvText.getTag().toString().equals("3"))
        {
            tvText.setMaxLines(3);
            tvText.setTag(3);
            textView.setText("阅读全部");
        } else
        {
            tvText.setMaxLines(Integer.MAX_VALUE);
            tvText.setTag("all");
            textView.setText("收回");
        }
    }

    public void DatePiker(View v)
    {
        isFirst = true;
        final MyDialog myDialog = new MyDialog(OrderExamActivity.this, R.style.Dialog);
        View contentView = getLayoutInflater().inflate(R.layout.layout_date_picker, null);
        TextView tvSure = (TextView) contentView.findViewById(R.id.tv_sure);
        myDialog.setContentView(contentView);
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        final DatePicker datePicker = (DatePicker) contentView.findViewById(R.id.date_picker);
        // The picker starts on today; the listener fires only when the user changes it, and once
        // more on confirm.
        final DatePicker.OnDateChangedListener onDateChanged = new DatePicker.OnDateChangedListener()
        {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                // Month is zero-based, so it is raised by one, and month and day are padded to two
                // digits. For example, monthOfYear 2 and dayOfMonth 5 give year-03-05, the format
                // orderExamPost parses with yyyy-MM-dd.
                tvDate.setText(year + "-" + (monthOfYear + 1 < 10 ? "0" + (monthOfYear + 1) : (monthOfYear + 1)) + "-"
                        + (dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth));
            }
        };
        datePicker.init(year, month, day, onDateChanged);
        // The minimum is set one second before now, so the starting date of today stays inside the
        // range. The maximum is 5184000000 ms, which is 60 days, ahead.
        datePicker.setMinDate(System.currentTimeMillis() - 1000);
        datePicker.setMaxDate(System.currentTimeMillis() + 5184000000L);
        // Closing the dialog by touching outside skips confirmation, but any date the user
        // scrolled to is already in tvDate, because the listener writes on every change.
        myDialog.setCanceledOnTouchOutside(true);
        myDialog.show();
        tvSure.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Confirming shows the picked day, also today when the picker was left unchanged.
                onDateChanged.onDateChanged(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                myDialog.dismiss();
            }
        });
    }

    private void orderExamPost()
    {
        CommonUtil.getInstance().showProgressDialog(OrderExamActivity.this, "正在提交申请");
        Map<Object, Object> map = new HashMap<Object, Object>();
        map.put("userId", userModel.getId());
        map.put("address", userModel.getAddress());
        map.put("card", userModel.getCard());
        // examTime is the tvDate text converted by DateUtil.stringToLong, using the same
        // yyyy-MM-dd pattern the picker writes.
        map.put("examTime", DateUtil.stringToLong("yyyy-MM-dd", tvDate.getText().toString()));
        map.put("licenseType", userModel.getLicenseType());
        map.put("realname", userModel.getRealname());
        // Sends the tag's string form, "1" to "4", as picked in the subject popup.
        map.put("subject", tvSubject.getTag().toString());
        map.put("tel", userModel.getTel());
        HttpUtil.post(OrderExamActivity.this, map, "addOneReserveExam", "reserveExam", new MyResponseHandler()
        {
            @Override
            public void onSuccess(String output)
            {
                BaseModel baseModel = JsonUtil.parseObject(output, BaseModel.class);
                if (baseModel.getResponseCode().equals("1"))
                {
                    final MyDialog myDialog = CommonUtil.getInstance().showSuccessDialog(OrderExamActivity.this, "申请成功!");
                    myDialog.show();
                    // The confirmation stays up for 2000 ms. It is then closed if still showing,
                    // and the activity finishes.
                    getWindow().getDecorView().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (myDialog != null && myDialog.isShowing())
                            {
                                myDialog.dismiss();
                            }
                            OrderExamActivity.this.finish();
                        }
                    }, 2000);
                } else
                {
                    // Any other response code leaves the form open and shows the server's message.
                    ToastUtil.showShort(baseModel.getResponseMsg());
                }
            }

            @Override
            public void onFailure(String error, Throwable throwable)
            {
            }
        });

    }
}

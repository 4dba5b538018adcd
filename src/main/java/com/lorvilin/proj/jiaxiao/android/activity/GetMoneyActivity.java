/*
 * Withdrawal screen. onSelfCreate loads the coach record from preferences, and initViews shows the
 * name, avatar and balance. submit validates the typed amount, then either offers to bind a bank
 * card or asks for confirmation. Confirming calls getMoneyPost, which posts the amount and, on
 * success, writes the reduced balance back into the stored record and closes the screen.
 * coachModel is the state shared by these steps.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseModel;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * Lets a coach withdraw from the brokerage stored under CoachInfo. All checks run against the copy
 * stored on this device (read again on each submit, so a card bound meanwhile counts), not a fresh
 * server value.
 */
public class GetMoneyActivity extends BaseActivity {
    private ImageView ivUserHeadFace;
    private TextView tvUserName, tvMoney;
    private EditText etMoneyGet;
    private MyDialog mMyDialog;
    /**
     * Loaded in onSelfCreate and reloaded in submit; getMoneyPost uses the copy loaded last and
     * saves it back after a successful request.
     */
    private CoachModel coachModel;

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        setBackEnable(true);//设置标题栏左侧返回按钮的切换
        setTitleStr("申请提现");//设置标题栏中间内容名称
        setSelfContentView(R.layout.activity_get_money);//加载布局

        // This must run before initViews, because initViews reads the name, balance and avatar
        // from it.
        coachModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("CoachInfo"), CoachModel.class);
        initViews();
    }

    private void initViews() {
        //初始化控件
        ivUserHeadFace = (ImageView) findViewById(R.id.iv_user_head_face);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        etMoneyGet = (EditText) findViewById(R.id.tv_money_get);

        //设置数据内容与展示
        tvMoney.setText("¥" + (TextUtils.isEmpty(coachModel.getBrokerage()) ? "0.00" : coachModel.getBrokerage()));
        tvUserName.setText(coachModel.getRealname());
        BitmapUtil.displayCircleCoach(coachModel.getAvatar(), ivUserHeadFace);

    }

    /**
     * The amount is checked in this order: empty, then not positive, then not a multiple of 100.
     * Example: 250 gives 250 % 100 = 50 and is rejected; 300 passes on to the balance check.
     */
    public void submit(View view) {
        //1.首先进行各种条件判断
        //2.然后根据是否绑定了银行卡，是的话弹框提示确认提交
        //3.然后根据返回码判断是否申请成功，成功的话打印申请成功字样并返回上一页
        if (etMoneyGet.getText().toString().equals(""))
            ToastUtil.showShort("请输入提现金额");
        else if (Integer.parseInt(etMoneyGet.getText().toString()) <= 0)
            ToastUtil.showShort("当前金额为0，不能提交");
        else if (Integer.parseInt(etMoneyGet.getText().toString()) % 100 != 0)
            ToastUtil.showShort("请填写100的整数倍");
        else {
            coachModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("CoachInfo"), CoachModel.class);
            // 没有佣金时按0处理
            int moneyAvailable = TextUtils.isEmpty(coachModel.getBrokerage()) ? 0 : Integer.parseInt(coachModel.getBrokerage());
            final int userWantGet = Integer.parseInt(etMoneyGet.getText().toString());
            // Example: with a balance of 500, a request for 600 is rejected; a request for 300
            // goes on, and the confirmation shows a remaining balance of 200.
            if (userWantGet > moneyAvailable)
                ToastUtil.showShort("输入金额大于佣金，无法提交");
            else if (TextUtils.isEmpty(coachModel.getBankCard())) {
                // Without a bank card, nothing is sent; the only offer is to open the card binding
                // screen, and this screen stays underneath.
                if (mMyDialog != null && mMyDialog.isShowing()) mMyDialog.dismiss();
                mMyDialog = new MyDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("您还未绑定银行卡，是否现在去绑定?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMyDialog.dismiss();
                                Intent intent = new Intent(GetMoneyActivity.this, BindBankCardActivity.class);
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
                if (mMyDialog != null && mMyDialog.isShowing()) mMyDialog.dismiss();
                mMyDialog = new MyDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("你正在提现¥" + userWantGet + ",提现后余额为¥" + (moneyAvailable - userWantGet) + ",\n是否确认提现?")
                        .setPositiveButton("提现", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMyDialog.dismiss();
                                // The request is sent only after the user confirms the amount in
                                // this dialog.
                                getMoneyPost();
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
    }

    public void goToContactActivity(View view) {
        // Asks before dialing; the call is placed only from the positive button.
        if (mMyDialog != null && mMyDialog.isShowing()) mMyDialog.dismiss();
        mMyDialog = new MyDialog.Builder(this)
                .setTitle("客服电话")
                .setMessage("是否拨打客服电话:" + "4001234567" + "？")
                .setPositiveButton("拨打", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMyDialog.dismiss();
                        CommonUtil.getInstance().callPhone(GetMoneyActivity.this, "4001234567");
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

    /**
     * withdrawApp transmission
     */
    private void getMoneyPost() {
        CommonUtil.getInstance().showProgressDialog(this, "正在申请提现");
        // The balance and amount are captured as finals so the success callback computes the new
        // balance from the same values that were sent.
        final int moneyAvailable = Integer.parseInt(coachModel.getBrokerage());
        final int userWantGet = Integer.parseInt(etMoneyGet.getText().toString());
        Map<Object, Object> map = new HashMap<>();
        map.put("coachId", coachModel.getId());
        map.put("money", userWantGet);
        HttpUtil.post(this, map, "addOneWithdrawApp", "withdrawApp", new MyResponseHandler() {
            @Override
            public void onSuccess(String response) {
                BaseModel baseModel = JsonUtil.parseObject(response, BaseModel.class);
                // On code "1" the new balance is the old balance minus the amount, e.g. 500 - 300
                // stores "200". It is saved back under CoachInfo so the next submit and other
                // screens see it.
                if (baseModel.getResponseCode().equals("1")) {
                    coachModel.setBrokerage(String.valueOf(moneyAvailable - userWantGet));
                    SharedPreferencesUtil.putData("CoachInfo", JSONObject.toJSONString(coachModel));
                    ToastUtil.showShort("恭喜您，申请提现成功！");
                    finish();
                } else {
                    // Any other code shows the server's message; the stored balance is unchanged
                    // and the screen stays open.
                    ToastUtil.showShort(baseModel.getResponseMsg());
                }
            }

            @Override
            public void onFailure(String content, Throwable error) {

            }
        });
    }
}

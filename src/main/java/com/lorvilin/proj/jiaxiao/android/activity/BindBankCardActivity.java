/*
 * Lets a coach bind or unbind a bank card, treating the coach record cached as JSON under
 * "CoachInfo" as the current state. init parses that record and picks one of three states: UN_BIND
 * when a card is stored (read-only details plus the unbind panel) and ADD when none is stored (the
 * add panel). A third state, BIND, is entered when add() hides the chooser panel for card entry.
 * bind and onbind each ask for confirmation in a dialog and then call modifyBankCard. On a "1"
 * response it updates the views, status and the cached record, and back navigation finishes the
 * screen except in BIND, where it reruns init.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseModel;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定银行卡
 */
public class BindBankCardActivity extends BaseActivity {

    private LinearLayout llUnbind;
    /**
     * Panels switched by init and the success handler: llUnbind and llAdd are exclusive, while
     * llUnbindAndAdd wraps the chooser that add() hides.
     */
    private LinearLayout llAdd;//无银行卡显示
    private LinearLayout llBind;
    private LinearLayout llUnbindAndAdd;
    private TextView tvBankCard;
    private TextView tvBank;
    private TextView tvUserName;
    private EditText etBankCard;
    private EditText etBank;
    private EditText etCardHolder;
    /**
     * Values held in status; both back handlers switch on them, and a value outside these three
     * (such as the initial 0) does nothing on back.
     */
    private static final int UN_BIND = 1;
    private static final int ADD = 2;
    private static final int BIND = 3;
    /**
     * Built by init from the cache; its id goes with every update, and the success handler edits
     * and re-saves it.
     */
    private CoachModel coachModel;
    /**
     * One dialog reference shared by bind and onbind, so each dismisses whatever is still showing
     * before replacing it.
     */
    private MyDialog mMyDialog;

    private int status;

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        // Toolbar back uses the same branching as onBackPressed: it leaves in UN_BIND or ADD, but
        // in BIND it restores the chooser through init.
        setBackEnable(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (status) {
                    case UN_BIND:
                        finish();
                        break;
                    case ADD:
                        finish();
                        break;
                    case BIND:
                        init();
                        break;
                }
            }
        });
        setTitleStr("解除/绑定银行卡");
        setSelfContentView(R.layout.activity_bind_bank_card);
        etBankCard = (EditText) findViewById(R.id.et_bank_card);
        tvBankCard = (TextView) findViewById(R.id.tv_bank_card);
        tvBank = (TextView) findViewById(R.id.tv_bank);
        tvUserName = (TextView) findViewById(R.id.tv_user_name);
        etCardHolder = (EditText) findViewById(R.id.et_card_holder);
        etBank = (EditText) findViewById(R.id.et_bank);
        // Must follow the lookups above, because init writes into those views.
        initViews();
    }

    private void initViews() {
        llUnbind = (LinearLayout) findViewById(R.id.ll_unbind);
        llAdd = (LinearLayout) findViewById(R.id.ll_add);
        llBind = (LinearLayout) findViewById(R.id.ll_bind);
        llUnbindAndAdd = (LinearLayout) findViewById(R.id.ll_unbind_and_add);

        init();
    }

    /**
     * 初始化数据
     */
    private void init() {
        // The cache is reread on every call, so returning from BIND throws away typed input and
        // restores the stored card.
        coachModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("CoachInfo"), CoachModel.class);
        etBankCard.setText(coachModel.getBankCard());
        // Shown again in both branches, undoing add().
        llUnbindAndAdd.setVisibility(View.VISIBLE);
        // TextUtils.isEmpty is true for null as well as "", so a record with no card field lands
        // in the ADD branch.
        if (!TextUtils.isEmpty(coachModel.getBankCard())) {
            etBank.setEnabled(false);
            etBankCard.setEnabled(false);
            etCardHolder.setEnabled(false);
            tvUserName.setText(coachModel.getCardholder());
            tvBankCard.setText(coachModel.getBankCard());
            tvBank.setText(coachModel.getBank());
            llUnbind.setVisibility(View.VISIBLE);
            llAdd.setVisibility(View.GONE);
            status = UN_BIND;
            etBankCard.setText(coachModel.getBankCard());
        } else {
            // The fields are enabled but not cleared here; etBankCard already holds the empty card
            // value from above.
            status = ADD;
            tvUserName.setText("");
            tvBankCard.setText("");
            tvBank.setText("");
            etBank.setEnabled(true);
            etBankCard.setEnabled(true);
            etCardHolder.setEnabled(true);
            llUnbind.setVisibility(View.GONE);
            llAdd.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 进入添加银行卡状态
     */
    public void add(View view) {
        // Only the chooser is hidden; the fields stay as init left them, which is enabled in ADD.
        llUnbindAndAdd.setVisibility(View.GONE);
        status = BIND;
    }

    /**
     * 绑定
     */
    public void bind(View view) {
        // Only empty fields are rejected; a card number is checked as sent (trimmed), while a
        // whitespace-only bank or holder passes these checks.
        if (TextUtils.isEmpty(etBankCard.getText().toString().trim())) {
            ToastUtil.showShort("请输入银行卡卡号");
            return;
        }
        if (TextUtils.isEmpty(etBank.getText().toString())) {
            ToastUtil.showShort("请输入银行卡所属银行名称");
            return;
        }
        if (TextUtils.isEmpty(etCardHolder.getText().toString())) {
            ToastUtil.showShort("请输入持卡人名字");
            return;
        }
        // Keeps a single confirmation on screen and the field pointing at it.
        if (mMyDialog != null && mMyDialog.isShowing()) {
            mMyDialog.dismiss();
        }
        mMyDialog = new MyDialog.Builder(this).setTitle("提示").setMessage("是否确定绑定此银行卡?")
                .setPositiveButton("绑定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMyDialog.dismiss();
                        CommonUtil.getInstance().showProgressDialog(BindBankCardActivity.this, "正在绑定银行卡");
                        // The card is sent trimmed, while bank and holder are sent as typed; the
                        // success handler later stores trimmed copies of all three.
                        modifyBankCard(etBankCard.getText().toString().trim(), etBank.getText().toString(),
                                etCardHolder.getText().toString());
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMyDialog.dismiss();
                    }
                }).create();
        mMyDialog.show();

    }

    /**
     * 解绑
     */
    public void onbind(View view) {
        if (mMyDialog != null && mMyDialog.isShowing()) {
            mMyDialog.dismiss();
        }
        mMyDialog = new MyDialog.Builder(this).setTitle("提示").setMessage("是否确定解绑此银行卡?")
                .setPositiveButton("解绑", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMyDialog.dismiss();
                        CommonUtil.getInstance().showProgressDialog(BindBankCardActivity.this, "正在解绑银行卡");
                        // Empty strings mean unbind; the success handler tells the two cases apart
                        // with bankCard.equals("").
                        modifyBankCard("", "", "");
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mMyDialog.dismiss();
                    }
                }).create();
        mMyDialog.show();
    }

    @Override
    public void onBackPressed() {
        switch (status) {
            case UN_BIND:
                super.onBackPressed();
                break;
            case ADD:
                super.onBackPressed();
                break;
            case BIND:
                init();
                break;
        }
    }

    /**
     * 绑定或解绑银行卡（卡号为空时解绑）
     *
     * @param bankCard   银行卡卡号
     * @param bank       所属银行
     * @param cardHolder 持卡人名字
     */
    private void modifyBankCard(final String bankCard, final String bank, String cardHolder) {
        // Keys are the server's field names; id comes from the cached record, so init must have
        // run first.
        Map<Object, Object> params = new HashMap<>();
        params.put("id", coachModel.getId());
        params.put("bankCard", bankCard);
        params.put("bank", bank);
        params.put("cardholder", cardHolder);
        HttpUtil.post(this, params, "updateOneCoach", "coach", new MyResponseHandler() {

            @Override
            public void onSuccess(String t) {
                BaseModel baseModel = JsonUtil.parseObject(t, BaseModel.class);
                // Only "1" counts as success. Any other code shows the server's message and leaves
                // status, views and cache unchanged.
                if (baseModel.getResponseCode().equals("1")) {
                    // Unbind path: it clears the fields and moves to ADD. Only bankCard is cleared
                    // in the cached record, and init checks only the card, so the kept bank and
                    // cardholder do not count as bound.
                    if (bankCard.equals("")) {
                        tvUserName.setText("");
                        tvBankCard.setText("");
                        tvBank.setText("");
                        etBank.setText("");
                        etBankCard.setText("");
                        etCardHolder.setText("");
                        etBank.setEnabled(true);
                        etBankCard.setEnabled(true);
                        etCardHolder.setEnabled(true);
                        status = ADD;
                        llUnbind.setVisibility(View.GONE);
                        llAdd.setVisibility(View.VISIBLE);
                        coachModel.setBankCard("");
                        SharedPreferencesUtil.putData("CoachInfo", JSON.toJSONString(coachModel));
                    } else {
                        // The edit texts are read again here, trimmed, rather than the values that
                        // were sent. For example, a holder typed as " Li " is sent with its spaces
                        // but cached and shown as "Li".
                        coachModel.setBankCard(etBankCard.getText().toString().trim());
                        coachModel.setCardholder(etCardHolder.getText().toString().trim());
                        coachModel.setBank(etBank.getText().toString().trim());
                        etBank.setEnabled(false);
                        etBankCard.setEnabled(false);
                        etCardHolder.setEnabled(false);
                        tvUserName.setText(coachModel.getCardholder());
                        tvBankCard.setText(coachModel.getBankCard());
                        tvBank.setText(coachModel.getBank());
                        status = UN_BIND;
                        llUnbind.setVisibility(View.VISIBLE);
                        llAdd.setVisibility(View.GONE);
                        // This re-shows the chooser that add() hid, so the layout matches what
                        // init builds for UN_BIND.
                        llUnbindAndAdd.setVisibility(View.VISIBLE);
                        SharedPreferencesUtil.putData("CoachInfo", JSON.toJSONString(coachModel));
                    }
                } else {
                    ToastUtil.showShort(baseModel.getResponseMsg());
                }
            }

            // A failure changes nothing, so status and the cache keep their values from before the
            // request.
            @Override
            public void onFailure(String msg, Throwable throwable) {

            }
        });
    }

}

/*
 * Screen where a user picks one car service from a radio group, fills in two text fields and sends
 * the request to the server. Each selection stores the chosen id and a service title, changes both
 * field hints and pops up a tip dialog for that service. SubmitService takes a View, the signature
 * used for layout click handlers. It sends visitors to a login prompt, and for everyone else it
 * applies a two-second tap guard and field checks before submitPost posts the data. The single
 * mMyDialog field holds whichever prompt, confirmation or tip is current, and each new dialog
 * first dismisses the previous one. Leaving through the title bar or the hardware back key runs
 * confirmBack, which asks before discarding typed text.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.app.CodeConstant;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseModel;
import com.lorvilin.proj.jiaxiao.android.model.UserModel;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.FixedRadioGroup;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;
import com.lorvilin.proj.jiaxiao.android.widget.TipDialog;

import java.util.HashMap;
import java.util.Map;

public class CarServiceActivity extends BaseActivity {
    /**
     * Time in milliseconds of the last accepted submit tap. It starts at 0, so the first tap
     * always passes the two-second check because the difference is the whole current epoch time.
     */
    private long clickedTime;
    /**
     * Parsed once in onSelfCreate; only its id is used, as the userId of the request.
     */
    private UserModel userModel;
    private FixedRadioGroup frgService;
    private EditText et1, et2;
    /**
     * One slot shared by the login prompt, the back confirmation and every tip dialog, so at most
     * one of them is referenced at a time.
     */
    private MyDialog mMyDialog;
    private int userType;
    /**
     * Sent as the request's title. Every handled radio case overwrites it, so the value sent
     * matches the last recognised selection.
     */
    private String title = "车辆年审";
    private TipDialog tipDialog = null;
    /**
     * -1 means no option has been chosen yet; SubmitService refuses to submit while it holds -1.
     */
    private int checkId = -1;

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        // The title-bar back passes false so confirmBack leaves with finish() rather than the
        // back-key path.
        setBackEnable(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmBack(false);
            }
        });
        setTitleStr("爱车服务");
        setSelfContentView(R.layout.activity_car_service);
        // The stored user JSON is read from shared preferences and parsed each time the activity
        // is created.
        userModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("UserInfo"), UserModel.class);
        initViews();
    }

    private void initViews() {
        et1 = ((EditText) findViewById(R.id.et_text1));
        et2 = ((EditText) findViewById(R.id.et_text2));
        frgService = (FixedRadioGroup) findViewById(R.id.frg_service);
        frgService.setOnCheckedChangeListener(new FixedRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(FixedRadioGroup group, int checkedId) {
                /**赋值check的id 用于判断是否选了*/
                checkId = checkedId;
                // Each case sets the title sent with the request, the two hints that tell the user
                // what to type, and the tip text shown at once.
                switch (checkedId) {
                    //"车辆年审"
                    case R.id.rbp_check:
                        title = "车辆年审";
                        et1.setHint("车辆类型如大型车、中型车、小型车");
                        et2.setHint("期望办理时间 如:2016.03.29");
                        // The tip strings carry HTML tags such as <b> and <br />, and use runs of
                        // tabs to indent paragraphs.
                        showTipDialog("<b>\t\t\t\t重庆九主城区，万州、涪陵、黔江、永川各大区域我们均有办事机构，能随时安排车辆进行年审。</b><br />" +
                                "<b>\t\t\t\t注册六年内非营运车辆免审（7座含7座以下轿车），每年需缴纳的费用必须缴纳完毕，每两年需要去车管部门登记签注。若不进行车辆年审，则保险公司将拒赔。</b><br />" +
                                "<br />" +
                                "<b>年审准备</b><br />" +
                                "\t\t\t\t1、检查车辆是否存在违章记录，如有到交警队接受处置决定书，银行或网上银行缴纳罚款。<br />" +
                                "\t\t\t\t2、车辆年检应尽量提前前往，因为众多车主在年检过线时，才发现车辆违章被卡，无法正常年审。灭火器(大型汽车必须)、停车标志(三角架)。<br />" +
                                "年审证件<br />" +
                                "\t\t\t\t1、行驶证，正副本齐全。<br />" +
                                "\t\t\t\t2、有效期内的道路交通强制保险单(即交通强制保险的副本)，如果副本页已丢失，就带上交通强制保险的正本，并且A4纸复印一下。<br />" +
                                "\t\t\t\t3、车船税缴纳单，一般情况下这个税费与交通强制保险同在一张单上。<br />" +
                                "\t\t\t\t4、身份证明和身份证明复印件;公司单位的车需要公司代码证及代办人的身份证明。");
                        break;
                    //"车辆转籍"
                    case R.id.rbp_parse:
                        title = "车辆转籍";
                        et1.setHint("车辆类型及转入地");
                        et2.setHint("期望办理时间 如:2016.03.29");
                        showTipDialog("<b>\t\t\t\t重庆九主城区，万州、涪陵、黔江、永川各大区域我们均有办事机构，能随时安排车辆转移登记。</b><br />" +
                                "<br />" +
                                "<b>必要性</b><br />" +
                                "\t\t\t\t办理二手车转移登记可以从法律上完成车辆所有权的转移，保障车辆来源的合法性，如避免买到走私车和盗抢车等，同时明确了买卖双方与车辆相关的责任划分，如债务纠纷、交通违法等，确保了买卖双方的合法权益。<br />" +
                                "<br />" +
                                "<b>条件</b><br />" +
                                "\t\t\t\t有合法来源和手续、无遗留银行质押和法院封存记录、无遗留交通违章和未处理事故记录、无遗留欠费记录、所有证件齐备（车辆登记证，车辆行驶证，身份证明，路桥卡，强制保险单，车船使用税证）。<br />" +
                                "<br />" +
                                "<b>不能过户</b><br />" +
                                "\t\t\t\t1、未经批准擅自改装、改型及变更载货重量、乘员人数的；<br />" +
                                "\t\t\t\t2、达到强制报废年限的；<br />" +
                                "\t\t\t\t3、违章、肇事示处理结案的或公安要关对车辆有质疑的；<br />" +
                                "\t\t\t\t4、未参加定期检验或检验不合格的；<br />" +
                                "\t\t\t\t5、进口汽车属海关监管期内，未解除监管的；<br />" +
                                "\t\t\t\t6、人民法院通知冻结或抵押未满的。<br />" +
                                "注：重庆市内转移登记车辆需在所辖区域，公安机关进行治安登记。");
                        break;
                    //"车辆维修"
                    case R.id.rbp_repair:
                        title = "车辆维修";
                        et1.setHint("车辆型号及故障简单描述");
                        et2.setHint("期望办理时间 如:2016.03.29");
                        showTipDialog("<b>维修流程</b><br />" +
                                "\t\t\t\t1、在app上留下联系方式或者拨打4000000000。<br />" +
                                "\t\t\t\t2、相关专业人员及时会与你联系。<br />" +
                                "\t\t\t\t3、我们采用现场服务方式。");
                        break;
                    //"违章处理"
                    case R.id.rbp_police:
                        title = "违章处理";
                        et1.setHint("车牌号");
                        et2.setHint("期望办理时间 如:2016.03.29");
                        showTipDialog("<b>\t\t\t\t重庆九主城区，万州、涪陵、黔江、永川各大区域我们均有办事机构，能随时安排车辆进行违章处理。</b><br /><br />" +
                                "\t\t\t\t1、及时（当天）提醒车主违章情况。<br />" +
                                "\t\t\t\t2、协助车主进行违章处理。");
                        break;
                    //"二手车买卖"
                    case R.id.rbp_rmb:
                        title = "二手车买卖";
                        et1.setHint("请填写车辆品牌及具体型号");
                        // Only here does the second field ask for a price instead of a date;
                        // validation checks it only for being non-empty, like the date.
                        et2.setHint("期望买(卖)价 如:200000");
                        showTipDialog("\t\t\t\t我们在六公里、八公里、大学城国泰兴、二郎华普城、空港众达、汽博中心都设有二手车交易场所，能随时安排车辆进行二手车买卖。<br />" +
                                "\t\t\t\t长期大量收购和销售各类二手车并可以寄买寄卖，提供二手车分期按揭服务。<br />" +
                                "\t\t\t\t提供车辆相关资料：行驶证，登记证书及相关手续。");
                        break;
                    //"车辆转移登记"
                    case R.id.rbp_key:
                        title = "车辆转移登记";
                        et1.setHint("车辆类型如大型车、中型车、小型车");
                        et2.setHint("期望办理时间 如:2016.03.29");
                        showTipDialog("<b>\t\t\t\t重庆九主城区，万州、涪陵、黔江、永川各大区域我们均有办事机构，能随时安排车辆转移登记。</b><br />" +
                                "<br />" +
                                "<b>必要性</b><br />" +
                                "\t\t\t\t办理二手车转移登记可以从法律上完成车辆所有权的转移，保障车辆来源的合法性，如避免买到走私车和盗抢车等，同时明确了买卖双方与车辆相关的责任划分，如债务纠纷、交通违法等，确保了买卖双方的合法权益。<br />" +
                                "<br />" +
                                "<b>条件</b><br />" +
                                "\t\t\t\t有合法来源和手续、无遗留银行质押和法院封存记录、无遗留交通违章和未处理事故记录、无遗留欠费记录、所有证件齐备（车辆登记证，车辆行驶证，身份证明，路桥卡，强制保险单，车船使用税证）。<br />" +
                                "<br />" +
                                "<b>不能过户</b><br />" +
                                "\t\t\t\t1、未经批准擅自改装、改型及变更载货重量、乘员人数的；<br />" +
                                "\t\t\t\t2、达到强制报废年限的；<br />" +
                                "\t\t\t\t3、违章、肇事示处理结案的或公安要关对车辆有质疑的；<br />" +
                                "\t\t\t\t4、未参加定期检验或检验不合格的；<br />" +
                                "\t\t\t\t5、进口汽车属海关监管期内，未解除监管的；<br />" +
                                "\t\t\t\t6、人民法院通知冻结或抵押未满的。<br />" +
                                "注：重庆市内转移登记车辆需在所辖区域，公安机关进行治安登记。");
                        break;
                    case R.id.rbp_shanghu:
                        title = "车辆注册入户";
                        et1.setHint("车辆类型如大型车、中型车、小型车");
                        et2.setHint("期望办理时间 如:2016.03.29");
                        showTipDialog("<b>\t\t\t\t重庆九主城区，万州、涪陵、黔江、永川各大区域我们均有办事机构，能随时安排车辆注册入户。</b><br />" +
                                "<br />" +
                                "<b>注册入户证件</b><br />" +
                                "\t\t\t\t1、购置附加税。<br />" +
                                "\t\t\t\t2、购车发票（三联：发票联、注册联、报税联）。<br />" +
                                "\t\t\t\t3、身份证明（个人：身份证\u00a0\u00a0单位：有效期代码证）。<br />" +
                                "\t\t\t\t4、车辆合格证、车辆技术参数表（进口车辆为进口证明书）。<br />" +
                                "\t\t\t\t5、单位新购车辆出具单位委托书及委托人身份证明。");
                        break;
                    //"其他"
                    case R.id.rbp_ect:
                        title = "其他";
                        et1.setHint("其他信息描述");
                        et2.setHint("期望办理时间 如:2016.03.29");
                        showTipDialog("<b>必填内容</b><br />" +
                                "\t\t\t\t1、车辆类型。<br />" +
                                "\t\t\t\t2、期望办理时间。<br />" +
                                "<b>其他</b><br />" +
                                "\t\t\t\t如您还有更多跟车辆有关的问题需要我们处理，也可以提交给我们。待我们客服核实情况后再向您提供一个解决方案。");
                        break;
                }
            }
        });
    }

    public void SubmitService(View view) {
        // Read on every tap, so a login finished after the prompt below is seen on the next tap
        // without recreating the activity.
        userType = SharedPreferencesUtil.getInt("userType");
        if (userType == CodeConstant.VISITOR) {
            // The old dialog is dismissed before the field is reassigned; otherwise it would stay
            // on screen with no reference left to close it.
            if (mMyDialog != null && mMyDialog.isShowing()) {
                mMyDialog.dismiss();
            }
            mMyDialog = new MyDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("该功能需要登录，是否现在去登录?")
                    .setPositiveButton("去登录", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                            Intent intent = new Intent(CarServiceActivity.this, LoginActivity.class);
                            // Passes the caller name under the key fromActivity.
                            intent.putExtra("fromActivity", "CarServiceActivity");
                            startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                        }
                    }).create();
            mMyDialog.show();
        } else {
            // Taps within 2000 ms of the last accepted tap are ignored; for example, with an
            // accepted tap at 10000, a tap at 11500 returns (difference 1500) and one at 12100
            // goes on. The time is stored before validation, so a tap rejected below still starts
            // a new window.
            if (System.currentTimeMillis() - clickedTime < 2000) {
                return;
            } else {
                clickedTime = System.currentTimeMillis();
            }
            // Checks run in order (selection, first field, second field) and only the first
            // failure is reported. Comparison with "" means text made only of spaces passes.
            if (checkId == -1) {
                ToastUtil.showShort("请先选择一项服务!");
                return;
            } else if (et1.getText().toString().equals("")) {
                // The field is made focusable in touch mode first so that requestFocus can move
                // focus to it.
                et1.setFocusableInTouchMode(true);
                et1.requestFocus();
                ToastUtil.showShort("请根据提示填写车辆基本信息");
                return;
            } else if (et2.getText().toString().equals("")) {
                et2.setFocusableInTouchMode(true);
                et2.requestFocus();
                ToastUtil.showShort("请根据提示填写时间");
                return;
            }
            submitPost();
        }
    }

    /**
     * 提交
     */
    private void submitPost() {
        // The progress dialog is shown before the request is sent.
        CommonUtil.getInstance().showProgressDialog(this, "正在提交");
        // The first field is sent under the key model and the second under info, whatever the
        // chosen service asked for in them.
        Map<Object, Object> map = new HashMap<>();
        map.put("model", et1.getText().toString());
        map.put("info", et2.getText().toString());
        map.put("title", title);
        map.put("userId", userModel.getId());
        // Posts the map with the names addOneCar and car, and handles the reply in the callbacks
        // below.
        HttpUtil.post(this, map, "addOneCar", "car", new MyResponseHandler() {

            @Override
            public void onSuccess(String response) {
                BaseModel model = JsonUtil.parseObject(response, BaseModel.class);
                // Only the response code "1" counts as success; any other code falls through to
                // the server's message.
                if (model.getResponseCode().equals("1")) {

                    // The success dialog is kept in a final local so the delayed task below can
                    // close it.
                    final MyDialog myDialog = CommonUtil.getInstance().showSuccessDialog(CarServiceActivity.this, "提交成功!");
                    myDialog.show();
                    //获得窗口对象的decoview，并延迟发消息
                    getWindow().getDecorView().postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (myDialog != null && myDialog.isShowing()) {
                                myDialog.dismiss();
                            }
                            finish();
                        }
                    }, 2000);
                } else {
                    // Shows the server's message for a failed submission and leaves the typed
                    // fields as they were.
                    ToastUtil.showShort(model.getResponseMsg());
                }
            }

            @Override
            public void onFailure(String errorMsg, Throwable error) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        // The hardware back key passes true so confirmBack can call the superclass back handling
        // itself.
        confirmBack(true);
    }

    /**
     * 物理返回或标题返回
     */
    private void confirmBack(final boolean isBackPressed) {
        // Leaves at once only when both fields are empty; text in either field brings up the
        // confirmation.
        if (et1.getText().toString().equals("") && et2.getText().toString().equals("")) {
            // Calling this.onBackPressed here would re-enter confirmBack, so the back-key path
            // goes straight to the superclass instead.
            if (isBackPressed) {
                super.onBackPressed();
            } else {
                finish();
            }
        } else {
            if (mMyDialog != null && mMyDialog.isShowing()) {
                mMyDialog.dismiss();
            }
            mMyDialog = new MyDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("已填数据将清空,是否返回?")
                    .setPositiveButton("返回", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                            if (isBackPressed) {
                                // CarServiceActivity.super bypasses the override above; calling
                                // the override would open this dialog again instead of leaving.
                                CarServiceActivity.super.onBackPressed();
                            } else {
                                finish();
                            }
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                        }
                    }).create();
            mMyDialog.show();
        }
    }

    /**
     * 提示窗口
     */
    private void showTipDialog(String tipStr) {
        // Replacing the tip dialog this way means switching services quickly leaves only the
        // newest tip on screen.
        if (mMyDialog != null && mMyDialog.isShowing()) {
            mMyDialog.dismiss();
        }
        // Unlike the other dialogs, this one is built with the two-argument Builder constructor.
        mMyDialog = new MyDialog.Builder(this, true)
                .setTitle("提示")
                .setMessage(tipStr)
                .setPositiveButton("好，我清楚了", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mMyDialog.dismiss();
                    }
                }).create();
        mMyDialog.show();
    }
}

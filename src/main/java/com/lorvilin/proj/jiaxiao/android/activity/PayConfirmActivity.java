/*
 * Shows the payment confirmation screen for one booked driving course: it reads the logged-in user
 * and the course from the intent, then refreshes the user from the server before any amounts are
 * final. After the refresh, a deposit (bail) deduction is worked out, either at full course price
 * or at a server-supplied percentage, and the fields disCountPrice and needPrice hold the result.
 * The flow is getUserInfo, then getOnePaymentRatio when needed, then balance(false), which also
 * closes the loading dialog. The pay button either pays from the deposit alone or opens the
 * payment-mode screen, and results from the comment and payment-mode screens update or close this
 * screen.
 */
package com.lorvilin.proj.jiaxiao.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.lorvilin.proj.jiaxiao.android.R;
import com.lorvilin.proj.jiaxiao.android.http.HttpUtil;
import com.lorvilin.proj.jiaxiao.android.http.MyResponseHandler;
import com.lorvilin.proj.jiaxiao.android.model.BaseModel;
import com.lorvilin.proj.jiaxiao.android.model.BaseResultModel;
import com.lorvilin.proj.jiaxiao.android.model.CourseModel;
import com.lorvilin.proj.jiaxiao.android.model.LogonModel;
import com.lorvilin.proj.jiaxiao.android.model.OrderCourseModel;
import com.lorvilin.proj.jiaxiao.android.model.PaymentRatioModel;
import com.lorvilin.proj.jiaxiao.android.model.UserModel;
import com.lorvilin.proj.jiaxiao.android.utils.BitmapUtil;
import com.lorvilin.proj.jiaxiao.android.utils.CommonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.DateUtil;
import com.lorvilin.proj.jiaxiao.android.utils.DecimalCalculateUtil;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.lorvilin.proj.jiaxiao.android.utils.ToastUtil;
import com.lorvilin.proj.jiaxiao.android.widget.MyDialog;
import com.lorvilin.proj.jiaxiao.android.widget.TextViewPlus;
import com.lorvilin.proj.jiaxiao.android.widget.TipDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付-确认
 */

public class PayConfirmActivity extends BaseActivity {

    /**
     * View references are assigned in initViews; the fields under it are written again by balance
     * as the deduction changes.
     */
    private ImageView iv_user_head_face;// 用户头像
    private TextView tv_coach_name;// 教练姓名

    private TextView tv_payment;// 支付金额

    private TextView tv_price;// 课程费用

    private TextView tv_discount_money;// 抵扣金额

    private TextView tv_site_name;// 教练场地

    private TextView tv_course_time;// 教学日期

    private TextView tv_total_money;// 课程总金额
    /**
     * Shows the chosen deduction, such as "¥20.00"; balance and its popup write the text and
     * initViews resets it to "¥0.00" for non-package orders.
     */
    private TextViewPlus tvp_deductions;// 可抵扣金额
    private TextView tv_pay_price;// 应付金额

    /**
     * Comes from the "OrderCourseModel" intent extra, or is built from a "CourseModel" extra when
     * that extra is absent.
     */
    private OrderCourseModel orderCourseModel;// 预约课程对象

    /**
     * Starts as the cached "UserInfo" copy and is replaced by the server copy in getUserInfo, so
     * bail and isBalancePay come from the refreshed user.
     */
    private UserModel userModel;// 用户对象

    /**
     * Read from the "isCopy" intent extra; when true, initViews hides the coach rows and pay skips
     * the not-yet-commented prompt.
     */
    private boolean isCopy = false;// 套餐

    private PopupWindow mPopupWindow;

    private TipDialog tipDialog = null;// 自定义弹窗

    private TextViewPlus tvpCommented;// 是否评价

    /**
     * Set from the order's isComment flag and set to true again when CommentActivity returns
     * RESULT_OK.
     */
    private boolean isCommented = false;// 是否评价

    /**
     * Deposit amount to deduct, in yuan rounded to 2 places; goToPay passes it to PayModeActivity
     * as "deductions".
     */
    private double disCountPrice = 0.d;// 保证金抵扣金额

    /**
     * Course price minus disCountPrice. A value of zero or less makes goToPay pay from the deposit
     * directly instead of opening PayModeActivity.
     */
    private double needPrice = 0.d;// 扣除保证金的需要支付的价格

    private MyDialog mMyDialog;// 自定义弹窗

    /**
     * Result handling for this code marks the course as commented when CommentActivity returns
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_GO_TO_COMMENT_ACTIVITY = 2;// 请求码-去评价

    /**
     * Only a result code of 666 from PayModeActivity for this request finishes this screen with
     * RESULT_OK.
     */
    private static final int REQUEST_CODE_GO_TO_PAY_MODE_ACTIVITY = 66;// 请求码-去支付方式

    @Override
    protected void onSelfCreate(Bundle savedInstanceState) {
        // Without cached "UserInfo" the screen finishes at once and does none of the setup below.
        setBackEnable(true);

        // 获取当前用户信息
        String userInfoStr = SharedPreferencesUtil.getString("UserInfo");
        if (TextUtils.isEmpty(userInfoStr)) {
            ToastUtil.showShort("请先登录!");

            finish();
        } else {
            userModel = JsonUtil.parseObject(userInfoStr, UserModel.class);

            isCopy = getIntent().getBooleanExtra("isCopy", false);

            setTitleStr("在线支付");

            addTopRightButton(this, new String[]{
                    "说明"
            }, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 自定义弹窗
                    TipDialog.Builder builder = new TipDialog.Builder(PayConfirmActivity.this);
                    // Closes any dialog that is still open before the field is reassigned, so the
                    // old instance does not stay on screen without a reference.
                    if (tipDialog != null && tipDialog.isShowing()) {
                        tipDialog.dismiss();
                    }
                    tipDialog = builder.setTitle("支付说明")
                            .setMessage("1、课程费用支持微信支付和支付宝支付。请保证能够正常支付\n" +
                                    "2、请保证有对应支付工具相关账号正常。\n" +
                                    "3、请保持设备电量正常及网络连接状态正常。期间如产生网络数据费用由您的通讯运营商收取。\n" +
                                    "4、根据个人的网络制式和速度，支付时间长短不一。\n" +
                                    "5、支付的费用一部分需从保证金中支付，请知晓！\n" +
                                    "6、支付遇到问题，请联系客服。\n" +
                                    "7、支付完成后，您也可以查看你微信支付凭证记录/支付宝支付记录。")
                            .setNegativeButton(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (tipDialog != null && tipDialog.isShowing()) {
                                        tipDialog.dismiss();
                                    }
                                }
                            }).create();
                    tipDialog.show();
                }
            });

            setSelfContentView(R.layout.activity_pay_confirm);

            // When this extra is null, the CourseModel extra is read instead and must be present,
            // because its getters are called without a null check.
            orderCourseModel = (OrderCourseModel) getIntent().getSerializableExtra("OrderCourseModel");
            if (orderCourseModel == null) {
                CourseModel courseModel = (CourseModel) getIntent().getSerializableExtra("CourseModel");

                orderCourseModel = new OrderCourseModel();
                orderCourseModel.setCoachAvatar(courseModel.getCoachAvatar());
                orderCourseModel.setCoachId(courseModel.getCoachId());
                orderCourseModel.setCoachName(courseModel.getCoachName());
                orderCourseModel.setPrice(courseModel.getPrice());
                orderCourseModel.setSiteName(courseModel.getSiteName());
                orderCourseModel.setCourseDate(courseModel.getCourseDate());
                orderCourseModel.setSiteId(courseModel.getSiteId());
                orderCourseModel.setId(courseModel.getId());
                // Both id and courseId take the course's id here. payWithBalance sends id as
                // reserveCourseId and goCommentActivity sends courseId.
                orderCourseModel.setCourseId(courseModel.getId());
                orderCourseModel.setIsComment(courseModel.getIsComment());
            }

            // Any nonzero isComment value counts as already commented.
            isCommented = orderCourseModel.getIsComment() == 0 ? false : true;

            initViews();

            // The progress dialog stays up until balance(false) or a ratio error dismisses it,
            // which covers the whole getUserInfo chain.
            CommonUtil.getInstance().showProgressDialog(this, "正在获取账户信息", false);
            getUserInfo(userModel.getId());
        }
    }

    private void initViews() {
        tvpCommented = (TextViewPlus) findViewById(R.id.tvp_commented);

        tv_coach_name = (TextView) findViewById(R.id.tv_coach_name);

        tv_price = (TextView) findViewById(R.id.tv_price);

        tv_site_name = (TextView) findViewById(R.id.tv_site_name);

        tv_course_time = (TextView) findViewById(R.id.tv_course_time);

        tv_pay_price = (TextView) findViewById(R.id.tv_pay_price);

        tv_total_money = (TextView) findViewById(R.id.tv_total_money);

        iv_user_head_face = (ImageView) findViewById(R.id.iv_user_head_face);

        tv_payment = (TextView) findViewById(R.id.tv_payment);
        tv_discount_money = (TextView) findViewById(R.id.tv_discount_money);

        // An empty avatar is passed on as "" rather than as the raw value.
        BitmapUtil.displayCircleCoach(TextUtils.isEmpty(orderCourseModel.getCoachAvatar()) ? ""
                : orderCourseModel.getCoachAvatar(), iv_user_head_face);
        tv_coach_name.setText(orderCourseModel.getCoachName());
        tv_price.setText(orderCourseModel.getPrice() + "元/时");
        tv_site_name.setText(orderCourseModel.getSiteName());
        // Until the deposit is known, the amount due is the full course price, and an empty price
        // counts as 0. For example, price "100" gives needPrice 100.0.
        needPrice = Double.parseDouble(TextUtils.isEmpty(orderCourseModel.getPrice()) ? "0" : orderCourseModel.getPrice()) - 0.d;
        needPrice = DecimalCalculateUtil.round(needPrice, 2);
        String needPriceStr = String.valueOf(needPrice);
        // Pads String.valueOf output to two decimals. 100.0 gives fraction ".0" of length 2, so
        // "0" is appended to make "100.00". 80.5 becomes "80.50", and 12.25 already has length 3
        // and is kept as it is.
        needPriceStr = needPriceStr.substring(0, needPriceStr.indexOf("."))
                + (needPriceStr.substring(needPriceStr.indexOf(".")).length() < 3 ? (needPriceStr.substring(needPriceStr.indexOf(".")) + "0") : needPriceStr.substring(needPriceStr.indexOf(".")));
        tv_pay_price.setText(Html.fromHtml("应付金额 <font color='#ff6600'>¥" + needPriceStr + "</font>"));
        tv_payment.setText("¥" + needPriceStr);

        tvp_deductions = (TextViewPlus) findViewById(R.id.tvp_deductions);
        // Package orders show the "copy" block in place of the four coach rows; only the other
        // branch resets the deduction text.
        if (isCopy) {
            findViewById(R.id.coach_1).setVisibility(View.GONE);
            findViewById(R.id.coach_2).setVisibility(View.GONE);
            findViewById(R.id.coach_3).setVisibility(View.GONE);
            findViewById(R.id.coach_4).setVisibility(View.GONE);

            findViewById(R.id.copy).setVisibility(View.VISIBLE);

            // The raw price string gets ".00" appended without being formatted, so price "100" is
            // shown as "¥100.00".
            tv_total_money.setText("¥" + orderCourseModel.getPrice() + ".00");
            findViewById(R.id.coach_1).setClickable(false);
        } else {
            findViewById(R.id.coach_1).setVisibility(View.VISIBLE);
            findViewById(R.id.coach_2).setVisibility(View.VISIBLE);
            findViewById(R.id.coach_3).setVisibility(View.VISIBLE);
            findViewById(R.id.coach_4).setVisibility(View.VISIBLE);

            findViewById(R.id.copy).setVisibility(View.GONE);

            tv_total_money.setText("¥" + orderCourseModel.getPrice() + ".00");
            tvp_deductions.setText("¥0.00");
        }

        // The course date is a long timestamp formatted to the day only.
        tv_course_time.setText(DateUtil.longToString("yyyy-MM-dd", orderCourseModel.getCourseDate()));

        if (isCommented) {
            tvpCommented.setText("已评价");
        }
    }

    /**
     * Click entry for paying. Uncommented single courses get a prompt first, whose buttons lead
     * either to CommentActivity or on to goToPay.
     */
    public void pay(View v) {
        if (isCommented || isCopy) {
            // 已评价或套餐,去支付
            goToPay();
        } else {
            // 未评价, 弹窗提示
            if (mMyDialog != null && mMyDialog.isShowing()) {
                mMyDialog.dismiss();
            }
            mMyDialog = new MyDialog.Builder(this).setTitle("提示")
                    .setMessage("当前未评价,是否继续?")
                    .setPositiveButton("去评价", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                            // The decor view is only there to satisfy the View parameter;
                            // goCommentActivity does not use it.
                            goCommentActivity(getWindow().getDecorView());
                        }
                    })
                    .setNegativeButton("继续支付", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mMyDialog.dismiss();
                            goToPay();
                        }
                    }).create();
            mMyDialog.show();
        }
    }

    /**
     * needPrice must already be set by balance. Any positive remainder goes through
     * PayModeActivity with the order, the deduction, the remainder and the package flag.
     */
    private void goToPay() {
        if (needPrice > 0) {
            // 去支付方式页面
            Intent intent = new Intent(this, PayModeActivity.class);
            intent.putExtra("OrderCourseModel", orderCourseModel);
            intent.putExtra("deductions", disCountPrice);
            intent.putExtra("payment", needPrice);
            intent.putExtra("isCopy", isCopy);
            startActivityForResult(intent, REQUEST_CODE_GO_TO_PAY_MODE_ACTIVITY);
        } else {
            // 保证金足够,直接用保证金支付
            payWithBalance();
        }
    }

    /**
     * The View-taking overload always opens the deduction picker, while the data-loading chain
     * calls balance(false) to apply the default deduction silently.
     */
    public void balance(View v) {
        balance(true);
    }

    /**
     * Works out the deposit deduction and the remaining amount. With isShowPopupWindow false, it
     * applies the capped ratio deduction and dismisses the progress dialog. With true, it offers
     * that amount or "全额" in a bottom popup.
     */
    private void balance(boolean isShowPopupWindow) {
        // An earlier popup is closed before a new one is built, because mPopupWindow is reassigned
        // below.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }

        final double coursePrice = Double.parseDouble(TextUtils.isEmpty(orderCourseModel.getPrice()) ? "0" : orderCourseModel.getPrice());
        // A bail string that is empty or reads "0", "0.0" or "0.00" counts as no deposit, and the
        // else branch then clears the deduction.
        if (!TextUtils.isEmpty(userModel.getBail()) && !userModel.getBail().equals("0") && !userModel.getBail().equals("0.0") && !userModel.getBail().equals("0.00")) {
            // 有保证金
            // 可用余额小于应付金额-> 可用金额, 大于 ->应付金额
            double paymentRatio;

            // isBalancePay 1 allows the whole price to come from the deposit. Otherwise
            // paymentRatioPercent, a percentage string, is divided by 100, and an empty string
            // gives ratio 0.
            if (userModel.getIsBalancePay() == 1) {
                paymentRatio = 1.d;
            } else {
                paymentRatio = Double.parseDouble(TextUtils.isEmpty(paymentRatioPercent) ? "0" : paymentRatioPercent) / 100;
            }
            // Example: price "100" and ratio "30" give 100 × 0.30 = 30.0. With bail "20" the cap
            // below lowers it to 20.0, so the result is never more than the deposit.
            double maxDiscountPrice = DecimalCalculateUtil.mul(Double.parseDouble(TextUtils.isEmpty(orderCourseModel.getPrice()) ? "0" : orderCourseModel.getPrice()),
                    paymentRatio);
            final double userBail = Double.parseDouble(TextUtils.isEmpty(userModel.getBail()) ? "0" : userModel.getBail());
            if (maxDiscountPrice > userBail) {
                // 保证金用于课程不足
                maxDiscountPrice = userBail;
            }
            maxDiscountPrice = DecimalCalculateUtil.round(maxDiscountPrice, 2);
            String maxDiscountPriceStr = String.valueOf(maxDiscountPrice);
            maxDiscountPriceStr = maxDiscountPriceStr.substring(0, maxDiscountPriceStr.indexOf("."))
                    + (maxDiscountPriceStr.substring(maxDiscountPriceStr.indexOf(".")).length() < 3 ? (maxDiscountPriceStr.substring(maxDiscountPriceStr.indexOf(".")) + "0") : maxDiscountPriceStr.substring(maxDiscountPriceStr.indexOf(".")));
            // The first entry is the ratio-limited amount shown with "¥". The second, "全额",
            // deducts the full price, capped at the deposit.
            final String[] discountArr = new String[]{
                    "¥" + maxDiscountPriceStr,
                    "全额"
            };
            // The lambdas need effectively final copies, because maxDiscountPrice is reassigned
            // above.
            final double finalMaxDiscountPrice = maxDiscountPrice;
            if (!isShowPopupWindow) {
                // The deduction is read back from the formatted label by stripping the leading
                // "¥", so "¥20.00" gives 20.0.
                disCountPrice = Double.parseDouble(discountArr[0].substring(1));
                tvp_deductions.setText(discountArr[0]);
                tv_discount_money.setText("- ¥" + discountArr[0].substring(1));

                // Continuing the example: 100 − 20 = 80.0, shown as "¥80.00".
                needPrice = coursePrice - finalMaxDiscountPrice;
                needPrice = DecimalCalculateUtil.round(needPrice, 2);
                String needPriceStr = String.valueOf(needPrice);
                needPriceStr = needPriceStr.substring(0, needPriceStr.indexOf("."))
                        + (needPriceStr.substring(needPriceStr.indexOf(".")).length() < 3 ? (needPriceStr.substring(needPriceStr.indexOf(".")) + "0") : needPriceStr.substring(needPriceStr.indexOf(".")));
                tv_payment.setText("¥" + needPriceStr);
                tv_pay_price.setText(Html.fromHtml("应付金额 <font color='#ff6600'>¥" + needPriceStr + "</font>"));

                CommonUtil.getInstance().dismissProgressDialog();
            } else {
                // The two listeners match the two labels in discountArr in order: the ratio amount
                // first, then "全额".
                mPopupWindow = CommonUtil.getInstance().createPopupWindowBottom(this, true, getResources().getColor(R.color.colorBlack), discountArr, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same steps as the silent branch, run when the user picks the ratio
                        // option in the popup.
                        disCountPrice = Double.parseDouble(discountArr[0].substring(1));
                        tvp_deductions.setText(discountArr[0]);
                        tv_discount_money.setText("- ¥" + discountArr[0].substring(1));

                        needPrice = coursePrice - finalMaxDiscountPrice;
                        needPrice = DecimalCalculateUtil.round(needPrice, 2);
                        String needPriceStr = String.valueOf(needPrice);
                        needPriceStr = needPriceStr.substring(0, needPriceStr.indexOf("."))
                                + (needPriceStr.substring(needPriceStr.indexOf(".")).length() < 3 ? (needPriceStr.substring(needPriceStr.indexOf(".")) + "0") : needPriceStr.substring(needPriceStr.indexOf(".")));
                        tv_payment.setText("¥" + needPriceStr);
                        tv_pay_price.setText(Html.fromHtml("应付金额 <font color='#ff6600'>¥" + needPriceStr + "</font>"));

                        mPopupWindow.dismiss();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 全额抵扣,最多抵扣全部保证金
                        disCountPrice
                                = DecimalCalculateUtil.round(Double.parseDouble(TextUtils.isEmpty(orderCourseModel.getPrice()) ? "0" : orderCourseModel.getPrice()), 2);
                        // With bail 60 and price 100, the deduction drops to 60 and 40.00 remains
                        // to pay.
                        if (disCountPrice > userBail) {
                            disCountPrice = userBail;
                        }
                        String disCountPriceStr = String.valueOf(disCountPrice);
                        disCountPriceStr = disCountPriceStr.substring(0, disCountPriceStr.indexOf("."))
                                + (disCountPriceStr.substring(disCountPriceStr.indexOf(".")).length() < 3 ? (disCountPriceStr.substring(disCountPriceStr.indexOf(".")) + "0") : disCountPriceStr.substring(disCountPriceStr.indexOf(".")));
                        tvp_deductions.setText("¥" + disCountPriceStr);
                        tv_discount_money.setText("- ¥" + disCountPriceStr);

                        // Subtracts the capped full deduction rather than finalMaxDiscountPrice,
                        // so this option can differ from the ratio option.
                        needPrice = coursePrice - disCountPrice;
                        needPrice = DecimalCalculateUtil.round(needPrice, 2);
                        String needPriceStr = String.valueOf(needPrice);
                        needPriceStr = needPriceStr.substring(0, needPriceStr.indexOf("."))
                                + (needPriceStr.substring(needPriceStr.indexOf(".")).length() < 3 ? (needPriceStr.substring(needPriceStr.indexOf(".")) + "0") : needPriceStr.substring(needPriceStr.indexOf(".")));
                        tv_payment.setText("¥" + needPriceStr);
                        tv_pay_price.setText(Html.fromHtml("应付金额 <font color='#ff6600'>¥" + needPriceStr + "</font>"));

                        mPopupWindow.dismiss();
                    }
                });
                mPopupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
            }
        } else {
            // 没保证金
            disCountPrice = 0.d;
            tvp_deductions.setText("¥0.00");
            tv_discount_money.setText("- ¥0.00");

            needPrice = coursePrice - disCountPrice;
            needPrice = DecimalCalculateUtil.round(needPrice, 2);
            String needPriceStr = String.valueOf(needPrice);
            needPriceStr = needPriceStr.substring(0, needPriceStr.indexOf("."))
                    + (needPriceStr.substring(needPriceStr.indexOf(".")).length() < 3 ? (needPriceStr.substring(needPriceStr.indexOf(".")) + "0") : needPriceStr.substring(needPriceStr.indexOf(".")));
            tv_payment.setText("¥" + needPriceStr);
            tv_pay_price.setText(Html.fromHtml("应付金额 <font color='#ff6600'>¥" + needPriceStr + "</font>"));

            // Ends the loading started in onSelfCreate for users without a deposit.
            CommonUtil.getInstance().dismissProgressDialog();
        }
    }

    /**
     * Opens CommentActivity with the course, user and coach details. Its RESULT_OK comes back
     * through onActivityResult and marks this screen as commented.
     */
    public void goCommentActivity(View v) {
        if (isCommented) {
            ToastUtil.showShort("您已评价!");
        } else {
            Intent intent = new Intent(this, CommentActivity.class);
            intent.putExtra("courseId", orderCourseModel.getCourseId());
            intent.putExtra("userId", userModel.getId());
            intent.putExtra("coachId", orderCourseModel.getCoachId());
            intent.putExtra("coachAvatar", orderCourseModel.getCoachAvatar());
            intent.putExtra("coachName", orderCourseModel.getCoachName());
            startActivityForResult(intent, REQUEST_CODE_GO_TO_COMMENT_ACTIVITY);
        }
    }

    /**
     * Filled only by getOnePaymentRatio and read by balance when isBalancePay is not 1. It is a
     * percentage string, so "30" means 30%.
     */
    private String paymentRatioPercent = "";// 支付使用保证金百分比

    /**
     * 获取保证金支付比率
     */
    private void getOnePaymentRatio() {
        // Fetches the deposit ratio. A response code of "1" stores the ratio and applies the
        // default deduction, while other codes show the server message and close the loading
        // dialog.
        HttpUtil.post(this, "1", "getOnePaymentRatio", "paymentRatio",
                new MyResponseHandler(false) {
                    @Override
                    public void onSuccess(String response) {
                        BaseResultModel<PaymentRatioModel> result =
                                JsonUtil.parseObjectTypeReference(response, new TypeReference<BaseResultModel<PaymentRatioModel>>() {
                                });
                        if (result.getResponseCode().equals("1")) {
                            paymentRatioPercent = result.getObject().getRatio();
                            balance(false);
                        } else {
                            ToastUtil.showShort(result.getResponseMsg());
                            CommonUtil.getInstance().dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(String responseString, Throwable throwable) {
                    }
                });
    }

    /**
     * 从网络获取用户信息
     */
    private void getUserInfo(long userId) {
        // Loads the current user. On success it updates the cached login time, user info and user
        // type before working out the deduction; on any error it shows a message and finishes the
        // screen.
        HttpUtil.post(this, String.valueOf(userId), "getOneUser", "user", new MyResponseHandler("getOneUser", "user", false) {
            @Override
            public void onSuccess(String response) {
                // 解析数据
                BaseResultModel<UserModel> result = JsonUtil.parseObjectTypeReference(response, new TypeReference<BaseResultModel<UserModel>>() {
                });
                if (result.getResponseCode().equals("1")) {
                    // 更新最后一次登录时间
                    LogonModel logonModel = JsonUtil.parseObject(SharedPreferencesUtil.getString("Logon"), LogonModel.class);
                    logonModel.setLastLoginTime(System.currentTimeMillis());
                    SharedPreferencesUtil.putData("Logon", JSONObject.toJSONString(logonModel));

                    // 保存用户信息
                    SharedPreferencesUtil.putData("UserInfo", JSON.toJSONString(result.getObject()));

                    // 判断用户类型
                    if (result.getObject().getRole() == 2) {
                        // 学员
                        SharedPreferencesUtil.putData("userType", 0);
                    } else if (result.getObject().getRole() == 1) {
                        // 教练
                        SharedPreferencesUtil.putData("userType", -1);
                    } else {
                        // 管理员
                        SharedPreferencesUtil.putData("userType", -2);
                    }

                    // Replacing the cached user here means balance reads the server's bail and
                    // isBalancePay values.
                    userModel = result.getObject();

                    // Only users with isBalancePay 0 need the ratio request. Both paths end in
                    // balance(false).
                    if (userModel.getIsBalancePay() == 0) {
                        // 非全额
                        getOnePaymentRatio();
                    } else {
                        // 全额
                        balance(false);
                    }
                } else {
                    ToastUtil.showShort(result.getResponseMsg() + "，请重试！");
                    finish();
                }
            }

            @Override
            public void onFailure(String responseString, Throwable throwable) {
                ToastUtil.showShort("获取用户信息失败，请重试！");

                finish();
            }
        });
    }

    /**
     * 支付课程 使用保证金
     */
    private void payWithBalance() {
        // Pays the whole course from the deposit by sending userId and reserveCourseId. Success
        // returns RESULT_OK and closes this screen, and a server error shows its message and keeps
        // the screen open.
        CommonUtil.getInstance().showProgressDialog(this, "正在支付...");

        Map<Object, Object> map = new HashMap<>();
        map.put("userId", userModel.getId());
        map.put("reserveCourseId", orderCourseModel.getId());

        HttpUtil.post(this, map, "addOneBailPay", "pay", new MyResponseHandler() {
            @Override
            public void onSuccess(String response) {
                BaseModel result = JsonUtil.parseObject(response, BaseModel.class);
                // Response code "1" means the payment succeeded.
                if (result.getResponseCode().equals("1")) {
                    ToastUtil.showShort("支付成功！");

                    setResult(RESULT_OK);
                    finish();
                } else {
                    ToastUtil.showShort(result.getResponseMsg());
                }
            }

            @Override
            public void onFailure(String responseString, Throwable throwable) {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The two request codes are checked separately. A successful comment only updates the
        // label; the user still has to press pay.
        if (requestCode == REQUEST_CODE_GO_TO_COMMENT_ACTIVITY && resultCode == RESULT_OK) {
            isCommented = true;
            tvpCommented.setText("已评价");
        }
        // PayModeActivity signals a finished payment with the custom code 666, and this screen
        // passes it on to its own caller as RESULT_OK.
        if (requestCode == REQUEST_CODE_GO_TO_PAY_MODE_ACTIVITY && resultCode == 666) {
            setResult(RESULT_OK);
            finish();
        }
    }

}

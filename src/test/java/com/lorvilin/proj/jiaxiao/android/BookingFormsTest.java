/*
 * Covers the form screens a user or guest fills in (online sign-up, the free trial and car
 * services), plus IDCard.verify on its own. Each form test taps submit after each missing or wrong
 * field and checks the toast, then fills the field and moves to the next check. After a successful
 * submit, the data the screen sent is read back from StandInServer's user, applyTrial or car
 * records. The guest test fills the forms far enough that only the login check remains.
 */
package com.lorvilin.proj.jiaxiao.android;

import static com.lorvilin.proj.jiaxiao.android.BookingUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorvilin.proj.jiaxiao.android.activity.CarServiceActivity;
import com.lorvilin.proj.jiaxiao.android.activity.FreeExperienceActivity;
import com.lorvilin.proj.jiaxiao.android.activity.LearnDriveActivity;
import com.lorvilin.proj.jiaxiao.android.activity.MainActivity;
import com.lorvilin.proj.jiaxiao.android.utils.IDCard;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** Online sign-up, the free trial, car services. */
@RunWith(RobolectricTestRunner.class)
public class BookingFormsTest extends StandIn {

    /** A phone of these tests alone: it logs in as a new normal user. */
    private static final String PHONE = "13900000606";

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static JSONObject last(String table) {
        // The most recently added record of a table, where a submitted form lands.
        return (JSONObject) StandInServer.records(table).get(StandInServer.records(table).size() - 1);
    }

    /** The stand-in's record of the user of PHONE. */
    private static JSONObject user() {
        // get() throws when no user has PHONE, so a test must log in with PHONE before calling
        // this.
        return (JSONObject) StandInServer.records("user").stream()
                .filter(u -> PHONE.equals(((JSONObject) u).getString("phone"))).findFirst().get();
    }

    @Test
    public void aUserSignsUpOnlineAfterEachCheck() throws Exception {
        MainActivity main = StandIn.login(PHONE, false);
        LearnDriveActivity form = open(main, text(main, "我要报名"), LearnDriveActivity.class);
        View apply = button(form, "提交报名");
        assertEquals("请填写真实姓名", tap(apply));
        type(form, R.id.et_name, "周小强");
        // The count before the click lets the line below show that the immediate second tap added
        // no toast.
        int toasts = ShadowToast.shownToastCount();
        apply.performClick();
        assertEquals("the second tap within two seconds is ignored", toasts, ShadowToast.shownToastCount());
        assertEquals("请填写身份证号码", tap(apply));
        // One digit off a number verify accepts, so only the check digit fails.
        type(form, R.id.et_card_num, "500112199901011235");
        assertEquals("请输入有效的身份证号码", tap(apply));
        // A lowercase x check character passes and is stored as typed.
        type(form, R.id.et_card_num, "11010519491231002x");
        assertEquals("请填写家庭住址", tap(apply));
        type(form, R.id.et_address, "重庆市江北区观音桥");
        assertEquals("请填写联系方式", tap(apply));
        // Seven digits fail the phone check; the login phone then passes it.
        type(form, R.id.et_tel, "1390000");
        assertEquals("请填写正确的手机号码", tap(apply));
        type(form, R.id.et_tel, PHONE);
        assertEquals("请阅读并同意电子协议", tap(apply));
        // Agreeing to the terms and choosing C2 lets the form submit, storing licenseType 2 and
        // setting signUpStatus to 1.
        form.findViewById(R.id.cb).performClick();
        form.findViewById(R.id.rb_c2).performClick();
        tap(apply);
        success(form, "提交成功!");
        JSONObject user = user();
        assertEquals("周小强", user.getString("realname"));
        assertEquals("11010519491231002x", user.getString("card"));
        assertEquals(2, user.getIntValue("licenseType"));
        assertEquals(1, user.getIntValue("signUpStatus"));
    }

    @Test
    public void theIdCardRule() {
        IDCard id = new IDCard();
        // Both 18-digit and 15-digit numbers pass, and X is accepted as the check character.
        assertTrue(id.verify("500112199901011234"));
        assertTrue(id.verify("11010519491231002X"));
        // 29 February passes in 2000, a leap year, and fails in 1990.
        assertTrue(id.verify("440301200002291237"));
        assertTrue(id.verify("110105491231002"));
        assertFalse("check digit", id.verify("500112199901011235"));
        assertFalse("no 29 February 1990", id.verify("440301199002291231"));
        // Month 13 fails in the 15-digit form too; a 2099 birth year, 17 digits and a letter among
        // the digits all fail.
        assertFalse("month 13", id.verify("110105491331002"));
        assertFalse("born in the future", id.verify("500112209901011234"));
        assertFalse("17 digits", id.verify("50011219990101123"));
        assertFalse("letters", id.verify("5001121999010112A4"));
    }

    @Test
    public void aGuestIsAskedToLogInToSignUpToTryAndForCarServices() throws Exception {
        MainActivity main = BookingUi.guest();
        LearnDriveActivity form = open(main, text(main, "我要报名"), LearnDriveActivity.class);
        // Every field is filled and the terms agreed, so the only check left is the login.
        type(form, R.id.et_name, "周小强");
        type(form, R.id.et_card_num, "110105491231002");
        type(form, R.id.et_address, "重庆市江北区");
        type(form, R.id.et_tel, PHONE);
        form.findViewById(R.id.cb).performClick();
        tap(button(form, "提交报名"));
        dialog("该功能需要用户登录，是否现在去登录?").findViewById(R.id.tv_dialog_positive).performClick();
        assertEquals("LearnDriveActivity", shadowOf(form).getNextStartedActivity().getStringExtra("fromActivity"));

        FreeExperienceActivity trial = open(main, text(main, "免费体验"), FreeExperienceActivity.class);
        // A guest is not offered the choice between the login phone and another number.
        assertFalse(trial.findViewById(R.id.rg_phone_name).isShown());
        // The coach list loads after the screen opens; a row with the select label shows it has
        // arrived.
        StandIn.idleUntil(() -> StandIn.withText(trial.findViewById(R.id.lv_coach), "请选择") != null);
        StandIn.withText(trial.findViewById(R.id.lv_coach), "请选择").performClick();
        type(trial, R.id.et_tel, PHONE);
        type(trial, R.id.et_username, "周小强");
        tap(button(trial, "申请免费体验"));
        dialog("该功能需要用户登录，是否现在去登录?");

        CarServiceActivity car = open(main, text(main, "爱车服务"), CarServiceActivity.class);
        // Car services ask a guest to log in before any service is chosen.
        button(car, "提交").performClick();
        dialog("该功能需要登录，是否现在去登录?").findViewById(R.id.tv_dialog_positive).performClick();
        assertEquals("CarServiceActivity", shadowOf(car).getNextStartedActivity().getStringExtra("fromActivity"));
    }

    @Test
    public void aUserAppliesForAFreeTrialWithTheirOwnNumber() throws Exception {
        // a contact number other than the login phone, as a sign-up may give: the login phone is shown and sent
        StandIn.login(PHONE, false);
        // The first login creates the record for PHONE, a different contact number is set on it,
        // and the second login loads the changed record.
        user().put("tel", "13900000707");
        MainActivity main = StandIn.login(PHONE, false);
        FreeExperienceActivity trial = open(main, text(main, "免费体验"), FreeExperienceActivity.class);
        View coaches = trial.findViewById(R.id.lv_coach);
        StandIn.idleUntil(() -> StandIn.withText(coaches, "请选择") != null);
        // The coach list holds one coach and leaves out another.
        assertNotNull(StandIn.withText(coaches, "陈静"));
        assertEquals(null, StandIn.withText(coaches, "王建国"));
        // The prompt offers the login phone, not the changed contact number.
        assertEquals("确认使用此号码 " + PHONE + "?", ((TextView) trial.findViewById(R.id.tv_curr_phone)).getText().toString());
        View apply = button(trial, "申请免费体验");
        // Checks run phone choice, contact name, coach, in that order; once the login phone is
        // accepted, the number field is hidden.
        assertEquals("请输入手机号码", tap(apply));
        trial.findViewById(R.id.rb_yes).performClick();
        assertFalse(trial.findViewById(R.id.et_tel).isShown());
        assertEquals("请填写联系人", tap(apply));
        type(trial, R.id.et_username, "周小强");
        assertEquals("请选择教练", tap(apply));
        View row = StandIn.withText(coaches, "陈静");
        // Climbs from the name text to the list's direct child, the whole row, to reach its choose
        // button.
        while (row.getParent() != coaches) {
            row = (View) row.getParent();
        }
        row.findViewById(R.id.tv_choice).performClick();
        // The chosen row's label changes once the choice is taken.
        StandIn.idleUntil(() -> StandIn.withText(coaches, "已选择") != null);
        tap(apply);
        success(trial, "提交成功!");
        JSONObject applied = last("applyTrial");
        assertEquals("陈静", applied.getString("coachName"));
        // The phone sent is the login phone, and the contact name is the one typed.
        assertEquals(PHONE, applied.getString("phone"));
        assertEquals("周小强", applied.getString("linkname"));
        assertEquals(2, applied.getIntValue("licenseType"));
    }

    @Test
    public void aUserOrdersACarServiceOfEightChoices() throws Exception {
        MainActivity main = StandIn.login(PHONE, false);
        CarServiceActivity car = open(main, text(main, "爱车服务"), CarServiceActivity.class);
        View submit = button(car, "提交");
        assertEquals("请先选择一项服务!", tap(submit));
        // The eight service buttons in screen order, each paired with the hint it must set on the
        // first field.
        int[] ids = {R.id.rbp_check, R.id.rbp_parse, R.id.rbp_repair, R.id.rbp_police, R.id.rbp_rmb, R.id.rbp_key, R.id.rbp_shanghu, R.id.rbp_ect};
        String[] hints = {"车辆类型如大型车、中型车、小型车", "车辆类型及转入地", "车辆型号及故障简单描述", "车牌号",
                "请填写车辆品牌及具体型号", "车辆类型如大型车、中型车、小型车", "车辆类型如大型车、中型车、小型车", "其他信息描述"};
        for (int i = 0; i < ids.length; i++) {
            car.findViewById(ids[i]).performClick();
            Dialog tip = ShadowDialog.getLatestDialog();
            // Each choice opens a tip dialog that its acknowledge button closes.
            StandIn.withText(tip.getWindow().getDecorView(), "好，我清楚了").performClick();
            assertFalse(tip.isShowing());
            assertEquals(hints[i], ((EditText) car.findViewById(R.id.et_text1)).getHint().toString());
            // Only the fifth button, rbp_rmb, asks for a price in the second field; the other
            // seven ask for a date.
            assertEquals(i == 4 ? "期望买(卖)价 如:200000" : "期望办理时间 如:2016.03.29", ((EditText) car.findViewById(R.id.et_text2)).getHint().toString());
        }
        // rbp_rmb is chosen again and its tip dismissed directly, so the order is for that
        // service.
        car.findViewById(R.id.rbp_rmb).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // Submit checks the first field before the second.
        assertEquals("请根据提示填写车辆基本信息", tap(submit));
        type(car, R.id.et_text1, "大众朗逸2018款");
        assertEquals("请根据提示填写时间", tap(submit));
        type(car, R.id.et_text2, "60000");
        tap(submit);
        success(car, "提交成功!");
        JSONObject order = last("car");
        // The record stores the service title, the first field as model and the second as info.
        assertEquals("二手车买卖", order.getString("title"));
        assertEquals("大众朗逸2018款", order.getString("model"));
        assertEquals("60000", order.getString("info"));
    }
}

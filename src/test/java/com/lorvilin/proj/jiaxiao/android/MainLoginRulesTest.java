/*
 * Exercises the login screen's rules. These cover the auto-login window, the guest entry, the
 * coach tab, the service line, input checks, role checks, wrong codes and returning to the screen
 * that opened the login. Tests seed SharedPreferences before launching LoginActivity to control
 * stored state. They read issued codes from StandInServer.smsCode and step the resend countdown
 * with the looper clock. Outcomes are checked through toasts, started intents, stored preferences
 * and server codes that must stay unchanged when input is refused.
 */
package com.lorvilin.proj.jiaxiao.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.activity.LoginActivity;
import com.lorvilin.proj.jiaxiao.android.activity.MainActivity;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Objects;

import standin.server.StandInServer;

/** The auto-login window, returning to the screen that opened the login, coach login, guest, service line and the login rules. */
@RunWith(RobolectricTestRunner.class)
public class MainLoginRulesTest extends StandIn {

    /**
     * One day in milliseconds, 86,400,000. The long literal keeps products such as 16 * DAY in
     * long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    /**
     * A null intent builds the activity with Robolectric's default launch intent.
     */
    private static LoginActivity launch(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /** Taps the shown view with this text, or the clickable row around it, as a finger does. */
    private static void tap(View root, String text) {
        View view = StandIn.withText(root, text);
        assertNotNull(text, view);
        // The climb stops at the first view that actually has a click listener, not merely one
        // marked clickable.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static void type(LoginActivity login, int id, String text) {
        ((EditText) login.findViewById(id)).setText(text);
    }

    private static String label(LoginActivity login, int id) {
        return ((TextView) login.findViewById(id)).getText().toString();
    }

    /**
     * The helper fills the chosen panel's phone field, taps its send button, and waits for the
     * success toast. Callers then read the issued code from StandInServer.smsCode.
     */
    private static void sendCode(LoginActivity login, boolean coach, String phone) {
        type(login, coach ? R.id.et_tel_coach : R.id.et_tel_student, phone);
        login.findViewById(coach ? R.id.tv_send_code_coach : R.id.tv_send_code_student).performClick();
        StandIn.idleUntil(() -> "发送短信成功！请注意查收".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void coachLogsInOnTheCoachTabAndLandsOnPersonal() {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        login.findViewById(R.id.tvp_user1).performClick();
        // The coach tab must show only the coach panel, hiding both the student panel and the
        // guest panel.
        assertTrue(login.findViewById(R.id.ll_coach).isShown());
        assertFalse(login.findViewById(R.id.ll_student).isShown());
        assertFalse(login.findViewById(R.id.ll_not_login).isShown());

        sendCode(login, true, "13800000001");
        TextView send = login.findViewById(R.id.tv_send_code_coach);
        // Fifty-nine seconds after sending, one second remains and the button is still disabled.
        // One more second restores the resend label and re-enables both the button and the phone
        // field, so the countdown lasts 60 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals("1秒后重试", send.getText().toString());
        assertFalse(send.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("重新发送", send.getText().toString());
        assertTrue(send.isEnabled() && login.findViewById(R.id.et_tel_coach).isEnabled());

        // Login must still work on the same instance after it is stopped and restarted.
        screen.pause().stop().restart().start().resume(); // away to read the SMS and back
        type(login, R.id.et_code_coach, StandInServer.smsCode("13800000001"));
        tap(login.findViewById(R.id.ll_coach), "登录");
        StandIn.idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A coach login stores userType 1 and keeps the coach record under CoachInfo.
        assertEquals(1, SharedPreferencesUtil.getInt("userType"));
        assertTrue(SharedPreferencesUtil.getString("CoachInfo").contains("王建国"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        View root = main.getWindow().getDecorView();
        // For a coach, MainActivity hides the home tab and never adds a HomePageFragment. The
        // personal screen is shown once the coach's name appears in it.
        assertFalse(main.findViewById(R.id.tvp_homepage).isShown());
        assertNull(main.getFragmentManager().findFragmentByTag("HomePageFragment"));
        StandIn.idleUntil(() -> StandIn.withText(root, "王建国") != null);
        assertTrue(main.getFragmentManager().findFragmentByTag("PersonalFragment").getView().isShown());
        assertNotNull(StandIn.withText(root, "教练个人中心"));
        assertNotNull(StandIn.withText(root, "教练"));
    }

    @Test
    public void guestEntryClearsTheStoredIdentityAndPersonalAsksToLogIn() {
        // Stored login, user and coach entries are seeded so the test can show that guest entry
        // clears all three.
        SharedPreferencesUtil.putData("Logon", "{\"id\":1001,\"lastLoginTime\":1}");
        SharedPreferencesUtil.putData("UserInfo", "{\"id\":1001}");
        SharedPreferencesUtil.putData("CoachInfo", "{\"id\":1}");
        LoginActivity login = launch(null);
        tap(login.getWindow().getDecorView(), "暂不登录，先去看看");

        assertTrue(login.isFinishing());
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Guest entry stores userType -2 and leaves the three identity strings empty.
        assertEquals(-2, SharedPreferencesUtil.getInt("userType"));
        assertEquals("", SharedPreferencesUtil.getString("Logon"));
        assertEquals("", SharedPreferencesUtil.getString("UserInfo"));
        assertEquals("", SharedPreferencesUtil.getString("CoachInfo"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.getFragmentManager().findFragmentByTag("HomePageFragment").getView().isShown());
        // For a guest, the personal tab raises a login prompt and keeps PersonalFragment hidden.
        // Confirming the prompt dismisses it and starts LoginActivity.
        main.findViewById(R.id.tvp_personal).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View box = dialog.getWindow().getDecorView();
        assertNotNull(StandIn.withText(box, "该功能需要登录，是否现在去登录?"));
        assertFalse(main.getFragmentManager().findFragmentByTag("PersonalFragment").getView().isShown());
        tap(box, "去登录");
        assertFalse(dialog.isShowing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void serviceLineAsksThenDials() {
        LoginActivity login = launch(null);
        tap(login.getWindow().getDecorView(), "客服电话：4001234567");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(StandIn.withText(dialog.getWindow().getDecorView(), "是否拨打客服电话:4001234567？"));
        tap(dialog.getWindow().getDecorView(), "拨打");
        assertFalse(dialog.isShowing());
        Intent dial = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());
    }

    @Test
    public void loginInputChecksOnBothTabs() {
        String phone = "13900000004";
        // The phone's current code is read first, so the final check can show that no case issued
        // a new one.
        String before = StandInServer.smsCode(phone);
        LoginActivity login = launch(null);
        for (boolean coach : new boolean[]{false, true}) {
            login.findViewById(coach ? R.id.tvp_user1 : R.id.tvp_user0).performClick();
            int tel = coach ? R.id.et_tel_coach : R.id.et_tel_student;
            int code = coach ? R.id.et_code_coach : R.id.et_code_student;
            View box = login.findViewById(coach ? R.id.ll_coach : R.id.ll_student);
            // Each row holds phone, code and expected toast, in check order. Empty phone comes
            // first, then an 11-digit number that must be rejected, then a valid phone with no
            // code, then a 5-digit code.
            String[][] cases = {
                    {"", "", "请输入手机号码"},
                    {"12345678901", "", "输入的不是正确的手机号码哦~"},
                    {phone, "", "请输入验证码"},
                    {phone, "12345", "验证码有误!"},
            };
            for (String[] c : cases) {
                type(login, tel, c[0]);
                type(login, code, c[1]);
                // Resetting before each tap ensures the assertion reads only the toast from this
                // tap.
                ShadowToast.reset();
                tap(box, "登录");
                assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
            }
            // The send button applies the same phone checks, here to an empty value and a 7-digit
            // value.
            for (String[] c : new String[][]{{"", "请输入手机号码"}, {"1380000", "输入的不是正确的手机号码哦~"}}) {
                type(login, tel, c[0]);
                ShadowToast.reset();
                tap(box, "获取验证码");
                assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            }
        }
        // After draining the looper, no activity may have started and the server code must be
        // unchanged.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(before, StandInServer.smsCode(phone));
    }

    @Test
    public void aPhoneOfTheOtherRoleGetsNoCode() {
        LoginActivity login = launch(null);
        String coachPhone = "13800000004";
        String coachCode = StandInServer.smsCode(coachPhone);
        // A coach's phone on the student tab must be refused with a toast. The button label stays
        // at its initial text, so no countdown starts, and the code is not reissued.
        type(login, R.id.et_tel_student, coachPhone);
        login.findViewById(R.id.tv_send_code_student).performClick();
        StandIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("你不能填写教练的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", label(login, R.id.tv_send_code_student));
        assertEquals(coachCode, StandInServer.smsCode(coachPhone));

        ShadowToast.reset();
        String studentPhone = "13900000004";
        String studentCode = StandInServer.smsCode(studentPhone);
        // The reverse case: a student's phone typed on the coach tab is refused the same way.
        login.findViewById(R.id.tvp_user1).performClick();
        type(login, R.id.et_tel_coach, studentPhone);
        login.findViewById(R.id.tv_send_code_coach).performClick();
        StandIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("该号码不是教练的手机号码", ShadowToast.getTextOfLatestToast());
        assertEquals("获取验证码", label(login, R.id.tv_send_code_coach));
        assertEquals(studentCode, StandInServer.smsCode(studentPhone));
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() {
        LoginActivity login = launch(null);
        sendCode(login, false, "13900000004");
        String code = StandInServer.smsCode("13900000004");
        // This always picks a code that differs from the issued one: 111111, or 222222 if the real
        // code is 111111.
        type(login, R.id.et_code_student, code.equals("111111") ? "222222" : "111111");
        ShadowToast.reset();
        tap(login.findViewById(R.id.ll_student), "登录");
        StandIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        // The server's refusal keeps the user on the login screen, with nothing started and no
        // user info stored.
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SharedPreferencesUtil.getString("UserInfo"));
    }

    @Test
    public void aStoredLoginOpensMainOnlyWithin15Days() {
        SharedPreferencesUtil.putData("userType", 0);
        // A last login 14 days back opens MainActivity and finishes the login screen. At 16 days
        // back the login screen stays with the student panel shown. The cutoff therefore lies
        // between 14 × 86,400,000 and 16 × 86,400,000 ms.
        SharedPreferencesUtil.putData("Logon", "{\"id\":1003,\"role\":2,\"lastLoginTime\":" + (System.currentTimeMillis() - 14 * DAY) + "}");
        LoginActivity fresh = launch(null);
        assertTrue(fresh.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(fresh).getNextStartedActivity().getComponent().getClassName());

        SharedPreferencesUtil.putData("Logon", "{\"id\":1003,\"role\":2,\"lastLoginTime\":" + (System.currentTimeMillis() - 16 * DAY) + "}");
        LoginActivity stale = launch(null);
        assertFalse(stale.isFinishing());
        assertNull(shadowOf(stale).getNextStartedActivity());
        assertTrue(stale.findViewById(R.id.ll_student).isShown());
    }

    @Test
    public void aLoginOpenedByAScreenReturnsToIt() {
        // With a fromActivity extra, a successful login finishes without starting MainActivity,
        // which returns the user to the screen that opened it. The student identity is still
        // stored.
        Intent intent = new Intent().putExtra("fromActivity", "CarServiceActivity");
        LoginActivity login = launch(intent);
        sendCode(login, false, "13900000004");
        type(login, R.id.et_code_student, StandInServer.smsCode("13900000004"));
        tap(login.findViewById(R.id.ll_student), "登录");
        StandIn.idleUntil(login::isFinishing);
        assertTrue(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, SharedPreferencesUtil.getInt("userType"));
        assertTrue(Objects.requireNonNull(SharedPreferencesUtil.getString("UserInfo")).contains("13900000004"));
    }
}

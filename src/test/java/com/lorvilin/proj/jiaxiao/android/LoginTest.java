/*
 * Checks the cold start and the student SMS login. launch() resolves the package's launcher intent
 * and asserts it points at LoginActivity, then builds the activity with that intent. The second
 * test sends a code and steps the main looper to see the countdown. It then types the code
 * StandInServer issued for that phone, logs in, and checks the MainActivity intent and the stored
 * user type and info.
 */
package com.lorvilin.proj.jiaxiao.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.activity.LoginActivity;
import com.lorvilin.proj.jiaxiao.android.activity.MainActivity;
import com.lorvilin.proj.jiaxiao.android.app.AppApplication;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends StandIn {

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private static LoginActivity launch() {
        // Going through the launcher intent means the test fails if the manifest stops making
        // LoginActivity the launch screen.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
    }

    @Test
    public void appStartsOnTheLoginScreenWithBothTabs() {
        LoginActivity activity = launch();
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        assertNotNull(AppApplication.context);
        // The application must have set up its context and created the log directory by the time
        // the first activity runs.
        assertTrue(new File(AppApplication.logDir).isDirectory());
        TextView student = activity.findViewById(R.id.tvp_user0);
        TextView coach = activity.findViewById(R.id.tvp_user1);
        assertEquals("学员登录", student.getText().toString());
        assertEquals("教练登录", coach.getText().toString());
        assertTrue(student.isShown() && coach.isShown());
    }

    @Test
    public void studentLogsInWithTheSmsCode() {
        LoginActivity activity = launch();
        String phone = "13900000002";
        ((EditText) activity.findViewById(R.id.et_tel_student)).setText(phone);
        activity.findViewById(R.id.tv_send_code_student).performClick();
        StandIn.idleUntil(() -> "发送短信成功！请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // After one simulated second the label reads 59, so the countdown starts at 60 and ticks
        // once per second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重试", ((TextView) activity.findViewById(R.id.tv_send_code_student)).getText().toString());

        ((EditText) activity.findViewById(R.id.et_code_student)).setText(StandInServer.smsCode(phone));
        // The search is limited to the student panel, because the coach panel has a button with
        // the same label.
        StandIn.withText(activity.findViewById(R.id.ll_student), "登录").performClick();
        StandIn.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // A student login stores userType 0; the coach test expects 1.
        assertEquals(0, SharedPreferencesUtil.getInt("userType"));
        assertTrue(SharedPreferencesUtil.getString("UserInfo").contains(phone));
    }
}

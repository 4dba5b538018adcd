/*
 * Robolectric tests for the personal tab of MainActivity as seen by a student, an ordinary user
 * and a coach, and for changing the avatar. Each test logs in through personal, waits for the tab
 * to fill, and compares labels with rows read from StandInServer.records. Tapping entries is
 * checked through open and assertOpens, which compare the next started intent's component with the
 * expected activity class. The avatar test answers the camera, crop and gallery requests by hand,
 * writing image files where the app's intents point. The last test calls QiNiuUtil directly with a
 * bad token.
 */
package com.lorvilin.proj.jiaxiao.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorvilin.proj.jiaxiao.android.activity.CoachCommentListActivity;
import com.lorvilin.proj.jiaxiao.android.activity.CoachInfoModifyActivity;
import com.lorvilin.proj.jiaxiao.android.activity.CoachMsgActivity;
import com.lorvilin.proj.jiaxiao.android.activity.CoachOrderHistoryActivity;
import com.lorvilin.proj.jiaxiao.android.activity.CopyOrderHistoryActivity;
import com.lorvilin.proj.jiaxiao.android.activity.BindBankCardActivity;
import com.lorvilin.proj.jiaxiao.android.activity.GetMoneyActivity;
import com.lorvilin.proj.jiaxiao.android.activity.MainActivity;
import com.lorvilin.proj.jiaxiao.android.activity.MoneyDescActivity;
import com.lorvilin.proj.jiaxiao.android.activity.MyCourseActivity;
import com.lorvilin.proj.jiaxiao.android.activity.OrderHistoryActivity;
import com.lorvilin.proj.jiaxiao.android.activity.PersonalInfoActivity;
import com.lorvilin.proj.jiaxiao.android.activity.PersonalOrdersDetailActivity;
import com.lorvilin.proj.jiaxiao.android.activity.PlanMyCourseActivity;
import com.lorvilin.proj.jiaxiao.android.activity.UserInfoModifyActivity;
import com.lorvilin.proj.jiaxiao.android.utils.QiNiuUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

import standin.server.StandInServer;

/** The Personal tab of a student / normal user and of a coach, and changing the avatar. */
@RunWith(RobolectricTestRunner.class)
public class MainPersonalTest extends StandIn {

    /**
     * Runs once before any test of this class, so every test shares what StandIn.start sets up.
     */
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    /** Logs in from the login screen (a stored login would skip it, so it is dropped as logging out does). */
    private static MainActivity personal(String phone, boolean coach) {
        MainActivity main = StandIn.login(phone, coach);
        // Only non-coach logins tap the personal tab; a coach's main screen is used as returned.
        if (!coach) {
            main.findViewById(R.id.tvp_personal).performClick();
        }
        // Runs the click's queued main-thread work, such as the fragment switch, before callers
        // read any views.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The matched text often sits in a child view without its own listener, so the loop climbs to
     * the first ancestor that has one. The result is null when the tap started nothing, and
     * assertOpens then fails with the screen's simple name.
     */
    private static Intent open(Activity activity, String text) {
        View view = StandIn.withText(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertNotNull(screen.getSimpleName(), intent);
        // Compares the full class name, so two activities with the same simple name in different
        // packages still count as different.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Reads the whole table and keeps the first record whose id matches; get() throws if the id is
     * absent, which fails the test.
     */
    private static JSONObject row(String table, long id) {
        return StandInServer.records(table).toJavaList(JSONObject.class).stream()
                .filter(r -> r.getLongValue("id") == id).findFirst().get();
    }

    @Test
    public void studentAndNormalUserSeeTheirOwnPersonalTab() {
        MainActivity main = personal("13900000002", false);
        JSONObject user = row("user", 1001);
        // The name is checked first because it proves the server's user data has been bound before
        // the remaining labels are read.
        StandIn.idleUntil(() -> text(main, R.id.tv_user_name).equals(user.getString("realname")));
        // The student account stores userType 0, while the ordinary account below stores -1.
        assertEquals(0, SharedPreferencesUtil.getInt("userType"));
        assertEquals(user.getString("realname"), text(main, R.id.tv_user_name));
        assertEquals("学员", text(main, R.id.tv_user_level));
        // The brokerage label shows the user's bail after a yen sign, so a bail of 200 must read
        // ¥200.
        assertEquals("¥" + user.getString("bail"), text(main, R.id.brokerage));
        // Only the format is checked: these counts must be plain digit strings, whatever their
        // values.
        assertTrue(text(main, R.id.tv_user_subject2).matches("\\d+") && text(main, R.id.tv_user_subject3).matches("\\d+"));
        assertTrue(text(main, R.id.newReserveCourse).matches("\\d+"));
        assertTrue(main.findViewById(R.id.ll_user0_content).isShown());
        // A student sees only the user0 block, and neither the coach's user1 block nor the
        // withdraw row.
        assertFalse(main.findViewById(R.id.ll_user1_content).isShown() || main.findViewById(R.id.ll_get).isShown());
        assertOpens(OrderHistoryActivity.class, open(main, "我的订单"));
        assertOpens(PersonalInfoActivity.class, open(main, "我的消息"));
        assertOpens(PersonalOrdersDetailActivity.class, open(main, "支付明细"));
        assertOpens(UserInfoModifyActivity.class, open(main, "修改资料"));

        // A second login in the same test; there is no name to wait for, so the yen prefix on
        // brokerage marks that the data has arrived.
        MainActivity normal = personal("13900000003", false);
        StandIn.idleUntil(() -> text(normal, R.id.brokerage).startsWith("¥"));
        assertEquals(-1, SharedPreferencesUtil.getInt("userType"));
        assertEquals("普通用户", text(normal, R.id.tv_user_level));
        // For an ordinary user, the same 我的订单 entry starts CopyOrderHistoryActivity instead of
        // OrderHistoryActivity.
        assertOpens(CopyOrderHistoryActivity.class, open(normal, "我的订单"));
    }

    @Test
    public void coachSeesCountsTheDaysCoursesAndTheCoachEntries() throws Exception {
        MainActivity main = personal("13800000001", true);
        JSONObject coach = row("coach", 1);
        StandIn.idleUntil(() -> text(main, R.id.tv_user_name).equals(coach.getString("realname")));
        assertEquals("教练", text(main, R.id.tv_user_level));
        assertTrue(text(main, R.id.brokerage).startsWith("¥"));
        assertTrue(text(main, R.id.sumReserveCourse).matches("\\d+") && text(main, R.id.incomeRanking).matches("\\d+"));
        // The coach's tab hides the student block and the payment-detail row.
        assertFalse(main.findViewById(R.id.ll_user0_content).isShown() || main.findViewById(R.id.ll_pay_detail).isShown());

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // Tomorrow is now plus 24 hours, formatted in the default time zone.
        String tomorrow = day.format(new Date(System.currentTimeMillis() + 24L * 60 * 60 * 1000));
        for (String date : new String[]{day.format(new Date()), tomorrow}) {
            // Formatting and then parsing back drops the time of day, so start is that day's local
            // midnight, which must equal the course's stored courseDate.
            long start = day.parse(date).getTime();
            long count = StandInServer.records("course").toJavaList(JSONObject.class).stream()
                    .filter(c -> c.getLongValue("coachId") == 1 && c.getLongValue("courseDate") == start).count();
            // Booked courses are those of the same coach and day with courseStatus 1; count covers
            // every status.
            long booked = StandInServer.records("course").toJavaList(JSONObject.class).stream()
                    .filter(c -> c.getLongValue("coachId") == 1 && c.getLongValue("courseDate") == start
                            && c.getIntValue("courseStatus") == 1).count();
            // Today is shown without any action, but tomorrow needs spinner position 1.
            if (date.equals(tomorrow)) {
                Dialog before = ShadowDialog.getLatestDialog();
                ((AppCompatSpinner) main.findViewById(R.id.acs)).setSelection(1);
                // The wait keys on a dialog other than before, so a dialog left open from earlier
                // cannot end it. It ends once the new dialog has closed, after the reload.
                StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing());
            }
            // Waits until both counts match, because the two labels are filled after the reload.
            StandIn.idleUntil(() -> text(main, R.id.tv_countCourse).equals(String.valueOf(count))
                    && text(main, R.id.tv_reserveCourse).equals(String.valueOf(booked)));
            assertEquals(String.valueOf(count), text(main, R.id.tv_countCourse));
            assertEquals(String.valueOf(booked), text(main, R.id.tv_reserveCourse));
        }
        // The spinner is still on tomorrow after the loop, so 查看 must pass tomorrow's date as
        // selectedDate.
        Intent course = open(main, "查看");
        assertOpens(MyCourseActivity.class, course);
        assertEquals(tomorrow, course.getStringExtra("selectedDate"));
        assertOpens(PlanMyCourseActivity.class, open(main, "安排我的课程"));
        assertOpens(CoachCommentListActivity.class, open(main, "我的评价"));
        assertOpens(BindBankCardActivity.class, open(main, "绑定银行卡"));
        assertOpens(GetMoneyActivity.class, open(main, "申请提现"));
        assertOpens(MoneyDescActivity.class, open(main, "收入排名"));
        assertOpens(CoachInfoModifyActivity.class, open(main, "修改资料"));
        Intent orders = open(main, "我的订单");
        assertOpens(CoachOrderHistoryActivity.class, orders);
        // The coach's order list is started with isNormalStart set to true.
        assertTrue(orders.getBooleanExtra("isNormalStart", false));
        assertOpens(CoachMsgActivity.class, open(main, "我的消息"));
    }

    @Test
    public void avatarComesFromTheCameraThroughTheCropper() throws Exception {
        StandIn.media();
        MainActivity main = personal("13900000003", false);
        ImageView face = main.findViewById(R.id.iv_user_head_face);
        // Also waits until ImageLoader has no pending load for the avatar view, so a late network
        // image cannot replace the cropped bitmap checked further down.
        StandIn.idleUntil(() -> text(main, R.id.brokerage).startsWith("¥")
                && ImageLoader.getInstance().getLoadingUriForView(face) == null);

        face.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        StandIn.withText(popup.getContentView(), "拍照").performClick();
        // Picking an entry must close the popup before the camera is started.
        assertFalse(popup.isShowing());
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The app chooses the photo's location through EXTRA_OUTPUT, and the test plays the camera
        // by writing a 64×48 PNG to that path.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", new File(photo.getPath()));
        // The result carries no data intent, so the app must read the photo from the file it named
        // rather than from the returned data.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop request must take the camera photo's Uri as its input and name its own output
        // file, which is then filled with a 40×40 image.
        assertEquals(photo, crop.intent.getData());
        Uri cropped = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", new File(cropped.getPath()));
        shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // A width of 40 rather than 64 shows that the avatar holds the cropped file and not the
        // raw photo.
        assertEquals(40, ((BitmapDrawable) face.getDrawable()).getBitmap().getWidth());

        face.performClick();
        StandIn.withText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "从相册中选择").performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        // Clearing earlier toasts means the check below can only see the toast raised by the
        // cancelled result.
        ShadowToast.reset();
        shadowOf(main).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        assertEquals("已取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedPictureUploadAnswersAnEmptyKey() {
        // A one-element array lets the lambda store the result. Null marks that the result
        // callback has not run yet, whatever it later receives.
        String[] key = {null};
        // The last argument receives the upload's resulting key; the progress callback is ignored.
        QiNiuUtil.getInstance().upLoad(new byte[]{1}, "not a token", p -> { }, r -> key[0] = r);
        StandIn.idleUntil(() -> key[0] != null);
        assertEquals("", key[0]);
    }
}

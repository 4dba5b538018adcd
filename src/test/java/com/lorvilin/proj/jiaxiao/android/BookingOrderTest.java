/*
 * Covers a coach's day screen: booking a free course as a student, how guests, non-students and
 * copy mode are refused or sent on, and the booking ranking. coachRow and day bring the named
 * coach's row for tomorrow onto the list and open the day screen from it. The first test builds
 * the day screen itself from the captured intent, so it can hand the result back to the list and
 * later reopen the same day. Bookings are read back from StandInServer's reserveCourse records.
 * The ranking's rows are compared with the enabled coaches in the coach records.
 */
package com.lorvilin.proj.jiaxiao.android;

import static com.lorvilin.proj.jiaxiao.android.BookingUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.lorvilin.proj.jiaxiao.android.activity.BespokeActivity;
import com.lorvilin.proj.jiaxiao.android.activity.FieldIntroDetailActivity;
import com.lorvilin.proj.jiaxiao.android.activity.LoginActivity;
import com.lorvilin.proj.jiaxiao.android.activity.MainActivity;
import com.lorvilin.proj.jiaxiao.android.activity.OrderCourseActivity;
import com.lorvilin.proj.jiaxiao.android.activity.OrderDescActivity;
import com.lorvilin.proj.jiaxiao.android.activity.OrderHistoryActivity;
import com.lorvilin.proj.jiaxiao.android.activity.PayConfirmActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.server.StandInServer;

/** A coach's day and booking a course in each role; the booking ranking. */
@RunWith(RobolectricTestRunner.class)
public class BookingOrderTest extends StandIn {

    /** Subject two, free courses tomorrow morning and afternoon. */
    private static final String COACH = "张伟";

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    /** The coach's row in tomorrow's list. */
    private static View coachRow(BespokeActivity b) {
        b.findViewById(R.id.rb_tomorrow).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // today's rows leave the screen
        View list = b.findViewById(R.id.ptr_recycler_view);
        // Waits until the coach's name appears, then returns the whole row holding it.
        StandIn.idleUntil(() -> StandIn.withText(list, COACH) != null);
        return row(StandIn.withText(list, COACH));
    }

    private static View row(View v) {
        // Walks up from any view inside a row to the view whose parent is the RecyclerView.
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static OrderCourseActivity day(MainActivity main, String entry) {
        BespokeActivity b = open(main, text(main, entry), BespokeActivity.class);
        OrderCourseActivity day = open(b, coachRow(b), OrderCourseActivity.class);
        // entry names the main-screen button; the day screen is returned once it shows at least
        // one order button.
        StandIn.idleUntil(() -> !views(day.getWindow().getDecorView(), R.id.tv_order).isEmpty());
        return day;
    }

    private static void tab(OrderCourseActivity day, String name) {
        ((View) text(day, name).getParent()).performClick();
    }

    @Test
    public void aStudentBooksAFreeCourseOfTheCoachsDay() {
        MainActivity main = StandIn.login("13900000004", false);
        BespokeActivity b = open(main, text(main, "预约学车"), BespokeActivity.class);
        coachRow(b).performClick();
        // The row's intent is captured rather than opened, so it can build the day screen twice
        // and take the day screen's result.
        Intent toDay = shadowOf(b).getNextStartedActivity();
        // setup runs the new activity through create, start and resume.
        OrderCourseActivity day = Robolectric.buildActivity(OrderCourseActivity.class, toDay).setup().get();
        assertTrue(text(day, "预约课程").isShown());
        assertEquals("科目二", str(day.findViewById(R.id.tv_subject)));
        assertEquals("C1驾照", str(day.findViewById(R.id.tv_licence_type)));
        View forenoon = day.findViewById(R.id.ptr_recycler_view_forenoon);
        StandIn.idleUntil(() -> !views(forenoon, R.id.tvp_time).isEmpty());

        // Clearing toasts makes the wait below see only the night tab's toast.
        ShadowToast.reset();
        tab(day, "晚上");
        StandIn.idleUntil(() -> "暂无数据!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(views(day.findViewById(R.id.ptr_recycler_view_night), R.id.tvp_time).isEmpty());
        tab(day, "下午");
        View afternoon = day.findViewById(R.id.ptr_recycler_view_afternoon);
        StandIn.idleUntil(() -> !views(afternoon, R.id.tvp_time).isEmpty());
        // The first order button marks a free course; its row gives the time and address used
        // later.
        View free = row(views(afternoon, R.id.tv_order).get(0));
        String time = str(views(free, R.id.tvp_time).get(0));
        assertTrue(time, time.matches("\\d\\d:\\d\\d-\\d\\d:\\d\\d"));
        // The address opens the site detail screen, whose siteId extra must match the booking's
        // site.
        FieldIntroDetailActivity site = open(day, views(free, R.id.tvp_address).get(0), FieldIntroDetailActivity.class);

        // The count before booking is the index of the row the booking adds.
        int before = StandInServer.records("reserveCourse").size();
        views(free, R.id.tv_order).get(0).performClick();
        dialog("是否确认预约？").findViewById(R.id.tv_dialog_positive).performClick();
        // Confirming books the course and finishes the day screen.
        StandIn.idleUntil(day::isFinishing);
        assertEquals("预约成功！", ShadowToast.getTextOfLatestToast());
        JSONObject reserve = StandInServer.records("reserveCourse").getJSONObject(before);
        assertEquals(1003L, reserve.getLongValue("userId"));
        assertEquals(3L, reserve.getLongValue("coachId"));
        assertEquals(reserve.getLongValue("siteId"), site.getIntent().getLongExtra("siteId", 0));

        // back on the list the history opens; the coach's day shows the course booked
        shadowOf(b).receiveResult(toDay, shadowOf(day).getResultCode(), null);
        assertEquals(OrderHistoryActivity.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());
        OrderCourseActivity again = Robolectric.buildActivity(OrderCourseActivity.class, toDay).setup().get();
        // tabs tapped before their answers: each answer fills its own tab
        tab(again, "下午");
        tab(again, "上午");
        RecyclerView afternoonRows = again.<PullToRefreshRecyclerView>findViewById(R.id.ptr_recycler_view_afternoon).getRefreshableView();
        StandIn.idleUntil(() -> afternoonRows.getAdapter().getItemCount() > 0);
        assertTrue(afternoonRows.getAdapter().getItemCount() > 0);
        tab(again, "下午");
        View list = again.findViewById(R.id.ptr_recycler_view_afternoon);
        StandIn.idleUntil(() -> StandIn.withText(list, time) != null);
        View booked = row(StandIn.withText(list, time));
        // The booked time's row now shows the ordered marker and no order button.
        assertEquals(1, views(booked, R.id.tvp_course_ordered).size());
        assertTrue(views(booked, R.id.tv_order).isEmpty());

        // in copy mode a student is refused
        OrderCourseActivity copy = day(main, "陪驾服务");
        // Clearing dialogs makes the null check below mean this click opened none.
        ShadowDialog.reset();
        views(copy.getWindow().getDecorView(), R.id.tv_order).get(0).performClick();
        assertEquals("您已经是学员，不能使用此功能！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void bookingFollowsTheRoleAndTheCopyMode() {
        OrderCourseActivity day = day(BookingUi.guest(), "预约学车");
        // A guest's tap opens the login prompt, and confirming starts LoginActivity with
        // fromActivity naming the day screen.
        views(day.getWindow().getDecorView(), R.id.tv_order).get(0).performClick();
        dialog("该功能需要用户登录,是否现在去登录?").findViewById(R.id.tv_dialog_positive).performClick();
        Intent toLogin = shadowOf(day).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals("OrderCourseActivity", toLogin.getStringExtra("fromActivity"));

        MainActivity user = StandIn.login("13900000003", false);
        // A non-student in normal mode is refused by toast with no dialog.
        day = day(user, "预约学车");
        ShadowDialog.reset();
        views(day.getWindow().getDecorView(), R.id.tv_order).get(0).performClick();
        assertEquals("此功能仅限学员使用！", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        int before = StandInServer.records("reserveCourse").size();
        // In copy mode the same account is sent on to payment instead.
        day = day(user, "陪驾服务");
        assertTrue(text(day, "陪驾预约课程").isShown());
        views(day.getWindow().getDecorView(), R.id.tv_order).get(0).performClick();
        dialog("你是否确认支付该课程课时费用？").findViewById(R.id.tv_dialog_positive).performClick();
        Intent toPay = shadowOf(day).getNextStartedActivity();
        assertEquals(PayConfirmActivity.class.getName(), toPay.getComponent().getClassName());
        // The payment screen gets the copy flag and the course and is started for a result with
        // request code 77.
        assertTrue(toPay.getBooleanExtra("isCopy", false));
        assertNotNull(toPay.getSerializableExtra("CourseModel"));
        assertEquals(77, shadowOf(day).getNextStartedActivityForResult().requestCode);
        // No course record is written before payment.
        assertEquals(before, StandInServer.records("reserveCourse").size());
    }

    @Test
    public void theRankingShowsMedalsForTheFirstThree() {
        MainActivity main = StandIn.login("13900000004", false);
        OrderDescActivity rank = open(main, text(main, "火爆预约榜"), OrderDescActivity.class);
        View list = rank.findViewById(R.id.ptr_recycler_view);
        // The number of enabled coaches is the length the ranking must reach.
        int coaches = (int) StandInServer.records("coach").stream().filter(c -> ((JSONObject) c).getIntValue("isEnable") == 1).count();
        StandIn.idleUntil(() -> views(list, R.id.tv_user_name).size() == coaches);
        List<View> numbers = views(list, R.id.tv_number);
        List<View> totals = views(list, R.id.tv_total);
        assertEquals(coaches, numbers.size());
        long last = Long.MAX_VALUE;
        for (int i = 0; i < coaches; i++) {
            // Positions run 1 to n in row order.
            assertEquals(String.valueOf(i + 1), str(numbers.get(i)));
            String total = str(totals.get(i));
            assertTrue(total, total.matches("\\d+月被成功预约\\d+次"));
            // The digits before the last word are the booking count, and counts must not rise
            // going down the list.
            long count = Long.parseLong(total.replaceAll(".*预约(\\d+)次", "$1"));
            assertTrue(count <= last);
            last = count;
        }
        List<View> medals = views(list, R.id.iv_desc);
        // Medal icons appear only on the first three rows, or fewer when there are fewer coaches.
        assertEquals(Math.min(3, coaches), medals.size());
        // The first medal's image loads after the row shows, so the check waits for it.
        StandIn.idleUntil(() -> ((ImageView) medals.get(0)).getDrawable() != null);
        assertNotNull(((ImageView) medals.get(0)).getDrawable());

        text(rank, "说明").performClick();
        assertEquals("服务说明", str(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_title)));

        List<Object> all = StandInServer.records("coach");
        for (int i = 1; i <= 7; i++) {
            // Seven enabled coaches with ids 9601 to 9607 and empty avatars are added to the live
            // coach list.
            all.add(JSONObject.parseObject("{id:" + (9600 + i) + ",realname:'排行教练" + i + "',avatar:'',isEnable:1}"));
        }
        try {
            OrderDescActivity paged = open(main, text(main, "火爆预约榜"), OrderDescActivity.class);
            // pagesThrough gets the reopened list, 10 and the enlarged coach count.
            CoachOrdersTest.pagesThrough(paged.<PullToRefreshRecyclerView>findViewById(R.id.ptr_recycler_view).getRefreshableView(), 10, coaches + 7);
        } finally {
            // The finally block removes every coach above id 9600, which covers the seven added,
            // even when paging fails, since the tests share the records.
            all.removeIf(c -> ((JSONObject) c).getLongValue("id") > 9600);
        }
    }
}

/*
 * Drives the booking coach list in Robolectric against StandInServer, whose coach and course
 * records also decide which coaches each filter combination should show. expected works that list
 * out from the records, and waitFor idles the main looper until the screen's rows match it. tapRow
 * and pull play finger input on the popups and on the pull-to-refresh list. Each test logs in or
 * uses a guest, opens BespokeActivity from the main screen, then changes one setting at a time and
 * checks the rows after each change, so later checks depend on the settings made before them.
 */
package com.lorvilin.proj.jiaxiao.android;

import static com.lorvilin.proj.jiaxiao.android.BookingUi.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.lorvilin.proj.jiaxiao.android.activity.BespokeActivity;
import com.lorvilin.proj.jiaxiao.android.activity.CommentListActivity;
import com.lorvilin.proj.jiaxiao.android.activity.CopyOrderHistoryActivity;
import com.lorvilin.proj.jiaxiao.android.activity.MainActivity;
import com.lorvilin.proj.jiaxiao.android.activity.OrderCourseActivity;
import com.lorvilin.proj.jiaxiao.android.activity.OrderHistoryActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import standin.server.StandInServer;

/** The coach list for booking, its filters, the hot list and the screen's buttons. */
@RunWith(RobolectricTestRunner.class)
public class BookingBespokeTest extends StandIn {

    @BeforeClass
    public static void server() {
        // Runs once for the class, before any test logs in or opens a screen.
        StandIn.start();
    }

    private static List<String> coaches(Activity b) {
        // Reads the real-name text of each visible row in screen order, so the result compares
        // directly with expected.
        return texts(b.findViewById(R.id.ptr_recycler_view), R.id.tv_real_name);
    }

    /** The coaches the stand-in's records hold free courses for, as the filters name them. */
    private static List<String> expected(int day, int subject, int licence, long site, String begin, String end) throws Exception {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // Formatting and parsing back drops the time of day: day 1 gives local midnight tomorrow
        // in milliseconds, the form a course's courseDate is compared in.
        long date = f.parse(f.format(new Date(System.currentTimeMillis() + day * 86400000L))).getTime();
        List<String> out = new ArrayList<>();
        // A coach counts when it is enabled and has at least one course on that date with status 0
        // and the wanted subject; licence 0, site 0 and a null begin each turn that filter off.
        for (JSONObject coach : StandInServer.records("coach").toJavaList(JSONObject.class)) {
            for (JSONObject c : StandInServer.records("course").toJavaList(JSONObject.class)) {
                // Times compare as "HH:mm" strings, which sort like the times themselves: with
                // begin "14:00" and end "15:00", a 14:00-15:00 course passes and a 13:00-14:00 one
                // fails on its begin.
                if (coach.getIntValue("isEnable") == 1 && c.getLongValue("coachId") == coach.getLongValue("id")
                        && c.getLongValue("courseDate") == date && c.getIntValue("courseStatus") == 0
                        && c.getIntValue("subject") == subject && (licence == 0 || c.getIntValue("licenseType") == licence)
                        && (site == 0 || c.getLongValue("siteId") == site)
                        && (begin == null || c.getString("beginTime").compareTo(begin) >= 0 && c.getString("endTime").compareTo(end) <= 0)) {
                    out.add(coach.getString("realname"));
                    // Stopping at the first matching course keeps one entry per coach, so the
                    // result follows the coach table's order with no duplicates.
                    break;
                }
            }
        }
        return out;
    }

    private static void waitFor(Activity b, List<String> coaches) {
        View list = b.findViewById(R.id.ptr_recycler_view);
        shadowOf(Looper.getMainLooper()).idle(); // old rows leave the screen
        // An empty expectation is met once the list view is GONE, not when it merely has no rows;
        // otherwise the names must equal the expected list in order.
        StandIn.idleUntil(() -> coaches.isEmpty() ? list.getVisibility() == View.GONE : coaches.equals(coaches(b)));
        assertEquals(coaches, coaches(b));
        if (coaches.isEmpty()) {
            // When no coach qualifies, the screen must also show the no-data hint.
            assertEquals("抱歉，暂无数据！", str(b.findViewById(R.id.hint)));
        }
    }

    /** Taps the row of the popup's list that reads text. */
    private static void tapRow(View popup, int list, String text) {
        ListView lv = popup.findViewById(list);
        // The popup's lists fill after it opens, so this waits until the adapter holds more than
        // one row.
        StandIn.idleUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 1);
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // Rows are built from the adapter rather than read off the screen, so rows scrolled
            // out of view are found too; a row is either a TextView or a group whose first child
            // holds the text.
            View row = lv.getAdapter().getView(i, null, lv);
            if (str(row instanceof TextView ? row : ((ViewGroup) row).getChildAt(0)).equals(text)) {
                // Passing the row's position as both position and id fires the list's item click
                // listener as a tap would.
                lv.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Pulls the list down from its top, as a finger does, and lets go. */
    private static void pull(View list) {
        // Five events at x 50: down at y 10, moves to 40, 200 and 400, then up at 400, each 20 ms
        // after the last, a 390-pixel drag from the top.
        float[] ys = {10, 40, 200, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(down, down + i * 20, actions[i], 50, ys[i], 0);
            list.dispatchTouchEvent(e);
            e.recycle();
        }
        // Checking right after the release proves that the gesture itself started the refresh.
        assertTrue("the pull refreshes", ((PullToRefreshBase<?>) list).isRefreshing());
    }

    @Test
    public void aStudentUsesTheCoachListTheHotListAndTheButtons() throws Exception {
        MainActivity main = StandIn.login("13900000004", false);
        BespokeActivity b = open(main, text(main, "预约学车"), BespokeActivity.class);
        // The screen opens on subject two, and today's list with every other filter off must match
        // the records.
        assertEquals("科目二", str(b.findViewById(R.id.tv_title_subject)));
        waitFor(b, expected(0, 2, 0, 0, null, null));
        // Guards against an empty list, which would let the row checks below pass with nothing to
        // check.
        assertTrue(coaches(b).size() > 0);

        // the hot list: subject words and five stars a row, also once pulled to refresh
        b.findViewById(R.id.tvp_hot).performClick();
        // Waiting for rows before pulling makes the pull act on a filled list.
        popup(b).findViewById(R.id.rb_hot).performClick();
        View list = b.findViewById(R.id.ptr_recycler_view);
        StandIn.idleUntil(() -> !coaches(b).isEmpty());
        pull(list);
        // Rows are read only after the refresh the pull started has finished.
        StandIn.idleUntil(() -> !((PullToRefreshBase<?>) list).isRefreshing());
        assertEquals("最抢手", str(b.findViewById(R.id.tvp_hot)));
        // In the hot list the subject title shows the bare subject word, and rows may be of
        // subject two or three.
        assertEquals("科目", str(b.findViewById(R.id.tv_title_subject)));
        for (String subject : texts(list, R.id.tv_subject)) {
            assertTrue(subject, subject.equals("科目二") || subject.equals("科目三"));
        }
        List<View> stars = views(list, R.id.ll_stars);
        // Each coach row has its own star row, and each star row has exactly five children.
        assertEquals(coaches(b).size(), stars.size());
        for (View s : stars) {
            assertEquals(5, ((LinearLayout) s).getChildCount());
        }
        b.findViewById(R.id.tvp_hot).performClick();
        // Going back to the available option must bring back today's subject-two list.
        popup(b).findViewById(R.id.rb_bespokeavailable).performClick();
        waitFor(b, expected(0, 2, 0, 0, null, null));
        assertEquals("可预约", str(b.findViewById(R.id.tvp_hot)));

        // the rules, the history, a coach's comments and a coach's day
        text(b, "说明").performClick();
        assertEquals("预约说明", str(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_title)));
        ShadowDialog.getLatestDialog().dismiss();
        // The history button opens OrderHistoryActivity and a row's comment view opens
        // CommentListActivity.
        open(b, text(b, "记录"), OrderHistoryActivity.class);
        open(b, views(list, R.id.ll_comment).get(0), CommentListActivity.class);
        // The first name is read before tapping the first row; the day screen it opens must carry
        // today's date as courseDate and show that same coach.
        String first = coaches(b).get(0);
        OrderCourseActivity day = open(b, ((PullToRefreshRecyclerView) list).getRefreshableView().getChildAt(0), OrderCourseActivity.class);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), day.getIntent().getStringExtra("courseDate"));
        assertEquals(first, str(day.findViewById(R.id.tv_real_name)));
    }

    @Test
    public void theFiltersSendDateSubjectLicenceSiteAndPeriod() throws Exception {
        MainActivity main = StandIn.login("13900000004", false);
        BespokeActivity b = open(main, text(main, "预约学车"), BespokeActivity.class);
        waitFor(b, expected(0, 2, 0, 0, null, null));
        // Each filter is set on top of the ones before it: tomorrow, then subject three, licence,
        // site and period, and the expected call changes one argument each time.
        b.findViewById(R.id.rb_tomorrow).performClick();
        waitFor(b, expected(1, 2, 0, 0, null, null));

        b.findViewById(R.id.tv_title_subject).performClick();
        popup(b).findViewById(R.id.rb_subject_3).performClick();
        waitFor(b, expected(1, 3, 0, 0, null, null));
        assertEquals("科目三", str(b.findViewById(R.id.tv_title_subject)));

        b.findViewById(R.id.tv_title_licence_type).performClick();
        popup(b).findViewById(R.id.rb_licence_type_2).performClick();
        // The second and third licence buttons match licence types 1 and 2 in the course records,
        // and the title then shows C2.
        waitFor(b, expected(1, 3, 1, 0, null, null));
        b.findViewById(R.id.tv_title_licence_type).performClick();
        popup(b).findViewById(R.id.rb_licence_type_3).performClick();
        waitFor(b, expected(1, 3, 2, 0, null, null));
        assertEquals("C2", str(b.findViewById(R.id.tv_title_licence_type)));

        b.findViewById(R.id.tv_title_area).performClick();
        View area = popup(b);
        // The area popup has two lists, a district row and then an address row under it, which
        // together select site 4.
        tapRow(area, R.id.ptr_recycler_view_area, "沙坪坝区");
        tapRow(area, R.id.ptr_recycler_view_area_address, "西永科目三考线");
        waitFor(b, expected(1, 3, 2, 4, null, null));
        assertEquals("沙坪坝区", str(b.findViewById(R.id.tv_title_area)));

        // a school without morning lessons: each period label still shows its own times
        List<Object> timetable = StandInServer.records("timetable");
        // Records with periodType 1 are taken out of the live timetable list, so the period popup
        // is built without them.
        List<Object> mornings = timetable.stream().filter(t -> ((JSONObject) t).getIntValue("periodType") == 1).collect(Collectors.toList());
        timetable.removeAll(mornings);
        try {
            b.findViewById(R.id.tv_title_date).performClick();
            View period = popup(b);
            tapRow(period, R.id.ptr_recycler_view_area, "下午");
            tapRow(period, R.id.ptr_recycler_view_area_address, "14:00-15:00");
        } finally {
            // Restoring in finally puts the records back even when a tap fails, since the tests
            // share StandInServer's records.
            timetable.addAll(mornings);
        }
        // Only courses starting at or after 14:00 and ending by 15:00 are left.
        waitFor(b, expected(1, 3, 2, 4, "14:00", "15:00"));
        assertEquals("下午", str(b.findViewById(R.id.tv_title_date)));

        b.onBackPressed();
        // Leaving with filters set asks for confirmation first, and the positive button finishes
        // the screen.
        dialog("您已筛选过信息，返回将丢失数据！\n确认返回？").findViewById(R.id.tv_dialog_positive).performClick();
        assertTrue(b.isFinishing());
    }

    @Test
    public void theHistoryButtonAndTheRulesFollowTheRoleAndTheMode() {
        MainActivity guest = BookingUi.guest();
        // A guest opens the copy-mode entry, whose rules dialog has its own title.
        BespokeActivity b = open(guest, text(guest, "陪驾服务"), BespokeActivity.class);
        assertTrue(text(b, "陪驾服务").isShown());
        text(b, "说明").performClick();
        assertEquals("陪驾说明", str(ShadowDialog.getLatestDialog().findViewById(R.id.tv_tip_title)));
        text(b, "记录").performClick();
        // Confirming the login prompt starts the next screen with fromActivity naming this one.
        dialog("该功能需要用户登录，是否现在去登录?").findViewById(R.id.tv_dialog_positive).performClick();
        assertEquals("BespokeActivity", shadowOf(b).getNextStartedActivity().getStringExtra("fromActivity"));
        b.onBackPressed();
        assertTrue(b.isFinishing());

        // This account is not a student, so the history button in normal mode gives a refusal
        // toast, while in copy mode it opens the copy history.
        MainActivity user = StandIn.login("13900000003", false);
        BespokeActivity own = open(user, text(user, "预约学车"), BespokeActivity.class);
        text(own, "记录").performClick();
        assertEquals("此功能仅限学员使用！", ShadowToast.getTextOfLatestToast());
        BespokeActivity copy = open(user, text(user, "陪驾服务"), BespokeActivity.class);
        open(copy, text(copy, "记录"), CopyOrderHistoryActivity.class);
    }
}

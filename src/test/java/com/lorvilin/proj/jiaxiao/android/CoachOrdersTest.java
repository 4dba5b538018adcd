/*
 * Robolectric tests of a coach's bookings, messages, comments and day plan, plus shared helpers
 * that CoachMoneyTest imports. The helpers find and add StandInServer records, tap a view by its
 * text, read the latest dialog and page a pull-to-refresh list to its end. Class setup seeds one
 * student, thirty bookings for coach 4 over three statuses, twenty-two messages and a course for
 * today. The seeding is guarded by a lookup, so it runs once per server. Tests read record counts
 * before acting and compare against them, since other tests share and change the same records.
 */
package com.lorvilin.proj.jiaxiao.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cundong.recyclerview.LoadingFooter;
import com.cundong.recyclerview.RecyclerViewStateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.lorvilin.proj.jiaxiao.android.activity.CoachCommentListActivity;
import com.lorvilin.proj.jiaxiao.android.activity.CoachMsgActivity;
import com.lorvilin.proj.jiaxiao.android.activity.CoachOrderHistoryActivity;
import com.lorvilin.proj.jiaxiao.android.activity.MainActivity;
import com.lorvilin.proj.jiaxiao.android.activity.MyCourseActivity;
import com.lorvilin.proj.jiaxiao.android.utils.DateUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import standin.server.StandInServer;

/** The coach's bookings, messages, comments, the coach's day. */
@RunWith(RobolectricTestRunner.class)
public class CoachOrdersTest extends StandIn {

    /** Coach 陈静 (id 4) gets bookings of a student of this test's own, 10 in each status, and messages. */
    private static final String COACH = "13800000004";

    @BeforeClass
    public static void server() {
        StandIn.start();
        // User 9801 marks the seed as done, so a second run of this setup against the same server
        // adds no duplicates.
        if (find("user", 9801) == null) {
            add("user", "{id:9801,phone:'13700000001',tel:'13700000001',realname:'周测',avatar:'',role:2,bail:'0'}");
            for (int status = 1; status <= 3; status++) {
                for (int i = 1; i <= 10; i++) {
                    // Ids are 9000 + status * 100 + i, so status 2 row 10 is 9210. Only 9110,
                    // status 1 row 10, gets the current time as beginTime; the others get 0.
                    add("reserveCourse", "{id:" + (9000 + status * 100 + i) + ",userId:9801,coachId:4,courseId:110,siteId:4,price:'140',reserveStatus:" + status
                            + ",exfF:0,beginTime:" + (status == 1 && i == 10 ? System.currentTimeMillis() : 0) + ",finishTime:0,isPay:0,isComment:0,createTime:1,updateTime:1}");
                }
            }
            for (int i = 1; i <= 22; i++) {
                // Even i gives type 4 and odd i gives type 5, eleven messages of each.
                add("msg", "{id:" + (9800 + i) + ",type:" + (i % 2 == 0 ? 4 : 5) + ",userId:0,coachId:4,content:'测试消息" + i + "',exfA:'',createTime:" + i + "}");
            }
            // Today at local midnight becomes courseDate, so the seeded 06:00 to 07:00 course
            // falls on today's plan.
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, 0);
            today.set(Calendar.MINUTE, 0);
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            add("course", "{id:9901,coachId:4,courseDate:" + today.getTimeInMillis() + ",beginTime:'06:00',endTime:'07:00',periodType:1,subject:3,licenseType:2,siteId:4,price:'140',courseStatus:1}");
        }
    }

    static void add(String table, String json) {
        // The JSON texts here use unquoted keys and single quotes, which fastjson's parseObject
        // accepts.
        StandInServer.records(table).add(JSONObject.parseObject(json));
    }

    /**
     * Linear scan by id; returns null when no row matches. The returned object is the list element
     * itself, so put on it changes the server's data.
     */
    static JSONObject find(String table, long id) {
        for (Object o : StandInServer.records(table)) {
            if (((JSONObject) o).getLongValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Taps the shown view with this text (or its clickable parent) and opens the screen it starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Activity from, String text) throws Exception {
        tap(from.getWindow().getDecorView(), text);
        Intent next = shadowOf(from).getNextStartedActivity();
        // Unlike BookingUi.open, the class comes from the intent itself. Any screen is accepted,
        // and the unchecked cast to T fails only at the caller's assignment.
        return Robolectric.buildActivity((Class<T>) Class.forName(next.getComponent().getClassName()), next).setup().get();
    }

    static void tap(View root, String text) {
        View v = clickable(root, text);
        assertNotNull(text, v);
        v.performClick();
        // Idling the main looper runs what the click posted before the caller checks results.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The first shown view with this text that is clickable or lies in a clickable view. */
    static View clickable(View root, String text) {
        // First walks up from the first match to its nearest clickable ancestor; this walk does
        // not stop at root. If that fails, each child subtree is searched in turn for a later
        // match that has one. Null means no match, or a leaf root whose match is not clickable.
        View v = StandIn.withText(root, text);
        for (View up = v; up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
            if (up.isClickable()) {
                return up;
            }
        }
        if (v == null || !(root instanceof ViewGroup)) {
            return null;
        }
        for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            View found = clickable(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void tapDialog(String text) {
        // Searches the latest dialog's own window, so a label matching text in the activity behind
        // is not hit.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    static RecyclerView list(Activity a, int id) {
        return ((PullToRefreshRecyclerView) a.findViewById(id)).getRefreshableView();
    }

    /** The list's first shown row, once it is laid out and holds a view with this id. */
    static View first(RecyclerView rv, int id) {
        // Waits for layout and binding; a first row without this id would never satisfy it.
        StandIn.idleUntil(() -> rv.getChildCount() > 0 && rv.getChildAt(0).findViewById(id) != null);
        return rv.getChildAt(0);
    }

    static int rows(RecyclerView rv) {
        // Counts items of the inner adapter, so the header and loading footer wrapped around it
        // are left out.
        return ((HeaderAndFooterRecyclerViewAdapter) rv.getAdapter()).getInnerAdapter().getItemCount();
    }

    static List<String> texts(View v) {
        return texts(v, new ArrayList<>());
    }

    static List<String> texts(View v, List<String> out) {
        // Depth first, keeping shown TextViews with non-empty text. Buttons and edit fields are
        // TextViews and count as well.
        if (v.isShown() && v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    static long count(String table, java.util.function.Predicate<JSONObject> p) {
        return StandInServer.records(table).stream().map(o -> (JSONObject) o).filter(p).count();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static List<String> dialogTexts() {
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>());
    }

    /** Scrolls the list to its end as a user does until every row the stand-in holds is shown, then once more. */
    static void pagesThrough(RecyclerView rv, int pageSize, long total) {
        // The first page must hold min(pageSize, total), and each scroll to the end must add one
        // page capped at total. For example, pageSize 8 and total 21 gives 8, 16, 21. A last
        // scroll must set the footer to TheEnd without adding rows.
        StandIn.idleUntil(() -> rows(rv) > 0);
        assertEquals(Math.min(pageSize, total), rows(rv));
        while (rows(rv) < total) {
            int before = rows(rv);
            // 100000 px is far past any page, so the last row comes into view and the list asks
            // for more.
            rv.scrollBy(0, 100000);
            StandIn.idleUntil(() -> rows(rv) > before);
            assertEquals(Math.min(before + pageSize, total), rows(rv));
        }
        rv.scrollBy(0, 100000);
        StandIn.idleUntil(() -> RecyclerViewStateUtils.getFooterViewState(rv) == LoadingFooter.State.TheEnd);
        assertEquals(total, rows(rv));
    }

    static long reserves(int status) {
        // Coach 4's bookings in one status, counted from the server records.
        return count("reserveCourse", r -> r.getLongValue("coachId") == 4 && r.getIntValue("reserveStatus") == status);
    }

    @Test
    public void coachEndsCallsAndDeletesBookings() throws Exception {
        MainActivity main = StandIn.login(COACH, true);
        CoachOrderHistoryActivity orders = open(main, "我的订单");
        RecyclerView news = list(orders, R.id.ptr_recycler_view_new);
        // The new list must put the booking with a current beginTime, 9110, on top, since ending
        // the top row is checked against it.
        View top = first(news, R.id.tv_status);
        assertEquals("周测", ((TextView) top.findViewById(R.id.tv_real_name)).getText().toString());
        long finished = reserves(3);
        // Searching only the top row taps that row's own end button.
        tap(top, "结束课程");
        tapDialog("结束");
        StandIn.idleUntil(() -> "已结束课程!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, find("reserveCourse", 9110).getIntValue("reserveStatus"));
        assertEquals(finished + 1, reserves(3));

        // The phone view is clicked directly, then the call dialog must name the student and
        // number, and confirming starts ACTION_DIAL.
        first(news, R.id.tvp_phone).findViewById(R.id.tvp_phone).performClick();
        assertTrue(dialogTexts().contains("是否拨打周测的电话:13700000001？"));
        tapDialog("拨打");
        Intent dial = shadowOf(orders).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13700000001", dial.getDataString());

        tap(orders.getWindow().getDecorView(), "已取消");
        RecyclerView cancelled = list(orders, R.id.ptr_recycler_view_cancel);
        View cancel = first(cancelled, R.id.iv_recycler);
        long before = reserves(2);
        // After switching tabs, the count label shows the cancelled total.
        assertEquals("共" + before + "条记录", text(orders, R.id.tv_data_count));
        cancel.findViewById(R.id.iv_recycler).performClick();
        tapDialog("删除");
        StandIn.idleUntil(() -> "已删除!".equals(ShadowToast.getTextOfLatestToast()));
        // Deleting removes the record outright instead of changing its status.
        assertNull(find("reserveCourse", 9210));
        assertEquals(before - 1, reserves(2));
        // The list reloads after the delete, so its rows drop by one.
        StandIn.idleUntil(() -> rows(cancelled) == before - 1);
    }

    /** Each end reloads the list; the list stays whole down to the last row (coach 张伟, id 3). */
    @Test
    public void coachEndsEveryLessonOneByOne() throws Exception {
        // Eight status 1 bookings for coach 3, ids 9601 to 9608, each starting now.
        for (int i = 1; i <= 8; i++) {
            add("reserveCourse", "{id:" + (9600 + i) + ",userId:9801,coachId:3,courseId:110,siteId:4,price:'140',reserveStatus:1,exfF:0,beginTime:"
                    + System.currentTimeMillis() + ",finishTime:0,isPay:0,isComment:0,createTime:1,updateTime:1}");
        }
        RecyclerView news = list(open(StandIn.login("13800000003", true), "我的订单"), R.id.ptr_recycler_view_new);
        // Each round waits for exactly the remaining count before ending the top row, so a reload
        // that drops or repeats rows stalls the wait. shown is a per-round copy the lambda can
        // capture.
        for (int left = 8; left > 0; left--) {
            int shown = left;
            StandIn.idleUntil(() -> rows(news) == shown);
            tap(first(news, R.id.tv_status), "结束课程");
            tapDialog("结束");
        }
        StandIn.idleUntil(() -> rows(news) == 0);
        assertEquals(0, count("reserveCourse", r -> r.getLongValue("coachId") == 3 && r.getIntValue("reserveStatus") == 1));
    }

    /** Each tab asks for its own status and pages on its own: 8 rows a page, no row twice. */
    @Test
    public void eachBookingTabPagesItsOwnStatus() throws Exception {
        CoachOrderHistoryActivity orders = open(StandIn.login(COACH, true), "我的订单");
        // Booking tabs page 8 rows at a time, unlike the 10 of the other lists.
        pagesThrough(list(orders, R.id.ptr_recycler_view_new), 8, reserves(1));
        assertEquals("共" + reserves(1) + "条记录", text(orders, R.id.tv_data_count));
        tap(orders.getWindow().getDecorView(), "已完成");
        pagesThrough(list(orders, R.id.ptr_recycler_view_finish), 8, reserves(3));
        assertEquals("共" + reserves(3) + "条记录", text(orders, R.id.tv_data_count));
        tap(orders.getWindow().getDecorView(), "已取消");
        pagesThrough(list(orders, R.id.ptr_recycler_view_cancel), 8, reserves(2));
        assertEquals("共" + reserves(2) + "条记录", text(orders, R.id.tv_data_count));
    }

    /** Both message tabs show this coach's messages only, 10 a page. */
    @Test
    public void coachReadsBothMessageTabsPaged() throws Exception {
        CoachMsgActivity msgs = open(StandIn.login(COACH, true), "我的消息");
        RecyclerView order = list(msgs, R.id.ptr_recycler_view_order);
        // Type 5 messages go to the first tab and type 4 to the result tab. Both counts keep to
        // coach 4, so other coaches' messages must not appear.
        pagesThrough(order, 10, count("msg", m -> m.getIntValue("type") == 5 && m.getLongValue("coachId") == 4));
        tap(msgs.getWindow().getDecorView(), "结果消息");
        RecyclerView result = list(msgs, R.id.ptr_recycler_view_result);
        pagesThrough(result, 10, count("msg", m -> m.getIntValue("type") == 4 && m.getLongValue("coachId") == 4));
        List<String> shown = texts(result);
        // Seeded message 2 has an even i, so it is type 4 and belongs on the result tab.
        assertTrue(shown.toString(), shown.contains("测试消息2"));
    }

    @Test
    public void coachReadsCommentsAboutHim() throws Exception {
        CoachCommentListActivity comments = open(StandIn.login("13800000001", true), "我的评价");
        RecyclerView rv = comments.<PullToRefreshRecyclerView>findViewById(R.id.ptr_recycler_view).getRefreshableView();
        // The total of comments for coach 1 is read from the records and must match the count text
        // shown in the list.
        long total = count("comment", c -> c.getLongValue("coachId") == 1);
        pagesThrough(rv, 10, total);
        List<String> shown = texts(rv);
        assertTrue(shown.toString(), shown.contains("共" + total + "条评论"));
        // The commenter's phone must appear with its middle digits masked.
        assertTrue(shown.toString(), shown.contains("很有耐心") && shown.contains("139****0004"));
    }

    @Test
    public void coachSeesHisDaySplitIntoPeriods() throws Exception {
        MainActivity main = StandIn.login(COACH, true);
        MyCourseActivity day = open(main, "查看");
        RecyclerView forenoon = day.<PullToRefreshRecyclerView>findViewById(R.id.ptr_recycler_view_forenoon).getRefreshableView();
        // Today is formatted the way DateUtil formats the screen's dates, so the toast texts can
        // be compared.
        String today = DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis());
        View first = first(forenoon, R.id.tv_check);
        List<String> row = texts(first);
        // The seeded course's time range, booked status, subject, licence and site must all show
        // in its row.
        assertTrue(row.toString(), row.containsAll(java.util.Arrays.asList("06:00 - 07:00", "已预约", "科目三", "C2驾照", "西永科目三考线")));
        tap(first, "查看");
        // The row's own check button opens the booking history.
        assertEquals(CoachOrderHistoryActivity.class.getName(), shadowOf(day).getNextStartedActivity().getComponent().getClassName());
        tap(day.getWindow().getDecorView(), "晚上");
        // A period with nothing planned shows a toast naming the date and period.
        assertEquals(today + "晚上未安排课程", ShadowToast.getTextOfLatestToast());
        tap(day.getWindow().getDecorView(), "下午");
        RecyclerView afternoon = day.<PullToRefreshRecyclerView>findViewById(R.id.ptr_recycler_view_afternoon).getRefreshableView();
        // The afternoon list holds exactly coach 4's period type 2 courses dated today.
        assertEquals(count("course", c -> c.getLongValue("coachId") == 4 && c.getIntValue("periodType") == 2
                && today.equals(DateUtil.longToString("yyyy-MM-dd", c.getLongValue("courseDate")))), afternoon.getAdapter().getItemCount());

        tap(day.getWindow().getDecorView(), "上午");
        // setSelection(int) would also call the listener at once, so each day would be asked for twice.
        day.<AppCompatSpinner>findViewById(R.id.title_acs).setSelection(1, false);
        // Selection 1 is the next day; today's 06:00 row must leave the morning list.
        StandIn.idleUntil(() -> !texts(forenoon).contains("06:00 - 07:00"));
        assertTrue(texts(forenoon).contains("08:00 - 09:00"));

        // Back to today, in rows bound before as unbooked: the booked status stays left of its 查看.
        day.<AppCompatSpinner>findViewById(R.id.title_acs).setSelection(0, false);
        StandIn.idleUntil(() -> texts(forenoon).contains("06:00 - 07:00"));
        View booked = first(forenoon, R.id.tv_check);
        // The status view's right edge must not pass the check button's left edge.
        assertTrue(booked.findViewById(R.id.tvp_status).getRight() <= booked.findViewById(R.id.tv_check).getLeft());
        // A day with nothing planned shows no course of the day before.
        String tomorrow = DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis() + 24 * 3600000L);
        // Moves coach 4's courses dated tomorrow into held, so tomorrow is empty; finally puts
        // them back.
        List<Object> held = new ArrayList<>(StandInServer.records("course"));
        held.removeIf(c -> ((JSONObject) c).getLongValue("coachId") != 4 || !tomorrow.equals(DateUtil.longToString("yyyy-MM-dd", ((JSONObject) c).getLongValue("courseDate"))));
        StandInServer.records("course").removeAll(held);
        try {
            day.<AppCompatSpinner>findViewById(R.id.title_acs).setSelection(1, false);
            StandIn.idleUntil(() -> (tomorrow + "未安排课程").equals(ShadowToast.getTextOfLatestToast()));
            // The morning list must be emptied, not left holding today's rows.
            assertEquals(0, forenoon.getAdapter().getItemCount());
        } finally {
            StandInServer.records("course").addAll(held);
        }
    }
}

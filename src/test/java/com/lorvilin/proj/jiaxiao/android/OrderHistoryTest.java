/*
 * Drives the student's order-history screens end to end under Robolectric, against the server
 * whose base URL StandIn.start() returns. Static helpers post actions to /info/InfoServlet to
 * create coach-4 courses and bookings, and read server rows back through StandInServer.records.
 * The tests then log in, open the order list from the personal tab and tap rows and dialog buttons
 * as a user would. The helpers are static so OrderPayTest can import them. Screen record counts
 * are checked against the counts getReserveCourseList reports.
 */
package com.lorvilin.proj.jiaxiao.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cundong.recyclerview.LoadingFooter;
import com.cundong.recyclerview.RecyclerViewStateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.lorvilin.proj.jiaxiao.android.activity.CommentActivity;
import com.lorvilin.proj.jiaxiao.android.activity.CopyOrderHistoryActivity;
import com.lorvilin.proj.jiaxiao.android.activity.OrderHistoryActivity;
import com.lorvilin.proj.jiaxiao.android.activity.PayConfirmActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** The student's bookings, the companion bookings. */
@RunWith(RobolectricTestRunner.class)
public class OrderHistoryTest extends StandIn {

    /**
     * Days ahead of today for the next courses call, starting 40 days out. Each call increments
     * it, so every call in this JVM puts its lessons on a date no earlier call used, including
     * calls made from OrderPayTest.
     */
    private static int day = 40;

    /**
     * Starts the server once before this class's tests. Later StandIn.start() calls are used only
     * for the base URL they return.
     */
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    /** Another client of the stand-in (the coach's phone, the pay server) acting on its records. */
    static String call(String path, String form) throws Exception {
        // With a null form the request is a plain GET. Otherwise setDoOutput and writing the UTF-8
        // form make HttpURLConnection send a POST with the form as its body.
        HttpURLConnection c = (HttpURLConnection) new URL(StandIn.start() + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the input stream sends the request and returns the whole reply as text. For a
        // 4xx or 5xx status, getInputStream throws an IOException, which fails the calling test.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Wraps one server action in the envelope InfoServlet reads (action, source android, target,
     * params) and posts it URL-encoded as the single form field data. params may be a JSON object,
     * a JSON array string or a plain id string. The reply is parsed as a JSON object whose
     * responseCode, object and count fields callers read.
     */
    static JSONObject act(String action, String target, Object params) throws Exception {
        JSONObject data = new JSONObject();
        data.put("action", action);
        data.put("source", "android");
        data.put("target", target);
        data.put("params", params);
        return JSON.parseObject(call("/info/InfoServlet", "data=" + URLEncoder.encode(data.toJSONString(), "UTF-8")));
    }

    /** n lessons of coach 4 on a day of their own; their course ids. */
    static List<Long> courses(int n, String price) throws Exception {
        // Each call uses a fresh date, so the whole-day query below returns only the lessons this
        // call uploads.
        String date = LocalDate.now().plusDays(day++).toString();
        JSONArray slots = new JSONArray();
        for (int i = 0; i < n; i++) {
            // Every slot shares coach 4, site 4 and the same period, subject and license type.
            // Lesson i runs from 6+i to 7+i o'clock; for example, n=3 gives 06:00–07:00,
            // 07:00–08:00 and 08:00–09:00.
            slots.add(JSON.parseObject("{coachId:4,siteId:4,periodType:1,subject:3,licenseType:2}"));
            slots.getJSONObject(i).fluentPut("courseDate", date).fluentPut("price", price)
                    .fluentPut("beginTime", String.format("%02d:00", 6 + i)).fluentPut("endTime", String.format("%02d:00", 7 + i));
        }
        // uploadCourse takes the whole array as one JSON string, and responseCode 1 means it was
        // accepted.
        assertEquals("1", act("uploadCourse", "course", slots.toJSONString()).getString("responseCode"));
        // Spans the whole day, 00:00:00 to 23:59:59. The ids come back in the order the server
        // lists them.
        JSONObject q = new JSONObject().fluentPut("coachId", 4).fluentPut("beginTime", date + " 00:00:00").fluentPut("endTime", date + " 23:59:59");
        List<Long> ids = new ArrayList<>();
        for (Object o : act("getCourseList", "course", q).getJSONArray("object")) {
            ids.add(((JSONObject) o).getLong("id"));
        }
        return ids;
    }

    /** n bookings of the student, finished by the coach when finished is set; their ids. */
    static List<Long> bookings(long userId, int n, String price, boolean finished) throws Exception {
        List<Long> ids = new ArrayList<>();
        // One booking per course through addOneReserveCourse. The id kept is the booking's, from
        // the reply's object.id, not the course id.
        for (long course : courses(n, price)) {
            long id = act("addOneReserveCourse", "reserveCourse", new JSONObject().fluentPut("userId", userId).fluentPut("courseId", course))
                    .getJSONObject("object").getLongValue("id");
            if (finished) {
                // Begin and then end, in that order, marks the booking finished, which is what
                // puts it in the finished tab and makes it payable.
                act("beginOneReserveCourse", "reserveCourse", "" + id);
                act("endOneReserveCourse", "reserveCourse", "" + id);
            }
            ids.add(id);
        }
        return ids;
    }

    /**
     * Linear search of one server table for the row with this id. Returns null when no row
     * matches.
     */
    static JSONObject record(String table, long id) {
        for (Object o : StandInServer.records(table)) {
            if (((JSONObject) o).getLongValue("id") == id) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /**
     * Collects, depth-first and in child order, the text of every shown TextView under v, v
     * included; Button labels count too, since Button is a TextView. isShown checks all ancestors,
     * so a hidden subtree adds nothing.
     */
    static List<String> texts(View v, List<String> out) {
        if (v.isShown() && v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    /**
     * Takes and consumes the next started intent from the activity's shadow and checks that it
     * targets type. It then builds and sets up that activity from the same intent, as the system
     * would start it.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The last screen of the type started for a result, to hand it that screen's result. */
    static Intent requested(Activity from, Class<?> type) {
        // Drains every pending start-for-result of the activity and keeps the last one aimed at
        // type; intents without a component are passed over. Returns null when none matches. All
        // drained entries are gone afterwards, so call it once per result to deliver.
        Intent found = null;
        for (ShadowActivity.IntentForResult r; (r = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
            found = r.intent.getComponent() != null && type.getName().equals(r.intent.getComponent().getClassName()) ? r.intent : found;
        }
        return found;
    }

    /** Taps the shown view with the text, or the clickable view holding it, as a finger does. */
    static void tap(View root, String text) {
        // A non-clickable match, such as a label inside a row layout, is replaced by its nearest
        // clickable ancestor, so the click reaches whichever listener the app set on that
        // container.
        View v = StandIn.withText(root, text);
        assertNotNull(text, v);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        StandIn.idleUntil(() -> true);
    }

    static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    /**
     * Searches only the most recently shown dialog, so it must come after the tap that opened that
     * dialog.
     */
    static void tapInDialog(String text) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    static RecyclerView list(Activity a, int id) {
        // The layout ids name pull-to-refresh wrappers, and the RecyclerView is the view they
        // hold.
        return ((PullToRefreshRecyclerView) a.findViewById(id)).getRefreshableView();
    }

    /** The row of the list at the adapter position (the wrapper puts no header in these lists). */
    static View row(RecyclerView rv, int position) {
        // RecyclerView binds holders only for positions on screen, so it scrolls first and waits
        // until the holder at that position exists.
        rv.scrollToPosition(position);
        StandIn.idleUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static int rows(RecyclerView rv) {
        // Counts the wrapped adapter's items, so the load-more footer the wrapper adds is never
        // counted as a row.
        return ((HeaderAndFooterRecyclerViewAdapter) rv.getAdapter()).getInnerAdapter().getItemCount();
    }

    /** Flings the list to its end as a user does, and waits for what the load-more brings. */
    static int scrollToEnd(RecyclerView rv) {
        // 100000 pixels is past the end of any list here. The wait ends once the footer is no
        // longer Loading, and the method then returns the row count.
        rv.scrollBy(0, 100000);
        StandIn.idleUntil(() -> RecyclerViewStateUtils.getFooterViewState(rv) != LoadingFooter.State.Loading);
        return rows(rv);
    }

    /** The paging rule: 8 rows a page, pages appended while the total is not reached, then no more. */
    static void pages(RecyclerView rv, int total) {
        // Worked case with total 20: the first page shows 8. The loop then expects 16 at shown=16
        // and min(24,20)=20 at shown=24, and stops at shown=32. The final scroll must still give
        // 20, proving nothing more loads. With total 5, the first page shows 5, the loop never
        // runs, and the final scroll stays at 5.
        StandIn.idleUntil(() -> rows(rv) > 0);
        assertEquals(Math.min(8, total), rows(rv));
        for (int shown = 16; shown < total + 8; shown += 8) {
            assertEquals(Math.min(shown, total), scrollToEnd(rv));
        }
        assertEquals(total, scrollToEnd(rv));
    }

    static int count(JSONObject answer) {
        return answer.getIntValue("count");
    }

    /**
     * The screen's record-count label, in the form 共N条记录.
     */
    static String count(Activity a) {
        return ((TextView) a.findViewById(R.id.tv_data_count)).getText().toString();
    }

    /**
     * Server-side list for comparing with the screen. Status 1, 3 and 2 are checked against the
     * new, finished and cancelled tabs. exfF 0 selects the student's own bookings, while companion
     * bookings carry exfF 1.
     */
    static JSONObject listOf(long userId, int status, int exfF) throws Exception {
        return act("getReserveCourseList", "reserveCourse",
                new JSONObject().fluentPut("userId", userId).fluentPut("reserveStatus", status).fluentPut("exfF", exfF));
    }

    static <T extends Activity> T orders(String phone, Class<T> type) {
        // Logs in, opens the personal tab and taps 我的订单. Which screen opens depends on the
        // account, so the caller names the type it expects. The method returns once the count
        // label holds 条记录, meaning the first page has loaded.
        Activity main = StandIn.login(phone, false);
        main.findViewById(R.id.tvp_personal).performClick();
        StandIn.idleUntil(() -> true);
        tap(main, "我的订单");
        T orders = next(main, type);
        StandIn.idleUntil(() -> count(orders).contains("条记录"));
        return orders;
    }

    @Test
    public void studentStartsCancelsCallsAndPaysBookings() throws Exception {
        // Two open bookings and one finished booking for student 1003. The test relies on the
        // later of the two open lessons being listed first.
        List<Long> lessons = bookings(1003, 2, "140", false);
        long paid = bookings(1003, 1, "140", true).get(0);
        // the school's server keeps subject-four lessons too (the new-order list names them)
        record("course", record("reserveCourse", paid).getLongValue("courseId")).put("subject", 4);
        OrderHistoryActivity orders = orders("13900000004", OrderHistoryActivity.class);
        RecyclerView news = list(orders, R.id.ptr_recycler_view_new);
        // The label must equal the server's count of open bookings for this student, which
        // includes bookings left by earlier tests.
        assertEquals("共" + count(listOf(1003, 1, 0)) + "条记录", count(orders));

        // newest first: the second lesson, then the first
        View second = row(news, 0);
        assertTrue(texts(second, new ArrayList<>()).contains("陈静"));
        tap(second, "开始学习");
        tapInDialog("开始学习");
        StandIn.idleUntil(() -> "已开始上课,请认真学习哦~".equals(ShadowToast.getTextOfLatestToast()));
        // Row 0 is lessons[1]. Starting it must give its server row a beginTime, and the row must
        // then show 已开始 once the list has refreshed.
        assertTrue(record("reserveCourse", lessons.get(1)).getLongValue("beginTime") > 0);
        StandIn.idleUntil(() -> StandIn.withText(row(news, 0), "已开始") != null);
        assertNotNull(StandIn.withText(row(news, 0), "已开始"));

        // Read before the cancel, so the label can be checked to drop by exactly one.
        int before = count(listOf(1003, 1, 0));
        tap(row(news, 1), "取消课程");
        tapInDialog("确定");
        StandIn.idleUntil(() -> "已取消~".equals(ShadowToast.getTextOfLatestToast()));
        // Row 1 is lessons[0]; cancelling it sets its reserveStatus to 2.
        assertEquals(2, record("reserveCourse", lessons.get(0)).getIntValue("reserveStatus"));
        StandIn.idleUntil(() -> count(orders).equals("共" + (before - 1) + "条记录"));
        assertEquals("共" + (before - 1) + "条记录", count(orders));

        // The phone icon opens a confirm dialog naming the coach and number. 拨打 starts ACTION_DIAL
        // with a tel: URI.
        row(news, 0).findViewById(R.id.tvp_phone).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).contains("是否拨打陈静的电话:13800000004？"));
        tapInDialog("拨打");
        Intent dial = shadowOf(orders).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000004", dial.getDataString());

        // the finished tab: pay the lesson wholly from the bail (isBalancePay 1)
        tap(orders, "已完成");
        // The finished tab has its own list view, filled after the tab switch.
        RecyclerView finished = list(orders, R.id.ptr_recycler_view_finish);
        StandIn.idleUntil(() -> finished.getAdapter().getItemCount() > 0);
        assertEquals("共" + count(listOf(1003, 3, 0)) + "条记录", count(orders));
        assertEquals("科目四", ((TextView) row(finished, 0).findViewById(R.id.tv_subject)).getText().toString());
        tap(row(finished, 0), "付款");
        tapInDialog("确定");
        PayConfirmActivity confirm = next(orders, PayConfirmActivity.class);
        // Paying this lesson wholly from the bail (isBalancePay 1) leaves ¥0.00 to pay, so 去支付 and
        // 继续支付 complete without any pay app and the confirmation finishes itself.
        StandIn.idleUntil(() -> ((TextView) confirm.findViewById(R.id.tv_payment)).getText().toString().equals("¥0.00"));
        tap(confirm, "去支付");
        tapInDialog("继续支付");
        StandIn.idleUntil(() -> confirm.isFinishing());
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(1, record("reserveCourse", paid).getIntValue("isPay"));
        // Robolectric does not route activity results on its own. Handing the confirmation's
        // result to the order list makes it reload, after which the row shows 已付款.
        shadowOf(orders).receiveResult(requested(orders, PayConfirmActivity.class), Activity.RESULT_OK, null);
        StandIn.idleUntil(() -> StandIn.withText(row(finished, 0), "已付款") != null);
        assertNotNull(StandIn.withText(row(finished, 0), "已付款"));
    }

    @Test
    public void eachTabPagesEightRows() throws Exception {
        // Nine open and nine finished bookings on top of those earlier tests left, so the new and
        // finished tabs both need more than one page.
        bookings(1003, 9, "140", false);
        bookings(1003, 9, "140", true);
        OrderHistoryActivity orders = orders("13900000004", OrderHistoryActivity.class);
        int news = count(listOf(1003, 1, 0));
        assertEquals("共" + news + "条记录", count(orders));
        pages(list(orders, R.id.ptr_recycler_view_new), news);

        tap(orders, "已完成");
        int finished = count(listOf(1003, 3, 0));
        // After a tab switch, waits for the label to show that tab's server count before paging
        // its list.
        StandIn.idleUntil(() -> count(orders).equals("共" + finished + "条记录"));
        pages(list(orders, R.id.ptr_recycler_view_finish), finished);

        tap(orders, "已取消");
        int cancelled = count(listOf(1003, 2, 0));
        StandIn.idleUntil(() -> count(orders).equals("共" + cancelled + "条记录"));
        pages(list(orders, R.id.ptr_recycler_view_cancel), cancelled);
    }

    /** A companion lesson the normal user paid (pay server, then its notice); its booking id. */
    static long companion(long userId, long course) throws Exception {
        // Opens a 140 WeChat payment for the course through the pay servlet, then marks its order
        // paid by the extDate in the reply. The booking that payment created is taken as the last
        // reserveCourse row, which holds only if nothing else adds a booking in between.
        JSONObject order = JSON.parseObject(call("/info/WxSprringPayServlet?coachId=4&payChannel=1&siteId=4&totalAmount=140&userId="
                + userId + "&courseId=" + course, null));
        StandInServer.markPaid(order.getString("extDate"));
        return StandInServer.records("reserveCourse").getJSONObject(StandInServer.records("reserveCourse").size() - 1).getLongValue("id");
    }

    @Test
    public void companionBookingsPageStartCancelAndComment() throws Exception {
        // This account's login opens CopyOrderHistoryActivity. Its user id is looked up in the
        // user table after the login, since the bookings below need it.
        String phone = "13900007701";
        CopyOrderHistoryActivity first = orders(phone, CopyOrderHistoryActivity.class);
        long user = StandInServer.records("user").stream().map(o -> (JSONObject) o)
                .filter(u -> phone.equals(u.getString("phone"))).findFirst().get().getLongValue("id");
        List<Long> lessons = new ArrayList<>();
        // Ten open companion lessons, plus one more that is begun and ended.
        for (long course : courses(10, "140")) {
            lessons.add(companion(user, course));
        }
        long done = companion(user, courses(1, "140").get(0));
        act("beginOneReserveCourse", "reserveCourse", "" + done);
        act("endOneReserveCourse", "reserveCourse", "" + done);

        // A new screen built from the first one's intent, so it loads the bookings made after the
        // first screen opened. The new tab counts the 10 open lessons, not the finished one.
        CopyOrderHistoryActivity orders = Robolectric.buildActivity(CopyOrderHistoryActivity.class, first.getIntent()).setup().get();
        StandIn.idleUntil(() -> count(orders).equals("共10条记录"));
        RecyclerView news = list(orders, R.id.ptr_recycler_view_new);
        pages(news, 10);

        // Row 0 is lessons[9], the last one created.
        tap(row(news, 0), "开始学习");
        tapInDialog("开始学习");
        StandIn.idleUntil(() -> "已开始上课,请认真学习哦~".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(record("reserveCourse", lessons.get(9)).getLongValue("beginTime") > 0);
        // After a start the list reloads its first page of 8 rows. Tapping before then could hit a
        // stale row.
        StandIn.idleUntil(() -> rows(news) == 8);
        // Row 1 is now lessons[8], whose reserveStatus must become 2 once it is cancelled.
        tap(row(news, 1), "取消课程");
        tapInDialog("确定");
        StandIn.idleUntil(() -> count(orders).equals("共9条记录"));
        assertEquals("已取消~", ShadowToast.getTextOfLatestToast());
        assertEquals(2, record("reserveCourse", lessons.get(8)).getIntValue("reserveStatus"));

        tap(orders, "已完成");
        RecyclerView finished = list(orders, R.id.ptr_recycler_view_finish);
        // Only the begun-and-ended companion lesson is finished.
        StandIn.idleUntil(() -> rows(finished) == 1);
        tap(row(finished, 0), "评价");
        CommentActivity comment = next(orders, CommentActivity.class);
        assertEquals("陈静", ((TextView) comment.findViewById(R.id.tv_coach_name)).getText().toString());
        comment.findViewById(R.id.tv_score);
        tap(comment, "提交评价");
        StandIn.idleUntil(comment::isFinishing);
        assertEquals("评价教练成功!", ShadowToast.getTextOfLatestToast());
        // The comment screen's result goes back to the list, which reloads. The row then shows 已评价
        // with 5 children in its star layout.
        shadowOf(orders).receiveResult(requested(orders, CommentActivity.class), Activity.RESULT_OK, null);
        StandIn.idleUntil(() -> StandIn.withText(row(finished, 0), "已评价") != null);
        assertEquals(5, ((ViewGroup) row(finished, 0).findViewById(R.id.ll_stars)).getChildCount());
    }
}

/*
 * Drives the pay flow for student 1001 under Robolectric. Finished bookings made through
 * OrderHistoryTest's helpers are opened from the finished tab, and the confirmation screen shows
 * the bail deduction. PayModeActivity then hands off to WeChat or Alipay, whose answers the tests
 * set through WXPayEntryActivity's factory and PayTask. WXPayEntryActivity polls the pay server
 * with timed asks, which the tests advance by idling the main looper and by marking orders paid in
 * StandInServer. Results that Robolectric does not route between activities are delivered with
 * receiveResult.
 */
package com.lorvilin.proj.jiaxiao.android;

import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.bookings;
import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.call;
import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.list;
import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.next;
import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.record;
import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.requested;
import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.row;
import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.rows;
import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.tap;
import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.tapInDialog;
import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.lorvilin.proj.jiaxiao.android.activity.OrderCourseActivity;
import com.lorvilin.proj.jiaxiao.android.activity.OrderHistoryActivity;
import com.lorvilin.proj.jiaxiao.android.model.CoachModel;
import com.lorvilin.proj.jiaxiao.android.activity.PayConfirmActivity;
import com.lorvilin.proj.jiaxiao.android.activity.PayModeActivity;
import com.lorvilin.proj.jiaxiao.android.activity.PersonalOrdersDetailActivity;
import com.lorvilin.proj.jiaxiao.android.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.StandInServer;

/** Pay confirmation, WeChat pay and Alipay, the pay records; student 1001 (ratio 30%). */
@RunWith(RobolectricTestRunner.class)
public class OrderPayTest extends StandIn {

    /**
     * Starts the server once before this class's tests.
     */
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    /** The pay stand-ins answer unpaid again for whatever runs next. */
    @After
    public void unpaid() {
        // -2 for WeChat and 6001 for Alipay are the cancel answers; the tests below see them as
        // 已取消支付 and 您取消了支付. A later test that sets no answer therefore gets a cancel.
        WXAPIFactory.setPayAnswer(-2);
        PayTask.setAnswer("6001");
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * setScale(2) without a rounding mode throws ArithmeticException if rounding would be needed;
     * for example, 42 becomes ¥42.00.
     */
    static String money(BigDecimal amount) {
        return "¥" + amount.setScale(2);
    }

    /**
     * Logs in as student 1001 and returns once the finished tab has its first rows.
     */
    static OrderHistoryActivity finishedOrders() {
        OrderHistoryActivity orders = OrderHistoryTest.orders("13900000002", OrderHistoryActivity.class);
        tap(orders, "已完成");
        StandIn.idleUntil(() -> rows(list(orders, R.id.ptr_recycler_view_finish)) > 0);
        return orders;
    }

    /** 付款 on a finished row; the pay confirmation once it has the amounts. */
    static PayConfirmActivity confirm(OrderHistoryActivity orders, int position) {
        // Returns only when the discount label starts with "- ¥", which marks the amounts as
        // loaded.
        tap(row(list(orders, R.id.ptr_recycler_view_finish), position), "付款");
        tapInDialog("确定");
        PayConfirmActivity confirm = next(orders, PayConfirmActivity.class);
        StandIn.idleUntil(() -> text(confirm, R.id.tv_discount_money).startsWith("- ¥"));
        return confirm;
    }

    /**
     * Goes through 去支付 and the 继续支付 dialog, then builds PayModeActivity from the intent the
     * confirmation started. Returning the controller lets tests pause and resume it.
     */
    static ActivityController<PayModeActivity> payMode(PayConfirmActivity confirm) {
        tap(confirm, "去支付");
        tapInDialog("继续支付");
        return Robolectric.buildActivity(PayModeActivity.class, shadowOf(confirm).getNextStartedActivity()).setup();
    }

    /**
     * Read from the server row on each call, so it reflects any payment made since.
     */
    static BigDecimal bail() {
        return new BigDecimal(record("user", 1001).getString("bail"));
    }

    @Test
    public void deductionIsTheRatioCappedByTheBailOrTheWholeBail() throws Exception {
        // Rows are newest first, so position 0 is the 9000 lesson and position 1 is the 140 one.
        long small = bookings(1001, 1, "140", true).get(0);
        bookings(1001, 1, "9000", true);
        OrderHistoryActivity orders = finishedOrders();

        // 30% of 9000 is above any bail the student holds: the whole bail is deducted
        PayConfirmActivity big = confirm(orders, 0);
        BigDecimal bail = bail();
        // At 30%, 9000 allows 2700. A bail below that caps the deduction at the whole bail, and
        // the payment is 9000 minus the bail.
        assertTrue(bail.compareTo(new BigDecimal(2700)) < 0);
        assertEquals(money(bail), text(big, R.id.tvp_deductions));
        assertEquals(money(new BigDecimal(9000).subtract(bail)), text(big, R.id.tv_payment));
        big.finish();

        // 140 × 30% = 42 is deducted, leaving 98 to pay. The discount line shows the same 42 with
        // a minus sign.
        PayConfirmActivity confirm = confirm(orders, 1);
        assertEquals("¥140.00", text(confirm, R.id.tv_total_money));
        assertEquals("¥42.00", text(confirm, R.id.tvp_deductions));
        assertEquals("- ¥42.00", text(confirm, R.id.tv_discount_money));
        assertEquals("¥98.00", text(confirm, R.id.tv_payment));

        // the deduction chooser: the whole price from the bail leaves nothing to pay online
        tap(confirm, "保证金抵扣");
        // The popup offers the ratio amount and 全额.
        PopupWindow chooser = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(texts(chooser.getContentView(), new ArrayList<>()).contains("¥42.00"));
        tap(chooser.getContentView(), "全额");
        // 全额 moves the whole 140 onto the bail, so nothing is paid online. The bail must then fall
        // by exactly 140.
        assertEquals("¥140.00", text(confirm, R.id.tvp_deductions));
        assertEquals("¥0.00", text(confirm, R.id.tv_payment));
        tap(confirm, "去支付");
        tapInDialog("继续支付");
        StandIn.idleUntil(confirm::isFinishing);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        assertEquals(1, record("reserveCourse", small).getIntValue("isPay"));
        assertEquals(bail.subtract(new BigDecimal(140)), bail());
    }

    static WXPayEntryActivity weChat(PayModeActivity mode, int answer) {
        return weChat(mode, answer, null);
    }

    /** WeChat's answer, for the order named by extData when given instead of the one the pay server opened. */
    static WXPayEntryActivity weChat(PayModeActivity mode, int answer, String extData) {
        // The answer must be set before the tap. The intent started on the application is built
        // into WXPayEntryActivity, as WeChat's callback would be. A given extData replaces the
        // order id the result screen will ask the server about.
        WXAPIFactory.setPayAnswer(answer);
        tap(mode, "微信支付");
        StandIn.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (extData != null) {
            intent.putExtra("_wxapi_payresp_extdata", extData);
        }
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }

    /** Runs the main looper until the result screen has a next ask waiting on it (its pending answer came). */
    static void untilNextAsk() throws Exception {
        // Reaches MessageQueue's head and each Message's next link by reflection to walk the main
        // looper's pending messages. The wait ends at a message whose callback class name starts
        // with WXPayEntryActivity's, meaning a Runnable defined inside that class.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        StandIn.idleUntil(() -> {
            try {
                for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
                    if (m.getCallback() != null && m.getCallback().getClass().getName().startsWith(WXPayEntryActivity.class.getName())) {
                        return true;
                    }
                }
                return false;
            } catch (IllegalAccessException e) {
                // The lambda cannot throw checked exceptions, so an access failure is rethrown as
                // an assertion error.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void weChatPayCancelledFailedPollLimitThenPendingAndPaid() throws Exception {
        long lesson = bookings(1001, 1, "140", true).get(0);
        OrderHistoryActivity orders = finishedOrders();
        PayConfirmActivity confirm = confirm(orders, 0);
        ActivityController<PayModeActivity> mode = payMode(confirm);
        assertEquals("¥98.00", text(mode.get(), R.id.tv_need_pay));

        // A cancel (-2) and an error (-1) each close the result screen at once with their own
        // toast.
        WXPayEntryActivity result = weChat(mode.get(), -2);
        assertTrue(result.isFinishing());
        assertEquals("已取消支付", ShadowToast.getTextOfLatestToast());
        result = weChat(mode.get(), -1);
        assertTrue(result.isFinishing());
        assertEquals("请重新下载官方安装包", ShadowToast.getTextOfLatestToast());

        // paid in WeChat for an order the pay server has no record of: its answer ends the wait
        ShadowToast.reset();
        // The server does not know this order id. Its answer ends the polling with 未找到支付记录 and
        // closes the waiting dialog.
        result = weChat(mode.get(), 0, "no-such-order");
        StandIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("未找到支付记录", ShadowToast.getTextOfLatestToast());
        assertTrue(result.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // paid in WeChat, never confirmed: nine asks 2 s apart, then failure
        result = weChat(mode.get(), 0);
        // Each round waits until an ask is pending, checks that the screen is still open, and
        // advances the clock 2 s so the ask runs. After the ninth ask the screen gives up with
        // 支付失败！.
        for (int ask = 1; ask <= 9; ask++) {
            untilNextAsk();
            assertFalse("ask " + ask, result.isFinishing());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
        assertTrue(result.isFinishing());
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());

        // The order is marked paid while an ask is pending, so the ask run after the next 2 s sees
        // it paid. The pay screen is paused meanwhile, and on resume it finishes with result 666.
        mode.pause();
        result = weChat(mode.get(), 0);
        untilNextAsk();
        StandInServer.markPaid(result.getIntent().getStringExtra("_wxapi_payresp_extdata"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        WXPayEntryActivity paid = result;
        StandIn.idleUntil(paid::isFinishing);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        mode.resume();
        assertTrue(mode.get().isFinishing());
        assertEquals(666, shadowOf(mode.get()).getResultCode());
        // 666 is PayModeActivity's success result code. Handing it to the confirmation screen
        // finishes that screen too.
        shadowOf(confirm).receiveResult(requested(confirm, PayModeActivity.class), 666, null);
        assertTrue(confirm.isFinishing());
        assertEquals(1, record("reserveCourse", lesson).getIntValue("isPay"));
    }

    @Test
    public void alipayAnswers() throws Exception {
        bookings(1001, 1, "140", true);
        ActivityController<PayModeActivity> mode = payMode(confirm(finishedOrders(), 0));
        // Without the Alipay package installed, the tap only shows a toast.
        tap(mode.get(), "支付宝支付");
        assertEquals("请先安装支付宝后再支付!", ShadowToast.getTextOfLatestToast());

        // Registering a package with this name in the shadow package manager makes the app find
        // Alipay installed.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        // Each answer code paired with the toast it should produce. Only 9000 closes the pay
        // screen, so it comes last and every earlier tap still lands on an open screen.
        String[][] answers = {{"6001", "您取消了支付"}, {"8000", "支付结果确认中"}, {"4000", "支付失败!"},
                {"6002", "网络连接出错"}, {"9000", "支付成功"}};
        for (String[] answer : answers) {
            PayTask.setAnswer(answer[0]);
            ShadowToast.reset();
            tap(mode.get(), "支付宝支付");
            StandIn.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(answer[1], ShadowToast.getTextOfLatestToast());
            assertEquals(answer[0].equals("9000"), mode.get().isFinishing());
        }
        assertEquals(666, shadowOf(mode.get()).getResultCode());
    }

    @Test
    public void payRecordsArePagedWithChannelAndStatus() throws Exception {
        long lesson = bookings(1001, 1, "140", true).get(0);
        // Eleven unpaid Alipay records for one booking, on top of the seeded ones, so the list
        // needs at least two pages.
        for (int i = 0; i < 11; i++) {
            call("/info/AlipayPayServlet?deductions=0&payChannel=2&payment=140&totalAmount=140&userId=1001&reserveCourseId=" + lesson, null);
        }
        Activity main = StandIn.login("13900000002", false);
        main.findViewById(R.id.tvp_personal).performClick();
        StandIn.idleUntil(() -> StandIn.withText(main.getWindow().getDecorView(), "支付明细") != null);
        tap(main, "支付明细");
        PersonalOrdersDetailActivity records = next(main, PersonalOrdersDetailActivity.class);
        RecyclerView rv = list(records, R.id.ptr_recycler_view_orders);
        StandIn.idleUntil(() -> rows(rv) > 0);
        // This list pages by 10, not 8.
        assertEquals(10, rows(rv));
        List<String> first = texts(row(rv, 0), new ArrayList<>());
        // Newest first: one of the records just opened, showing Alipay, unpaid and ¥140.
        assertTrue(first.toString(), first.contains("支付宝支付") && first.contains("未支付") && first.contains("¥140"));
        int total = OrderHistoryTest.act("getPayList", "pay", new JSONObject().fluentPut("userId", 1001)).getIntValue("count");
        // With a total of 13, shown=20 expects 13 and the loop stops at shown=30. With 25, it
        // expects 20 and then 25.
        for (int shown = 20; shown < total + 10; shown += 10) {
            assertEquals(Math.min(shown, total), OrderHistoryTest.scrollToEnd(rv));
        }
        // the oldest: the seed's WeChat payment, 84 paid and 36 from the bail
        List<String> oldest = texts(row(rv, total - 1), new ArrayList<>());
        assertTrue(oldest.toString(), oldest.containsAll(Arrays.asList("微信支付", "支付成功", "¥84", "¥36")));
    }

    @Test
    public void normalUserPaysACompanionLessonInFullByWeChat() throws Exception {
        // One course of coach 4 on a fresh date, booked by an account that books companion
        // lessons.
        long course = OrderHistoryTest.courses(1, "140").get(0);
        StandIn.login("13900007703", false);
        // Opens the booking screen directly with isCopy set and the coach parsed from
        // getCoachInfo. The course date is formatted from its stored epoch millis in the JVM's
        // default time zone.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderCourseActivity.class).putExtra("id", 4).putExtra("isCopy", true)
                .putExtra("CoachModel", JSON.parseObject(OrderHistoryTest.act("getCoachInfo", "coach", "4").getString("object"), CoachModel.class))
                .putExtra("courseDate", new SimpleDateFormat("yyyy-MM-dd").format(record("course", course).getLongValue("courseDate")));
        OrderCourseActivity lessons = Robolectric.buildActivity(OrderCourseActivity.class, intent).setup().get();
        // Lessons start from 06:00, so the morning view lists the new course.
        tap(lessons, "上午");
        StandIn.idleUntil(() -> StandIn.withText(lessons.getWindow().getDecorView(), "预约") != null);
        tap(lessons, "预约");
        tapInDialog("立即支付");
        PayConfirmActivity confirm = next(lessons, PayConfirmActivity.class);
        StandIn.idleUntil(() -> text(confirm, R.id.tv_discount_money).startsWith("- ¥"));
        // This booking gets no deduction, so the whole 140 is to pay.
        assertEquals("¥140.00", text(confirm, R.id.tv_payment));
        tap(confirm, "去支付");
        ActivityController<PayModeActivity> mode = Robolectric.buildActivity(PayModeActivity.class, shadowOf(confirm).getNextStartedActivity()).setup();
        // Paused while WeChat's result is handled, then resumed to check the success code it
        // finishes with.
        mode.pause();
        WXPayEntryActivity result = weChat(mode.get(), 0);
        untilNextAsk();
        StandInServer.markPaid(result.getIntent().getStringExtra("_wxapi_payresp_extdata"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        StandIn.idleUntil(result::isFinishing);
        assertEquals("支付成功！", ShadowToast.getTextOfLatestToast());
        mode.resume();
        assertEquals(666, shadowOf(mode.get()).getResultCode());
        // The payment creates the booking, so it is the last reserveCourse row. exfF 1 marks it as
        // a companion booking.
        JSONObject booked = StandInServer.records("reserveCourse").getJSONObject(StandInServer.records("reserveCourse").size() - 1);
        assertEquals(course, booked.getLongValue("courseId"));
        assertEquals(1, booked.getIntValue("exfF"));
    }
}

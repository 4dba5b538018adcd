/*
 * Exercises the exam application screen: choosing a subject in a popup and a date in a picker
 * dialog, checking the validation toasts in order, and reading the new reserveExam row from
 * StandInServer. The second test submits applications on the screen until the account has more
 * than ten type 2 messages. It then checks that the exam-message list shows a first page of ten
 * and loads more when scrolled to its end. It also checks that the results tab shows its own list.
 * Both tests log in with the same phone, user 1001 in the records.
 */
package com.lorvilin.proj.jiaxiao.android;

import static com.lorvilin.proj.jiaxiao.android.BookingUi.*;
import static org.junit.Assert.*;

import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.lorvilin.proj.jiaxiao.android.activity.CheckExamActivity;
import com.lorvilin.proj.jiaxiao.android.activity.MainActivity;
import com.lorvilin.proj.jiaxiao.android.activity.OrderExamActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import standin.server.StandInServer;

/** Applying for an exam with its checks; the exam messages of both tabs. */
@RunWith(RobolectricTestRunner.class)
public class BookingExamTest extends StandIn {

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private static void pickSubject(OrderExamActivity exam, String subject) {
        ((View) exam.findViewById(R.id.tv_subject).getParent()).performClick();
        StandIn.withText(popup(exam), subject).performClick();
        assertEquals(subject, str(exam.findViewById(R.id.tv_subject)));
    }

    /** Picks the day that many days ahead and returns it as the screen shows it. */
    private static String pickDate(OrderExamActivity exam, int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        ((View) exam.findViewById(R.id.tv_date).getParent()).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((DatePicker) d.findViewById(R.id.date_picker)).updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirming must close the dialog, and the returned yyyy-MM-dd string is what tv_date
        // should then read.
        d.findViewById(R.id.tv_sure).performClick();
        assertFalse(d.isShowing());
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    private static OrderExamActivity exam(MainActivity main) {
        return open(main, text(main, "预约考试"), OrderExamActivity.class);
    }

    @Test
    public void aStudentAppliesForAnExamAfterTheChecks() throws Exception {
        MainActivity main = StandIn.login("13900000002", false);
        OrderExamActivity exam = exam(main);
        assertEquals("刘洋", str(exam.findViewById(R.id.tv_real_name)));
        assertEquals("500112199901011234", str(exam.findViewById(R.id.tv_identify_card_num)));
        assertEquals("C1", str(exam.findViewById(R.id.tv_licence_type)));
        button(exam, "阅读全部").performClick();
        // Reading all lifts the line limit to Integer.MAX_VALUE, and collapsing sets it back to 3.
        assertEquals(Integer.MAX_VALUE, ((TextView) exam.findViewById(R.id.tv_text)).getMaxLines());
        button(exam, "收回").performClick();
        assertEquals(3, ((TextView) exam.findViewById(R.id.tv_text)).getMaxLines());

        // the checks in their order, a tap within two seconds of the last one ignored
        View apply = button(exam, "预约考试");
        assertEquals("请选择科目!", tap(apply));
        pickSubject(exam, "科目三");
        // A subject is now chosen, so a click that got through would give the date toast; an
        // unchanged latest toast and a count of one show this click was dropped.
        apply.performClick();
        assertEquals("请选择科目!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("请选择日期!", tap(apply));
        assertEquals("today, confirmed unchanged", pickDate(exam, 0), str(exam.findViewById(R.id.tv_date)));
        String date = pickDate(exam, 1);
        assertEquals(date, str(exam.findViewById(R.id.tv_date)));

        // The count before submitting is the index of the row the application adds.
        int before = StandInServer.records("reserveExam").size();
        tap(apply);
        success(exam, "申请成功!");
        JSONObject row = StandInServer.records("reserveExam").getJSONObject(before);
        assertEquals(1001L, row.getLongValue("userId"));
        // subject is stored as the string "3", and examTime as milliseconds that format back to
        // the picked day.
        assertEquals("3", row.getString("subject"));
        assertEquals(date, new SimpleDateFormat("yyyy-MM-dd").format(row.getLongValue("examTime")));
    }

    private static int items(PullToRefreshRecyclerView list) {
        // The wrapper adapter adds headers and footers, so the inner adapter's count is the number
        // of message rows alone.
        return ((HeaderAndFooterRecyclerViewAdapter) list.getRefreshableView().getAdapter()).getInnerAdapter().getItemCount();
    }

    private static long examMessages() {
        // Counts type 2 messages of user 1001, the messages the first tab lists.
        return StandInServer.records("msg").stream().filter(m -> ((JSONObject) m).getIntValue("type") == 2
                && ((JSONObject) m).getLongValue("userId") == 1001).count();
    }

    @Test
    public void theExamMessagesOfBothTabsArePaged() throws Exception {
        MainActivity main = StandIn.login("13900000002", false);
        // enough applications, made on the screen, for a second page of exam messages
        while (examMessages() <= 10) {
            OrderExamActivity exam = exam(main);
            pickSubject(exam, "科目二");
            pickDate(exam, 2);
            button(exam, "预约考试").performClick();
            success(exam, "申请成功!");
        }
        OrderExamActivity exam = exam(main);
        CheckExamActivity check = open(exam, text(exam, "查看考试"), CheckExamActivity.class);
        PullToRefreshRecyclerView orders = check.findViewById(R.id.ptr_recycler_view_order);
        // The first page holds exactly ten messages.
        StandIn.idleUntil(() -> items(orders) == 10);
        assertTrue(texts(orders, R.id.tv_msg).get(0).startsWith("您已提交科目二考试预约，考试日期："));
        // Scrolling far past the end reaches the bottom of the list, which makes it load the next
        // page.
        orders.getRefreshableView().scrollBy(0, 100000);
        StandIn.idleUntil(() -> items(orders) > 10);
        // After the second load the list holds all messages up to two pages: with 13 messages it
        // shows 13, with 25 it shows 20.
        assertEquals(Math.min(20, examMessages()), items(orders));

        ((View) text(check, "考试结果").getParent()).performClick();
        View results = check.findViewById(R.id.ptr_recycler_view_result);
        StandIn.idleUntil(() -> !texts(results, R.id.tv_msg).isEmpty());
        // Switching to the results tab hides the order list.
        assertFalse(orders.isShown());
        assertTrue(texts(results, R.id.tv_msg).contains("恭喜您通过科目一考试，成绩95分！"));
        check.onBackPressed();
        assertTrue(check.isFinishing());
    }
}

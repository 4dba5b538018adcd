/*
 * Robolectric tests for rating a coach from a finished order's payment screen, and for a coach's
 * comment page. They reuse the order, list and dialog helpers of OrderHistoryTest and the confirm
 * step of OrderPayTest. Each action in the app is checked against the server afterwards through
 * record, act and StandInServer.records. Screens are chained with next, which takes the activity
 * started from the given one.
 */
package com.lorvilin.proj.jiaxiao.android;

import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.act;
import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.bookings;
import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.list;
import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.next;
import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.record;
import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.requested;
import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.row;
import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.tap;
import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.tapInDialog;
import static com.lorvilin.proj.jiaxiao.android.OrderHistoryTest.texts;
import static com.lorvilin.proj.jiaxiao.android.OrderPayTest.confirm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.lorvilin.proj.jiaxiao.android.activity.CommentActivity;
import com.lorvilin.proj.jiaxiao.android.activity.CommentListActivity;
import com.lorvilin.proj.jiaxiao.android.activity.CompanyIntroActivity;
import com.lorvilin.proj.jiaxiao.android.activity.OrderHistoryActivity;
import com.lorvilin.proj.jiaxiao.android.activity.PayConfirmActivity;
import com.lorvilin.proj.jiaxiao.android.activity.TeachersIntroActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** Rating and commenting a coach, a coach's comment page. */
@RunWith(RobolectricTestRunner.class)
public class OrderCommentTest extends StandIn {

    /**
     * Runs once before the tests, so all tests of the class share what StandIn.start sets up.
     */
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    static String dialogText() {
        // Gathers every text in the latest dialog's view tree and joins them through the list's
        // toString, so contains() can match any one label.
        return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<>()).toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String score(long coach) throws Exception {
        // Asks the server's getCoachInfo action about the given coach and returns object.score as
        // a string.
        return act("getCoachInfo", "coach", "" + coach).getJSONObject("object").getString("score");
    }

    @Test
    public void studentRatesAndCommentsTheCoachBeforePaying() throws Exception {
        long lesson = bookings(1003, 1, "140", true).get(0);
        // Keeps the first id returned by bookings and its course id; the saved comment must later
        // point to this course.
        long course = record("reserveCourse", lesson).getLongValue("courseId");
        OrderHistoryActivity orders = OrderHistoryTest.orders("13900000004", OrderHistoryActivity.class);
        tap(orders, "已完成");
        // Waits until the finished-orders list has at least one row, because confirm opens the pay
        // screen for row 0.
        StandIn.idleUntil(() -> OrderHistoryTest.rows(list(orders, R.id.ptr_recycler_view_finish)) > 0);
        PayConfirmActivity confirm = confirm(orders, 0);

        // paying first nudges to comment; 去评价 opens the rating screen with the coach
        tap(confirm, "去支付");
        // Paying before any comment first asks whether to go on without one; 去评价 opens
        // CommentActivity instead.
        assertTrue(dialogText().contains("当前未评价,是否继续?"));
        tapInDialog("去评价");
        CommentActivity comment = next(confirm, CommentActivity.class);
        assertEquals("陈静", text(comment.getWindow().getDecorView(), R.id.tv_coach_name));
        // The rating screen shows 3.0分 before any star is tapped.
        assertEquals("3.0分", text(comment.getWindow().getDecorView(), R.id.tv_score));
        comment.onBackPressed();
        assertTrue(comment.isFinishing());

        // a tapped star, then typed text: leaving asks first
        tap(confirm, "评价教练");
        comment = next(confirm, CommentActivity.class);
        ((ViewGroup) comment.findViewById(R.id.ll_stars)).getChildAt(1).performClick();
        // In this layout child n of the star row gives a score of n, so child 1 gives 1.0分 and
        // child 5 gives 5.0分.
        assertEquals("1.0分", text(comment.getWindow().getDecorView(), R.id.tv_score));
        comment.onBackPressed();
        // A changed score alone makes back ask first; 返回 then leaves without saving.
        assertTrue(dialogText().contains("您对教练评分，是否评价?"));
        tapInDialog("返回");
        assertTrue(comment.isFinishing());

        tap(confirm, "评价教练");
        CommentActivity rating = next(confirm, CommentActivity.class);
        ((ViewGroup) rating.findViewById(R.id.ll_stars)).getChildAt(5).performClick();
        assertEquals("5.0分", text(rating.getWindow().getDecorView(), R.id.tv_score));
        ((EditText) rating.findViewById(R.id.et_comment)).setText("陈教练很耐心");
        // The score is read before submitting, so the check further down can see whether the new
        // rating moved it.
        String before = score(4);
        rating.onBackPressed();
        assertTrue(dialogText().contains("您已填写了对教练的评价，是否评价?"));
        tapInDialog("评价");
        StandIn.idleUntil(rating::isFinishing);
        assertEquals("评价教练成功!", ShadowToast.getTextOfLatestToast());
        // The last comment record is the one just saved, holding the typed text, rating 5 and the
        // order's course id.
        JSONObject saved = (JSONObject) StandInServer.records("comment").get(StandInServer.records("comment").size() - 1);
        assertEquals("陈教练很耐心", saved.getString("content"));
        assertEquals(5, saved.getIntValue("rating"));
        assertEquals(course, saved.getLongValue("courseId"));
        // Saving also marks the booking as commented with isComment 1.
        assertEquals(1, record("reserveCourse", lesson).getIntValue("isComment"));
        // Either the coach already averaged 5.0, which a 5 rating cannot move, or the score must
        // have changed.
        assertTrue(before + " -> " + score(4), before.equals("5.0") || !before.equals(score(4)));

        // Hands the rating screen's OK result back to the pay screen, which then labels the entry
        // 已评价. Another tap only raises a toast.
        shadowOf(confirm).receiveResult(requested(confirm, CommentActivity.class), Activity.RESULT_OK, null);
        assertNotNull(StandIn.withText(confirm.getWindow().getDecorView(), "已评价"));
        tap(confirm, "评价教练");
        assertEquals("您已评价!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void coachCommentPageZoomsPhotosAndDeletesOwnComment() throws Exception {
        // Adds a comment by user 1001 for coach 1, so the list's newest entry belongs to the
        // student who logs in next.
        act("addOneComment", "comment", new JSONObject().fluentPut("coachId", 1).fluentPut("userId", 1001)
                .fluentPut("rating", 4).fluentPut("content", "刚写的评价"));
        Activity main = StandIn.login("13900000002", false);
        tap(main, "公司介绍");
        CompanyIntroActivity menu = next(main, CompanyIntroActivity.class);
        tap(menu, "师资力量");
        TeachersIntroActivity teachers = next(menu, TeachersIntroActivity.class);
        StandIn.idleUntil(() -> StandIn.withText(teachers.getWindow().getDecorView(), "王建国") != null);
        tap(teachers, "王建国");
        CommentListActivity page = next(teachers, CommentListActivity.class);
        RecyclerView rv = list(page, R.id.ptr_recycler_view);
        int photos = record("coach", 1).getJSONArray("imageList").size();
        int comments = act("getCommentList", "comment", new JSONObject().fluentPut("coachId", 1)).getIntValue("count");
        // Waits until the photo strip has one view per image of the coach record and the count
        // label matches the server's comment count.
        StandIn.idleUntil(() -> ((ViewGroup) page.findViewById(R.id.ll_imgs)).getChildCount() == photos
                && text(page.getWindow().getDecorView(), R.id.tvp_count).equals("共" + comments + "条评论"));
        assertEquals("耐心细致，科目二一次通过率高", text(page.getWindow().getDecorView(), R.id.tv_singe));
        assertEquals(5, ((ViewGroup) page.findViewById(R.id.ll_stars)).getChildCount());

        // the photo strip opens the zoom pager at the tapped photo
        ((ViewGroup) page.findViewById(R.id.ll_imgs)).getChildAt(1).performClick();
        View zoom = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The indicator is 1-based, so tapping photo 1 of 3 reads 2/3, and moving the pager to 0
        // reads 1/3.
        assertEquals("2/" + photos, ((TextView) zoom.findViewById(R.id.tv_indicator)).getText().toString());
        ((ViewPager) zoom.findViewById(R.id.viewpager)).setCurrentItem(0);
        assertEquals("1/" + photos, ((TextView) zoom.findViewById(R.id.tv_indicator)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // newest first: the student's own comment carries the delete icon, the others none
        StandIn.idleUntil(() -> rv.getAdapter().getItemCount() > 1);
        // Row 1 holds the comment just added, showing the poster's masked phone number; row 2 is
        // another comment whose delete icon is GONE.
        View own = row(rv, 1);
        assertEquals("刚写的评价", text(own, R.id.tv_comment));
        assertEquals("139****0002", text(own, R.id.tv_tel));
        assertEquals(View.GONE, row(rv, 2).findViewById(R.id.iv_recycler).getVisibility());
        // The id is read from the last comment record, which is the one added at the start of the
        // test.
        long id = StandInServer.records("comment").getJSONObject(StandInServer.records("comment").size() - 1).getLongValue("id");
        own = row(rv, 1);
        own.findViewById(R.id.iv_recycler).performClick();
        tapInDialog("删除");
        // Waits for the success toast, and then checks that the record is gone from the server and
        // its text from the list.
        StandIn.idleUntil(() -> "删除成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(null, record("comment", id));
        List<String> left = texts(rv, new ArrayList<>());
        assertFalse(left.contains("刚写的评价"));
    }
}

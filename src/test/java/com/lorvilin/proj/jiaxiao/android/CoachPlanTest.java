/*
 * Drives the coach's course planner under Robolectric against the server started by StandIn.start,
 * from the planner's day entries through per-slot subject and site picks to the upload. The
 * helpers build on one another: planner opens the detail screen for a day and waits for its first
 * list to fill, slot switches to a period tab and fills one row, submit presses the upload button
 * from the evening tab, and planned counts the course records a coach has on a given day. The two
 * tests check toasts, dialog texts and those counts.
 */
package com.lorvilin.proj.jiaxiao.android;

import static com.lorvilin.proj.jiaxiao.android.CoachOrdersTest.count;
import static com.lorvilin.proj.jiaxiao.android.CoachOrdersTest.dialogTexts;
import static com.lorvilin.proj.jiaxiao.android.CoachOrdersTest.list;
import static com.lorvilin.proj.jiaxiao.android.CoachOrdersTest.open;
import static com.lorvilin.proj.jiaxiao.android.CoachOrdersTest.tap;
import static com.lorvilin.proj.jiaxiao.android.CoachOrdersTest.tapDialog;
import static com.lorvilin.proj.jiaxiao.android.CoachOrdersTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.lorvilin.proj.jiaxiao.android.activity.MainActivity;
import com.lorvilin.proj.jiaxiao.android.activity.PlanMyCourseActivity;
import com.lorvilin.proj.jiaxiao.android.activity.PlanMyCourseDetailActivity;
import com.lorvilin.proj.jiaxiao.android.utils.DateUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Planning a day: the planner, its checks and the upload. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1400dp")
public class CoachPlanTest extends StandIn {

    /**
     * Period labels by index: 0 forenoon, 1 afternoon, 2 evening. LISTS holds each period's
     * recycler view at the same index, so the two arrays must stay paired.
     */
    private static final String[] TABS = {"上午", "下午", "晚上"};
    private static final int[] LISTS = {R.id.ptr_recycler_view_forenoon, R.id.ptr_recycler_view_afternoon, R.id.ptr_recycler_view_night};

    @BeforeClass
    public static void server() {
        // Runs once for the class, before any test logs in.
        StandIn.start();
    }

    /** Spinner picks go through the real Spinner (its onItemSelected gets the shown item view), as on a phone. */
    @Before
    public void realSpinner() {
        // Set before each test and cleared after it, so the real Spinner path is used only by
        // these tests.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void shadowSpinner() {
        // Without this, later test classes in the same JVM would still get the real Spinner
        // selection path.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Opens the planner for the day the tapped entry (0: in two days, 1: in three) names. */
    private static PlanMyCourseDetailActivity planner(MainActivity main, int entry) throws Exception {
        PlanMyCourseActivity plan = open(main, "安排我的课程");
        PlanMyCourseDetailActivity detail = open(plan, text(plan, entry == 0 ? R.id.tv_today : R.id.tv_tomorrow));
        // Waits until the forenoon list holds three slots and the latest dialog is closed, so slot
        // can reach its rows straight away.
        StandIn.idleUntil(() -> list(detail, LISTS[0]).getAdapter().getItemCount() == 3 && !ShadowDialog.getLatestDialog().isShowing());
        return detail;
    }

    /** In a period's tab: picks the subject (1 科目二, 2 科目三) of a slot and, if asked, the first site offered. */
    private static void slot(PlanMyCourseDetailActivity detail, int period, int row, int subject, boolean site) {
        // Tapping the label makes that period's list the current one.
        // findViewHolderForAdapterPosition returns null for a row that is not laid out; the
        // class's tall h1400dp screen keeps every row on screen.
        tap(detail.getWindow().getDecorView(), TABS[period]);
        RecyclerView rv = list(detail, LISTS[period]);
        View item = rv.findViewHolderForAdapterPosition(row).itemView;
        ((AppCompatSpinner) item.findViewById(R.id.acs_subject)).setSelection(subject);
        // Idles 200 ms of main-looper time so the spinner's selection callback runs before the
        // site is picked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        if (site) {
            item.findViewById(R.id.tvp_address).performClick();
            // The site choices show in the latest popup window, reached through the application
            // shadow. Item 0 is clicked with a view built by the list's own adapter.
            ListView sites = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ptr_recycler_view_area_address);
            sites.performItemClick(sites.getAdapter().getView(0, null, sites), 0, 0);
        }
    }

    private static void submit(PlanMyCourseDetailActivity detail) {
        // Both tests press 提交课程 from the 晚上 tab.
        tap(detail.getWindow().getDecorView(), "晚上");
        tap(detail.getWindow().getDecorView(), "提交课程");
    }

    private static long planned(long coachId, int days) {
        // The L suffix keeps the sum in long arithmetic. For days = 3 the offset is 259,200,000
        // ms. Each course's courseDate is formatted the same way, so only the calendar day is
        // compared.
        String day = DateUtil.longToString("yyyy-MM-dd", System.currentTimeMillis() + days * 24 * 3600000L);
        return count("course", c -> c.getLongValue("coachId") == coachId && day.equals(DateUtil.longToString("yyyy-MM-dd", c.getLongValue("courseDate"))));
    }

    /** 陈静 plans every slot three days ahead; the day then shows as planned. */
    @Test
    public void coachPlansAFullDay() throws Exception {
        MainActivity main = StandIn.login("13800000004", true);
        // Entry 1 is the day three ahead, shown in tv_tomorrow.
        PlanMyCourseDetailActivity detail = planner(main, 1);
        // Rows per period. 3 + 3 + 2 gives the 8 courses asserted below.
        int[] slots = {3, 3, 2};
        for (int period = 0; period < 3; period++) {
            for (int row = 0; row < slots[period]; row++) {
                // Afternoon rows take spinner position 2 and the others position 1. Every row also
                // takes the first site offered.
                slot(detail, period, row, period == 1 ? 2 : 1, true);
            }
        }
        submit(detail);
        StandIn.idleUntil(detail::isFinishing);
        assertEquals("上传课程成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(8, planned(4, 3));
        // The three afternoon rows are expected as the only records with subject 3 and site 2.
        assertEquals(3, count("course", c -> c.getLongValue("coachId") == 4 && c.getIntValue("subject") == 3 && c.getLongValue("siteId") == 2));

        PlanMyCourseActivity plan = open(main, "安排我的课程");
        ImageView done = plan.findViewById(R.id.iv_tomorrow);
        // Waits until the three-days-ahead entry's icon is drawn from icon_success, which marks
        // the day as planned.
        StandIn.idleUntil(() -> done.getDrawable() != null && shadowOf(done.getDrawable()).getCreatedFromResId() == R.mipmap.icon_success);
        tap(plan.getWindow().getDecorView(), text(plan, R.id.tv_tomorrow));
        // A planned day answers a tap with this toast.
        assertEquals("课程已安排，真棒！", ShadowToast.getTextOfLatestToast());
    }

    /** 张伟, two days ahead: each period's completeness, then the unplanned-slot prompts and a partial plan uploaded. */
    @Test
    public void planChecksCompletenessAndUnplannedSlots() throws Exception {
        // Entry 0 is the day two ahead, shown in tv_today.
        PlanMyCourseDetailActivity detail = planner(StandIn.login("13800000003", true), 0);
        for (int period = 0; period < 3; period++) {
            // Row 0 gets a subject but no site, so the upload reports this period as incomplete.
            // The first period's prompt is answered 查看 and the later ones 取消. The site is then
            // added, which completes row 0.
            slot(detail, period, 0, 1, false);
            submit(detail);
            assertTrue(dialogTexts().contains(TABS[period] + "的课程数据不完整,是否查看?"));
            tapDialog(period == 0 ? "查看" : "取消");
            if (period == 0) {
                // 查看 on the forenoon prompt shows the forenoon list.
                assertEquals(View.VISIBLE, detail.findViewById(LISTS[0]).getVisibility());
            }
            slot(detail, period, 0, 1, true);
        }
        // Every period now has a complete row 0 and empty other rows. The prompts come forenoon,
        // afternoon, evening. 继续上传 moves to the next prompt, and 查看 on the evening prompt stops
        // the upload, so nothing is stored.
        submit(detail);
        for (String period : TABS) {
            assertTrue(dialogTexts().contains(period + "有课程未安排,是否查看?"));
            tapDialog(period.equals("晚上") ? "查看" : "继续上传");
        }
        assertEquals(0, planned(3, 2));

        // Fills afternoon rows 1 and 2 and evening row 1, and leaves forenoon rows 1 and 2 empty.
        // Only the forenoon prompt remains, and 1 + 3 + 2 = 6 courses get uploaded.
        slot(detail, 1, 1, 1, true);
        slot(detail, 1, 2, 1, true);
        slot(detail, 2, 1, 1, true);
        submit(detail);
        assertTrue(dialogTexts().contains("上午有课程未安排,是否查看?"));
        tapDialog("继续上传");
        assertTrue(dialogTexts().contains("是否确认课程安排信息?"));
        tapDialog("确认");
        StandIn.idleUntil(detail::isFinishing);
        assertEquals(6, planned(3, 2));
    }
}

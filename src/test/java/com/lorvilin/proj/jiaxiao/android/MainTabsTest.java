/*
 * Robolectric tests for MainActivity's three tabs, the home page and the settings tab. A guest
 * screen is built from the intent that the login screen's guest entry starts, and logged-in
 * screens come from StandIn.login. Tab visibility is read through shown, which idles the main
 * looper and then looks up fragments by tag. open clears toasts before tapping, so a test can tell
 * a refused entry, which starts nothing and leaves a toast, from one that starts a screen. The
 * settings test runs the looper one task at a time through a download until the install screen is
 * started.
 */
package com.lorvilin.proj.jiaxiao.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.lorvilin.proj.jiaxiao.android.activity.AboutUsActivity;
import com.lorvilin.proj.jiaxiao.android.activity.BespokeActivity;
import com.lorvilin.proj.jiaxiao.android.activity.CarServiceActivity;
import com.lorvilin.proj.jiaxiao.android.activity.CompanyIntroActivity;
import com.lorvilin.proj.jiaxiao.android.activity.CustomerServiceActivity;
import com.lorvilin.proj.jiaxiao.android.activity.FeedbackActivity;
import com.lorvilin.proj.jiaxiao.android.activity.FreeExperienceActivity;
import com.lorvilin.proj.jiaxiao.android.activity.LearnDriveActivity;
import com.lorvilin.proj.jiaxiao.android.activity.LoginActivity;
import com.lorvilin.proj.jiaxiao.android.activity.MainActivity;
import com.lorvilin.proj.jiaxiao.android.activity.OrderDescActivity;
import com.lorvilin.proj.jiaxiao.android.activity.OrderExamActivity;
import com.lorvilin.proj.jiaxiao.android.activity.WebViewActivity;
import com.lorvilin.proj.jiaxiao.android.widget.AutoScrollTextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import standin.server.StandInServer;

/** The tabs, home (banner, notice, cities, entries and their role checks) and settings. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends StandIn {

    /**
     * Runs once before the tests, so all tests of the class share what StandIn.start sets up.
     */
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private static MainActivity guest() {
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(MainActivity.class, guestStart()).setup().get();
    }

    /** The intent the login screen's guest entry starts. */
    private static Intent guestStart() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Tapping the login screen's guest entry records the started intent instead of running it,
        // and that intent is returned for building MainActivity.
        login.findViewById(R.id.ll_not_login).performClick();
        return shadowOf(login).getNextStartedActivity();
    }

    private static void tap(Activity activity, String text) {
        View view = StandIn.withText(activity.getWindow().getDecorView(), text);
        assertNotNull(text, view);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps the entry and returns the screen it starts, or null. */
    private static Intent open(Activity activity, String text) {
        // Clears earlier toasts so callers read only the toast raised by this tap.
        ShadowToast.reset();
        tap(activity, text);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertNotNull(screen.getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    private static boolean shown(MainActivity main, String tag) {
        // Idles first so fragment transactions queued by a tab click are committed before
        // visibility is read.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getFragmentManager().findFragmentByTag(tag).getView().isShown();
    }

    @Test
    public void tabsSwitchAndBackTwiceExits() {
        MainActivity main = StandIn.login("13900000004", false);
        // Each tab click must show exactly one of the three fragments and hide the other two.
        assertTrue(shown(main, "HomePageFragment"));
        assertFalse(shown(main, "PersonalFragment") || shown(main, "SettingFragment"));
        main.findViewById(R.id.tvp_personal).performClick();
        assertTrue(shown(main, "PersonalFragment"));
        assertFalse(shown(main, "HomePageFragment") || shown(main, "SettingFragment"));
        main.findViewById(R.id.tvp_setting).performClick();
        assertTrue(shown(main, "SettingFragment"));
        assertFalse(shown(main, "HomePageFragment") || shown(main, "PersonalFragment"));
        main.findViewById(R.id.tvp_homepage).performClick();
        assertTrue(shown(main, "HomePageFragment"));
        assertFalse(shown(main, "PersonalFragment") || shown(main, "SettingFragment"));

        // The two back presses come back to back with no clock advance in between. The first only
        // shows the exit hint and keeps the activity, and the second finishes it.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void aCoachLoginFromTheSettingsTabReturnsToPersonal() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, guestStart()).setup();
        MainActivity main = screen.get();
        // Settings is opened first, so returning to the personal tab later must move away from
        // settings.
        main.findViewById(R.id.tvp_setting).performClick();
        main.findViewById(R.id.tvp_personal).performClick();
        // A guest tapping the personal tab gets a dialog, and its 去登录 button starts the login
        // screen.
        StandIn.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "去登录").performClick();
        assertOpens(LoginActivity.class, shadowOf(main).getNextStartedActivity());
        // This screen is paused and stopped while the coach login runs, as when it sits in the
        // back stack.
        screen.pause().stop();
        StandIn.login("13800000001", true);
        screen.restart().start().resume(); // back from the coach's new main screen
        assertTrue(shown(main, "PersonalFragment"));
        assertFalse(shown(main, "SettingFragment"));
        // The settings tab label must also lose its bold text, not just its fragment.
        assertFalse(((TextView) main.findViewById(R.id.tvp_setting)).getPaint().isFakeBoldText());
    }

    @Test
    public void homeShowsTurningBannersTheNoticeAndCities() {
        MainActivity main = guest();
        JSONArray banners = StandInServer.records("banner");
        ConvenientBanner<?> banner = main.findViewById(R.id.convenientBanner);
        ViewPager pager = banner.getViewPager();
        // Waits for the banner adapter to hold one page per banner record from the server.
        StandIn.idleUntil(() -> pager.getAdapter().getCount() == banners.size());
        assertEquals(banners.size(), pager.getAdapter().getCount());
        AutoScrollTextView notice = main.findViewById(R.id.astv);
        // isStarting is the notice widget's own flag for scrolling having begun.
        StandIn.idleUntil(() -> notice.isStarting);
        assertTrue(notice.getText().toString().startsWith("欢迎使用驾校学车服务"));

        assertEquals(0, pager.getCurrentItem());
        // 4.5 seconds of looper time must turn the banner exactly one page, from 0 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(1, pager.getCurrentItem());
        View page = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager keeps neighbouring pages as children, so the visible page is the child
            // whose left edge is current item times pager width. For example, item 1 with a width
            // of 480 is the child at left 480.
            if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                page = pager.getChildAt(i);
            }
        }
        page.performClick();
        Intent web = shadowOf(main).getNextStartedActivity();
        assertOpens(WebViewActivity.class, web);
        // The second page opens the second banner record's link and title, so pages follow the
        // server's record order.
        assertEquals(banners.getJSONObject(1).getString("linkUrl"), web.getStringExtra("url"));
        assertEquals(banners.getJSONObject(1).getString("title"), web.getStringExtra("title"));

        tap(main, "重庆");
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView grid = popup.getContentView().findViewById(R.id.gridview);
        // Idles so the grid lays out its child views before one is taken by position.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(14, grid.getAdapter().getCount());
        View city = grid.getChildAt(3);
        assertEquals("北京", ((TextView) city).getText().toString());
        // The city at position 3 is not open yet: the tap only toasts, and the popup closes.
        grid.performItemClick(city, 3, 3);
        assertEquals("该城市即将开放,敬请期待！", ShadowToast.getTextOfLatestToast());
        assertFalse(popup.isShowing());
    }

    @Test
    public void homeLeftBeforeItsAnswersArrive() {
        // no idle between the home tab's requests and leaving, so their answers come after it
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, guestStart()).create().start().resume();
        ViewPager pager = ((ConvenientBanner<?>) screen.get().findViewById(R.id.convenientBanner)).getViewPager();
        // Destroying here means the home tab's answers reach a destroyed activity, and the test
        // passes only if handling them throws nothing.
        screen.pause().stop().destroy();
        // the notice's answer comes with the banner's; settle() lets a later one in before the test ends
        StandIn.idleUntil(() -> pager.getAdapter().getCount() > 0);
    }

    @Test
    public void homeEntriesOpenTheirScreens() {
        MainActivity main = guest();
        assertOpens(BespokeActivity.class, open(main, "预约学车"));
        Intent copy = open(main, "陪驾服务");
        assertOpens(BespokeActivity.class, copy);
        // 陪驾服务 reuses BespokeActivity and tells it apart with isCopy set to true.
        assertTrue(copy.getBooleanExtra("isCopy", false));
        assertOpens(CarServiceActivity.class, open(main, "爱车服务"));
        assertOpens(OrderDescActivity.class, open(main, "火爆预约榜"));
        assertOpens(CompanyIntroActivity.class, open(main, "公司介绍"));
        assertOpens(CustomerServiceActivity.class, open(main, "客户服务"));
    }

    @Test
    public void homeEntriesFollowTheRole() {
        MainActivity guest = guest();
        // A guest's 预约考试 starts nothing and asks to log in through a dialog instead.
        assertEquals(null, open(guest, "预约考试"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(StandIn.withText(dialog.getWindow().getDecorView(), "该功能需要学员账号登录,是否现在去登录?"));
        StandIn.withText(dialog.getWindow().getDecorView(), "去登录").performClick();
        assertOpens(LoginActivity.class, shadowOf(guest).getNextStartedActivity());
        assertOpens(FreeExperienceActivity.class, open(guest, "免费体验"));
        assertOpens(LearnDriveActivity.class, open(guest, "我要报名"));

        MainActivity user = StandIn.login("13900000003", false);
        // An ordinary user is refused 预约考试 with a toast but may use the free trial and sign-up
        // entries.
        assertEquals(null, open(user, "预约考试"));
        assertEquals("此功能仅限学员使用！", ShadowToast.getTextOfLatestToast());
        assertOpens(FreeExperienceActivity.class, open(user, "免费体验"));
        assertOpens(LearnDriveActivity.class, open(user, "我要报名"));

        MainActivity student = StandIn.login("13900000002", false);
        // A student gets the opposite: the exam booking opens, while the free trial and sign-up
        // entries only toast.
        assertOpens(OrderExamActivity.class, open(student, "预约考试"));
        assertEquals(null, open(student, "免费体验"));
        assertEquals("学员不能使用该功能!", ShadowToast.getTextOfLatestToast());
        assertEquals(null, open(student, "我要报名"));
        assertEquals("您已经是学员了，不能再报名了哦~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsShowTheVersionAndUpdateTheApp() throws InterruptedException {
        MainActivity main = guest();
        main.findViewById(R.id.tvp_setting).performClick();
        assertTrue(shown(main, "SettingFragment"));
        TextView version = main.findViewById(R.id.tv_version);
        assertTrue(version.isShown());
        assertEquals("版本号：1.0\n\nCopyright©2016\n示例公司", version.getText().toString());

        tap(main, "检查新版本");
        // Waits because the update answer arrives after the tap.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(StandIn.withText(dialog.getWindow().getDecorView(), "检测到有新版，是否更新?"));
        StandIn.withText(dialog.getWindow().getDecorView(), "更新").performClick();
        // Choosing 更新 must close the dialog before the download starts.
        assertFalse(dialog.isShowing());
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // a task at a time: each notification posted while downloading has the small icon Android asks for
        for (int i = 0; i < 2000 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
            // Sleeping only when the looper is idle gives background download work time to post
            // its next task. The loop ends once an activity start is queued, or after 2000 rounds.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
            shadowOf(manager).getAllNotifications().forEach(n -> assertNotNull(n.getSmallIcon()));
        }
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The install screen is a VIEW intent with the APK MIME type, and its data path must point
        // to a non-empty file on disk.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertTrue(apk.isFile() && apk.length() > 0);
        // The first notification is the finished download's: it shows the done text and 100
        // progress, and carries a content intent to open the install.
        Notification done = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("下载完成,点击安装!", done.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(100, done.extras.getInt(Notification.EXTRA_PROGRESS));
        assertNotNull(done.contentIntent);

        assertOpens(AboutUsActivity.class, open(main, "关于我们"));
        assertOpens(FeedbackActivity.class, open(main, "意见反馈"));
    }
}

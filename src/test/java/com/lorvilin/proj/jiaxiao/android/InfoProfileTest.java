/*
 * Covers screens reached as a guest or a student under Robolectric: the coaches list with its
 * paging, pull-to-refresh and failed-page retry, the paged message centre, and the student
 * profile's avatar upload, empty-file refusal, logout and access check. Tests add records straight
 * into the arrays returned by StandInServer.records, which the server then serves, and remove them
 * in finally blocks. Paging is observed through the header/footer adapter: adapterRows counts the
 * inner rows, and footer and RecyclerViewStateUtils give the footer's text and state. The avatar
 * tests play the camera or gallery app and the cropper by answering each started-for-result intent
 * with bytes fetched from the server.
 */
package com.lorvilin.proj.jiaxiao.android;

import static com.lorvilin.proj.jiaxiao.android.InfoScreensTest.guest;
import static com.lorvilin.proj.jiaxiao.android.InfoScreensTest.next;
import static com.lorvilin.proj.jiaxiao.android.InfoScreensTest.tab;
import static com.lorvilin.proj.jiaxiao.android.InfoScreensTest.tap;
import static com.lorvilin.proj.jiaxiao.android.InfoScreensTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cundong.recyclerview.HeaderAndFooterRecyclerViewAdapter;
import com.cundong.recyclerview.LoadingFooter;
import com.cundong.recyclerview.RecyclerViewStateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.lorvilin.proj.jiaxiao.android.activity.CommentListActivity;
import com.lorvilin.proj.jiaxiao.android.activity.CompanyIntroActivity;
import com.lorvilin.proj.jiaxiao.android.activity.LoginActivity;
import com.lorvilin.proj.jiaxiao.android.activity.MainActivity;
import com.lorvilin.proj.jiaxiao.android.activity.PersonalInfoActivity;
import com.lorvilin.proj.jiaxiao.android.activity.TeachersIntroActivity;
import com.lorvilin.proj.jiaxiao.android.activity.UserInfoModifyActivity;
import com.lorvilin.proj.jiaxiao.android.model.LogonModel;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;

import standin.server.StandInServer;

/** The coaches list and its paging, the message centre, the profile. */
@RunWith(RobolectricTestRunner.class)
public class InfoProfileTest extends StandIn {

    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    private static TeachersIntroActivity teachers() {
        // Starts as a guest and reaches the coaches list through 公司介绍 and then 师资力量.
        MainActivity main = guest();
        tap(main, "公司介绍");
        CompanyIntroActivity menu = next(main, CompanyIntroActivity.class);
        tap(menu, "师资力量");
        return next(menu, TeachersIntroActivity.class);
    }

    private static RecyclerView list(Activity a, int id) {
        // The id names a PullToRefreshRecyclerView, and the RecyclerView inside it is returned.
        return ((PullToRefreshRecyclerView) a.findViewById(id)).getRefreshableView();
    }

    private static String footer(RecyclerView rv) {
        // Gives the footer's first text, or "" when the footer shows no text.
        View f = ((HeaderAndFooterRecyclerViewAdapter) rv.getAdapter()).getFooterView();
        List<String> t = texts(f);
        return t.isEmpty() ? "" : t.get(0);
    }

    /** Scrolls the list to its end, as a finger flinging up does. */
    private static void scrollToEnd(RecyclerView rv) {
        // Idles first so the list is laid out. A scroll of 100000 px then reaches the end of any
        // list these tests build.
        shadowOf(rv.getContext().getMainLooper()).idle();
        rv.scrollBy(0, 100000);
    }

    @Test
    public void teachersListShowsCoachesAndOpensTheirComments() {
        TeachersIntroActivity activity = teachers();
        RecyclerView rv = list(activity, R.id.ptr_recycler_view);
        StandIn.idleUntil(() -> rv.getAdapter().getItemCount() > 0);
        // The first coach record is expected among the shown rows. Clicking the first row opens
        // its comments with that coach's id as coachId.
        JSONObject first = StandInServer.records("coach").getJSONObject(0);
        assertTrue(texts(rv).contains(first.getString("realname")));
        assertTrue(texts(rv).contains(first.getString("signature")));
        rv.getChildAt(0).performClick();
        Intent comments = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentListActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(first.getIntValue("id"), comments.getIntExtra("coachId", 0));
    }

    @Test
    public void teachersListPagesUntilCountIsShownAndRefreshes() {
        JSONArray coaches = StandInServer.records("coach");
        int seeded = coaches.size();
        // Adds 11 coaches with ids 9501 to 9511. For i = 1 the phone is "1380095" + 1001, which
        // gives 13800951001.
        for (int i = 1; i <= 11; i++) {
            JSONObject c = new JSONObject();
            c.put("id", 9500 + i);
            c.put("phone", "1380095" + (1000 + i));
            c.put("realname", "分页教练" + i);
            c.put("isEnable", 1);
            coaches.add(c);
        }
        int total = seeded + 11;
        try {
            TeachersIntroActivity activity = teachers();
            RecyclerView rv = list(activity, R.id.ptr_recycler_view);
            StandIn.idleUntil(() -> rv.getAdapter().getItemCount() > 0);
            // The first page shows 10 rows, and the footer stays Normal while more remain.
            assertEquals(10, adapterRows(rv));
            assertEquals(LoadingFooter.State.Normal, RecyclerViewStateUtils.getFooterViewState(rv));

            // more than shown: the end of the list loads page 2
            scrollToEnd(rv);
            // The loading text shows at once, while page 2 is still being fetched.
            assertEquals("正在加载…", footer(rv));
            StandIn.idleUntil(() -> adapterRows(rv) == total);
            assertEquals(LoadingFooter.State.Normal, RecyclerViewStateUtils.getFooterViewState(rv));
            // all shown: the end brings nothing new, the footer says so
            scrollToEnd(rv);
            // Another scroll to the end brings no rows, and the footer turns to TheEnd.
            StandIn.idleUntil(() -> RecyclerViewStateUtils.getFooterViewState(rv) == LoadingFooter.State.TheEnd);
            assertEquals(total, adapterRows(rv));
            assertEquals("没有更多了", footer(rv));

            // pulled down at the top: page 1 again
            rv.scrollBy(0, -100000);
            pull((PullToRefreshRecyclerView) activity.findViewById(R.id.ptr_recycler_view));
            assertTrue(texts(activity.findViewById(R.id.ptr_recycler_view)).contains("正在刷新…"));
            // The refresh replaces the list with the first page of 10 rows.
            StandIn.idleUntil(() -> adapterRows(rv) == 10);
            // Idles so the refreshing state can end before it is checked.
            shadowOf(activity.getMainLooper()).idle();
            assertFalse(((PullToRefreshRecyclerView) activity.findViewById(R.id.ptr_recycler_view)).isRefreshing());

            // the server fails on the next page (a row it cannot read: it answers 500): the footer
            // offers a retry
            coaches.add("broken row");
            scrollToEnd(rv);
            StandIn.idleUntil(() -> RecyclerViewStateUtils.getFooterViewState(rv) == LoadingFooter.State.NetWorkError);
            assertEquals("网络不给力，点击重试", footer(rv));
            // The failed page adds nothing, and the 10 refreshed rows stay.
            assertEquals(10, adapterRows(rv));
        } finally {
            // Removes the string row and every record with an id over 9500, which covers the 11
            // added coaches.
            coaches.removeIf(o -> !(o instanceof JSONObject) || ((JSONObject) o).getLongValue("id") > 9500);
        }
    }

    private static int adapterRows(RecyclerView rv) {
        // Counts only the data rows, leaving out the header and the footer.
        return ((HeaderAndFooterRecyclerViewAdapter) rv.getAdapter()).getInnerAdapter().getItemCount();
    }

    /** A finger pulls the list down by twice the header's height and lets go. */
    private static void pull(PullToRefreshRecyclerView ptr) {
        shadowOf(ptr.getContext().getMainLooper()).idle();
        // The finger starts at mid-width, 50 px below the current scroll position.
        float x = ptr.getWidth() / 2f, y = ptr.getScrollY() + 50;
        // The first move goes one pixel past the touch slop so the view takes it as a drag. The
        // second adds three times the height of the first child. For example, with a slop of 8 and
        // a child 60 px high, the finger ends 189 px below its start.
        int slop = ViewConfiguration.get(ptr.getContext()).getScaledTouchSlop();
        float h = ptr.getChildAt(0).getHeight();
        long t = SystemClock.uptimeMillis();
        // All four events share down time t and are 10 ms apart.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + slop + 1, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + slop + 1 + 3 * h, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x, y + slop + 1 + 3 * h, 0));
    }

    @Test
    public void messageCentreShowsNoticesPaged() {
        JSONArray msgs = StandInServer.records("msg");
        List<String> notices = new java.util.ArrayList<>();
        long noticeTime = 0;
        for (Object o : msgs) {
            // Collects the content of each type-1 message. noticeTime keeps the createTime of the
            // last one, which the list is expected to show as yyyy-MM-dd.
            if (((JSONObject) o).getIntValue("type") == 1) {
                notices.add(((JSONObject) o).getString("content"));
                noticeTime = ((JSONObject) o).getLongValue("createTime");
            }
        }
        // Adds 11 notices with ids 9501 to 9511 and createTime values 1001 to 1011.
        for (int i = 1; i <= 11; i++) {
            JSONObject m = new JSONObject();
            m.put("id", 9500 + i);
            m.put("type", 1);
            m.put("content", "分页通知" + i);
            m.put("createTime", 1000L + i);
            msgs.add(m);
        }
        try {
            MainActivity main = StandIn.login("13900000002", false);
            tab(main, R.id.tvp_personal);
            tap(main, "我的消息");
            PersonalInfoActivity activity = next(main, PersonalInfoActivity.class);
            RecyclerView rv = list(activity, R.id.ptr_recycler_view_msg);
            StandIn.idleUntil(() -> adapterRows(rv) > 0);
            // The first page holds 10 rows. Every seeded notice must show on it.
            assertEquals(10, adapterRows(rv));
            assertTrue(texts(rv).containsAll(notices));
            assertTrue(texts(rv).contains(new java.text.SimpleDateFormat("yyyy-MM-dd").format(noticeTime)));
            scrollToEnd(rv);
            // One more page brings every notice, both the seeded ones and the 11 added.
            StandIn.idleUntil(() -> adapterRows(rv) == notices.size() + 11);
            scrollToEnd(rv);
            StandIn.idleUntil(() -> RecyclerViewStateUtils.getFooterViewState(rv) == LoadingFooter.State.TheEnd);
            assertEquals(notices.size() + 11, adapterRows(rv));
        } finally {
            msgs.removeIf(o -> ((JSONObject) o).getLongValue("id") > 9500);
        }
    }

    private static UserInfoModifyActivity profile(String phone) {
        // Set up before login, since the avatar tests go through the camera and gallery apps.
        StandIn.media();
        MainActivity main = StandIn.login(phone, false);
        tab(main, R.id.tvp_personal);
        tap(main, "修改资料");
        return next(main, UserInfoModifyActivity.class);
    }

    private static JSONObject user(String phone) {
        // Linear search by phone. It gives null when no user has that phone.
        for (Object o : StandInServer.records("user")) {
            if (phone.equals(((JSONObject) o).getString("phone"))) {
                return (JSONObject) o;
            }
        }
        return null;
    }

    /** Picks the popup's entry, then plays the camera or gallery app and the cropper. */
    private static void newAvatar(UserInfoModifyActivity activity, String entry, byte[] photo) throws Exception {
        tap(activity, "修改头像");
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), entry);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        Intent picked = null;
        // For the camera, the photo is written to the intent's EXTRA_OUTPUT and no data is
        // returned. For the gallery, it goes to a temp file whose Uri is the result's data.
        if (pick.intent.getAction().equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
            Files.write(new File(((Uri) pick.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
        } else {
            File file = File.createTempFile("gallery", ".png");
            Files.write(file.toPath(), photo);
            picked = new Intent().setData(Uri.fromFile(file));
        }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, picked);
        // The picker's result leads to a crop request. That is answered by writing the same bytes
        // to the crop's EXTRA_OUTPUT and returning no data.
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Files.write(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).toPath(), photo);
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
    }

    private static byte[] photo() throws Exception {
        // Fetches the first coach's avatar from the server to serve as the test picture.
        try (InputStream in = new URL(StandInServer.records("coach").getJSONObject(0).getString("avatar")).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void avatarFromCameraAndGalleryIsUploadedAndShown() throws Exception {
        String phone = "13900000551";
        UserInfoModifyActivity activity = profile(phone);
        // Both entries run on the same screen. before is read on each round, so the second upload
        // must give yet another URL.
        for (String entry : new String[]{"拍照", "从相册中选择"}) {
            String before = user(phone).getString("avatar");
            // Clears earlier toasts so the wait below sees this round's toast, not the last
            // round's.
            ShadowToast.reset();
            newAvatar(activity, entry, photo());
            StandIn.idleUntil(() -> "修改头像成功!".equals(ShadowToast.getTextOfLatestToast()));
            String url = user(phone).getString("avatar");
            assertTrue(url.contains("/resx/files/") && !url.equals(before));
            // The stored UserInfo in shared preferences carries the new URL too.
            assertEquals(url, JsonUtil.parseObject(SharedPreferencesUtil.getString("UserInfo"), JSONObject.class).getString("avatar"));
            // Waits until the image loader's memory cache holds a key that starts with the new
            // URL, which means the avatar was loaded.
            StandIn.idleUntil(() -> ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(url)));
            assertTrue(((ImageView) activity.findViewById(R.id.iv_user_head_face)).getDrawable() != null);
            try (InputStream in = new URL(url).openStream()) {
                // The server gives back exactly the uploaded bytes.
                assertTrue(java.util.Arrays.equals(photo(), in.readAllBytes()));
            }
        }
    }

    @Test
    public void emptyPhotoIsRefusedByTheUpload() throws Exception {
        String phone = "13900000552";
        UserInfoModifyActivity activity = profile(phone);
        // A zero-byte photo goes through the camera path, and the upload answers 未收到文件.
        newAvatar(activity, "拍照", new byte[0]);
        StandIn.idleUntil(() -> "未收到文件".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", user(phone).getString("avatar"));
    }

    @Test
    public void logoutEndsTheSessionAndAutoLogin() {
        String phone = "13900000553";
        UserInfoModifyActivity activity = profile(phone);
        // The user holds a token before logout and none after it.
        assertTrue(user(phone).containsKey("token"));
        tap(activity, "退出登录");
        // The 退出 button is in the latest dialog.
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "退出");
        // Waits for the login screen to be started, then checks that the profile screen is
        // finishing.
        StandIn.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        assertFalse(user(phone).containsKey("token"));
        assertEquals(-2, SharedPreferencesUtil.getInt("userType"));
        LogonModel logon = JsonUtil.parseObject(SharedPreferencesUtil.getString("Logon"), LogonModel.class);
        // 15 days in milliseconds, computed in long arithmetic.
        assertTrue(System.currentTimeMillis() - logon.getLastLoginTime() > 15L * 24 * 3600 * 1000);
        // the next start stays on the login screen
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The fresh login screen starts nothing by itself and shows 学员登录.
        assertNull(shadowOf(login).peekNextStartedActivity());
        assertTrue(texts(login).contains("学员登录"));
    }

    @Test
    public void profileRefusesCoachAndGuest() {
        // As a guest, the profile screen finishes at once with this toast.
        guest();
        UserInfoModifyActivity asGuest = Robolectric.buildActivity(UserInfoModifyActivity.class).setup().get();
        assertTrue(asGuest.isFinishing());
        assertEquals("当前页面只有学员或普通用户能进来!", ShadowToast.getTextOfLatestToast());
        // Cleared so the next assertion checks the toast shown to the coach.
        ShadowToast.reset();
        // A coach login gets the same refusal and toast.
        StandIn.login("13800000001", true);
        UserInfoModifyActivity asCoach = Robolectric.buildActivity(UserInfoModifyActivity.class).setup().get();
        assertTrue(asCoach.isFinishing());
        assertEquals("当前页面只有学员或普通用户能进来!", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Exercises the coach's profile editor under Robolectric: the avatar, the photo grid, the
 * signature, the save prompt on leaving, and logout. The answer helper plays the outside app: it
 * takes the editor's next started-for-result intent, writes a picture fetched from the server
 * either to the intent's EXTRA_OUTPUT or to a cache file returned as data, and delivers the
 * result. Each picture pick in these tests is answered twice, once for the picker's request and
 * once for the request the editor makes after it. Results are read back from the coach records
 * through find. Tests that change a coach's image list put it back in a finally block.
 */
package com.lorvilin.proj.jiaxiao.android;

import static com.lorvilin.proj.jiaxiao.android.CoachOrdersTest.dialogTexts;
import static com.lorvilin.proj.jiaxiao.android.CoachOrdersTest.find;
import static com.lorvilin.proj.jiaxiao.android.CoachOrdersTest.open;
import static com.lorvilin.proj.jiaxiao.android.CoachOrdersTest.tap;
import static com.lorvilin.proj.jiaxiao.android.CoachOrdersTest.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorvilin.proj.jiaxiao.android.activity.CoachInfoModifyActivity;
import com.lorvilin.proj.jiaxiao.android.activity.LoginActivity;
import com.lorvilin.proj.jiaxiao.android.activity.MainActivity;
import com.lorvilin.proj.jiaxiao.android.model.LogonModel;
import com.lorvilin.proj.jiaxiao.android.utils.JsonUtil;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;

import org.junit.Before;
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

/** The coach's profile: avatar, photos, signature, save on leaving, logout. */
@RunWith(RobolectricTestRunner.class)
public class CoachProfileTest extends StandIn {

    /**
     * Base address of the server, as returned by StandIn.start. It is used to fetch the test
     * picture and to check that saved picture URLs point at the server.
     */
    private static String address;

    @BeforeClass
    public static void server() {
        address = StandIn.start();
    }

    @Before
    public void mediaStore() {
        // Called before each test, since every test here goes through the picture pickers.
        StandIn.media();
    }

    /** Picks 拍照 or 从相册中选择 in the shown picker. */
    private static void pick(String how) {
        // The 拍照 / 从相册中选择 choices show in the latest popup window, and the one with the matching
        // label is tapped.
        tap(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), how);
    }

    /** The camera, gallery or cropper app answers the screen's last request with a picture. */
    private static void answer(Activity a) throws Exception {
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        Uri out = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // With EXTRA_OUTPUT set, the picture is written there and the result carries no data, as a
        // camera or cropper does. Without it, the picture goes to gallery.png in the cache and its
        // Uri is returned as the result's data, as a gallery does.
        File file = out != null ? new File(out.getPath()) : new File(a.getCacheDir(), "gallery.png");
        // Creates the output directory first, so the write does not fail when it is missing.
        file.getParentFile().mkdirs();
        try (InputStream in = new URL(address + "/files/img/coachphoto3.png").openStream()) {
            Files.write(file.toPath(), in.readAllBytes());
        }
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, out != null ? null : new Intent().setData(Uri.fromFile(file)));
        // Lets the editor handle the result, and start any follow-up request, before the next
        // answer.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View cell(CoachInfoModifyActivity edit, int position, int id) {
        // Idles so the grid has laid out its children. getChildAt counts the shown children, which
        // matches adapter positions only while the grid shows from its first item.
        shadowOf(Looper.getMainLooper()).idle();
        return ((GridView) edit.findViewById(R.id.gridview)).getChildAt(position).findViewById(id);
    }

    /** 李明 takes a new avatar, which is uploaded and saved at once. */
    @Test
    public void coachChangesHisAvatar() throws Exception {
        String before = find("coach", 2).getString("avatar");
        CoachInfoModifyActivity edit = open(StandIn.login("13800000002", true), "修改资料");
        edit.findViewById(R.id.iv_user_head_face).performClick();
        pick("拍照");
        answer(edit);
        // The second answer serves the request the editor starts after the first result.
        answer(edit);
        // Changing the avatar saves without the leaving prompt, and the editor finishes by itself.
        StandIn.idleUntil(edit::isFinishing);
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        String avatar = find("coach", 2).getString("avatar");
        assertNotEquals(before, avatar);
        assertTrue(avatar, avatar.startsWith(address));
    }

    /** 李明 adds a photo from the gallery, replaces his first by a camera shot, deletes the added one, signs, and saves on leaving. */
    @Test
    public void coachEditsPhotosAndSignatureAndSavesOnLeaving() throws Exception {
        CoachInfoModifyActivity edit = open(StandIn.login("13800000002", true), "修改资料");
        GridView grid = edit.findViewById(R.id.gridview);
        int photos = find("coach", 2).getJSONArray("imageList").size();
        // The cell at index photos follows the last saved photo, and tapping it adds a picture.
        // After the add the grid holds photos + 2 items.
        cell(edit, photos, R.id.imageview).performClick();
        pick("从相册中选择");
        answer(edit);
        answer(edit);
        assertEquals(photos + 2, grid.getAdapter().getCount());
        cell(edit, 0, R.id.imageview).performClick();
        pick("拍照");
        answer(edit);
        answer(edit);
        assertTrue(((String) grid.getAdapter().getItem(0)).startsWith("file://"));
        // Deletes the picture added above, which sits at index photos. The count drops back to
        // photos + 1.
        cell(edit, photos, R.id.imageview_delete).performClick();
        assertTrue(dialogTexts().contains("是否确认删除这张照片？"));
        tapDialog("删除");
        assertEquals(photos + 1, grid.getAdapter().getCount());
        ((EditText) edit.findViewById(R.id.et_signature)).setText("周末也可约课");

        // Leaving with unsaved edits brings up the save prompt rather than closing at once.
        edit.onBackPressed();
        assertTrue(dialogTexts().contains("你修改了资料，是否保存？"));
        tapDialog("保存");
        StandIn.idleUntil(edit::isFinishing);
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
        JSONObject coach = find("coach", 2);
        assertEquals("周末也可约课", coach.getString("signature"));
        JSONArray images = coach.getJSONArray("imageList");
        // The server ends with as many images as before, and the first one, replaced by the camera
        // shot, now has a URL on the server.
        assertEquals(photos, images.size());
        assertTrue(images.getJSONObject(0).getString("imgUrl").startsWith(address));
    }

    /** 张伟 saves only a signature (his photos stay), then deletes his every photo and saves (the server keeps none). */
    @Test
    public void coachSignsThenDeletesEveryPhoto() throws Exception {
        // Kept so the finally block can restore coach 3's images for the other tests.
        JSONArray saved = find("coach", 3).getJSONArray("imageList");
        try {
            MainActivity main = StandIn.login("13800000003", true);
            CoachInfoModifyActivity edit = open(main, "修改资料");
            ((EditText) edit.findViewById(R.id.et_signature)).setText("只改签名");
            save(edit);
            edit = open(main, "修改资料");
            // The grid shows each saved photo plus one more cell.
            assertEquals(saved.size() + 1, ((GridView) edit.findViewById(R.id.gridview)).getAdapter().getCount());
            for (int i = 0; i < saved.size(); i++) {
                // Deletes index 0 each time, since the remaining photos shift down after every
                // delete.
                cell(edit, 0, R.id.imageview_delete).performClick();
                tapDialog("删除");
            }
            save(edit);
            assertEquals(0, find("coach", 3).getJSONArray("imageList").size());
        } finally {
            find("coach", 3).put("imageList", saved);
        }
    }

    /** 陈静's new photo is refused (an empty file) and she is told; picked again, it is saved with the avatar she then takes. */
    @Test
    public void pendingPhotoIsSavedWithANewAvatar() throws Exception {
        try {
            CoachInfoModifyActivity edit = open(StandIn.login("13800000004", true), "修改资料");
            GridView grid = edit.findViewById(R.id.gridview);
            cell(edit, 0, R.id.imageview).performClick();
            pick("从相册中选择");
            answer(edit);
            answer(edit);
            Files.write(new File(((String) grid.getAdapter().getItem(0)).substring(7)).toPath(), new byte[0]);
            edit.onBackPressed();
            tapDialog("保存");
            // The server refuses the empty file with 未收到文件. The assertion after it checks that no
            // dialog stays open.
            StandIn.idleUntil(() -> "未收到文件".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // Picks the photo again, which gives cell 0 a fresh, non-empty file.
            cell(edit, 0, R.id.imageview).performClick();
            pick("从相册中选择");
            answer(edit);
            answer(edit);
            edit.findViewById(R.id.iv_user_head_face).performClick();
            pick("拍照");
            answer(edit);
            answer(edit);
            // Taking an avatar saves and finishes the editor, and the pending photo is saved with
            // it. The server then holds one image, and its URL is on the server.
            StandIn.idleUntil(edit::isFinishing);
            JSONArray images = find("coach", 4).getJSONArray("imageList");
            assertEquals(1, images.size());
            assertTrue(images.getJSONObject(0).getString("imgUrl").startsWith(address));
        } finally {
            // Restores the empty image list for coach 4.
            find("coach", 4).put("imageList", new JSONArray());
        }
    }

    /**
     * Leaves through the save prompt, waits for the editor to finish and checks the success toast.
     */
    private static void save(CoachInfoModifyActivity edit) {
        edit.onBackPressed();
        tapDialog("保存");
        StandIn.idleUntil(edit::isFinishing);
        assertEquals("修改成功!", ShadowToast.getTextOfLatestToast());
    }

    /** 张伟 logs out: back on the login screen, which no longer logs him in by itself. */
    @Test
    public void coachLogsOut() throws Exception {
        MainActivity main = StandIn.login("13800000003", true);
        CoachInfoModifyActivity edit = open(main, "修改资料");
        tap(edit.getWindow().getDecorView(), "退出登录");
        tapDialog("退出");
        StandIn.idleUntil(edit::isFinishing);
        // The editor's last started activity is the login screen.
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // After logout the coach's token is cleared and userType is -2. The stored last login time
        // is checked to lie more than 15 days back.
        assertNull(find("coach", 3).getString("token"));
        assertEquals(-2, SharedPreferencesUtil.getInt("userType"));
        LogonModel logon = JsonUtil.parseObject(SharedPreferencesUtil.getString("Logon"), LogonModel.class);
        assertTrue(System.currentTimeMillis() - logon.getLastLoginTime() > 15 * 24 * 3600000L);
        // A login screen built from the intent the editor started opens nothing by itself and
        // shows its user field.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());
        assertTrue(login.findViewById(R.id.tvp_user1).isShown());
    }
}

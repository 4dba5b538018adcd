package com.lorvilin.proj.jiaxiao.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.activity.LoginActivity;
import com.lorvilin.proj.jiaxiao.android.activity.MainActivity;
import com.lorvilin.proj.jiaxiao.android.utils.SharedPreferencesUtil;

import org.junit.After;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Starts the server stand-in once per JVM and points the app at it, before the app's classes load.
 * The tests extend it, so that after each test the answers still on their way arrive before the
 * next test resets the app's state.
 */
public class StandIn {

    protected StandIn() {
    }

    @After
    public void settle() {
        drain();
    }

    private static void drain() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
    }

    public static String start() {
        String address = StandInServer.start();
        System.setProperty("jiaxiao.server", address);
        System.setProperty("jiaxiao.payserver", address);
        return address;
    }

    /** Runs the main looper (where loopj answers) until done holds, for at most about ten seconds. */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The first shown view under root whose text is the given one, as a user finds a button. */
    public static View withText(View root, String text) {
        if (!root.isShown()) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Logs in on the login screen as a user does (the tab, the phone, the code the stand-in sent,
     * the login button) and opens the MainActivity the app then starts.
     */
    public static MainActivity login(String phone, boolean coach) {
        // A stored login skips the login screen: log out first, once the answers still on their
        // way to an earlier screen have arrived.
        drain();
        SharedPreferencesUtil.putData("Logon", "");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (coach) {
            login.findViewById(R.id.tvp_user1).performClick();
        }
        ((EditText) login.findViewById(coach ? R.id.et_tel_coach : R.id.et_tel_student)).setText(phone);
        String before = StandInServer.smsCode(phone);
        login.findViewById(coach ? R.id.tv_send_code_coach : R.id.tv_send_code_student).performClick();
        idleUntil(() -> StandInServer.smsCode(phone) != null && !StandInServer.smsCode(phone).equals(before));
        ((EditText) login.findViewById(coach ? R.id.et_code_coach : R.id.et_code_student)).setText(StandInServer.smsCode(phone));
        withText(login.findViewById(coach ? R.id.ll_coach : R.id.ll_student), "登录").performClick();
        idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /**
     * Registers the phone's media store, which Robolectric lacks: for an app targeting SDK 22 the
     * platform asks it to turn a camera's file:// output into a content uri. It answers with the
     * file's own uri.
     */
    public static void media() {
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
    }

    public static class Media extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}

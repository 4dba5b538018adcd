/*
 * Static helpers that drive app screens under Robolectric the way a user would. They tap a view
 * and follow the intent it started to the next activity, find views by text or id, and read the
 * latest dialog, a popup held in an activity field, or the latest toast. Each lookup asserts that
 * its target exists, so a missing view fails the test at the lookup rather than later with a null.
 */
package com.lorvilin.proj.jiaxiao.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvilin.proj.jiaxiao.android.activity.LoginActivity;
import com.lorvilin.proj.jiaxiao.android.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the booking tests do on a screen as a user: tap, read, answer dialogs and popups. */
final class BookingUi {

    private BookingUi() {
    }

    /** Taps the view and opens the screen the app then starts. */
    static <T extends Activity> T open(Activity from, View tapped, Class<T> screen) {
        tapped.performClick();
        // getNextStartedActivity takes the intent recorded by the tap. The class-name check fails
        // the test if the tap started some other screen. The new screen is then built from that
        // same intent, so its extras reach the activity.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /**
     * Builds the login screen and taps its ll_not_login view, asserting that this leads to
     * MainActivity.
     */
    static MainActivity guest() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return open(login, login.findViewById(R.id.ll_not_login), MainActivity.class);
    }

    static View text(Activity a, String text) {
        View v = StandIn.withText(a.getWindow().getDecorView(), text);
        assertNotNull(text, v);
        return v;
    }

    /** Below the title bar. */
    static View button(Activity a, String text) {
        // Searches only under rl_container, so the same text in the title bar is not matched.
        View v = StandIn.withText(a.findViewById(R.id.rl_container), text);
        assertNotNull(text, v);
        return v;
    }

    static String str(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Depth first, parent before children. Hidden groups are still descended into, but their
     * children fail isShown too, so hidden subtrees add nothing.
     */
    static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.isShown() && root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        for (View v : views(root, id)) {
            // str casts to TextView, so every view with this id must be a TextView.
            out.add(str(v));
        }
        return out;
    }

    static Dialog dialog(String message) {
        // Takes whichever dialog was shown last. If that dialog has no tv_dialog_message, str
        // fails on the null view.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals(message, str(d.findViewById(R.id.tv_dialog_message)));
        return d;
    }

    static View popup(Activity a) {
        try {
            // getDeclaredField looks only at the activity's own runtime class, not its
            // superclasses. The popup may show after a posted step, hence the wait on isShowing.
            Field f = a.getClass().getDeclaredField("popupWindow");
            f.setAccessible(true);
            PopupWindow p = (PopupWindow) f.get(a);
            StandIn.idleUntil(p::isShowing);
            assertTrue(p.isShowing());
            return p.getContentView();
        } catch (ReflectiveOperationException e) {
            // Turns reflection failures into a test failure, so callers need no checked exception.
            throw new AssertionError(e);
        }
    }

    /** Taps after the screens' two-second guard (it reads the wall clock); returns the toast. */
    static String tap(View button) throws InterruptedException {
        // 2010 ms is just over the two-second guard, so the click is not dropped as too soon. The
        // reset clears earlier toasts, so the result is null if this click shows none.
        Thread.sleep(2010);
        ShadowToast.reset();
        button.performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The success dialog, and the screen closing two seconds later. */
    static void success(Activity a, String message) {
        // The wait covers a dialog whose message view is not yet there. Idling 2100 ms, 100 past
        // the two-second close, lets the finish run before isFinishing is checked.
        StandIn.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_message) != null);
        dialog(message);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertTrue(a.isFinishing());
    }
}

package com.lorvilin.proj.jiaxiao.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/** Starts the server stand-in once per JVM and points the app at it, before the app's classes load. */
public final class StandIn {

    private StandIn() {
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
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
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
}

/*
 * Stand-in for the push library's agent (nothing serves the push library; no message ever
 * arrives). Behaviour: enable(...) registers this install at once (see UmengRegistrar: one random
 * hex id per install, kept in SharedPreferences) and posts the id to the callback on the main
 * thread; onAppStart() only makes sure the install is registered once push has been enabled.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * One agent per process, got through getInstance.
 */
public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private boolean enabled;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /**
     * 开启推送：注册本机并把注册id交给callback（主线程）
     */
    public void enable(final IUmengRegisterCallback callback) {
        enabled = true;
        final String registrationId = UmengRegistrar.register(context);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onRegistered(registrationId);
                }
            });
        }
    }

    /**
     * 统计应用启动；此替身只在推送已开启时确认本机已注册
     */
    public void onAppStart() {
        if (enabled) {
            UmengRegistrar.register(context);
        }
    }
}

/*
 * Stand-in for the push library's registration store (nothing serves the push library).
 * Behaviour: the registration id is a random 32-digit hex string made once per install by
 * PushAgent.enable(...) and kept in the app's own SharedPreferences file "umeng_push_standin";
 * before that first registration getRegistrationId answers "".
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Reads (and, for PushAgent, makes) the registration id of this install.
 */
public class UmengRegistrar {

    static final String PREFS_NAME = "umeng_push_standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";

    /**
     * 获取本机的推送注册id，尚未注册时返回""
     */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    /**
     * Returns the kept id, making and keeping a new one on the install's first registration.
     */
    static synchronized String register(Context context) {
        SharedPreferences sp = prefs(context);
        String id = sp.getString(KEY_REGISTRATION_ID, "");
        if (id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_REGISTRATION_ID, id).commit();
        }
        return id;
    }

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return app.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}

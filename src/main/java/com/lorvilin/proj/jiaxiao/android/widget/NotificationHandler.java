package com.lorvilin.proj.jiaxiao.android.widget;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.lorvilin.proj.jiaxiao.android.R;

/**
 * Download progress in the notification bar: one notification per id, shown and updated with the
 * title and percentage given, and cancelled when done.
 */
public class NotificationHandler {

    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mBuilder;

    public NotificationHandler(Context context) {
        mNotificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new NotificationCompat.Builder(context.getApplicationContext());
        mBuilder.setSmallIcon(R.mipmap.ic_launcher).setOngoing(true).setOnlyAlertOnce(true);
    }

    /**
     * Shows or updates notification id with title and progress (0-100).
     */
    public void updateProgress(int id, String title, int progress) {
        mBuilder.setContentTitle(title)
                .setContentText("下载中...")
                .setContentInfo(progress + " %")
                .setProgress(100, progress, false);
        mNotificationManager.notify(id, mBuilder.build());
    }

    public void cancel(int id) {
        mNotificationManager.cancel(id);
    }
}

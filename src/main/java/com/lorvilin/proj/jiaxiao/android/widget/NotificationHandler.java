package com.lorvilin.proj.jiaxiao.android.widget;

/**
 * Download notification handler. MainActivity only declares a field of this type and builds its
 * download progress notification with NotificationCompat itself, so nothing here is called.
 */
public class NotificationHandler {
}

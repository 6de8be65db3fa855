/*
 * Posts a single app notification from a wrapped context. showNotification uses the channel-based
 * builder on API 26 and above, creating channel "channel_1" first, and the compat builder below
 * that. Both builders set the same title, text, icon, auto-cancel and tap intent. The
 * NotificationManager is fetched lazily once per helper and cached.
 */
package com.rensatia.alicashier.util;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.rensatia.alicashier.R;

/**
 * Helper for showing notifications
 */
public class NotificationHelper extends ContextWrapper {
    private NotificationManager notificationManager;

    public NotificationHelper(Context ctx) {
        super(ctx);
    }

    private NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Runs before every notification; registering an existing channel id again does not change its
     * importance.
     */
    @TargetApi(26)
    public void createNotificationChannel2() {
        NotificationChannel androidChannel = new NotificationChannel("channel_1",
                "channel_name_1", NotificationManager.IMPORTANCE_HIGH);

        getNotificationManager().createNotificationChannel(androidChannel);
    }

    @TargetApi(26)
    public Notification.Builder buildNotification(String title, String message, PendingIntent pendingIntent) {
        // The channel id here must match the one created in createNotificationChannel2, or the
        // notification is not shown on API 26 and above.
        return new Notification.Builder(getApplicationContext(), "channel_1")
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
    }

    public NotificationCompat.Builder buildCompatNotification(String title, String message, PendingIntent pendingIntent) {
        // Builder without a channel id; showNotification uses it only below API 26, where channels
        // do not exist.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        return builder;
    }

    public void showNotification(String title, String message, PendingIntent pendingIntent) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel2();
            notification = buildNotification(title, message, pendingIntent).build();
        } else {
            notification = buildCompatNotification(title, message, pendingIntent).build();
        }
        // The fixed id 1 means each new notification replaces the one still showing.
        getNotificationManager().notify(1, notification);
    }
}

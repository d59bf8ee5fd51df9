/*
 * Posts status-bar notifications that open StartActivity and returns a fresh id for each so it can
 * be cancelled later.
 */
package com.solnovio.financing.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.solnovio.financing.R;
import com.solnovio.financing.StartActivity;

public class NotificationUtils {
    private static NotificationManager notificationManager;

    private static NotificationManager getNotificationManager(Context ctx) {
        if (notificationManager == null) {
            // Taken from the application context so the cached static manager does not keep an
            // Activity alive.
            notificationManager = (NotificationManager) ctx.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notificationManager;
    }

    /**
     * Incremented before each post, so the first notification gets 10001; ids are not reused while
     * the process runs.
     */
    public static int curNotifiId = 10000;

    public static int showNotification(Context ctx, String message) {
        return showNotification(ctx, message, null);
    }

    public static int showNotification(Context ctx,String message, Bundle values ) {
        int icon = R.drawable.ic_launcher;
        CharSequence tickerText = message;
        long when = System.currentTimeMillis();

        Notification notification = new Notification();
        notification.when = when;
        notification.icon = icon;
        notification.tickerText = tickerText;

        // Create system notification
        Intent intent = new Intent(ctx, StartActivity.class);
        if (values != null) {
            intent.putExtras(values);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, so the latest extras replace those of notifications still showing.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Resources res = ctx.getResources();
        String notifytitle = res.getString(R.string.notif_tile);
        notification = new Notification.Builder(ctx).setWhen(when).setSmallIcon(icon).setTicker(tickerText)
                .setContentTitle(notifytitle).setContentText(message).setContentIntent(contentIntent).build();
        // Assigned after build, so these replace any flags and defaults the builder set: tapping
        // dismisses the notification, and default sound, vibration and lights are used.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.defaults = Notification.DEFAULT_ALL;
        curNotifiId++;
        getNotificationManager(ctx).notify(curNotifiId, notification);
        return curNotifiId;
    }
    public static void cancelNotification(Context ctx, int resId) {
        getNotificationManager(ctx).cancel(resId);
    }
}

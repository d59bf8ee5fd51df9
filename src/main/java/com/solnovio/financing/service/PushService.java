/*
 * Cancels every notification this app has posted, through the system NotificationManager, from one
 * lazily created shared instance.
 */
package com.solnovio.financing.service;

import android.app.NotificationManager;
import android.content.Context;

/**
 * 推送
 */
public class PushService {
    private static PushService instance;

    /**
     * Synchronized so two threads that call this first still get the same single instance.
     */
    public static synchronized PushService getInstance() {
        if (instance == null) {
            instance = new PushService();
        }
        return instance;
    }

    /**
     * 清除应用在通知栏中的消息通知
     */
    public void clearPushImNotifications(Context ctx) {
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}

// Stand-in for the GeTui push SDK (com.igexin.sdk.PushManager). There is no push cloud here:
// initialize() gives the device a client id (kept in the app's preferences, so it stays the same)
// and hands it to the app the way the SDK does, as a broadcast with action
// "com.igexin.sdk.action.<package name>" and extras "action" = 10002 and "clientid".
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final PushManager instance = new PushManager();

    public static PushManager getInstance() {
        return instance;
    }

    public void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("getui", Context.MODE_PRIVATE);
        String clientId = prefs.getString("clientid", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("clientid", clientId).apply();
        }
        Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", 10002);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    /**
     * Reports that the app handled a pushed message; without a task or message id there is
     * nothing to report.
     */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        if (taskId == null || messageId == null) {
            return false;
        }
        Log.d(TAG, "feedback " + actionId + " for task " + taskId + ", message " + messageId);
        return true;
    }
}

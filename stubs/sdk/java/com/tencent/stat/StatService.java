// Stand-in for the Tencent MTA statistics SDK (com.tencent.stat.StatService): the events are
// written to the log instead of being reported.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class StatService {
    private static final String TAG = "MTA";

    public static void onResume(Context ctx) {
        Log.d(TAG, "resume " + ctx.getClass().getSimpleName());
    }

    public static void onPause(Context ctx) {
        Log.d(TAG, "pause " + ctx.getClass().getSimpleName());
    }

    public static void trackBeginPage(Context ctx, String page) {
        Log.d(TAG, "begin page " + page);
    }

    public static void trackEndPage(Context ctx, String page) {
        Log.d(TAG, "end page " + page);
    }

    public static void trackCustomKVEvent(Context ctx, String event, Properties props) {
        Log.d(TAG, "event " + event + " " + props);
    }

    /**
     * In the Tencent MTA SDK, a begin call and the end call with the same event and properties are
     * paired, and the time between them is reported as the event's duration; this stub does no
     * pairing or timing and only logs each call on its own.
     */
    public static void trackCustomBeginKVEvent(Context ctx, String event, Properties props) {
        Log.d(TAG, "begin event " + event + " " + props);
    }

    public static void trackCustomEndKVEvent(Context ctx, String event, Properties props) {
        Log.d(TAG, "end event " + event + " " + props);
    }

    public static void reportError(Context ctx, String error) {
        Log.e(TAG, "error " + error);
    }
}

/*
 * Shows short or long toasts from any thread, posting to the main looper when the caller isn't on
 * it.
 */
package com.solnovio.financing.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toast提示。可在任意线程调用，非主线程时转到主线程显示。
 */
public class ToastUtil {

    public static void showToast(Context ctx, String msg) {
        show(ctx, msg, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context ctx, String msg) {
        show(ctx, msg, Toast.LENGTH_LONG);
    }

    private static void show(final Context ctx, final String msg, final int duration) {
        // A null context or message is dropped without any toast.
        if (ctx == null || msg == null) {
            return;
        }
        // A thread with no looper has a null myLooper, so it also takes the posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(ctx, msg, duration).show();
        } else {
            // Each call makes a new Handler on the main looper; the toast appears after the
            // current main-thread work finishes, and ctx is held until then.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ctx, msg, duration).show();
                }
            });
        }
    }

    private ToastUtil() {
    }
}

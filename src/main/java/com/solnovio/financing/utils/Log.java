/*
 * Forwards debug, info, warning and error messages to android.util.Log under the caller's tag,
 * with no filtering or formatting of its own.
 */
package com.solnovio.financing.utils;

/**
 * 日志输出，转交给android.util.Log。null信息按"null"输出。
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    private Log() {
    }
}

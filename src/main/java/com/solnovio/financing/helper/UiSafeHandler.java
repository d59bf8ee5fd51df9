/*
 * Delivers a result to onSuccess on the main thread, whichever thread calls trigSuccess.
 */
package com.solnovio.financing.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

/**
 * 绑定主线程的回调：任意线程调用trigSuccess，onSuccess都在界面线程执行。
 */
public abstract class UiSafeHandler extends Handler {

    public UiSafeHandler(Context context) {
        // Bound to the main looper, so handleMessage, and through it onSuccess, runs on the UI
        // thread.
        super(context.getMainLooper());
    }

    public void trigSuccess(Object resBody) {
        // The message code is not read by handleMessage; only obj reaches onSuccess.
        obtainMessage(0, resBody).sendToTarget();
    }

    /**
     * @param resBody 结果，出错时为null
     */
    public abstract boolean onSuccess(Object resBody);

    @Override
    public void handleMessage(Message msg) {
        onSuccess(msg.obj);
    }
}

/*
 * JSON response handler that shows a progress dialog while a request runs. It changes the dialog
 * to a success or failure message before closing it. onStart shows the dialog. trigSuccess and
 * trigFailure post the message change, then close the dialog at once or after a delay. They pass
 * the event to the parent class either immediately or, when callbackDelay is set, only after the
 * dialog closes. Messages and delays are fixed in init from constructor arguments, with defaults
 * for anything left null.
 */
package com.solnovio.financing.net;

import android.content.Context;

import com.solnovio.financing.R;
import com.solnovio.financing.view.dialog.DialogProcessProgress;

public abstract class ProgressBarResponseHandler extends UiSafeHttpJsonResponseHandler {

    public static final String TAG = "UiSafeHttpJsonResponseHandler";

    /**
     * Assigned only in init, with the given context and the dialogWaitting style.
     */
    private DialogProcessProgress dialogProgress;

    private String processingInfo;

    private String succeedInfo;

    /**
     * Starts as the default failure text and is overwritten by any non-empty error message. That
     * message then sticks for later failures on the same handler.
     */
    private String failedInfo;

    /**
     * Milliseconds to wait before closing; zero or negative closes without waiting.
     */
    private long succeedDialogCloseDelay;
    private long failedDialogCloseDelay;

    /**
     * When true, the parent's trigSuccess or trigFailure runs only after the dialog is dismissed;
     * otherwise it runs right away.
     */
    private boolean callbackDelay = false;

    public ProgressBarResponseHandler(Context context) {
        super(context);
        init(context, null, null, null, false);
    }

    public ProgressBarResponseHandler(Context context, UiSafeHttpResponseHandler childHandler) {
        super(context, childHandler);
        init(context, null, null, null, false);
    }

    public ProgressBarResponseHandler(Context ctx, String processingInfo, String succeedInfo,
            Long closeDelay, boolean callbackDelay) {
        super(ctx);
        init(ctx, processingInfo, succeedInfo, closeDelay, callbackDelay);
    }

    public ProgressBarResponseHandler(Context ctx, String processingInfo, String succeedInfo,
            Long closeDelay) {
        super(ctx);
        init(ctx, processingInfo, succeedInfo, closeDelay, false);
    }

    public DialogProcessProgress getDialogProgress() {
        return dialogProgress;
    }

    /**
     * 设置成功后关闭弹框的延时时间，在执行{@link #trigSuccess}时使用。
     */
    public void setSucceedDialogCloseDelay(long delay) {
        // Changing this later does not move failedDialogCloseDelay, which init derived from the
        // original value.
        this.succeedDialogCloseDelay = delay;
    }

    public void setFailedDialogCloseDelay(long delay) {
        this.failedDialogCloseDelay = delay;
    }

    private void init(Context ctx, String processingInfo, String succeedInfo, Long closeDelay,
            boolean callbackDelay) {
        this.processingInfo = processingInfo == null ? "请稍等..." : processingInfo;
        this.succeedInfo = succeedInfo == null ? "操作成功" : succeedInfo;
        this.failedInfo = "操作失败";

        // Example: a null closeDelay gives 700 ms for success and 1700 ms for failure. A
        // closeDelay of 0 gives 0 and 1000, so only success skips the wait.
        this.succeedDialogCloseDelay = closeDelay == null ? 700 : closeDelay;
        this.failedDialogCloseDelay = succeedDialogCloseDelay + 1000;
        this.callbackDelay = callbackDelay;

        dialogProgress = new DialogProcessProgress(ctx, R.style.dialogWaitting);
    }

    @Override
    public boolean onStart() {
        // The dialog is shown directly on the calling thread, unlike the later updates, which go
        // through post.
        dialogProgress.show();
        dialogProgress.updateInfo(processingInfo);
        return super.onStart();
    }

    @Override
    public void trigSuccess(final byte[] resBody) {
        // The text change is queued with the inherited post. The isShowing check skips it if the
        // dialog has already been closed.
        post(new Runnable() {

            @Override
            public void run() {
                if (dialogProgress != null && dialogProgress.isShowing()) {
                    dialogProgress.updateSucceedInfo(succeedInfo);
                }
            }

        });

        // With a positive delay, the dismissal waits. The callback runs either now, while the
        // dialog still shows the message, or inside the delayed task.
        if (succeedDialogCloseDelay > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialogProgress != null && dialogProgress.isShowing()) {
                        dialogProgress.dismiss();
                    }
                    if (callbackDelay) {
                        // The qualified super call reaches the parent's trigSuccess from inside
                        // the Runnable; a plain call would re-enter this override.
                        ProgressBarResponseHandler.super.trigSuccess(resBody);
                    }
                }
            }, succeedDialogCloseDelay);
            if (!callbackDelay) {
                super.trigSuccess(resBody);
            }
        } else {
            // With no delay, the dismissal is still posted, after the text update queued above.
            post(new Runnable() {
                @Override
                public void run() {
                    if (dialogProgress != null && dialogProgress.isShowing()) {
                        dialogProgress.dismiss();
                    }
                }
            });
            super.trigSuccess(resBody);
        }

    }

    @Override
    public boolean onSuccess(byte[] data) {
        return super.onSuccess(data);
    }

    @Override
    public void trigFailure(final int statusCode, final String errorInfo) {

        if (errorInfo != null && errorInfo.length() > 0) {
            failedInfo = errorInfo;
        }
        post(new Runnable() {

            @Override
            public void run() {
                if (dialogProgress != null && dialogProgress.isShowing()) {
                    dialogProgress.updateFailedInfo(failedInfo);
                }
            }

        });

        // Same structure as trigSuccess, but it uses failedDialogCloseDelay, which init sets one
        // second longer than the success delay.
        if (failedDialogCloseDelay > 0) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dialogProgress != null && dialogProgress.isShowing()) {
                        dialogProgress.dismiss();
                    }
                    if (callbackDelay) {
                        // Qualified for the same reason as in trigSuccess: a plain call would loop
                        // back into this override.
                        ProgressBarResponseHandler.super.trigFailure(statusCode, errorInfo);
                    }
                }
            }, failedDialogCloseDelay);
            if (!callbackDelay) {
                super.trigFailure(statusCode, errorInfo);
            }
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    if (dialogProgress != null && dialogProgress.isShowing()) {
                        dialogProgress.dismiss();
                    }
                }
            });
            super.trigFailure(statusCode, errorInfo);
        }

    }

    @Override
    public boolean onFailure(int statusCode, String errorInfo) {
        return super.onFailure(statusCode, errorInfo);
    }

    /**
     * Dismisses on the calling thread, unlike the posted dismissals in trigSuccess and
     * trigFailure.
     */
    public void closeProgressDialog() {
        if (dialogProgress != null && dialogProgress.isShowing()) {
            dialogProgress.dismiss();
        }
    }

}

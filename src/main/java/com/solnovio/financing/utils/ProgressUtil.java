/*
 * Queues progress-dialog requests in the static tasks list so that only one ProgressDialog is on
 * screen at a time. showWaittingDialog appends a Watting task, and closeWaittingDialog dismisses
 * and drops one. Both then call showDialogInTaskList, which clears away the Showing task unless
 * isTaskARubbish reports it still live, and otherwise builds and shows a dialog for the task at
 * the head of the list. Callers must keep the returned task as the handle for closing it.
 */
package com.solnovio.financing.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 单独管理一个队列，里面保存着正在显示的对话框 和即将要显示的对话框
 * 每次新增或关闭一个对话框时，就进行一次弹出对话框的逻辑
 */
public class ProgressUtil {
    public static final String TAG = "ProgressUtil";

    /**
     * Shared queue; index 0 is the next task shown once no task is Showing.
     */
    public static List<ShowProgressTask> tasks = new ArrayList<ShowProgressTask>();

    public static class ShowProgressTask {
        public Context context;
        public String msg;
        public Dialog dialog;
        public boolean cancelable;
        public String flag;
        public long startTime;
        public DialogInterface.OnCancelListener onCancelListener;
        public DialgState dialogState;
    }

    public enum DialgState {
        Watting,
        Showing,
        Closed
    }

    public static ShowProgressTask showWaittingDialog(Context context, String waitTitle, boolean cancelable,
            DialogInterface.OnCancelListener onCancelListener) {
        ShowProgressTask task = new ShowProgressTask();

        task.context = context;
        task.msg = waitTitle;
        task.cancelable = cancelable;
        task.flag = UUID.randomUUID().toString();
        task.onCancelListener = onCancelListener;

        synchronized (tasks) {
            task.dialogState = DialgState.Watting;
            tasks.add(task);
        }
        showDialogInTaskList();
        return task;
    }

    /**
     * A null task is ignored by removeTask, but the queue is still re-checked, which can show a
     * waiting dialog.
     */
    public static void closeWaittingDialog(ShowProgressTask task) {
        removeTask(task);
        showDialogInTaskList();
    }

    private static void removeTask(ShowProgressTask task) {
        if (task == null) {
            return;
        }
        // Dismiss failures, Errors included, are only printed, so the task is still marked Closed
        // and removed.
        if (task != null && task.dialog != null && task.dialog.isShowing()) {
            try {
                task.dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            } catch (Error e) {
                e.printStackTrace();
            }
        }
        task.dialogState = DialgState.Closed;
        tasks.remove(task);
    }

    public static ShowProgressTask getCurrentShowTask() {
        synchronized (tasks) {
            for (ShowProgressTask task : tasks) {
                if (task.dialogState == DialgState.Showing) {
                    return task;
                }
            }
        }
        return null;
    }

    /**
     * Returns true only for a task that is not Closed, whose dialog exists and whose context,
     * which must be an Activity, is not finishing. True makes the queue wait; false makes it
     * discard the task.
     */
    public static boolean isTaskARubbish(ShowProgressTask task) {
        if (task.dialogState == DialgState.Closed) {
            return false;
        } else if (task.dialog != null && task.context != null && !((Activity) task.context).isFinishing()) {
            return true;
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    private static void showDialogInTaskList() {
        while (tasks.size() > 0) {
            ShowProgressTask showingtask = getCurrentShowTask();
            if (showingtask == null) {
                break;
            } else {
                // Example: the Showing task's Activity is finishing, so this removes it. The next
                // pass finds no Showing task and breaks, and the head of the list is shown.
                if (!isTaskARubbish(showingtask)) {
                    removeTask(showingtask);//关闭就对话框
                } else {
                    Log.i(TAG, "These is a  dialog is showing,watting for it close");
                    return;
                }
            }
        };

        if (tasks.size() == 0) {
            Log.i(TAG, "there is no more task to do");
        } else {
            ShowProgressTask willDoTask = tasks.get(0);
            // The dialog is built only when the task reaches the head, using the context and
            // options stored at request time.
            willDoTask.dialog = newDialog(willDoTask);
            willDoTask.dialogState = DialgState.Showing;
            willDoTask.dialog.show();
        }
    }

    public static Dialog newDialog(ShowProgressTask task) {
        ProgressDialog dialog = new ProgressDialog(task.context);
        dialog.setMessage(task.msg);
        dialog.setCancelable(task.cancelable);
        dialog.setOnCancelListener(task.onCancelListener);
        return dialog;
    }
}

/*
 * Downloads an APK with a progress bar and hands the saved file to the system installer. A start
 * method records whether cancelling is allowed, shows the dialog, whose first show runs onCreate
 * to find the progress bar and install a cancel listener, then starts NetworkManager.downloadFile
 * with a handler. The handler updates progress, launches the installer on success, or shows a
 * failure prompt. Cancelling the dialog stops the running download through the stored handler.
 */
package com.solnovio.financing.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.solnovio.financing.R;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpResponseHandler;
import com.solnovio.financing.service.FileStoreService;

import java.io.File;

public class DialogUpdate extends AlertDialog{
	public boolean cancelable;
	public boolean hasCanceled;
	public ProgressBar pgsDownLoad;
	/**
	 * Held so the cancel listener can stop the download started by the latest start call.
	 */
	UiSafeHttpResponseHandler responseHandler;

	public DialogUpdate(Context context) {
		super(context);
		setCanceledOnTouchOutside(false);
		// Not cancelable until a start method decides otherwise.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.dialog_update);
		pgsDownLoad = (ProgressBar)findViewById(R.id.pgsDownload);

		setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Records the cancel, then stops the download only if a start method has created a
				// handler.
				hasCanceled = true;
				if (responseHandler != null){
					responseHandler.cancelTask();
				}
			}
		});
	}

	public void startUpdate(String apkUrl, final boolean cancelable) {
        this.cancelable = cancelable;

	    setCancelable(cancelable);
		// show() runs before the download starts, so onCreate has assigned pgsDownLoad before any
		// progress callback arrives.
		show();

		final String savePath = FileStoreService.getSDRootDir() + "/update.apk";
		
		responseHandler = new UiSafeHttpResponseHandler(getContext()) {
			
			@Override
			public boolean onSuccess(byte[] resBody) {
				// Launches the installer, then offers a confirm prompt that reopens the installer
				// on the same file if installation did not go through.
				installApk(savePath);
				dismiss();
				
				DialogConfirm dialogConfirm = new DialogConfirm(getContext());
				dialogConfirm.show(null, "安装失败了？", "重新安装", new DialogConfirm.OnClickListener() {
					@Override
					public boolean onClick(AlertDialog dlg) {
						installApk(savePath);
						return true;
					}
				}, null, null, cancelable);
				return false;
			}
			
			@Override
			public boolean onProgress(long current, long total) {
			    // The long byte counts are cast to int, which holds only for files under 2 GiB;
			    // e.g. total 5,000,000 sets the bar's max to 5,000,000.
			    pgsDownLoad.setMax((int) total);
			    pgsDownLoad.setProgress((int) current);
				return super.onProgress(current, total);
			}
			
			@Override
			public boolean onFailure(int statusCode, String errorInfo) {
				// The progress dialog closes before the failure prompt appears, and that prompt is
				// always cancelable.
				dismiss();
				DialogConfirm dialogConfirm = new DialogConfirm(getContext());
				dialogConfirm.show("很遗憾", "升级失败了", null, null, "下次再试吧", null, true);
				return super.onFailure(statusCode, errorInfo);
			}
			
		};
		NetworkManager.downloadFile(apkUrl, savePath, responseHandler);
	}

    public void startTrunk(String apkUrl, final boolean cancelable) {
        this.cancelable = cancelable;

        setCancelable(cancelable);
        show();

        // Same flow as startUpdate, but saved under a different file name and with no reinstall
        // prompt after the installer starts.
        final String savePath = FileStoreService.getSDRootDir() + "/solnovio.apk";

        responseHandler = new UiSafeHttpResponseHandler(getContext()) {

            @Override
            public boolean onSuccess(byte[] resBody) {
                installApk(savePath);
                dismiss();
                return false;
            }

            @Override
            public boolean onProgress(long current, long total) {
                pgsDownLoad.setMax((int) total);
                pgsDownLoad.setProgress((int) current);
                return super.onProgress(current, total);
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                dismiss();
                DialogConfirm dialogConfirm = new DialogConfirm(getContext());
                dialogConfirm.show("很遗憾", "升级失败了", null, null, "下次再试吧", null, true);
                return super.onFailure(statusCode, errorInfo);
            }

        };
        NetworkManager.downloadFile(apkUrl, savePath, responseHandler);
    }

	private void installApk(String filePath){
		Intent i = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets startActivity work even when the dialog's context is not an Activity.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A file URI with the APK MIME type is what routes the intent to the package installer.
        i.setDataAndType(Uri.fromFile(new File(filePath)),  "application/vnd.android.package-archive");
        getContext().startActivity(i);
	}
}

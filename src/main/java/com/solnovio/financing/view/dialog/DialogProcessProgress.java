/*
 * Non-cancelable progress dialog that shows a spinner with a message, then can switch to a success
 * or failure icon, or a percentage. onCreate loads the layout, and if that throws or runs out of
 * memory it marks isInitSucceed false and dismisses. isShowing folds that flag in, and every
 * update method checks it first, so updates are skipped when the views were never found.
 * show(String) shows first so onCreate has run before the first message is written.
 */
package com.solnovio.financing.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.utils.ActivityUtils;

import java.text.DecimalFormat;

public class DialogProcessProgress extends AlertDialog {

	private ProgressBar pgsProcess;
	private View vIcon;
	private TextView lbText;

	protected DialogProcessProgress(Context context) {
		super(context);
	}

	public DialogProcessProgress(Context context, int theme) {
		super(context, theme);
	}

	protected DialogProcessProgress(Context context, boolean cancelable,
                                    DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	
	public boolean isInitSucceed = true;
	
	public DialogProcessProgress show(String initInfo) {
		// Showing triggers onCreate, which binds the views that updateInfo needs.
		super.show();
		updateInfo(initInfo);
		return this;
	}
	
	@Override
	public void dismiss() {
		// Exceptions raised while dismissing are printed instead of thrown to the caller.
		try {
			Activity activity = ActivityUtils.scanForActivity(getContext());
			if (activity != null && !activity.isFinishing()) {
				super.dismiss();
			} else {
				super.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_process_progress);
		} catch (Exception e) {
			// A failed layout load leaves the view fields null; the flag makes isShowing false so
			// the update methods stop before touching them.
			isInitSucceed = false;
			e.printStackTrace();
			dismiss();
			return;
		} catch (OutOfMemoryError e) {
			isInitSucceed = false;
			e.printStackTrace();
			dismiss();
			return;
		}
		pgsProcess = (ProgressBar) findViewById(R.id.pgsProcessing);
		vIcon = findViewById(R.id.vIcon);
		lbText = (TextView) findViewById(R.id.lbText);
		// Set here, after the layout loads, so the back key and outside touches do not close the
		// dialog.
		setCancelable(false);
	}

	@Override
	public boolean isShowing() {
		// False when onCreate failed, even if the window is up.
		return super.isShowing() && isInitSucceed;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	public void updateSucceedInfo(String info) {
		updateInfo(R.drawable.icon_pop_succ, info);
	}
	
	public void updateFailedInfo(String info) {
		updateInfo(R.drawable.icon_pop_faild, info);
	}
	
	public void updateInfo(int iconResource, String info) {
		if (isShowing()) {
			vIcon.setBackgroundResource(iconResource);
			lbText.setText(info == null ? "" : info);
			// Hides the spinner and shows the icon with the final message.
			pgsProcess.setVisibility(View.GONE);
			vIcon.setVisibility(View.VISIBLE);
			lbText.setVisibility(View.VISIBLE);
		}
	}
	
	public void updateInfo(String info) {
		if (isShowing()) {
			lbText.setText(info == null ? "" : info);
			pgsProcess.setVisibility(View.VISIBLE);
			vIcon.setVisibility(View.GONE);
			lbText.setVisibility(View.VISIBLE);
		}
	}
	
	public void updateProgress(long current, long total) {
		if (isShowing()) {
			pgsProcess.setVisibility(View.VISIBLE);
			vIcon.setVisibility(View.GONE);
			lbText.setVisibility(View.VISIBLE);
			// The "#%" pattern multiplies by 100 and drops the decimals: current 512 of total 2048
			// gives 0.25, shown as 25%; total 0 yields 0% instead of dividing by zero.
			DecimalFormat df = new DecimalFormat("#%");
			lbText.setText("上传中（" + df.format(total == 0 ? 0f : ((float) current / (float) total))
					+ "）");
		}
	}
	
	public void dismissAfter(long delay) {
		// The Handler binds to the calling thread's Looper, so call this from a thread that has
		// one; the dialog is re-checked at run time so an already closed dialog is left alone.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isShowing()) {
					dismiss();
				}
			}
		}, delay);
	}

}

/*
 * Presents a bottom-anchored confirmation dialog with an optional title, message, OK button and
 * cancel button, all configured by one show call. The constructor only creates the dialog.
 * onCreate runs during the platform show() and inflates the layout and finds the four views, so
 * show(...) calls show() before touching them. Button listeners return true to keep the dialog
 * open or false to let it dismiss. Static helpers build an investor-certification prompt when the
 * account level is below a required level.
 */
package com.solnovio.financing.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.ActivityUtils;

/**
 * 对话框
 */
public class DialogConfirm extends AlertDialog {
	public static final String TAG = "DialogConfirm";

	public TextView lbTitle;
	public TextView lbDesc;

	public TextView btnCancel;
	public TextView btnOk;
	/**
	 * Set by show and read by onBackPressed to decide whether the back key also fires the cancel
	 * callback.
	 */
	public boolean cancelable;

	public DialogConfirm(Context context) {
		super(context);
		// Touches outside never close the dialog; whether the back key does is decided by show.
		setCanceledOnTouchOutside(false);
	}

	public DialogConfirm showNetworkNoConnectDialog(Context context){
		// Only the message and the cancel button are given, so the dialog has one button, which
		// dismisses it, and no title.
		return show(null,"无可用网络连接",null,null,"知道了",null,true);
	}

	public static DialogConfirm showStartInvestorAudit(final Context ctx,int needPrivacy){
		// Defaults formWhere to a value other than "invest", so the "view financing info" wording
		// is used.
		return showStartInvestorAudit(ctx,needPrivacy,"viewRaising");
	}


	/**
	 * 弹出确认是否做投资人认证
	 **/
	 public static DialogConfirm showStartInvestorAudit(final Context ctx,int needPrivacy,String formWhere){
		DialogConfirm dlAuth;
		// When the level meets the requirement, no dialog is built and null is returned.
		if (AccountService.getInstance().getMyLevel() < needPrivacy) {  //投资人级别不够
			String info = null;
			if ((formWhere != null && formWhere.equals("invest"))) {
				// needPrivacy of 2 or more asks for institutional certification and 1 asks for
				// ordinary certification; a value of 0 or below leaves info null, so the message
				// line is hidden.
				if (needPrivacy >= 2) {
					info = "认证为机构投资人才能对本项目投资，立即认证？";
				} else if (needPrivacy == 1) {
					info = "认证为投资人才能对本项目投资，立即认证？";
				}
			}else{
				if (needPrivacy >= 2) {
					info = "认证为机构投资人才能查看本项目的融资信息，立即认证？";
				} else if (needPrivacy == 1) {
					info = "认证为投资人才能查看本项目的融资信息，立即认证？";
				}
			}
			dlAuth = new DialogConfirm(ctx).show("提示",
					info,
					"立即认证",
					new OnClickListener() {
						@Override
						public boolean onClick(AlertDialog dialog) {
							AccountService.getInstance().showMyInvestorAuditInfo(ctx);
							// Returning false lets the OK button dismiss the dialog after opening
							// the certification screen.
							return false;
						}
					},"取消",null,true);
			return dlAuth;
		}
		return null;
	}
	public DialogConfirm show(String title, String desc,  String okText, OnClickListener onClickOk,
			String cancelText, OnClickListener onClickCancel, boolean cancelable) {

        Activity activity =  ActivityUtils.scanForActivity(getContext());
        // For a finishing activity nothing is shown, and the dialog is returned without text or
        // listeners.
        if(activity != null && activity.isFinishing()){
            Log.e(TAG,"can't show the dialog,the activity is finished");
        }else{
            try {
                Window window = getWindow();
                window.setGravity(Gravity.BOTTOM);
                window.setWindowAnimations(R.style.PopupBottomAnimation);
                // This call runs onCreate the first time, creating lbTitle, lbDesc and the buttons
                // used below.
                show();
                window.getDecorView().setPadding(0, 0, 0, 0);
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }catch (Exception e){
                // If showing fails, the dialog is returned unconfigured.
                e.printStackTrace();
                return this;
            }
            this.cancelable = cancelable;
            this.onClickOk = onClickOk;
            this.onClickCancel = onClickCancel;

            if (TextUtils.isEmpty(title)) {
                lbTitle.setVisibility(View.GONE);
            } else {
                lbTitle.setText(title);
            }

            if (TextUtils.isEmpty(desc)) {
                lbDesc.setVisibility(View.GONE);
            } else {
                // The regex matches newline characters, so "a\nb" becomes "a<br/>b", which
                // Html.fromHtml renders on two lines and which is then left-aligned.
                String s = desc.replaceAll("\\n", "<br/>");
                lbDesc.setText(Html.fromHtml(s));
                if (s.contains("<br>") || s.contains("<br/>")) {
                    lbDesc.setGravity(Gravity.LEFT);
                } else {
                    lbDesc.setGravity(Gravity.CENTER);
                }
                // Text containing this phrase is centered in dark grey even when it spans several
                // lines, overriding the alignment chosen above.
                if (s.contains("人脉")) {
                    lbDesc.setTextColor(Color.parseColor("#444455"));
                    lbDesc.setGravity(Gravity.CENTER);
                }
            }

            if (TextUtils.isEmpty(okText)) {
                btnOk.setVisibility(View.GONE);
            } else {
                btnOk.setText(okText);
                // OK labels containing either keyword get orange text; other labels keep the
                // layout's color.
                if (okText.contains("立即") || okText.contains("隐藏")) {
                    btnOk.setTextColor(Color.parseColor("#ff8800"));
                }
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With no listener, or a listener returning false, the dialog closes; the
                        // isShowing check skips dismiss on an already closed dialog.
                        if (onClickOk == null || !onClickOk.onClick(DialogConfirm.this)) {
                            if (DialogConfirm.this.isShowing()) {
                                DialogConfirm.this.dismiss();
                            }
                        }
                    }
                });
            }

            if (TextUtils.isEmpty(cancelText)) {
                btnCancel.setVisibility(View.GONE);
            } else {
                btnCancel.setText(cancelText);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (onClickCancel == null || !onClickCancel.onClick(DialogConfirm.this)) {
                            if (DialogConfirm.this.isShowing()) {
                                DialogConfirm.this.dismiss();
                            }
                        }
                    }
                });
            }
            // Replaces the setCancelable(false) applied in onCreate.
            setCancelable(cancelable);
        }

		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawable(new ColorDrawable(0)); 
		setContentView(R.layout.dialog_confirm_new);

		lbTitle = (TextView) findViewById(R.id.lbTitle);
		lbDesc = (TextView) findViewById(R.id.lbDesc);
		btnCancel = (TextView) findViewById(R.id.btnCancel);
		btnOk = (TextView) findViewById(R.id.btnOk);
		lbDesc.setMovementMethod(LinkMovementMethod.getInstance());
        setCancelable(false);
	}

    @Override
    public void onBackPressed() {
        // The cancel callback's return value is ignored here; super then closes the dialog only if
        // it was made cancelable.
        if (cancelable && onClickCancel != null) {
            onClickCancel.onClick(this);
        }
        super.onBackPressed();
    }

	public OnClickListener onClickOk;
	public OnClickListener onClickCancel;

	/**
	 * Return true to keep the dialog open after the click.
	 */
	public static interface OnClickListener {
		public boolean onClick(AlertDialog dialog);
	}

}

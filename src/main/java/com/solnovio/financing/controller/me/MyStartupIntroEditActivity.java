/*
 * Edits a startup's intro text, prefilled from the intent, and saves it from the title bar's right
 * button. The "fromApplyInvest" extra picks the save path: when true, the text goes back to the
 * caller under RESULT_TEXT with RESULT_OK. Otherwise it is sent in a ReqPutMyStartup for the
 * intent's startup id, and on success the user's startups are reloaded before a toast and finish.
 * About half a second after opening, the soft keyboard is requested for the text field.
 */
package com.solnovio.financing.controller.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.UiSafeHttpResponseHandler;
import com.solnovio.financing.net.request.ReqPutMyStartup;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.view.base.TitleDefault;
import com.google.gson.JsonElement;

public class MyStartupIntroEditActivity extends BaseActivity {
	
	public static final String INTENT_TITLE = "title";
	public static final String INTENT_TEXT = "myStartupIntro";
	/**
	 * Read into required in onCreate; nothing else in this class reads that field.
	 */
	public static final String INTENT_REQUIRED = "required";
	public static final String RESULT_TEXT = "text";

	private Context mContext;
	
	private EditText txtText;
	
	private boolean required;
	private String  text;
	/**
	 * Taken from the "startupId" extra, which defaults to 0 when absent.
	 */
	private long startupID;
	/**
	 * True when opened with "fromApplyInvest"; it makes saving hand the text back instead of
	 * sending it.
	 */
	private boolean flag = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		required = getIntent().getBooleanExtra(INTENT_REQUIRED, false);
		text = getIntent().getStringExtra(INTENT_TEXT);
		setContentView(R.layout.my_startup_edit_intro);
		flag = getIntent().getBooleanExtra("fromApplyInvest", false);
		startupID = getIntent().getLongExtra("startupId", 0);
		mContext = this;
		
		TitleDefault title = ((TitleDefault) findViewById(R.id.title));
		txtText = ((EditText) findViewById(R.id.txtText));
		
		title.setTitle("编辑项目介绍");
		
		title.setRightButton("保存", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String text = txtText.getText().toString();
				// Only empty input is rejected; text made of spaces alone passes and is saved.
				if (text == null || text.length() == 0 || text.equals("")) {
					ToastUtil.showToast(MyStartupIntroEditActivity.this, "请输入项目介绍");
				} else {
					if (flag) {
						// Reuses the launching intent as the result, so its original extras go
						// back to the caller along with RESULT_TEXT.
						Intent intent = getIntent();
						intent.putExtra(RESULT_TEXT, text);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						updateStartupIntro();
					}
					
				}
			}
		});
		
		txtText.setText(text);
        txtText.requestFocus();
		// The keyboard is requested 500 ms after the focus request rather than at once; any
		// exception while getting the service or showing the keyboard is caught and printed.
		txtText.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {
					InputMethodManager imm = (InputMethodManager)getSystemService(
		            Context.INPUT_METHOD_SERVICE);
		            imm.showSoftInput(txtText, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		}, 500);
		
	}
	
	private void updateStartupIntro() {
		ReqPutMyStartup reqPutMyStartup = new ReqPutMyStartup();
		// The text is read from the field again; it is the same field the click handler just
		// checked.
		reqPutMyStartup.product = txtText.getText().toString();
		reqPutMyStartup.startupId = startupID;
		NetworkManager.startQuery(reqPutMyStartup,
				new ProgressBarResponseHandler(mContext, "保存中...", null, null, true) {

					@Override
					public boolean onSuccessJson(JsonElement response) {
						// The screen closes only from the success callback of this startup reload,
						// so the toast and finish come after the account service holds the
						// refreshed list.
						AccountService.getInstance().loadMyOpStartupsFromServer(MyStartupIntroEditActivity.this, 
								new UiSafeHttpResponseHandler(MyStartupIntroEditActivity.this) { 
									
									@Override
									public boolean onSuccess(byte[] resBody) {
										ToastUtil.showToast(MyStartupIntroEditActivity.this, "项目介绍保存成功");
										MyStartupIntroEditActivity.this.finish();
										return false;
									}
									
								});
						return false;
					}
					
					@Override
					public boolean onFailure(int statusCode, String errorInfo) {
						// On failure the user's own info is reloaded with a success handler that
						// does nothing, and the error text is toasted before the default failure
						// handling runs.
						AccountService.getInstance().loadMyInfoFormServer(mContext, new UiSafeHttpJsonResponseHandler(mContext) {

									@Override
									public boolean onSuccessJson(
											JsonElement response) {
										return false;
									}
						});
						ToastUtil.showToast(mContext, errorInfo);
						return super.onFailure(statusCode, errorInfo);
					}
				});
	}
	
}

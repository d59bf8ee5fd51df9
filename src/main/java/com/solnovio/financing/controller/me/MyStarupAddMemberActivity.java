/*
 * Form that adds a team member to the current startup, in one of two modes chosen by the result of
 * the member search screen. Picking an existing user (RESULT_ADD_USER) sets flag to 1 and hides
 * the email and note panels; saving then posts only the title and user id and appends the returned
 * Role to the cached startup's members. A new person (RESULT_ADD_USER_NEW), or no pick at all,
 * keeps flag at 0 and the full form, which needs an email, a valid address and an intro. It posts
 * a ReqPostStartupMember, then reloads the user's startups before closing. The str fields hold the
 * form values that refresh writes back on each resume and each search result.
 */
package com.solnovio.financing.controller.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.controller.startup.MyStartupEditAddMemberSearchActivity;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.UiSafeHttpResponseHandler;
import com.solnovio.financing.net.request.ReqPostStartupAddMember;
import com.solnovio.financing.net.request.ReqPostStartupMember;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.utils.ValidateUtil;
import com.solnovio.financing.view.base.TitleDefault;
import com.google.gson.JsonElement;

import java.util.ArrayList;

public class MyStarupAddMemberActivity extends BaseActivity {

	/**
	 * The name is filled only from a search result; taps on it or on its panel open the search
	 * screen.
	 */
	private TextView editName;// 姓名
	private EditText editTitle;// 担任职务
	private EditText editEmail;// 联系邮箱
	private EditText editIntro;// 成员简介
	private View panelEmail;
	private View panelName;
	private View panelNote;
	private View vTopLine;
	private View vBottomLine;
	private View vEmail;
	private String strName;
	private String strEmail;
	private String strIntro;
	private String strTitle;
	/**
	 * Set by the email watcher on each edit; it stays false until the field has held a valid
	 * address.
	 */
	private boolean isEmail;
	private Context mContext;
	private TitleDefault title;
	/**
	 * The startup found by the intent's id; the existing-user path adds the new Role to its
	 * members list.
	 */
	Startup startup;

	/**
	 * Result codes from the search screen; onActivityResult matches them against resultCode, not
	 * requestCode.
	 */
	public final static int RESULT_ADD_USER = 100;
	public final static int RESULT_ADD_USER_NEW = 101;
	/**
	 * 1 after an existing user is picked, 0 otherwise; it chooses which request a save sends.
	 */
	private int flag = 0;
	/**
	 * Id of the picked user, 0 until a pick; a non-zero value locks the email field in refresh.
	 */
	private long memberId = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_startup_edit_addmember);
		mContext = this;
		init();
	}

	private void init() {
		title = ((TitleDefault) findViewById(R.id.title));
		title.setTitle("添加成员信息");
		title.setRightButton("保存", onclickSubmit);

		editName = ((TextView) findViewById(R.id.editName));
		editTitle = ((EditText) findViewById(R.id.editTitle));
		editEmail = ((EditText) findViewById(R.id.editEmail));
		editIntro = ((EditText) findViewById(R.id.editIntro));
		panelName = findViewById(R.id.panelName);
		panelEmail = findViewById(R.id.panelEmail);
		vEmail = findViewById(R.id.vEmail);
		panelNote = findViewById(R.id.panelNote);
		vTopLine = findViewById(R.id.vTopLine);
		vBottomLine = findViewById(R.id.vBottomLine);
		editEmail.addTextChangedListener(watcher);
		// A missing extra gives 0.
		startupId = getIntent().getLongExtra("startupId", 0);
		startup = AccountService.getInstance().getStartupById(startupId);
	}

	private long startupId = 0L;

	View.OnClickListener onclickSubmit = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The keyboard is hidden only when the window's softInputMode is 0, meaning no state
			// or adjust mode is set.
			if (MyStarupAddMemberActivity.this.getWindow().getAttributes().softInputMode == 0) {
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
				MyStarupAddMemberActivity.this.title.getWindowToken(), 0);
			}
			strName = MyStarupAddMemberActivity.this.editName.getText()
					.toString();
			strEmail = MyStarupAddMemberActivity.this.editEmail.getText()
					.toString();
			strIntro = MyStarupAddMemberActivity.this.editIntro.getText()
					.toString();
			strTitle = MyStarupAddMemberActivity.this.editTitle.getText()
					.toString();

			// Name and title are required in both modes; email and intro are checked only on the
			// new-person path.
			if (strName == null || strName.equals("")) {
				ToastUtil.showToast(mContext, "请填写成员姓名！");
				return;
			}
			if (strTitle == null || strTitle.equals("")) {
				ToastUtil.showToast(mContext, "请填写担任职务！");
				return;
			}
			if (flag == 1) {
				ReqPostStartupAddMember req = new ReqPostStartupAddMember();
				req.title = strTitle;
				req.userId = memberId;
				// Both paths take the startup id from the account service's current op startup,
				// not from the intent's startupId.
				req.startId = AccountService.getInstance().getMyOpStartup().id;
				NetworkManager.startQuery(req, new ProgressBarResponseHandler(
						MyStarupAddMemberActivity.this, "保存中...", null, null, true) {

					@Override
					public boolean onSuccessJson(JsonElement response) {
						Role role = GSONUtil.getGsonInstence().fromJson(
								response, Role.class);
						if (role != null) {
							// A cached startup may have no members list yet, so one is created
							// before the first add.
							if (startup.members == null) {
								startup.members = new ArrayList<Role>();
							}
							startup.members.add(role);
						}
						// No data is returned; the caller sees only RESULT_OK.
						setResult(RESULT_OK, null);
						finish();
						return false;
					}
				});
			} else {

				if (strEmail == null || strEmail.equals("")) {
					ToastUtil.showToast(mContext, "请填写联系邮箱！");
					return;
				}

				// Validity comes from the watcher, which checks the trimmed text, while the
				// untrimmed strEmail is what gets sent.
				if (isEmail == false) {
					ToastUtil.showToast(mContext, "请填写正确的邮箱！");
					return;
				}
				if (strIntro == null || strIntro.equals("")) {
					ToastUtil.showToast(mContext, "请填写成员简介！");
					return;
				}
				ReqPostStartupMember reqPostStartupMember = new ReqPostStartupMember();
				reqPostStartupMember.startId = AccountService.getInstance()
						.getMyOpStartup().id;
				reqPostStartupMember.desc = strIntro;
				reqPostStartupMember.email = strEmail;
				reqPostStartupMember.title = strTitle;
				reqPostStartupMember.userName = strName;

				NetworkManager.startQuery(reqPostStartupMember,
						new ProgressBarResponseHandler(MyStarupAddMemberActivity.this, "保存中...", null, null, true) {
							@Override
							public boolean onSuccessJson(JsonElement response) {
								// The screen closes whether this reload of the user's startups
								// succeeds or fails; a failure also shows a toast.
								AccountService.getInstance().loadMyOpStartupsFromServer(
									MyStarupAddMemberActivity.this,new UiSafeHttpResponseHandler(MyStarupAddMemberActivity.this) {
										@Override
										public boolean onSuccess(byte[] resBody) {
											MyStarupAddMemberActivity.this.finish();
											return false;
										}
										@Override
										public boolean onFailure(int statusCode, String errorInfo) {
											MyStarupAddMemberActivity.this.finish();
											ToastUtil.showToast(MyStarupAddMemberActivity.this,"保存失败");
											return super.onFailure(statusCode,errorInfo);
										} 
								});
								return false;
							}
						});
			}

		}
	};

	/**
	 * Only afterTextChanged does work, so isEmail is recomputed after each edit, including text
	 * set in code.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

			isEmail = ValidateUtil.isEmail(editEmail.getText().toString()
					.trim());

		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		strTitle = editTitle.getText().toString();
		strIntro = editIntro.getText().toString();
	}

	/**
	 * The str fields are the source of truth here. Inputs are overwritten with them, and a null
	 * field becomes "". Title and intro typed are captured in onPause, so a refresh keeps them.
	 */
	private void refresh() {
		editName.setText(strName == null ? "" : strName);
		editName.setFocusable(true);
		editName.setEnabled(true);

		// The listeners are attached again on every refresh; request code 0 is never checked when
		// the result comes back.
		editName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MyStarupAddMemberActivity.this,
						MyStartupEditAddMemberSearchActivity.class);
				startActivityForResult(intent, 0);
			}
		});
		panelName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(MyStarupAddMemberActivity.this,
						MyStartupEditAddMemberSearchActivity.class);
				startActivityForResult(intent, 0);
			}
		});

		// Email needs no capture in onPause: while no user is picked, refresh leaves a typed
		// address in the field as it is.
		if (memberId == 0) {
			editEmail.setFocusable(true);
			editEmail.setEnabled(true);
		} else {
			editEmail.setFocusable(false);
			editEmail.setEnabled(false);
			editEmail.setText(strEmail == null ? "" : strEmail);
		}

		editTitle.setText(strTitle == null ? "" : strTitle);
		editIntro.setText(strIntro == null ? "" : strIntro);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A cancelled or any other result reaches default and leaves the form and the flag
		// unchanged.
		switch (resultCode) {
		case RESULT_ADD_USER:
			// The "user" extra holds a User as JSON, which is parsed with the shared Gson
			// instance.
			String result = data.getStringExtra("user");
			User user = GSONUtil.getGsonInstence().fromJson(result, User.class);
			strName = user.name;
			strIntro = user.intro;
			memberId = user.id;
			// memberId is set before refresh, so the email field is disabled on this pass.
			refresh();

			flag = 1;
			panelEmail.setVisibility(View.GONE);
			vEmail.setVisibility(View.GONE);
			panelNote.setVisibility(View.GONE);
			vBottomLine.setVisibility(View.GONE);
			vTopLine.setVisibility(View.GONE);

			break;
		case RESULT_ADD_USER_NEW:
			result = data.getStringExtra("user");
			user = GSONUtil.getGsonInstence().fromJson(result, User.class);
			strName = user.name;
			strIntro = user.intro;
			memberId = user.id;
			// A non-zero id from a new-person result also disables the email field in refresh,
			// just as an existing user's id does.
			refresh();

			flag = 0;
			panelEmail.setVisibility(View.VISIBLE);
			vEmail.setVisibility(View.VISIBLE);
			// The intro field is enabled here, and the email and note panels are shown again after
			// a pick that had hidden them.
			editIntro.setEnabled(true);
			panelNote.setVisibility(View.VISIBLE);
			vTopLine.setVisibility(View.VISIBLE);
			vBottomLine.setVisibility(View.VISIBLE);
			break;
		default:

			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}

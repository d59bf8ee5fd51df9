/*
 * Lets the user change one startup team member's job title and, when the member's user has no id,
 * their introduction, or remove the member. onCreate parses the Role passed as the "member" JSON
 * extra and derives the name, title, user id and introduction from it. init binds the views and
 * onResume's refresh fills them. Saving sends a put request and, on success, replaces the matching
 * Role in the account service's current startup members with the edited one, then finishes with
 * RESULT_OK. Deleting asks for confirmation and sends a delete request; on success it removes the
 * matching Role from that list and finishes.
 */
package com.solnovio.financing.controller.me;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.request.ReqDeleteStartupMember;
import com.solnovio.financing.net.request.ReqPutStartupMember;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.dialog.DialogConfirm;
import com.google.gson.JsonElement;

public class MyStarupEditMemberActivity extends BaseActivity {

	private TitleDefault title;
	private EditText editTitle;//成员职务
	private EditText editIntro;//用户介绍
	private TextView lbDelMember;//移除成员
	private View panelNote;
	private Context mContext;
	/**
	 * Sent as roleId in both requests and matched against Role.id when updating the cached startup
	 * members.
	 */
	private long memberId = 0;//Role id
	/**
	 * Stays 0 when the member's user has a null id; 0 both shows the note panel and makes saving
	 * also send the introduction.
	 */
	private long userId = 0;//user id
	private String strName;//成员姓名
	private String strTitle;//成员职务
	private String strIntro;//用户介绍
	/**
	 * Edited in place by the save handler and then stored into the cached members list on success.
	 */
	private Role member;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_startup_edit_member);
		mContext = this;
		
		String result = getIntent().getStringExtra("member");
		// The extra must be a Role whose member field is a non-null User, because the lines below
		// cast and dereference it.
		member = GSONUtil.getGsonInstence().fromJson(result, Role.class);
		
		memberId = member.id;
		User user = (User)member.member;
		strName = user.name;
		strTitle = member.title;
		userId = (user.id==null) ? 0 : user.id;
		String desc = member.desc;
		// Falls back to the user's own description when the role's desc is null or empty; for
		// example, a desc of "" with a user description "Founder" shows "Founder".
		if(desc==null || desc.length()==0) desc= user.description;
		strIntro = desc;
		
		init();
	}
	
	private void init(){
		title = (TitleDefault)findViewById(R.id.title);
		title.setTitle(strName+" 个人信息");
		title.setRightButton("保存", onclickSubmit);
		editTitle = (EditText) findViewById(R.id.editTitle);
		editIntro = (EditText) findViewById(R.id.editIntro);
		lbDelMember = (TextView) findViewById(R.id.lbDelMember);
		
		panelNote = findViewById(R.id.panelNote);
		
		// The note panel appears only for members without a user id, the same case in which saving
		// includes desc.
		if(userId==0)
			panelNote.setVisibility(View.VISIBLE);
		else
			panelNote.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * Runs on every resume, so text typed but not saved is replaced by the stored strings, which
	 * change only when save is pressed.
	 */
	private void refresh(){
		editTitle.setText(strTitle==null ? "" : strTitle);
		editIntro.setText(strIntro==null ? "" : strIntro);
		editTitle.setSelection(
				strTitle == null ? 0 : strTitle.length());
		
		//移除团队成员
		lbDelMember.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is hidden only when the window's soft input mode is unspecified.
				if(getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)
				{
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(lbDelMember.getWindowToken(),0); 
				}
				new DialogConfirm(mContext).show(null, 
						"确认删除团队成员"+strName+"吗？", "确定", new DialogConfirm.OnClickListener() {
					
					@Override
					public boolean onClick(AlertDialog dialog) {

						ReqDeleteStartupMember request = new ReqDeleteStartupMember();
						request.roleId = memberId;
						NetworkManager.startQuery(request, 
								new ProgressBarResponseHandler(MyStarupEditMemberActivity.this, "删除中...", null,
										null, true) {
							@Override
							public boolean onSuccessJson(JsonElement response) {
								// Removes the first Role with the same id and stops, so the index
								// shift caused by remove never affects the scan.
								Startup startup = AccountService.getInstance().getMyOpStartup();
								for (int i = 0; i < startup.members.size(); i++) {
									Role m = startup.members.get(i);
									if (m.id == memberId) {
										startup.members.remove(i);
										break;
									}
								}
								ToastUtil.showToast(MyStarupEditMemberActivity.this, "删除成员成功");
								MyStarupEditMemberActivity.this.finish();
								return false;
							}
							
							@Override
							public boolean onFailure(int statusCode,
									String errorInfo) {
								ToastUtil.showToast(MyStarupEditMemberActivity.this, "删除成员失败，请重试");
								return super.onFailure(statusCode, errorInfo);
							}
						});
						return false;
					}
				}, "取消", null,true );
			}
		});
	}
	
	View.OnClickListener onclickSubmit = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)
			{
				InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(title.getWindowToken(),0); 
			}
			strIntro = editIntro.getText().toString();
			strTitle = editTitle.getText().toString();
			// strName comes from the intent, not from an edit box, so this check fails only when
			// the member's user had no name.
			if(strName == null || strName.equals("")){
				ToastUtil.showToast(mContext, "请填写成员姓名！");
				return;
			}
			if(strTitle == null || strTitle.equals("")){
				ToastUtil.showToast(mContext, "请填写担任职务！");
				return;
			}
			
			//修改目标公司的成员职务
			ReqPutStartupMember reqPutStartupMember = new ReqPutStartupMember();
			reqPutStartupMember.title = strTitle;
			reqPutStartupMember.roleId = memberId;
			// The in-memory Role takes the new title before the request runs; if the request
			// fails, the cached members list is left unchanged.
			member.title = strTitle;
			if(userId == 0){//userId为0时同时保存成员介绍
				reqPutStartupMember.desc = strIntro;
				member.desc = strIntro;
			}
			
			NetworkManager.startQuery(reqPutStartupMember, 
					new ProgressBarResponseHandler(MyStarupEditMemberActivity.this, "保存中...", null,
							null, true) {
				@Override
				public boolean onSuccessJson(JsonElement response) {
					// Only saving sets RESULT_OK; the delete path finishes without setting a
					// result here.
					MyStarupEditMemberActivity.this.setResult(Activity.RESULT_OK, null);
					Startup startup = AccountService.getInstance().getMyOpStartup();
					for (int i = 0; i < startup.members.size(); i++) {
						Role oldMember = startup.members.get(i);
						if (oldMember.id == memberId) {
							startup.members.set(i, member);
							break;
						}
					}
					MyStarupEditMemberActivity.this.finish();
					return false;
				}
			});
		}
	};

	
}

package com.solnovio.financing.fragment.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.controller.me.FeedbackActivity;
import com.solnovio.financing.controller.me.MyFollowingsActiviy;
import com.solnovio.financing.controller.me.MyInfoActivity;
import com.solnovio.financing.controller.me.MySettingActivity;
import com.solnovio.financing.controller.relation.MyRelationshipActivity;
import com.solnovio.financing.helper.AuthHelper;
import com.solnovio.financing.helper.UiSafeHandler;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.PreferService;
import com.solnovio.financing.service.RelationService;
import com.solnovio.financing.service.UpdateService;
import com.solnovio.financing.utils.CircleBitmapDisplayer;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.ContactsUtil;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.dialog.DialogShare;
import com.solnovio.financing.view.incubator.EditMyStarupActivity;
import com.solnovio.financing.view.me.MyStartupInfoView;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TabMeFragmentNew extends Fragment implements View.OnClickListener {
	private View contentView;

	private AccountService accountService ;


	@Bind(R.id.userPhoto)
	ImageView userPhoto;
	
	@Bind(R.id.name)
	TextView name;
	

	@Bind(R.id.panelAddStartup)
	LinearLayout panelAddStartup;




	@Bind(R.id.descRelationship)
	TextView descRelationship;


	@Bind(R.id.panelRelationship)
	LinearLayout panelRelationship;


	@Bind(R.id.descFocus)
	TextView descFocus;


	@Bind(R.id.panelFocus)
	LinearLayout panelFocus;

	@Bind(R.id.panelShare)
	LinearLayout panelShare;

	@Bind(R.id.panelFeedback)
	LinearLayout panelFeedback;
	@Bind(R.id.vTabMeItemSettingNewFlag)
	View vTabMeItemSettingNewFlag;
	@Bind(R.id.panelSetting)
	LinearLayout panelSetting;
	@Bind(R.id.panelMy)
	RelativeLayout panelMy;
	@Bind(R.id.userDesc)
	TextView userDesc;
	@Bind(R.id.btnLogin)
	Button btnLogin;

	@Bind(R.id.paneStartupContainer)
	LinearLayout paneStartupContainer;

	@Bind(R.id.divider)
	View divider;

	@Bind(R.id.descAddStartup)
	TextView descAddStartup;

	private ArrayList<MyStartupInfoView> myStartupInfoViews = new ArrayList<MyStartupInfoView>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		accountService = AccountService.getInstance();
		// reload user info at most every 5 minutes
		if(System.currentTimeMillis() - ConfigUtil.getLongConfig("getMeInfoLastTime", 0L) > 300000L
				&& accountService.isAuthed()) {
			accountService.loadMyInfoFormServer(getActivity(), new UiSafeHttpJsonResponseHandler(getActivity()) {
				@Override
				public boolean onSuccessJson(JsonElement response) {
					refreshViews();
					return false;
				}
			});
		} 

		// The view is inflated once and reused each time the view is recreated. A view can have
		// only one parent, so it is detached from the old container before being returned again.
		if (contentView != null) {
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
			return contentView;
		} else {	
			contentView = inflater.inflate(R.layout.tab_me_fragment, null);
			// Binding happens only here, and onDestroyView does not unbind. The fields therefore
			// stay attached to the reused contentView.
			ButterKnife.bind(this, contentView);
			// listener
			panelAddStartup.setOnClickListener(this);

			panelFeedback.setOnClickListener(this);
			panelFocus.setOnClickListener(this);
			panelRelationship.setOnClickListener(this);

			panelSetting.setOnClickListener(this);
			panelShare.setOnClickListener(this);
			btnLogin.setOnClickListener(this);
			
			//load data
			loadMyInfo();
			return contentView;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		// 设置更新提示
		if (UpdateService.getInstance().getUpdaeInfo() != null) {
			// INVISIBLE rather than GONE keeps the flag's space, so the settings row layout does
			// not shift.
			vTabMeItemSettingNewFlag.setVisibility(View.VISIBLE);
		} else {
			vTabMeItemSettingNewFlag.setVisibility(View.INVISIBLE);
		}
		Startup myOpStartup = accountService.getMyOpStartup();
		// With no cached startup, the list is fetched and the info is shown only if a startup
		// arrived. Otherwise the existing views are refreshed.
		if(myOpStartup == null) {
			accountService.loadMyOpStartupsFromServer(getActivity(), new UiSafeHttpJsonResponseHandler(getActivity()) {
				@Override
				public boolean onSuccessJson(JsonElement response) {
					Startup s = accountService.getMyOpStartup();
					if(s != null) {
						showMyInfo();
					}
					return false;
				}
			});
		} else {
			refreshViews();
		}
	}

	/**
	 * Shown as a circle with a 2dp white border. The default head image is used while loading, for
	 * an empty uri, and on failure.
	 */
	DisplayImageOptions displayPhotoOptions = new DisplayImageOptions.Builder()  
	.showImageOnLoading(R.drawable.icon_default_head_loading)  
	.showImageForEmptyUri(R.drawable.icon_default_head)
	.showImageOnFail(R.drawable.icon_default_head)
	.cacheInMemory(true)  
	.cacheOnDisk(true)  
	.displayer(new CircleBitmapDisplayer(ViewUtils.dp2px(2), Color.parseColor("#ffffff")))  
	.build();  

	private void loadMyInfo() {
		if(accountService.isAuthed()) {
			accountService.loadMyInfoFormServer(getActivity(), new UiSafeHttpJsonResponseHandler(getActivity()) {
				@Override
				public boolean onSuccessJson(JsonElement response) {
					showMyInfo();
					return false;
				}
			});
			// panelMy only gets a click listener in the signed-in branch. For a guest, tapping it
			// does nothing.
			panelMy.setOnClickListener(this);
		} else {
			showGuestInfo();
		}
	}


	/**
	 * refresh views when back from other UI
	 */
	private void refreshViews() {
		// If the startup count is unchanged, the existing info views are updated in place by
		// index. A changed count rebuilds them through loadMyInfo. A null list leaves the views as
		// they are.
		if(accountService.getMyOpStartupList() != null && accountService.getMyOpStartupList().size() == myStartupInfoViews.size()) {
			for (int i = 0; i < myStartupInfoViews.size(); i ++) {
				myStartupInfoViews.get(i).setStartup(accountService.getMyOpStartupList().get(i));
			}
		} else if(accountService.getMyOpStartupList() != null && accountService.getMyOpStartupList().size() != myStartupInfoViews.size()){
			loadMyInfo();
		}
		// Example: 3 followed investors and 5 followed startups show as "3个投资人、5个项目".
		descFocus.setText(PreferService.getInstance().followedInvestorIds.size() + "个投资人、" + PreferService.getInstance().followedStartupsIds.size() + "个项目");
	}

	private void showGuestInfo() {
		paneStartupContainer.setVisibility(View.GONE);
		panelAddStartup.setVisibility(View.VISIBLE);
		ImageLoader.getInstance().displayImage(ImageLoaderUtils.getResDrawablePath(2130837786L), userPhoto,
				displayPhotoOptions);
		this.name.setText("Hi 你好！");
		this.userDesc.setText("登录后可管理融资项目");
		btnLogin.setVisibility(View.VISIBLE);
		divider.setVisibility(View.VISIBLE);
		descAddStartup.setText("登录后可查看");
	}

	private void showMyInfo() {
		btnLogin.setVisibility(View.GONE);
		User me = accountService.me;
		boolean isUploadContacts = RelationService.getInstance().isUploadContacts();
		if (isUploadContacts){
			ContactsUtil.getContactsAsync(getActivity(), new UiSafeHandler(getActivity()){

				@Override
				public boolean onSuccess(Object resBody) {
					// A null result leaves the previous text. An empty list clears it. Otherwise
					// the count is shown, e.g. 4 contacts gives "4人可更新".
					if( resBody != null){
						List<ContactsUtil.Contact> newContacts = (List<ContactsUtil.Contact>) resBody;
						if(newContacts.size() >0){
							descRelationship.setText(newContacts.size()+"人可更新");
						}else{
							descRelationship.setText("");
						}
					}
					return false;
				}
			});
		}else{
			descRelationship.setText("点击开启人脉");
		}
		// users
		ImageLoader.getInstance().displayImage(MediaUtils.logos(me.photo), userPhoto,
				displayPhotoOptions);
		descFocus.setText(PreferService.getInstance().followedInvestorIds.size() + "个投资人、" + PreferService.getInstance().followedStartupsIds.size() + "个项目");

		name.setText(me.name);

		String tags = "";
		Role curRole = me.getCurrentRole();
		// Example: startup "A", title "CEO", residence "X" gives "A CEO X". The title is only
		// added together with a startup.
		if (curRole != null && curRole.startup != null) {
			tags += curRole.startup.name + " ";
			tags += (curRole.title == null) ? "" : curRole.title + " ";
		}
		if (me.residence != null) {
			tags += me.residence.name;
		}
		userDesc.setText(tags);
		if(accountService.getMyOpStartupList() != null && accountService.getMyOpStartupList().size() > 0) {
			panelAddStartup.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			paneStartupContainer.setVisibility(View.VISIBLE);
			// Both the list and the container are cleared first, so repeated calls do not
			// duplicate views.
			myStartupInfoViews.clear();
			paneStartupContainer.removeAllViews();
			for(Startup s : accountService.getMyOpStartupList()) {
				if(s != null) {
					// Each non-null startup gets an info view followed by a 10dp spacer. Spacers
					// are not kept in myStartupInfoViews, so refreshViews can pair entries with
					// startups by index.
					View v = new View(getActivity());
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewUtils.dp2px(10));
					v.setLayoutParams(params);
					MyStartupInfoView view = new MyStartupInfoView(getActivity());
					view.setStartup(s);
					paneStartupContainer.addView(view);
					paneStartupContainer.addView(v);
					myStartupInfoViews.add(view);
				}
			}
		} else {
			paneStartupContainer.setVisibility(View.GONE);
			panelAddStartup.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnLogin:
			LoginFragment.startLogin(getActivity());
			break;
		case R.id.panelShare:
			DialogShare.shareApp(getActivity());
			break;
		case R.id.panelMy:
			// Most panels need a login check first. Feedback, settings and share open without one.
			if(AuthHelper.checkLogin(getActivity())) {
				Intent intent = new Intent(this.getActivity(), MyInfoActivity.class);
				startActivity(intent);
			}
			break;
		//"+" add startup
		case R.id.panelAddStartup:
			if(AuthHelper.checkLogin(getActivity())) {
				Intent addStartupIntent = new Intent(getActivity(), EditMyStarupActivity.class);
				addStartupIntent.putExtra("fromWhichView", -1);
				startActivity(addStartupIntent);
			}
			break;
		case R.id.panelRelationship:
			if(AuthHelper.checkLogin(getActivity())) {
				MyRelationshipActivity.start(getActivity());
			}
			break;
		case R.id.panelFocus:
			if(AuthHelper.checkLogin(getActivity())) {
				Intent followIntent = new Intent(getActivity(), MyFollowingsActiviy.class);
				startActivity(followIntent);
			}
			break;
		case R.id.panelFeedback:
			Intent feedbackIntent = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(feedbackIntent);
			break;
		case R.id.panelSetting:
			Intent settingIntent = new Intent(getActivity(), MySettingActivity.class);
			startActivity(settingIntent);
			break;
		}
	}
}

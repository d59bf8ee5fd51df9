/*
 * Runs the "me" tab: the profile header, the user's startup, and a set of menu rows with optional
 * "new" badges. onCreateView builds the view once, caches it, wires every row, and loads the
 * profile from the server when the user is authenticated, or shows a guest prompt otherwise.
 * onResume refreshes the header, the update badge and the startup row, fetching the startup from
 * the server when AccountService has none cached. accountService must be set in onCreate before
 * either method runs, and onResume relies on the views that onCreateView looked up. Tapping a
 * badged row hides the badge and deletes its config flag, so the badge stays hidden later.
 */
package com.solnovio.financing.fragment.main;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.WebViewActivity;
import com.solnovio.financing.controller.incubator.MyAppliedIncubator;
import com.solnovio.financing.controller.me.FeedbackActivity;
import com.solnovio.financing.controller.me.MyInfoActivity;
import com.solnovio.financing.controller.me.MySettingActivity;
import com.solnovio.financing.controller.relation.MyRelationshipActivity;
import com.solnovio.financing.controller.startup.MyStartupEditDetail;
import com.solnovio.financing.helper.AuthHelper;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.ShareInfo;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.UpdateService;
import com.solnovio.financing.utils.CircleBitmapDisplayer;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.dialog.DialogShare;
import com.solnovio.financing.view.incubator.EditMyStarupActivity;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TabMeFragment extends Fragment {

	private static final String TAG = "TabMeFragment";
	private View mContentView;
	private ImageView imgPhoto;
	private ImageView imgPhotoBg;
	private View panelPhotoAndName;
	private TextView lbName;
	private TextView lbTags;
	private TextView lbMyStartupDesc;
	private TextView lbMyIncubatorDesc;

	private View panelJoinIncubator;
	private View panelMyStartup;
	private View panelEvent;

	private View vTabMeItemJoinIncubatorFlag;
	private View vTabMeItemEventFlag;
	private View vTabMeStartupFlag;
	private View vTabMeItemRelationNewFlag;
	private View vTabMeItemSettingNewFlag;

	private View panelRelationship;
	private View panelMyAppliedIncubator;
	private View panelShare;
	private View panelFeedback;
	private View panelSetting;
	/**
	 * Singleton set in onCreate; every later lifecycle method and click handler reads it.
	 */
	private AccountService accountService;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		accountService = AccountService.getInstance();
	}

	@Override
	public void onResume() {
		super.onResume();
		// showMyInfo reads fields of me without a null check, so it is only called once a user
		// object exists.
		if (accountService.me != null) {
			showMyInfo();
		}
		// INVISIBLE rather than GONE keeps the badge's space in the layout while it is hidden.
		if (UpdateService.getInstance().getUpdaeInfo() != null) {
			vTabMeItemSettingNewFlag.setVisibility(View.VISIBLE);
		} else {
			vTabMeItemSettingNewFlag.setVisibility(View.INVISIBLE);
		}

		// Resets the startup row to its empty state first, so a name from an earlier resume does
		// not stay on screen while the server load is pending.
		vTabMeStartupFlag.setVisibility(View.VISIBLE);
		lbMyStartupDesc.setText("");

		Startup myStartupInfo = accountService.getMyOpStartup();
		if (myStartupInfo == null) {
			// The callback does not parse the response; it rereads the startup that AccountService
			// cached after the load. If the startup is still null, the row stays in its empty
			// state.
			accountService.loadMyOpStartupsFromServer(getActivity(),
					new UiSafeHttpJsonResponseHandler(getActivity()) {

						@Override
						public boolean onSuccessJson(JsonElement response) {
							Startup s = accountService.getMyOpStartup();
							if (s != null) {
								showMyCreatedStartInfo(s);
							}
							return false;
						}
					});
		} else {
			showMyCreatedStartInfo(myStartupInfo);
		}
	}

	private void showMyCreatedStartInfo(Startup myStartupInfo) {
		// A startup without a name is treated the same as having no startup: the flag is shown and
		// the description is blank.
		if (myStartupInfo == null || myStartupInfo.name == null) {
			vTabMeStartupFlag.setVisibility(View.VISIBLE);
			lbMyStartupDesc.setText("");
		} else {
			vTabMeStartupFlag.setVisibility(View.GONE);
			lbMyStartupDesc.setText(myStartupInfo.name);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reload profile if the last fetch is older than five minutes
		if (System.currentTimeMillis()
				- ConfigUtil.getLongConfig("getMeInfoLastTime", 0) > (1000 * 60 * 5)) {
			// The stored time defaults to 0, so with no saved time the check always passes and the
			// profile is fetched. This check runs on every onCreateView, even when the cached view
			// is reused, and this class never writes that timestamp.
			accountService.loadMyInfoFormServer(getActivity(),
					new UiSafeHttpJsonResponseHandler(getActivity()) {

						@Override
						public boolean onSuccessJson(JsonElement response) {
							showMyInfo();
							return false;
						}

					});
		}

		// Only contentView marks the cached view. mContentView is the one being built, and it is
		// copied into contentView at the end of the build branch.
		if (contentView != null) {
			ViewGroup mParent = (ViewGroup)contentView.getParent();
			if (mParent != null)
				mParent.removeView(contentView);

		} else {
			// Each findViewById below assumes this layout holds every id used; a missing id would
			// leave a null field that the later setOnClickListener or setVisibility calls would
			// dereference.
			mContentView = inflater.inflate(R.layout.tab_me_fragment_new, null);

			imgPhoto = (ImageView) mContentView.findViewById(R.id.imgPhoto);
			imgPhotoBg = (ImageView) mContentView.findViewById(R.id.imgPhotoBg);
			panelPhotoAndName = mContentView
					.findViewById(R.id.panelPhotoAndName);
			lbName = (TextView) mContentView.findViewById(R.id.lbName);
			lbTags = (TextView) mContentView.findViewById(R.id.lbTags);
			lbMyStartupDesc = (TextView) mContentView
					.findViewById(R.id.lbMyStartupDesc);
			lbMyIncubatorDesc = (TextView) mContentView
					.findViewById(R.id.lbMyIncubatorDesc);

			vTabMeItemJoinIncubatorFlag = mContentView
					.findViewById(R.id.vTabMeItemJoinIncubatorflag);
			vTabMeItemEventFlag = mContentView
					.findViewById(R.id.vTabMeItemEventFlag);
			vTabMeStartupFlag = mContentView
					.findViewById(R.id.vTabMeStartupFlag);
			vTabMeItemRelationNewFlag = mContentView
					.findViewById(R.id.vTabMeItemRelationNewFlag);
			vTabMeItemSettingNewFlag = mContentView
					.findViewById(R.id.vTabMeItemSettingNewFlag);
			panelRelationship = mContentView
					.findViewById(R.id.panelRelationship);
			panelMyAppliedIncubator = mContentView
					.findViewById(R.id.panelMyAppliedIncubator);
			panelShare = mContentView.findViewById(R.id.panelShare);
			panelFeedback = mContentView.findViewById(R.id.panelFeedback);
			panelSetting = mContentView.findViewById(R.id.panelSetting);

			this.panelPhotoAndName.setOnClickListener(onClickBtnMyDetailInfo);
			this.panelRelationship.setOnClickListener(onClickPanelRelationship);
			this.panelMyAppliedIncubator
					.setOnClickListener(onClickPanelMyAppliedIncubator);
			this.panelShare.setOnClickListener(onClickPanelShare);
			this.panelFeedback.setOnClickListener(onClickPanelFeedback);
			this.panelSetting.setOnClickListener(onClickPanelSetting);

			panelJoinIncubator = mContentView
					.findViewById(R.id.panelJoinIncubator);
			panelJoinIncubator.setOnClickListener(onClickPanelJoinIncubator);

			panelMyStartup = mContentView.findViewById(R.id.panelMyStartup);
			panelMyStartup.setOnClickListener(onClickMyStartup);

			panelEvent = mContentView.findViewById(R.id.panelEvent);
			panelEvent.setOnClickListener(onClickPanelEvent);

			// Each badge follows a boolean config flag that defaults to false, so a removed or
			// never-set key hides the badge.
			if (ConfigUtil.getBooleanConfig("new_vTabMeItemRelationNewFlag",
					false)) {
				vTabMeItemRelationNewFlag.setVisibility(View.VISIBLE);
			} else {
				vTabMeItemRelationNewFlag.setVisibility(View.GONE);
			}

			if (ConfigUtil.getBooleanConfig("new_vTabMeItemApply10WFlag", false)) {
				vTabMeItemJoinIncubatorFlag.setVisibility(View.VISIBLE);
			} else {
				vTabMeItemJoinIncubatorFlag.setVisibility(View.GONE);
			}

			if (ConfigUtil.getBooleanConfig("new_vTabMeItemEventFlag", false)) {
				vTabMeItemEventFlag.setVisibility(View.VISIBLE);
			} else {
				vTabMeItemEventFlag.setVisibility(View.GONE);
			}

			// On this first build the profile may be requested twice: once by the five-minute
			// check above and once here when the user is authenticated.
			loadMyInfo();

			// Assigned last, so the reuse branch is taken only after every view and listener has
			// been set up.
			contentView = mContentView; 
		}

		return contentView;
	}

	private View contentView;
	/**
	 * Avatar options: placeholder drawables for loading, empty URI and failure, caching in memory
	 * and on disk, and a circular displayer with a 1 dp light-grey border.
	 */
	DisplayImageOptions displayPhotoOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_head_loading)
			.showImageForEmptyUri(R.drawable.icon_default_head)
			.showImageOnFail(R.drawable.icon_default_head).cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(
					new CircleBitmapDisplayer(ViewUtils.dp2px(1), Color
							.parseColor("#e4e4e4"))).build();

	View.OnClickListener onClickBtnMyDetailInfo = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// AuthHelper.checkLogin gates the action; nothing starts when it returns false.
			if (AuthHelper.checkLogin(getActivity())) {
				Intent intent = new Intent(TabMeFragment.this.getActivity(),
						MyInfoActivity.class);
				startActivity(intent);
			}
		}
	};

	View.OnClickListener onClickPanelRelationship = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (AuthHelper.checkLogin(getActivity())) {
				MyRelationshipActivity.start(getActivity());
				// The badge is cleared only if it is visible. Removing the key makes the next
				// build read the default false and hide the badge.
				if (vTabMeItemRelationNewFlag.getVisibility() == View.VISIBLE) {
					ConfigUtil.removeConfig("new_vTabMeItemRelationNewFlag");
					vTabMeItemRelationNewFlag.setVisibility(View.GONE);
				}
			}
		}
	};

	View.OnClickListener onClickPanelMyAppliedIncubator = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (AuthHelper.checkLogin(getActivity())) {
				Intent intent = new Intent(getActivity(),
						MyAppliedIncubator.class);
				startActivity(intent);
			}

		}
	};

	View.OnClickListener onClickPanelShare = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogShare.shareApp(getActivity());
		}
	};

	View.OnClickListener onClickPanelFeedback = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), FeedbackActivity.class);
			startActivity(intent);
		}
	};

	View.OnClickListener onClickPanelSetting = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), MySettingActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * The badge is cleared the same way as on the relationship row, and the row then opens a web
	 * page with fixed share data. The share URL is a fixed string, while the page URL is built
	 * from the staticUrl config with a fallback base, so the two can differ when staticUrl is set.
	 */
	View.OnClickListener onClickPanelJoinIncubator = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (vTabMeItemJoinIncubatorFlag.getVisibility() == View.VISIBLE) {
				vTabMeItemJoinIncubatorFlag.setVisibility(View.GONE);
				ConfigUtil.removeConfig("new_vTabMeItemApply10WFlag");
			}

			ShareInfo shareInfo = new ShareInfo();
			shareInfo.url = "http://www.app.example/enroll/3650.html?c=fapp";
			shareInfo.shareImg = "http://img.app.example/mobi-topic-imgs/img_3650_02.jpg?1";
			shareInfo.shareTitle = "史上最真诚的融资，7天内完成直投";
			shareInfo.shareDesc = "示例平台3650万助梦金，让每一个创业梦想都不被辜负";
			shareInfo.shareTI = "示例平台3650万助梦金，让每一个创业梦想都不被辜负";

			WebViewActivity.showWebView(getActivity(), "申请10万元投资款",
					ConfigUtil.getStringConfig("staticUrl", "http://www.app.example")
							+ "/enroll/3650.html?c=fapp", shareInfo);
		}
	};

	/**
	 * Follows the same pattern as the incubator row: clear the badge and its flag, then open a
	 * config-based page whose share data has a fixed URL.
	 */
	View.OnClickListener onClickPanelEvent = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (vTabMeItemEventFlag.getVisibility() == View.VISIBLE) {
				vTabMeItemEventFlag.setVisibility(View.GONE);
				ConfigUtil.removeConfig("new_vTabMeItemEventFlag");
			}

			ShareInfo shareInfo = new ShareInfo();
			shareInfo.url = "http://www.app.example/elite/meetings?c=fapp";
			shareInfo.shareImg = "http://img.app.example/mobi-topic-imgs/img_si_02.jpg?1";
			shareInfo.shareTitle = "示例平台创投活动群，报名精品创投活动，认识28923个创投精英";
			shareInfo.shareDesc = "示例平台创投活动群，帮助你认识参加同一活动的创投精英";
			shareInfo.shareTI = "示例平台创投活动群，报名精品创投活动，认识28923个创投精英";

			WebViewActivity.showWebView(getActivity(), "创业活动",
					ConfigUtil.getStringConfig("staticUrl", "http://www.app.example")
							+ "/elite/meetings?c=fapp", shareInfo);
		}
	};

	/**
	 * Opens the edit-detail screen when a startup is cached, and the create screen otherwise. The
	 * create path also passes the fromWhichView extra with the value -1.
	 */
	View.OnClickListener onClickMyStartup = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (AuthHelper.checkLogin(getActivity())) {
				Intent intent;
				if (accountService.getMyOpStartup() != null) {
					intent = new Intent(getActivity(),
							MyStartupEditDetail.class);
				} else {
					intent = new Intent(getActivity(),
							EditMyStarupActivity.class);
					intent.putExtra("fromWhichView", -1);
				}

				startActivity(intent);
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Authenticated users get their profile fetched and shown in the callback; anyone else gets
	 * the guest header at once.
	 */
	private void loadMyInfo() {
		if (accountService.isAuthed()) {
			accountService.loadMyInfoFormServer(getActivity(),
					new UiSafeHttpJsonResponseHandler(getActivity()) {

						@Override
						public boolean onSuccessJson(JsonElement response) {
							showMyInfo();
							return false;
						}

					});
		} else {
			showGuestInfo();
		}
	}

	/**
	 * Shows a login prompt in place of the name and hides the tags. It loads a bundled drawable
	 * into the avatar through the image loader, so it uses the same round display options as real
	 * photos.
	 */
	private void showGuestInfo() {
		lbName.setText("立即登录");
		lbName.setTypeface(null, Typeface.NORMAL);
		lbTags.setVisibility(View.GONE);
		ImageLoader.getInstance().displayImage(
				ImageLoaderUtils.getResDrawablePath(2130838259L),
				imgPhoto, displayPhotoOptions);
	}

	/**
	 * The background and the round avatar both come from me.photo, each through a different
	 * MediaUtils helper. For example, startup "Acme", title "CEO" and residence "Beijing" give
	 * "Acme CEO Beijing", and a null title gives "Acme Beijing". With no role startup and no
	 * residence the tags are empty, but the label is still made visible.
	 */
	private void showMyInfo() {
		User me = accountService.me;

		ImageLoader.getInstance().displayImage(MediaUtils.logom(me.photo),
				imgPhotoBg, ImageLoaderUtils.getDefaultOptions());
		ImageLoader.getInstance().displayImage(MediaUtils.logos(me.photo),
				imgPhoto, displayPhotoOptions);
		lbName.setText(me.name);

		String tags = "";
		Role curRole = me.getCurrentRole();
		if (curRole != null && curRole.startup != null) {
			tags += curRole.startup.name + " ";
			tags += curRole.title == null ? "" : (curRole.title + " ");
		}
		if (me.residence != null) {
			tags += me.residence.name;
		}
		lbTags.setText(tags);
		lbTags.setVisibility(View.VISIBLE);
	}

}

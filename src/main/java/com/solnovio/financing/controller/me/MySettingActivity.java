/*
 * Settings screen: onCreate binds four click handlers, and onResume updates the new-version flag
 * and the logout button's visibility. The handlers log out, open the welcome pages in show mode,
 * check for an update, or open the bundled service terms page. The update check and the flag share
 * state held in UpdateService: the flag is shown whenever the service holds update info, and the
 * check hands newly fetched info to the service.
 */
package com.solnovio.financing.controller.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.controller.common.WebViewActivity;
import com.solnovio.financing.controller.welcome.WelcomeActivity;
import com.solnovio.financing.model.UpdateInfo;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.UpdateService;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.dialog.DialogProcessProgress;
import com.google.gson.JsonElement;

import org.apache.http.util.TextUtils;

public class MySettingActivity  extends BaseActivity {

	private View panelCheckUpgrade;
	/**
	 * Marker beside the upgrade panel, visible only while UpdateService holds update info.
	 */
	private View vCheckUpgradeNewFlag;

	private View panelWelcome;
	
	private Button btnLogout;
	private View btnServiceAgreement;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.my_setting_activity);
		TitleDefault title = ((TitleDefault) findViewById(R.id.title));
		title.setTitle("设置");
		
		panelWelcome = findViewById(R.id.panelWelcomePage);
		panelCheckUpgrade = findViewById(R.id.panelCheckUpgrade);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnServiceAgreement = findViewById(R.id.btnServiceAgreement);
		vCheckUpgradeNewFlag = findViewById(R.id.vCheckUpgradeNewFlag);
		btnLogout.setOnClickListener(onClickBtnLogout);
		panelWelcome.setOnClickListener(onClickWelcome);
		panelCheckUpgrade.setOnClickListener(onClickPanelCheckUpgrade);
		btnServiceAgreement.setOnClickListener(onClickBtnServiceAgreement);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Done on every resume rather than once in onCreate, so the flag follows the service's
		// state each time the screen comes back to the front.
		if (UpdateService.getInstance().getUpdaeInfo() != null) {
			vCheckUpgradeNewFlag.setVisibility(View.VISIBLE);
		} else {
			vCheckUpgradeNewFlag.setVisibility(View.INVISIBLE);
		}
		// The button is only ever hidden here; when the user is authed, its visibility from the
		// layout is left as it is.
		if (!AccountService.getInstance().isAuthed())
			btnLogout.setVisibility(View.GONE);
	}
	
	View.OnClickListener onClickBtnLogout = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			AccountService.getInstance().logout(MySettingActivity.this);
		}
	};
	
	View.OnClickListener onClickWelcome = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(MySettingActivity.this, WelcomeActivity.class);
			intent.putExtra("isForShow", true);
			startActivity(intent);
		}
	};
	
	View.OnClickListener onClickPanelCheckUpgrade = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			UpdateService.getInstance().loadUpgradeInfo(MySettingActivity.this, 
					new ProgressBarResponseHandler(MySettingActivity.this, "检查中...", null, (long)1000, false) {
				

				@Override
				public boolean onSuccessJson(JsonElement response) {
					UpdateInfo updateInfo = GSONUtil.getGsonInstence().fromJson(response, UpdateInfo.class);
					// A null parse or a blank version counts as no update; otherwise checkUpgrade
					// decides, and only its false result leads to the up-to-date message.
					if (updateInfo != null && !TextUtils.isBlank(updateInfo.ver)) {
						if (!UpdateService.getInstance().checkUpgrade(context, updateInfo)) {
							DialogProcessProgress dialog = getDialogProgress();
							// The message is written only while the progress dialog is still
							// showing, so a dialog that was already dismissed is left alone.
							if (dialog != null && dialog.isShowing())
								dialog.updateSucceedInfo("已是最新版本");
						}
						
					} else {
						DialogProcessProgress dialog = getDialogProgress();
						if (dialog != null && dialog.isShowing())
							dialog.updateSucceedInfo("已是最新版本");
					}
					return false;
				}
			}); 
		}
	};
	
	View.OnClickListener onClickBtnServiceAgreement = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			WebViewActivity.showWebView(MySettingActivity.this, "天天投服务协议", "file:///android_asset/html/terms_user.html");
		}
	};
	
}

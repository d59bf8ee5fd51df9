/*
 * Shows the signed-in user's investor verification result, but only when the account service has a
 * current user whose level is not 0; otherwise the screen closes at once. After the layout is
 * bound, showMyLevel fills the icon, name, type and privacy labels from that user, and tapping the
 * contact label opens a chat with a fixed user id.
 */
package com.solnovio.financing.controller.me;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.controller.im.ChatActivity;
import com.solnovio.financing.model.User;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.view.base.TitleDefault;

public class MyInvestorApplyResultActivity extends BaseActivity {

	private User me;
	
	private TextView lbName;
	private TextView lbType;
	private TextView lbPrivacy;
	private View vInvestorIcon;
	private TextView lbContactSecretary;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		me = AccountService.getInstance().me;
		// Finishing before setContentView means showMyLevel never runs with a null user or with
		// unbound views.
		if (me == null || me.level == 0) {
			finish();
			return;
		}
		
		setContentView(R.layout.my_investor_apply_result_activity);
		TitleDefault title = ((TitleDefault) findViewById(R.id.title));
		title.setTitle("认证材料");
		vInvestorIcon = findViewById(R.id.vInvestorIcon);
		lbName = (TextView) findViewById(R.id.lbName);
		lbType = (TextView) findViewById(R.id.lbType);
		lbPrivacy = (TextView) findViewById(R.id.lbPrivacy);
		lbContactSecretary = (TextView) findViewById(R.id.lbContactSecretary);
		lbContactSecretary.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ChatActivity.startChat(MyInvestorApplyResultActivity.this, 189L);
			}
		});

		showMyLevel();
	}
	
	/**
	 * Trace: a leader at level 2 gets the leader icon, privacy "领投、投资" and type "机构投资、个人投资"; a
	 * non-leader at level 1 gets privacy "投资" and type "个人投资"; any other level leaves the type
	 * empty.
	 */
	private void showMyLevel() {
		String strPrivacy = "";
		if (me.leader) {
			strPrivacy += "领投、";
			vInvestorIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_ling));
		} else {
			vInvestorIcon.setBackgroundDrawable(getResources().getDrawable(R.drawable.icon_tou));
		}
		lbName.setText(me.name);
		String strType = "";
		if (me.level == 2) {
			strPrivacy += "投资";
			strType = "机构投资、个人投资";
		} else if (me.level == 1) {
			strPrivacy += "投资";
			strType = "个人投资";
		} 
		
		lbType.setText(strType);
		if (strPrivacy.length() > 0)
			lbPrivacy.setText(strPrivacy);
		else 
			lbPrivacy.setText("");
	}
}

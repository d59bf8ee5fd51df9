/*
 * Shows an investor-verification screen with one action: a button, given a touch style by
 * ViewUtils, that opens a chat through ChatActivity.startChat.
 */
package com.solnovio.financing.controller.me;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.controller.im.ChatActivity;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.base.TitleDefault;

public class MyInvestorApplyActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_investor_apply_activity);
		TitleDefault mDefaultTitle = (TitleDefault) this
				.findViewById(R.id.title);
		mDefaultTitle.setTitle("投资人认证");

		Button btnContactSecretary = (Button) findViewById(R.id.btnContactSecretary);
		ViewUtils.onTouchStyleHelper(btnContactSecretary);
		btnContactSecretary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chat target is the fixed id 189L, passed as is.
				ChatActivity.startChat(MyInvestorApplyActivity.this, 189L);
			}
		});
	}
}

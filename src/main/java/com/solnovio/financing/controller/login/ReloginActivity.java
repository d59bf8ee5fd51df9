/*
 * Shows the re-login screen by setting its layout after the shared BaseActivity setup.
 */
package com.solnovio.financing.controller.login;

import android.os.Bundle;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;

public class ReloginActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.re_login_activity);
	}
	
	
}

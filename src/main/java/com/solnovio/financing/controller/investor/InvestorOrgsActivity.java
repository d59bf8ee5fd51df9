/*
 * Shows a static screen for investment organisations: it inflates the layout and sets a fixed
 * title, and loads no data.
 */
package com.solnovio.financing.controller.investor;

import android.content.Context;
import android.os.Bundle;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.view.base.TitleDefault;

public class InvestorOrgsActivity extends BaseActivity {

	private Context mContext;
	private TitleDefault title;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.investor_orgs_activity);
		mContext = this;
		title = (TitleDefault)findViewById(R.id.title);
		title.setTitle("投资机构");
		
	}
}

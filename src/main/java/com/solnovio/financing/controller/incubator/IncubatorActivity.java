/*
 * Displays the incubator screen by inflating its layout in onCreate and keeping a reference to
 * itself as its context.
 */
package com.solnovio.financing.controller.incubator;

import android.content.Context;
import android.os.Bundle;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.view.base.TitleDefault;

public class IncubatorActivity extends BaseActivity{
	private Context mContext;
    private TitleDefault title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.incubator_activity);
        mContext = this;
	}
}

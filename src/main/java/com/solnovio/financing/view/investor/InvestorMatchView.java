/*
 * A prompt card whose button sends a logged-in user to CreateStarupActivity and anyone else to
 * login. The fromWhichViewFlag extra is chosen from lbInfo's current text, so whatever code sets
 * that public label also decides which value is sent.
 */
package com.solnovio.financing.view.investor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.ActivityUtils;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.incubator.CreateStarupActivity;

public class InvestorMatchView extends FrameLayout {

	private View btnMatch;
	public TextView lbInfo;

	public InvestorMatchView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public InvestorMatchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InvestorMatchView(Context context) {
		super(context);
		init();
	}

	private ViewGroup contentView;

	/**
	 * Inflates into this view itself, so contentView is this FrameLayout. The button gets its
	 * touch styling from ViewUtils.onTouchStyleHelper.
	 */
	private View init() {
		contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(
				R.layout.investor_match_view, this);

		btnMatch = contentView.findViewById(R.id.btnMatch);
		lbInfo = (TextView)contentView.findViewById(R.id.lbInfo);
		btnMatch.setOnClickListener(onClickBtnMatch);
		ViewUtils.onTouchStyleHelper(btnMatch);
		
		return contentView;
	}
	View.OnClickListener onClickBtnMatch = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The activity is found by walking the context, and both the intent and the login
			// screen start from it.
			Activity activity = ActivityUtils.scanForActivity(getContext());
			if (AccountService.getInstance().isAuthed()) {

				Intent intent = new Intent(activity, CreateStarupActivity.class);

				// Text containing the institution keyword sends 2; any other text, including an
				// empty label, sends 1.
				if(lbInfo.getText().toString().contains("机构")){
					intent.putExtra("fromWhichViewFlag", 2);//来自机构列表页面
				}else{
					intent.putExtra("fromWhichViewFlag", 1);//来自投资人页面
				}

				activity.startActivity(intent);
			} else {
				LoginFragment.startLogin(activity);
			}
		}
	};
}

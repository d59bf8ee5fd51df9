/*
 * Inflates a prompt layout into itself and wires its register and login buttons to
 * RegisterFragment.startRegister and LoginFragment.startLogin, each started with this view's
 * context; both buttons also get the shared touch style.
 */
package com.solnovio.financing.view.incubator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.controller.register.RegisterFragment;
import com.solnovio.financing.utils.ViewUtils;

public class IncubatorAppliedLoginView extends FrameLayout {

	public IncubatorAppliedLoginView(Context context) {
		super(context);
		init();
	}

	public IncubatorAppliedLoginView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IncubatorAppliedLoginView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private View contentView;
	private View btnRegister,btnLogin;

	private View init() {
		// Inflating with this as the root attaches the layout and returns this view, so
		// contentView is the view itself and the button lookups search the new children.
		contentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.incubator_applied_login_view, this);
		btnRegister = contentView.findViewById(R.id.btnRegister);
		btnLogin = contentView.findViewById(R.id.btnLogin);
		// The register and login buttons do nothing but start their flows, passing this view's
		// context.
		btnRegister.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterFragment.startRegister(getContext());
			}
		});
    	btnLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LoginFragment.startLogin(getContext());
			}
		});
    	ViewUtils.onTouchStyleHelper(btnRegister);
    	ViewUtils.onTouchStyleHelper(btnLogin);
    	return contentView;
	}
}
